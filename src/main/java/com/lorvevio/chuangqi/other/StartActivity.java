/*
 * Launch screen that keeps the player out of the game activity until a privacy agreement has been
 * accepted. onCreate sets up the window, then posts mRunnable to run 100 ms later. On API 23+ the
 * runnable checks the "agree" flag and either shows the privacy dialog or calls redirectTo; below
 * API 23 it calls redirectTo at once. redirectTo clears the window, starts AppActivity and
 * finishes this activity. From the dialog, accepting goes through requestPermission to redirectTo,
 * and declining ends the process.
 */
package com.lorvevio.chuangqi.other;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Point;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.ActivityCompat;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.aimiplay.sdk.AimiplaySdk;
import com.lhhc.qy3.R;
import com.lorvevio.chuangqi.agreement.PrivacyDialog;
import com.lorvevio.chuangqi.agreement.PrivacyPolicyActivity;
import com.lorvevio.chuangqi.agreement.TermsActivity;
import com.lorvevio.chuangqi.utils.DeviceUtils;
import com.lorvevio.chuangqi.utils.ScreenUtils;

import java.util.ArrayList;
import java.util.List;

import org.cocos2dx.lua.AppActivity;

public class StartActivity extends Activity {

    /**
     * Shared log tag for every log line in this activity.
     */
    public static final String TAG = "Chuangqi";
    /**
     * Static reference to the most recent instance, assigned in onCreate so other classes can
     * reach it without holding an instance.
     */
    public static Activity mActivity;

    /**
     * Created during field initialisation on the UI thread, so it uses the main looper and
     * mRunnable runs on the UI thread.
     */
    private Handler mHandler = new Handler();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // These window calls run before super.onCreate and before any content is set, because
        // requestWindowFeature throws once content exists. They are limited to API 28+ because
        // layoutInDisplayCutoutMode only exists from that level.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.P) {
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

            requestWindowFeature(Window.FEATURE_NO_TITLE);
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                    WindowManager.LayoutParams.FLAG_FULLSCREEN);

            ScreenUtils.dealActivityBarState(this);

            Window window = getWindow();
            WindowManager.LayoutParams lp = window.getAttributes();
            // SHORT_EDGES lets the fullscreen window draw into the notch area along the short
            // screen edges.
            lp.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
            window.setAttributes(lp);
        }

        super.onCreate(savedInstanceState);
        // The delay moves the agreement check out of onCreate, so it runs after the activity has
        // finished creating.
        mHandler.postDelayed(mRunnable, 100);
        mActivity = this;
        Log.e(TAG, " StartActivity111" );
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
    }

    /**
     * Emptying the decor view removes everything the window shows before AppActivity takes over.
     */
    private void removeContentViews() {
        ViewGroup viewGroup = (ViewGroup) getWindow().getDecorView();
        viewGroup.removeAllViews();
    }

    /**
     * The agreement dialog is only reachable on API 23+; older devices go straight to the game.
     */
    private Runnable mRunnable = new Runnable() {
        public void run() {
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
                showGetPermission();
            } else {
                redirectTo();
            }
        }
    };

    /**
     * Builds a new empty list on each call, so every isEmpty check on its result takes the empty
     * branch.
     */
    private List<String> getPermissionList() {
        List<String> lackedPermission = new ArrayList<>();
        return lackedPermission;
    }

    /**
     * With an empty list this calls redirectTo directly. A non-empty list would go to the system
     * under request code 4100, and the answer would arrive in onRequestPermissionsResult.
     */
    private void requestPermission() {
        List<String> lackedPermission = getPermissionList();

        if (lackedPermission.isEmpty()) {
            redirectTo();
        } else {
            ActivityCompat.requestPermissions(this, lackedPermission.toArray(new String[lackedPermission.size()]), 4100);
        }
    }

    /**
     * Every result is passed to AimiplaySdk first, so requests that the SDK made also get their
     * answers. Only code 4100 continues to the game, whether or not the permission was granted.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        Log.e(TAG, "onRequestPermissionsResult" + requestCode);
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        AimiplaySdk.getInstance().onRequestPermissionsResult(requestCode, permissions, grantResults);

        if (requestCode == 4100) {
            redirectTo();
        }
    }

    private void showGetPermission() {
        // The flag lives in the "private_sp" file under the key "agree".
        SharedPreferences sp = getSharedPreferences("private_sp", MODE_PRIVATE);

        boolean agree = sp.getBoolean("agree", false);
        // The flag is read with both defaults only for logging: false then true in the log means
        // the key is absent, and the same value twice means it is stored.
        boolean agreeDefaultTrue = sp.getBoolean("agree", true);
        Log.e(TAG, "startactivity show getpermission agree__" + agree );
        Log.e(TAG, "startactivity show getpermission agreebbb__" + agreeDefaultTrue );

        // An absent key reads as false, so the dialog appears unless true has been stored.
        if(sp==null || !sp.getBoolean("agree", false)){
            showPrivateView();
            return;
        }

        List<String> permissionList = getPermissionList();

        // Both outcomes of the list check lead to redirectTo.
        if (permissionList.isEmpty()) {
            redirectTo();
        } else {
            redirectTo();
        }
    }

    /**
     * Shows the agreement dialog with two tappable phrases inside the R.string.privacy_tips text.
     * Both key strings must occur in that text: indexOf returns -1 for a missing key, and setSpan
     * then rejects the range.
     */
    private void showPrivateView() {
        final PrivacyDialog dialog = new PrivacyDialog(StartActivity.this);
        TextView contentView = dialog.findViewById(R.id.tv_sprint_content);
        TextView cancel = dialog.findViewById(R.id.tv_dialog_no);
        TextView ok = dialog.findViewById(R.id.tv_dialog_ok);
        dialog.show();

        String content = getResources().getString(R.string.privacy_tips);
        String key_1 = getResources().getString(R.string.privacy_tips_key1);
        String key_2 = getResources().getString(R.string.privacy_tips_key2);

        // Example: if key_1 is found at index 12 and has 4 characters, every span for it covers
        // the characters from 12 up to but not including 16.
        int index_1 = content.indexOf(key_1);
        int index_2 = content.indexOf(key_2);

        SpannableString spannableString = new SpannableString(content);

        spannableString.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.colorBlue))
                , index_1, index_1 + key_1.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
        spannableString.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.colorBlue))
                , index_2, index_2 + key_2.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
        // Passing true makes 10 a dip value, so the phrase scales with screen density.
        spannableString.setSpan(new AbsoluteSizeSpan(10, true)
                , index_1, index_1 + key_1.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
        spannableString.setSpan(new AbsoluteSizeSpan(10, true)
                , index_2, index_2 + key_2.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
        // Tapping the first phrase opens TermsActivity. updateDrawState drops the underline and
        // does not call super, so the default link colour is not applied and the blue comes from
        // the ForegroundColorSpan.
        ClickableSpan clickableSpan_1 = new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                Intent intent_terms = new Intent(StartActivity.this, TermsActivity.class);
                startActivity(intent_terms);
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                ds.setUnderlineText(false);
            }
        };
        spannableString.setSpan(clickableSpan_1, index_1, index_1 + key_1.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
        ClickableSpan clickableSpan_2 = new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                Intent intent_privacy = new Intent(StartActivity.this, PrivacyPolicyActivity.class);
                startActivity(intent_privacy);
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                ds.setUnderlineText(false);
            }
        };
        spannableString.setSpan(clickableSpan_2, index_2, index_2 + key_2.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
        // ClickableSpans only get taps through LinkMovementMethod. The transparent highlight hides
        // the tint that would otherwise appear when a phrase is pressed.
        contentView.setHighlightColor(Color.TRANSPARENT);
        contentView.setMovementMethod(LinkMovementMethod.getInstance());
        contentView.setText(spannableString);

        // Sizes the dialog to the whole display and anchors it at the top, so it covers the
        // screen.
        Display defaultDisplay = getWindowManager().getDefaultDisplay();
        Point point = new Point();
        defaultDisplay.getSize(point);
        WindowManager.LayoutParams attributes = dialog.getWindow().getAttributes();
        attributes.gravity = Gravity.TOP;
        attributes.width = point.x;
        attributes.height = point.y;
        dialog.getWindow().setAttributes(attributes);

        // Declining dismisses the dialog and ends the process with status 0.
        cancel.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (dialog != null && dialog.isShowing())
                    dialog.dismiss();
                System.exit(0);
                try
                {
                    finish();
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                    return;
                }
            }
        });

        // ok button click event
        ok.setOnClickListener(new View.OnClickListener() {
            // showPrivateView is only called on the API 23+ path, so this version check always
            // passes here.
            @Override
            public void onClick(View v) {
                if (dialog != null && dialog.isShowing()) {
                    Log.e(TAG, "click1" );
                    dialog.dismiss();
                }
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    Log.e(TAG, "click2" );
                    requestPermission();
                }
            }
        });
    }

    /**
     * Shared exit from this screen. finish comes last so that pressing back in the game does not
     * return here. DeviceUtils.trySaveDeviceIdWithRandom runs on every path that reaches this
     * method.
     */
    public void redirectTo() {
        Log.e(TAG, "redirectTo" );
        removeContentViews();
        Intent intent = new Intent(this, AppActivity.class);
        startActivity(intent);
        DeviceUtils.trySaveDeviceIdWithRandom();
        finish();
    }
}
