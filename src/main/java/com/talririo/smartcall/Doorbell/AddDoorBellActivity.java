/*
 * Adapts the video-device add screen to doorbells: only hotspots named with the doorbell prefix
 * count as devices, the device id is the part after that prefix, and the search page gets doorbell
 * texts and images and a two-minute timeout. The setup guide is shown only once, and restarting
 * opens a fresh copy of this screen.
 */
package com.talririo.smartcall.Doorbell;

import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;

import com.talririo.jiafeigou.R;
import com.talririo.smartcall.Video.AddVideoActivity;
import com.talririo.smartcall.util.SettingsHelper;

public class AddDoorBellActivity extends AddVideoActivity {
    protected int timeoutMillis = 120000;

    /**
     * Drops the seven-character prefix, so "DOG-ML-123456" gives "123456"; unlike
     * isValidDeviceName, quotes are not stripped here first.
     */
    @Override
    protected String toDeviceId(String ssid) {
        return ssid.substring(7);
    }

    @Override
    protected boolean isValidDeviceName(String ssid) {
        // Quotes around the SSID are removed before both checks; 13 characters means the
        // 7-character prefix plus a 6-character id.
        return ssid.replaceAll("\"", "").startsWith("DOG-ML-") && ssid.replaceAll("\"", "").length() == 13;
    }

    @Override
    protected void showSearchHint(String ssid) {
        nameEdit.setHint(getString(R.string.auto_doorbell));
    }
    @Override
    protected void showGuide() {
        // The flag is cleared right after the image is shown, so later visits skip the guide.
        if (SettingsHelper.shouldShowDoorbellGuide(this)) {
            showGuideImage(R.drawable.add_doorbell_guide,true);
            SettingsHelper.setShowDoorbellGuide(this,false);
        }
    }
    @Override
    protected void restartActivity() {
        startActivity(new Intent(this, AddDoorBellActivity.class));
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The flags are compared with 1 exactly, so any other flag set alongside it leaves the
        // default title.
        if (getIntent().getFlags() == 1) {
            setTitle(R.string.wifi_peizhi);
        }

        searchPrompt.setText(R.string.add_doorbell_search_prompt);
        searchButton.setText(R.string.add_doorbell_search_btn);
        iconView.setImageResource(R.drawable.ico_addvideo_doorbell);
        searchProgress.setImageResource(R.drawable.doorbell_sureing);
        helpButton.setOnClickListener(new GuideClickListener(this));
        searchAnim = (AnimationDrawable) searchProgress.getDrawable();
        searchAnim.start();
        // Runs after super.onCreate, so it replaces the inherited timeout with 120000 ms, which is
        // two minutes.
        timeout = timeoutMillis;
    }

}
