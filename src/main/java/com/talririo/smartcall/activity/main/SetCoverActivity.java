/*
 * Holds only the result key shared by the cover-picture screen and the picture cropper.
 */
package com.talririo.smartcall.activity.main;

import com.talririo.smartcall.base.BaseActivity;

/**
 * Cover-picture screen. Its result key PIC_POSITION (the path of the chosen picture) is also the
 * key SelectPicCropActivity returns its cropped picture under.
 */
public class SetCoverActivity extends BaseActivity {

    public static final String PIC_POSITION = "PIC_POSITION";
}
