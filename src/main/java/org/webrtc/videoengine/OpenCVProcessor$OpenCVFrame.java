package org.webrtc.videoengine;

import org.opencv.android.CameraBridgeViewBase;
import org.opencv.core.Mat;
import org.opencv.imgproc.Imgproc;

/**
 * Wraps one buffer of the two-frame chain as a camera frame for the processor.
 */
class OpenCVProcessor$OpenCVFrame
        implements CameraBridgeViewBase.CvCameraViewFrame {
    final OpenCVProcessor this$0;
    private Mat mRgba;
    private int mWidth;
    private int mHeight;
    private Mat mYuvFrameData;

    public OpenCVProcessor$OpenCVFrame(OpenCVProcessor openCVProcessor, Mat yuvFrameData, int width, int height) {
        this$0 = openCVProcessor;
        mWidth = width;
        mHeight = height;
        mYuvFrameData = yuvFrameData;
        mRgba = new Mat();
    }

    @Override
    public Mat gray() {
        return mYuvFrameData.a(0, mHeight, 0, mWidth);
    }

    @Override
    public Mat rgba() {
        // Converts the whole YUV buffer into mRgba, which is reused and overwritten on each call.
        Imgproc.a(mYuvFrameData, mRgba, 96, 4);
        return mRgba;
    }
}
