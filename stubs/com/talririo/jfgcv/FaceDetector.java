// Stand-in for the vendor face detector (native library libjfgcv).
package com.talririo.jfgcv;

import android.graphics.Bitmap;

/**
 * Stand-in for the vendor face detector (native library libjfgcv with its model files). It finds no real faces:
 * a picture with something in it counts as one face looking straight ahead, a plain frame (every pixel the same)
 * as none.
 */
public class FaceDetector {
    private FaceBox[] detectedFaces = new FaceBox[0];

    public FaceDetector(String modelDir) {
    }

    public void DetectFace(Bitmap bitmap) {
        detectedFaces = hasContent(bitmap) ? new FaceBox[]{new FaceBox()} : new FaceBox[0];
    }

    public FaceBox[] getDetectedFaces() {
        return detectedFaces;
    }

    private static boolean hasContent(Bitmap bitmap) {
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        int[] pixels = new int[width * height];
        bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
        for (int pixel : pixels) {
            if (pixel != pixels[0]) {
                return true;
            }
        }
        return false;
    }
}
