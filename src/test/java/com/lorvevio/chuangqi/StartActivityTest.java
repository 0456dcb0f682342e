/*
 * Robolectric tests of the start screen and its consent dialog. A first launch shows the dialog,
 * whose two key phrases are blue, 10 dip and tappable, and which stays open on back. Agreeing
 * starts AppActivity, stores a device id and finishes; declining exits the process with status 0.
 * Each key opens its page. A later launch goes straight to the game. Permission results reach the
 * SDK, but only request code 4100 starts the game.
 */
package com.lorvevio.chuangqi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.text.Spanned;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.widget.ScrollView;
import android.widget.TextView;

import com.lhhc.qy3.R;
import com.lorvevio.chuangqi.agreement.PrivacyDialog;
import com.lorvevio.chuangqi.agreement.PrivacyPolicyActivity;
import com.lorvevio.chuangqi.agreement.TermsActivity;
import com.lorvevio.chuangqi.other.StartActivity;

import java.security.Permission;

import org.cocos2dx.lua.AppActivity;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class StartActivityTest {
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Reads the newest dialog, so it only works after a launch has shown the consent dialog.
     */
    private TextView consentText() {
        return ShadowDialog.getLatestDialog().findViewById(R.id.tv_sprint_content);
    }

    /**
     * Finds the first place the key's text occurs and takes the first clickable span over that
     * character, so the key text must be present in the dialog text.
     */
    private ClickableSpan keySpan(int keyId) {
        Spanned text = (Spanned) consentText().getText();
        int at = text.toString().indexOf(app.getString(keyId));
        return text.getSpans(at, at + 1, ClickableSpan.class)[0];
    }

    @Test
    public void firstLaunchShowsConsentWithBlueTappableKeys() {
        GameHost.launch();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof PrivacyDialog && dialog.isShowing());
        Spanned text = (Spanned) consentText().getText();
        for (int keyId : new int[]{R.string.privacy_tips_key1, R.string.privacy_tips_key2}) {
            // Each check covers only the key's first character, the range at to at + 1.
            int at = text.toString().indexOf(app.getString(keyId));
            assertEquals(app.getColor(R.color.colorBlue), text.getSpans(at, at + 1, ForegroundColorSpan.class)[0].getForegroundColor());
            AbsoluteSizeSpan size = text.getSpans(at, at + 1, AbsoluteSizeSpan.class)[0];
            // getDip() true means the size is in density-independent pixels, here 10.
            assertTrue(size.getDip() && size.getSize() == 10);
            // Exactly one clickable span must cover the key, so a tap runs a single action.
            assertEquals(1, text.getSpans(at, at + 1, ClickableSpan.class).length);
        }
        // Back must not dismiss the dialog, so consent cannot be skipped this way.
        dialog.onBackPressed();
        assertTrue(dialog.isShowing());
    }

    @Test
    public void agreeStartsGameKeepsDeviceIdAndFinishes() {
        StartActivity start = GameHost.launch().get();
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_dialog_ok).performClick();
        assertEquals(AppActivity.class.getName(), GameHost.nextStarted().getComponent().getClassName());
        // The default is empty, so a missing id gives length 0 and fails, not 32.
        assertEquals(32, app.getSharedPreferences("private_sp", 0).getString("device_id", "").length());
        assertTrue(start.isFinishing());
    }

    @Test
    public void declineEndsTheProcess() {
        GameHost.launch();
        // Held in an array so the anonymous manager can write it; -1 stays if exit is never
        // called.
        final int[] exitStatus = {-1};
        SecurityManager old = System.getSecurityManager();
        // checkPermission allows everything else, which lets this manager be swapped back later;
        // checkExit records the status and throws, so the test JVM keeps running.
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkPermission(Permission perm) {
            }

            @Override
            public void checkExit(int status) {
                exitStatus[0] = status;
                throw new SecurityException("exit trapped");
            }
        });
        try {
            ShadowDialog.getLatestDialog().findViewById(R.id.tv_dialog_no).performClick();
        } catch (SecurityException expected) {
        } finally {
            // Restored in finally so later tests run without the exit trap.
            System.setSecurityManager(old);
        }
        assertEquals(0, exitStatus[0]);
    }

    @Test
    public void keysOpenTermsAndPrivacyPolicy() {
        GameHost.launch();
        keySpan(R.string.privacy_tips_key1).onClick(consentText());
        assertEquals(TermsActivity.class.getName(), GameHost.nextStarted().getComponent().getClassName());
        keySpan(R.string.privacy_tips_key2).onClick(consentText());
        // The intent from the second tap is built into a real activity to check its title and
        // text.
        PrivacyPolicyActivity policy = Robolectric.buildActivity(PrivacyPolicyActivity.class, GameHost.nextStarted()).setup().get();
        assertEquals(app.getString(R.string.privacy_title), policy.getTitle().toString());
        // The policy page's content is a ScrollView whose first child is the TextView holding the
        // policy text.
        ScrollView content = (ScrollView) shadowOf(policy).getContentView();
        assertEquals(app.getString(R.string.privacy_text), ((TextView) content.getChildAt(0)).getText().toString());
    }

    @Test
    public void laterLaunchGoesStraightToGame() {
        GameHost.startGame();
        GameHost.launch();
        // Counts every dialog shown during this test, so only one is allowed across both calls.
        assertEquals(1, ShadowDialog.getShownDialogs().size());
        assertEquals(AppActivity.class.getName(), GameHost.nextStarted().getComponent().getClassName());
    }

    @Test
    public void permissionResultsGoToSdkAndOnlyOwnCodeStartsGame() {
        StartActivity start = GameHost.launch().get();
        // Code 1234 is passed to the SDK but must start nothing; 4100 then starts the game.
        start.onRequestPermissionsResult(1234, new String[]{"a.permission"}, new int[]{0});
        assertNull(GameHost.nextStarted());
        start.onRequestPermissionsResult(4100, new String[]{"a.permission"}, new int[]{0});
        assertEquals(AppActivity.class.getName(), GameHost.nextStarted().getComponent().getClassName());
        assertTrue(GameHost.logged("AimiplaySdk", "onRequestPermissionsResult 1234 [a.permission] [0]"));
        assertTrue(GameHost.logged("AimiplaySdk", "onRequestPermissionsResult 4100"));
    }
}
