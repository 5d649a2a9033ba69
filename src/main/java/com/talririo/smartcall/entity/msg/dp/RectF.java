/*
 * Represents a rectangular detection area in normalized picture coordinates that both msgpack, as
 * a four-float array, and an Android Parcel can carry. The Parcel constructor reads the floats in
 * the same left, top, right, bottom order that writeToParcel writes them, and CREATOR ties the two
 * together. isEmpty and legal check size and range before an area is used.
 */
package com.talririo.smartcall.entity.msg.dp;

import android.os.Parcel;
import android.os.Parcelable;

import org.msgpack.annotation.Index;
import org.msgpack.annotation.Message;

/**
 * A detection area in fractions of the picture (0..1): [left, top, right, bottom].
 */
@Message
public class RectF implements Parcelable {
    @Index(0)
    public float left;
    @Index(1)
    public float top;
    @Index(2)
    public float right;
    @Index(3)
    public float bottom;

    public RectF() {
    }

    /**
     * The read order must match writeToParcel exactly; swapping two lines would silently transpose
     * coordinates.
     */
    protected RectF(Parcel in) {
        left = in.readFloat();
        top = in.readFloat();
        right = in.readFloat();
        bottom = in.readFloat();
    }

    public void set(float left, float top, float right, float bottom) {
        this.left = left;
        this.top = top;
        this.right = right;
        this.bottom = bottom;
    }

    public float width() {
        // Negative when right < left; isEmpty is the check for that.
        return right - left;
    }

    public float height() {
        return bottom - top;
    }

    /**
     * True when the area has no size.
     */
    public boolean isEmpty() {
        // Zero width or height also counts as empty, e.g. left 0.5 and right 0.5.
        return left >= right || top >= bottom;
    }

    /**
     * True when the area has a size and lies inside the picture.
     */
    public boolean legal() {
        // Example: (0.1, 0.2, 0.6, 0.9) passes; (0.1, 0.2, 1.2, 0.9) fails because right exceeds
        // 1; edges lying exactly on 0 or 1 are allowed.
        return !isEmpty() && left >= 0 && top >= 0 && right <= 1 && bottom <= 1;
    }

    @Override
    public String toString() {
        return "RectF(" + left + ", " + top + ", " + right + ", " + bottom + ")";
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeFloat(left);
        dest.writeFloat(top);
        dest.writeFloat(right);
        dest.writeFloat(bottom);
    }

    /**
     * Android looks up this static field by name when it unparcels a RectF.
     */
    public static final Creator<RectF> CREATOR = new Creator<RectF>() {
        @Override
        public RectF createFromParcel(Parcel source) {
            return new RectF(source);
        }

        @Override
        public RectF[] newArray(int size) {
            return new RectF[size];
        }
    };
}
