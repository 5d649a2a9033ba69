/*
 * Plain JSON holder for lens parameters, not a msgpack message. All five int fields start at 0
 * until they are filled, and toString only formats them for logs.
 */
package com.talririo.smartcall.entity.msg.rsp;

/**
 * Panorama lens parameters of a device, kept as JSON per cid ("round" config): circle centre
 * nx/ny and radius nr in pixels of a videoWidth x videoHeight frame.
 */
public class Details {
    public int nx;
    public int ny;
    public int nr;
    public int videoWidth;
    public int videoHeight;

    @Override
    public String toString() {
        return "Details{nx=" + nx + ", ny=" + ny + ", nr=" + nr + ", videoWidth=" + videoWidth
                + ", videoHeight=" + videoHeight + "}";
    }
}
