// Stand-in for the vendor panorama renderer (com.talririo.panorama, a native GL library), which no registry here serves.
package com.talririo.panorama;

/**
 * Fisheye lens parameters: circle centre (x, y) and radius in pixels of a width x height frame,
 * and the lens angle in degrees.
 */
public class CameraParam {
    public final int x;
    public final int y;
    public final int radius;
    public final int width;
    public final int height;
    public final int angle;

    public CameraParam(int x, int y, int radius, int width, int height, int angle) {
        this.x = x;
        this.y = y;
        this.radius = radius;
        this.width = width;
        this.height = height;
        this.angle = angle;
    }

    /**
     * A ceiling-mounted 180 degree lens centred in a 1280x960 frame.
     */
    public static CameraParam getTopPreset() {
        return new CameraParam(640, 480, 480, 1280, 960, 180);
    }
}
