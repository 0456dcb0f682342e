package com.lorvevio.chuangqi.agreement;

import android.app.Activity;
import android.os.Bundle;
import android.widget.ScrollView;
import android.widget.TextView;

import com.lhhc.qy3.R;

/**
 * Shows the user agreement, scrollable, under the title that the manifest gives. Back returns to
 * the consent dialog.
 */
public class TermsActivity extends Activity {
    protected int mTextId = R.string.terms_text;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TextView textView = new TextView(this);
        textView.setPadding(40, 40, 40, 40);
        textView.setText(mTextId);
        ScrollView scrollView = new ScrollView(this);
        scrollView.addView(textView);
        setContentView(scrollView);
    }
}
