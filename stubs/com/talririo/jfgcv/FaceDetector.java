// Stand-in for the vendor face detector (native library libjfgcv).
package com.talririo.jfgcv;

import android.graphics.Bitmap;

/**
 * Stand-in for the vendor face detector (native library libjfgcv with its model files). It does
 * no detection: it reports what the detector reports on a plain frame, no face at all.
 */
public class FaceDetector {
    private FaceBox[] detectedFaces = new FaceBox[0];

    public FaceDetector(String modelDir) {
    }

    public void DetectFace(Bitmap bitmap) {
        detectedFaces = new FaceBox[0];
    }

    public FaceBox[] getDetectedFaces() {
        return detectedFaces;
    }
}
