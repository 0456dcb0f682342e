package com.lorvevio.chuangqi.agreement;

import android.app.Dialog;
import android.content.Context;
import android.view.Window;

import com.lhhc.qy3.R;

/**
 * The consent dialog. The layout is set here, so its views can be looked up before show(). Only
 * its two buttons go on: Back and a touch outside do not dismiss it.
 */
public class PrivacyDialog extends Dialog {

    public PrivacyDialog(Context context) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_privacy);
        setCancelable(false);
    }
}
