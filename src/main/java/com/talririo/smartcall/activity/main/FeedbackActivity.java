/*
 * Opening this screen clears the feedback red dot for good. Its one button opens
 * FeedbackChatActivity.
 */
package com.talririo.smartcall.activity.main;

import android.content.Intent;
import android.os.Bundle;

import com.talririo.jiafeigou.R;
import com.talririo.smartcall.base.BaseActivity;

/**
 * Feedback entry of the side menu; leads to the chat with customer service.
 */
public class FeedbackActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_feedback);
        setTitle(R.string.FEEDBACK);
        // The dot is cleared on opening, not on sending feedback.
        FeatureReddotManger.hideFeatureInApp(FeatureReddotManger.FeatrueEvent.FEED_BACK);
        findViewById(R.id.feedback_chat).setOnClickListener(v ->
                startActivity(new Intent(this, FeedbackChatActivity.class)));
    }
}
