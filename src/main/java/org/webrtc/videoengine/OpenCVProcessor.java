/*
 * Detects motion in camera preview frames and reports it to the one listener last set. init stores
 * the threshold, prepares the working matrices and wraps two NV21-sized byte buffers as frames.
 * onPreviewFrame then fills one buffer while it analyzes the other. Each analysis compares one
 * quadrant of the previous and current gray images, rotating through four quadrants: it blurs
 * both, thresholds their absolute difference by sensitivity, and sends a "Move" event when any
 * contour is larger than area 250. mPrevFrame and index carry state from one frame to the next.
 */
package org.webrtc.videoengine;

import android.util.Log;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.opencv.android.CameraBridgeViewBase;
import org.opencv.core.Core;
import org.opencv.core.CvType;
import org.opencv.core.Mat;
import org.opencv.core.MatOfPoint;
import org.opencv.core.Range;
import org.opencv.core.Size;
import org.opencv.imgproc.Imgproc;

public class OpenCVProcessor {

    final String TAG= getClass().getName();

    private volatile static OpenCVProcessor mInstance = null;

    /**
     * With double-checked locking, the volatile field lets the unsynchronized first check see a
     * fully built instance, and the lock lets only the first of several racing callers create it.
     */
    public static OpenCVProcessor getOpenCVInstance()
    {
        if(mInstance == null)
        {
            synchronized (OpenCVProcessor.class)
            {
                if(mInstance == null)
                {
                    mInstance = new OpenCVProcessor();
                }
            }
        }
        return mInstance;
    }

    private OpenCVProcessor(){
        Log.i(TAG, "Instantiated new " + getClass());
    }

    /* ****************common data***************** */

    private int mFlag=0;
    private Mat[] mFrameChain;
    private int mChainIdx = 0;
    private OpenCVFrame[] mCameraFrame;
    private OpenCVEventListener mListener;
    private Range[][] ranges=new Range[4][2];
    float scale;
    private int sensitivity;

    public static boolean enableOpenCV = true;

    /* *****************mask************************* */
    private Mat mFlowMap = null;

    /* ******************object********************* */
    private Mat mPrevFrame = null;
    private Mat mCurrFrame = null;
    private Mat mPrevGrayFrame = null;
    private Mat mCurrGrayFrame = null;
    private Range mRowRange = null;
    private Range mColRange = null;
    private Size mKSize = null;
    private List<MatOfPoint> mContours = null;
    private Mat mHierarchy = null;

    // Four quadrants of the frame, each as {row range, column range}.
    private void setRanges(){
        // The first element of each pair (0–240 or 240–480) is passed to submat as the row range
        // and the second (0–320 or 320–640) as the column range, so the gray image must have at
        // least 480 rows and 640 columns.
        Range row1 = new Range(0, 320);
        Range row2 = new Range(320, 640);
        Range col1 = new Range(0, 240);
        Range col2 = new Range(240, 480);
        ranges[0][0] = col1;
        ranges[0][1] = row1;
        ranges[1][0] = col1;
        ranges[1][1] = row2;
        ranges[2][0] = col2;
        ranges[2][1] = row1;
        ranges[3][0] = col2;
        ranges[3][1] = row2;
    }

    public void addEventListener(OpenCVEventListener mListener) {
        this.mListener = mListener;
    }

    public boolean init(int width, int height, float scale, int sensitivity) {
        boolean success = true;
        Log.d(TAG, "initial camera");
        try {
            this.scale = scale;
            this.sensitivity = sensitivity;
            // This also resets mFlag, so after a repeated init the next analyzed frame becomes the
            // new reference and is not compared with an old one.
            onCameraViewStarted(width, height,scale);
            mFrameChain = new Mat[2];
            // The buffer holds a full-size Y plane followed by half as many rows of chroma, so
            // 640×480 gives 720 rows of 640 bytes.
            mFrameChain[0] = new Mat(height + (height / 2), width, CvType.CV_8UC1);
            mFrameChain[1] = new Mat(height + (height / 2), width, CvType.CV_8UC1);
            mCameraFrame = new OpenCVFrame[2];
            mCameraFrame[0] = new OpenCVFrame(mFrameChain[0], width, height);
            mCameraFrame[1] = new OpenCVFrame(mFrameChain[1], width, height);
        } catch (Exception ex) {
            Log.e(TAG, "exception at initial camera");
            ex.printStackTrace();
            success = false;
        }

        return success;
    }

    protected Mat onCameraFrame(CameraBridgeViewBase.CvCameraViewFrame inputFrame) {
        /* ****************common data***************** */
        boolean flag_move=false;

        /* ******************object********************* */

        if(mFlag == 0)
        {
            // On the first frame the reference is a copy of that frame, so that call's difference
            // is all zero and no event fires.
            mPrevFrame = inputFrame.gray().clone();
            mFlag = 1;
        }
        mCurrFrame = inputFrame.gray();

        // Each call compares a different quadrant of the previous and current frame.
        index++;
        // index starts at 0 as a field, so the calls visit quadrants 1, 2, 3, 0 and then repeat,
        // and any given quadrant is checked on every fourth analyzed frame.
        if(index>3) index = 0;

        mPrevGrayFrame =
                mPrevFrame.submat(ranges[index][0], ranges[index][1]);

        mCurrGrayFrame =
                mCurrFrame.submat(ranges[index][0], ranges[index][1]);

        // submat returns views that share memory with their parents, so these in-place blurs write
        // into mPrevFrame and into the preview buffer itself, and copyTo later carries the blurred
        // quadrant forward.
        Imgproc.GaussianBlur(mPrevGrayFrame, mPrevGrayFrame, mKSize, 1.0);
        Imgproc.GaussianBlur(mCurrGrayFrame, mCurrGrayFrame, mKSize, 1.0);
        Core.absdiff(mPrevGrayFrame, mCurrGrayFrame, mFlowMap);
        // sensitivity is the cut-off on the 0–255 gray difference; a value from setSensitivity
        // takes effect from the next frame.
        Imgproc.threshold(mFlowMap, mFlowMap, sensitivity, 255.0, 0);
        mFlowMap.convertTo(mFlowMap, CvType.CV_8UC1);

        Imgproc.findContours(mFlowMap,mContours,mHierarchy,2,1);
        for (MatOfPoint tempContour : mContours) {
            double contourarea = Imgproc.contourArea(tempContour);
            // One contour with more than 250 pixels of area is enough, and the loop stops at the
            // first one found.
            if (contourarea > 250.0){
                flag_move = true;
                break;
            }
        }

        if(flag_move&&(mListener!=null))
        {
            Log.i(TAG,"found object & inform listner");
            mListener.onOpenCVEvent(new OpenCVEvent("Move",null));
        }

        /* ******************object********************* */
        mFlowMap.release();
        mContours.clear();
        mHierarchy.release();
        // The whole current gray image becomes the reference, not just the checked quadrant, so
        // each quadrant is compared with the frame just before it and not with the one from four
        // frames earlier.
        mCurrFrame.copyTo(mPrevFrame);
        return mCurrFrame;
    }

    int index;

    protected void onCameraViewStarted(int width, int height, float scale) {
        mFlag = 0;
        mCurrFrame = new Mat();
        mCurrGrayFrame = new Mat();
        mPrevGrayFrame = new Mat();
        setRanges();
        mKSize = new Size(15,15);
        mFlowMap = new Mat();
        mContours = new ArrayList<MatOfPoint>();
        mHierarchy = new Mat();
        new Mat();
    }

    public void onPreviewFrame(byte[] data) {
        // Frames that arrive before init are dropped, because mFrameChain is still null.
        if (data != null && mFrameChain != null) {
            // New data goes into the buffer that is not being analyzed, and the buffer filled on
            // the previous call is the one analyzed, so detection runs one frame behind: the first
            // call writes buffer 1 and analyzes buffer 0, and the second writes 0 and analyzes 1.
            mFrameChain[1 - mChainIdx].put(0, 0, data);
            if (!mFrameChain[mChainIdx].empty())
                onCameraFrame(mCameraFrame[mChainIdx]);
            mChainIdx = 1 - mChainIdx;
        }
    }

    public void release() {
        if (mFrameChain != null) {
            // Frees only the two frame buffers; the singleton, the listener and the working
            // matrices remain.
            mFrameChain[0].release();
            mFrameChain[1].release();
        }

        if (mCameraFrame != null) {
            mCameraFrame[0] = null;
            mCameraFrame[1] = null;
        }
    }

    public void setScale(float value)
    {
        scale = value;
    }

    public void setSensitivity(int value)
    {
        sensitivity = value;
    }

    public class OpenCVEvent {
        public String event;
        public Object detail;
        long timestamp;

        public OpenCVEvent() {
            timestamp = Calendar.getInstance().getTimeInMillis();
        }

        public OpenCVEvent(String event, Object detail) {
            this();
            this.event = event;
            this.detail = detail;
        }
    }

    public interface OpenCVEventListener {
        void onOpenCVEvent(OpenCVEvent event);
    }

    class OpenCVFrame implements CameraBridgeViewBase.CvCameraViewFrame {
        private Mat mRgba;
        private int mWidth;
        private int mHeight;
        private Mat mYuvFrameData;

        public OpenCVFrame(Mat yuvFrameData, int width, int height) {
            mWidth = width;
            mHeight = height;
            mYuvFrameData = yuvFrameData;
            mRgba = new Mat();
        }

        @Override
        public Mat gray() {
            // The first mHeight rows are the Y plane, returned as a view into the buffer and not
            // as a copy.
            return mYuvFrameData.submat(0, mHeight, 0, mWidth);
        }

        @Override
        public Mat rgba() {
            // Converts the whole YUV buffer into mRgba, which is reused and overwritten on each call.
            // 96 is COLOR_YUV2RGBA_NV21.
            Imgproc.cvtColor(mYuvFrameData, mRgba, 96, 4);
            return mRgba;
        }
    }
}
