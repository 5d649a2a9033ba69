/*
 * Runs face detection on bitmaps through a native FaceDetector built from an OpenCV model file.
 * The constructor starts loading the model in the background. If that load has not finished when
 * detection is called, the detector is built synchronously on the io scheduler. Results are
 * delivered on the main thread.
 */
package com.talririo.smartcall.activity.ai;

import android.graphics.Bitmap;
import android.util.Log;

import com.talririo.jfgcv.FaceBox;
import com.talririo.jfgcv.FaceDetector;
import com.talririo.smartcall.utils.OpenCvModelHelper;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

public class FaceDetectorHelper {
    public static final String TAG = "FaceDetectorHelper";
    static {
        // The native library has to be loaded before any FaceDetector is created, so it is loaded
        // once when the class initializes.
        System.loadLibrary("jfgcv");
    }
    private FaceDetector mFaceDetector;
    private OpenCvModelHelper mModelHelper = new OpenCvModelHelper();
    public FaceDetectorHelper(){
        mModelHelper.loadOpenCvModelAsync(new OpenCvModelHelper.ModelLoadListener() {
            @Override
            public void onSuccess(String modelPath) {
                mFaceDetector = new FaceDetector(modelPath);
            }

            @Override
            public void onFailed(String message) {

            }
        });
    }


    private Observable<FaceDetector> getFaceDetector() {
        return Observable.create((ObservableEmitter<FaceDetector> emitter) -> {
           // Fallback for a call made before the asynchronous load in the constructor has set the
           // detector.
           if (null == mFaceDetector){
               String loadFile = mModelHelper.loadOpenCvModelSync();
               mFaceDetector = new FaceDetector(loadFile);
           }
           emitter.onNext(mFaceDetector);
           emitter.onComplete();
        }).subscribeOn(Schedulers.io());
    }

    public Observable<FaceBox []> detectorPerson(Bitmap bitmap) {
       return getFaceDetector().map(faceDetector -> {
            mFaceDetector.DetectFace(bitmap);
            FaceBox[] faces = mFaceDetector.getDetectedFaces();
           // A missing result becomes an empty array, so subscribers need not check for null.
           return faces == null ? new FaceBox[0] : faces;
        }).observeOn(AndroidSchedulers.mainThread());

    }

    public Observable<Boolean> detectorPersonOnPositive(Bitmap bitmap){
        return detectorPerson(bitmap).map(FaceDetectorHelper::isPositiveFaceBox);
    }

    public static boolean isPositiveFaceBox(FaceBox[] boxs) {
        // A face counts as frontal only when exactly one face is found and its yaw, pitch and roll
        // are each under 15 in absolute value; for example, yaw -10, pitch 5 and roll 14 pass, but
        // yaw 15 fails.
        if(boxs == null || boxs.length!=1)
            return false;
        FaceBox box = boxs[0];
        Log.e(TAG, "isPositiveFaceBox: "+box);
        if(Math.abs(box.yaw)<15 && Math.abs(box.pitch)<15 && Math.abs(box.roll)<15)
            return true;
        return false;
    }
}
