/*
 * Turns alarm period times into minutes since midnight and carries one period between components
 * as a Parcelable. MultiAlarmInfo keeps start and end as the text that parseTime reads.
 */
package com.talririo.smartcall.entity;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Alarm time periods of a device.
 */
public class AlarmInfo {

    /**
     * Minutes since midnight of an "HH:mm" time (text before a space, e.g. a next-day prefix,
     * is skipped); -1 when it can't be read.
     */
    public static int parseTime(String time) {
        if (time == null) {
            return -1;
        }
        // Trimming keeps a trailing space from being taken as the separator; "Next 08:30" keeps
        // "08:30", which gives 8 * 60 + 30 = 510.
        String t = time.trim();
        int space = t.lastIndexOf(' ');
        if (space >= 0) {
            t = t.substring(space + 1);
        }
        String[] parts = t.split(":");
        // Exactly one colon is required: "8:30:00" and an empty string both give -1.
        if (parts.length != 2) {
            return -1;
        }
        try {
            // Hours and minutes are taken as they are, so "25:70" yields 1570.
            return Integer.parseInt(parts[0]) * 60 + Integer.parseInt(parts[1]);
        } catch (NumberFormatException e) {
            return -1;
        }
    }

    /**
     * One alarm period: start and end as "HH:mm", a title, and the edit-mode check state.
     */
    public static class MultiAlarmInfo implements Parcelable {
        public String startTime;
        public String endTime;
        public String alarmTitle;
        public boolean isChecked;

        public MultiAlarmInfo() {
        }

        /**
         * Reads the fields in exactly the order writeToParcel writes them; the check state comes
         * back from a single byte, non-zero meaning true.
         */
        protected MultiAlarmInfo(Parcel in) {
            startTime = in.readString();
            endTime = in.readString();
            alarmTitle = in.readString();
            isChecked = in.readByte() != 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(startTime);
            dest.writeString(endTime);
            dest.writeString(alarmTitle);
            dest.writeByte((byte) (isChecked ? 1 : 0));
        }

        @Override
        public int describeContents() {
            return 0;
        }

        public static final Creator<MultiAlarmInfo> CREATOR = new Creator<MultiAlarmInfo>() {
            @Override
            public MultiAlarmInfo createFromParcel(Parcel in) {
                return new MultiAlarmInfo(in);
            }

            @Override
            public MultiAlarmInfo[] newArray(int size) {
                return new MultiAlarmInfo[size];
            }
        };
    }
}
