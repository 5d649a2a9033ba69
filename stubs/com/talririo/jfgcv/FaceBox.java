// Stand-in for the vendor face detector's result (native library libjfgcv).
package com.talririo.jfgcv;

/**
 * Stand-in for the vendor face detector's result (native library libjfgcv): one face found in a
 * picture, with its head pose in degrees.
 */
public class FaceBox {
    public float yaw;
    public float pitch;
    public float roll;

    @Override
    public String toString() {
        return "FaceBox{yaw=" + yaw + ", pitch=" + pitch + ", roll=" + roll + '}';
    }
}
