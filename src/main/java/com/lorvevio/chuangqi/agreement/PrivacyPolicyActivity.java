package com.lorvevio.chuangqi.agreement;

import com.lhhc.qy3.R;

/**
 * Shows the privacy policy the way TermsActivity shows the user agreement.
 */
public class PrivacyPolicyActivity extends TermsActivity {

    public PrivacyPolicyActivity() {
        mTextId = R.string.privacy_text;
    }
}
