/*
 * Describes a detection area as an on/off flag plus a list of RectF regions, in two encodings:
 * msgpack encodes the fields in @Index order, and the Android Parcel form writes and reads them
 * through writeToParcel, the Parcel constructor and CREATOR.
 */
package com.talririo.smartcall.entity.msg.dp;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

import org.msgpack.annotation.Index;
import org.msgpack.annotation.Message;

@Message
public class DetectionArea implements Parcelable {
    @Index(0)
    public boolean enable;

    @Override
    public String toString() {
        return "DetectionArea{" +
                "enable=" + enable +
                ", list=" + list +
                '}';
    }

    @Index(1)
    public List<RectF> list;

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeByte(this.enable ? (byte) 1 : (byte) 0);
        // The Parcel constructor reads the flag byte first and this list second, so the write
        // order here and the read order there must stay the same.
        dest.writeTypedList(this.list);
    }

    public DetectionArea() {
    }

    /**
     * Builds a new one-element list, so the area starts with exactly the given rectangle.
     */
    public DetectionArea(boolean enable, RectF rectF) {
        this.enable = enable;
        this.list = new ArrayList<>();
        list.add(rectF);
    }

    protected DetectionArea(Parcel in) {
        this.enable = in.readByte() != 0;
        this.list = in.createTypedArrayList(RectF.CREATOR);
    }

    public static final Parcelable.Creator<DetectionArea> CREATOR = new Parcelable.Creator<DetectionArea>() {
        @Override
        public DetectionArea createFromParcel(Parcel source) {
            return new DetectionArea(source);
        }

        @Override
        public DetectionArea[] newArray(int size) {
            return new DetectionArea[size];
        }
    };
}
