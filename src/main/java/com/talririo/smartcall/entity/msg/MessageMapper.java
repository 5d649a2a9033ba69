/*
 * Groups the msgpack shapes of device messages, message lists and AI person requests as nested
 * static classes. Each class is packed and unpacked by position, so the order of its @Index fields
 * is the wire order. DPHeader rows come back inside QueryDpListRsp and FetchMsgListRsp, and their
 * bytes hold a second packed value whose class depends on msgId (DPAlarm, DPIDBellCallMsg,
 * NewSdcardMsg and so on). DPCameraAIWarmMsg and TokenInfo instead walk a generic Value by hand
 * and check each element's type, so an unexpected shape leaves defaults in place rather than
 * throwing. DeleteDPReq fills its own header id and seq, so a caller only supplies the DPPair
 * list.
 */
package com.talririo.smartcall.entity.msg;

import android.content.Context;
import android.text.format.DateUtils;
import android.view.View;

import com.chad.library.adapter.base.entity.MultiItemEntity;
import com.talririo.publicApi.DP;

import org.msgpack.annotation.Ignore;
import org.msgpack.annotation.Index;
import org.msgpack.annotation.Message;
import org.msgpack.type.ArrayValue;
import org.msgpack.type.Value;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Device messages (alarm, bell, SD card ... dp values), their lists and the AI face requests
 * carried in UniversalMsg. Each class is a msgpack array in the field order of its @Index.
 */
public class MessageMapper {

    /**
     * One message of a device: [msgId, version, bytes] (the dp id, its version in ms and the packed
     * dp value). A list row may instead hold an ad view, which is never packed.
     */
    @Message
    public static class DPHeader implements MultiItemEntity {
        /**
         * Row types returned by getItemType; the list adapter chooses a layout from this value, so
         * the four constants must stay distinct.
         */
        private static final int TYPE_ALARM = 1;
        private static final int TYPE_TEXT = 2;
        private static final int TYPE_SDCARD = 3;
        private static final int TYPE_AD = 4;

        /**
         * msgId decides both the row type in getItemType and which payload class the bytes must be
         * unpacked with.
         */
        @Index(0)
        public int msgId;
        /**
         * In milliseconds, because getMonthStr hands it straight to DateUtils.formatDateTime;
         * together with msgId it also identifies the message in a DPPair.
         */
        @Index(1)
        public long version;
        /**
         * Still packed: a second unpack with the payload class for msgId is needed to read it.
         */
        @Index(2)
        public byte[] bytes;

        @Ignore
        public View adView;
        @Ignore
        public boolean isChecked;

        /**
         * No-arg constructor that msgpack needs to create instances while unpacking.
         */
        public DPHeader() {
        }

        public DPHeader(int id, long version, byte[] value) {
            this.msgId = id;
            this.version = version;
            this.bytes = value;
        }

        /**
         * Ad row: msgId stays 0 and bytes null, which is harmless because getItemType returns
         * TYPE_AD before it looks at msgId.
         */
        public DPHeader(View adView) {
            this.adView = adView;
        }

        /**
         * Row type of the message list: ad, SD card (204/222), text (219/527/603) or alarm.
         */
        @Override
        public int getItemType() {
            // The ad check comes first, so an ad row never reaches the msgId switch.
            if (adView != null) {
                return TYPE_AD;
            }
            // Example: msgId 222 gives TYPE_SDCARD (3), 603 gives TYPE_TEXT (2), and any id not
            // listed, such as 505, falls to TYPE_ALARM (1).
            switch (msgId) {
                case 204:
                case 222:
                    return TYPE_SDCARD;
                case 219:
                case 527:
                case 603:
                    return TYPE_TEXT;
                default:
                    return TYPE_ALARM;
            }
        }

        /**
         * Month and year of the message, the header of its group in the list.
         */
        public String getMonthStr(Context context) {
            // The flags drop the day of month and force the year. Every message of one month
            // therefore yields the same string and can share one group header.
            return DateUtils.formatDateTime(context, version,
                    DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_NO_MONTH_DAY | DateUtils.FORMAT_SHOW_YEAR);
        }
    }

    /**
     * A message to delete: [msgId, version]; version -1 stands for every message of that id.
     */
    @Message
    public static class DPPair {
        @Index(0)
        public int msgId;
        /**
         * Same millisecond value as DPHeader.version, so a header's msgId and version can be
         * copied straight into a pair.
         */
        @Index(1)
        public long version;

        public DPPair() {
        }

        public DPPair(int msgId, long version) {
            this.msgId = msgId;
            this.version = version;
        }
    }

    /**
     * Alarm payload (505, 544, 545, 556, 565, 566 ...): [time, fileIndex, ossType, dir_type, objects].
     * time in seconds; fileIndex = number of pictures (cid/time_N.jpg); dir_type 1 = one picture
     * under 7day/account/AI/cid/time.jpg; objects = counts or kinds of the detected objects.
     */
    @Message
    public static class DPAlarm {
        /**
         * Seconds, unlike DPHeader.version in milliseconds; multiply by 1000 before comparing the
         * two.
         */
        @Index(0)
        public long time;
        @Index(1)
        public int fileIndex;
        @Index(2)
        public int ossType;
        @Index(3)
        public int dir_type;
        @Index(4)
        public int[] objects;
    }

    /**
     * Human detection payload (558, 563, 564): the DPAlarm fields and one attribute map per person
     * (keys gender, smoke, cellphone, face_mask):
     * [time, fileIndex, ossType, dir_type, objects, [{key: value}...]].
     */
    @Message
    public static class HumanDetectAlarm extends DPAlarm {
        /**
         * Index 5 continues after the five DPAlarm fields, so the whole alarm packs as one
         * six-element array. A new instance starts with an empty list.
         */
        @Index(5)
        public ArrayList<Map<String, String>> attributes = new ArrayList<>();
    }

    /**
     * Face recognition alarm (526): [time, regionType, [[name, Temperature]...]].
     * time in seconds; name empty for a stranger; Temperature in °C, 0 when not measured.
     */
    @Message
    public static class DPCameraAIWarmMsg {
        @Index(0)
        public long time;
        @Index(1)
        public int regionType;
        @Index(2)
        public List<Person> persons = new ArrayList<>();

        /**
         * Fills the fields from an unpacked value; a value of another shape leaves them unchanged.
         */
        public void unpack(Value value) {
            // Input that is not an array returns before any field is touched, so earlier values
            // survive.
            if (value == null || !value.isArrayValue()) {
                return;
            }
            ArrayValue array = value.asArrayValue();
            // Each element is read only when it is present and of the expected msgpack type;
            // otherwise the field keeps its value. Example: [100, 2] sets time 100 and regionType
            // 2 and leaves persons empty.
            if (array.size() > 0 && array.get(0).isIntegerValue()) {
                time = array.get(0).asIntegerValue().getLong();
            }
            if (array.size() > 1 && array.get(1).isIntegerValue()) {
                regionType = array.get(1).asIntegerValue().getInt();
            }
            // persons is replaced rather than appended to, even when element 2 is missing, so a
            // second unpack never mixes old and new entries.
            persons = new ArrayList<>();
            if (array.size() > 2 && array.get(2).isArrayValue()) {
                for (Value item : array.get(2).asArrayValue()) {
                    // Entries that are not arrays are skipped without adding a Person.
                    if (!item.isArrayValue()) {
                        continue;
                    }
                    ArrayValue fields = item.asArrayValue();
                    Person person = new Person();
                    // A name that is not a string keeps the default empty name, which the class
                    // comment treats as a stranger.
                    if (fields.size() > 0 && fields.get(0).isRawValue()) {
                        person.name = fields.get(0).asRawValue().getString();
                    }
                    if (fields.size() > 1) {
                        Value t = fields.get(1);
                        // The temperature may arrive as a float or an integer, and both end up in
                        // the float field (36 becomes 36.0). Any other type leaves 0.
                        if (t.isFloatValue()) {
                            person.Temperature = t.asFloatValue().getFloat();
                        } else if (t.isIntegerValue()) {
                            person.Temperature = t.asIntegerValue().getInt();
                        }
                    }
                    // A Person is added for every array entry, even an empty one, which gives a
                    // Person with default fields.
                    persons.add(person);
                }
            }
        }

        @Message
        public static class Person {
            @Index(0)
            public String name = "";
            @Index(1)
            public float Temperature;
        }
    }

    /**
     * Doorbell call (401): [isOk, time, regionType]; isOk 1 answered, 0 missed; time in seconds.
     */
    @Message
    public static class DPIDBellCallMsg {
        @Index(0)
        public int isOk;
        @Index(1)
        public long time;
        @Index(2)
        public int regionType;
    }

    /**
     * SD card summary (222): [hasSdcard, errCode].
     */
    @Message
    public static class DPSdcardSummary extends DP.DPSdcardSummary {
    }

    /**
     * SD card state (204): [sd_error, hasSdcard].
     */
    @Message
    public static class NewSdcardMsg {
        /**
         * The order is the reverse of DPSdcardSummary: the error code comes first here and the
         * presence flag second.
         */
        @Index(0)
        public int sd_error;
        @Index(1)
        public boolean hasSdcard;
    }

    /**
     * Device shared or unshared (603): [isShare, account].
     */
    @Message
    public static class DevAccountShare {
        @Index(0)
        public boolean isShare;
        @Index(1)
        public String account = "";
    }

    /**
     * Answer to DP.QueryListDp (20209): [20209, cid, callee, seq, [[msgId, version, bytes]...]],
     * newest first.
     */
    @Message
    public static class QueryDpListRsp extends DP.MHeader {
        /**
         * Index 4 follows the four header fields of DP.MHeader. Each entry's bytes still need the
         * per-msgId unpack.
         */
        @Index(4)
        public List<DPHeader> resultList = new ArrayList<>();
    }

    /**
     * Login data of one AI product. Kept as JSON (Gson) in the prefs; comes from the answer body of
     * UniversalMsg type 26: [vid, [[product_page, service_key, service_key_seceret]...]].
     */
    public static class TokenInfo {
        /**
         * Private with getters only, so a TokenInfo is filled either by Gson reflection from the
         * prefs JSON or by unpack.
         */
        private String product_page;
        private String service_key;
        private String service_key_seceret;

        public String getProduct_page() {
            return product_page;
        }

        public String getService_key() {
            return service_key;
        }

        public String getService_key_seceret() {
            return service_key_seceret;
        }

        /**
         * Adds one TokenInfo per entry of the token list (element 1 of the body) to out; entries of
         * another shape are skipped.
         */
        public void unpack(Value body, List<TokenInfo> out) {
            // Needs an array of at least two elements; element 0 (vid) is never read.
            if (body == null || !body.isArrayValue() || body.asArrayValue().size() < 2) {
                return;
            }
            Value list = body.asArrayValue().get(1);
            if (!list.isArrayValue()) {
                return;
            }
            for (Value item : list.asArrayValue()) {
                // Entries with fewer than three elements are skipped, and elements past the third
                // are ignored.
                if (!item.isArrayValue() || item.asArrayValue().size() < 3) {
                    continue;
                }
                ArrayValue fields = item.asArrayValue();
                // Each entry gets a fresh TokenInfo, so the instance unpack is called on stays
                // unfilled and only serves as the receiver.
                TokenInfo info = new TokenInfo();
                info.product_page = rawString(fields.get(0));
                info.service_key = rawString(fields.get(1));
                info.service_key_seceret = rawString(fields.get(2));
                // out is appended to and never cleared, so calling twice with the same list adds
                // every entry again.
                out.add(info);
            }
        }

        private static String rawString(Value value) {
            // String elements are decoded; any other element falls back to the Value's text form
            // instead of failing.
            return value.isRawValue() ? value.asRawValue().getString() : value.toString();
        }
    }

    /**
     * A person or face seen by an AI device: [personId, personName, objectType, star, lastTime,
     * [[faceId, imgUrl, ossType]...]]. objectType 0 stranger face, 1 person, 3/4 registered lists;
     * lastTime in seconds.
     */
    @Message
    public static class Visitor {
        @Index(0)
        public String personId = "";
        @Index(1)
        public String personName = "";
        @Index(2)
        public int objectType;
        @Index(3)
        public boolean star;
        @Index(4)
        public long lastTime;
        @Index(5)
        public List<VisitorDetail> detailList = new ArrayList<>();
    }

    /**
     * One face picture of a visitor: [faceId, imgUrl, ossType].
     */
    @Message
    public static class VisitorDetail {
        @Index(0)
        public String faceId = "";
        @Index(1)
        public String imgUrl = "";
        @Index(2)
        public int ossType;
    }

    /**
     * Answer body of UniversalMsg type 25 (FaceFigureParam): [total, [visitor...]].
     */
    @Message
    public static class VisitorList {
        @Index(0)
        public int total;
        @Index(1)
        public List<Visitor> dataList = new ArrayList<>();
    }

    /**
     * Body of UniversalMsg type 17, the messages of one person or kind before beginTime (seconds):
     * [cid, personType, personId, beginTime, temperatureType].
     */
    @Message
    public static class FetchMsgListReq {
        @Index(0)
        public String cid;
        @Index(1)
        public int personType;
        @Index(2)
        public String personId;
        @Index(3)
        public long beginTime;
        @Index(4)
        public int temperatureType;

        /**
         * No-arg constructor for msgpack unpacking; the other constructor is the one used to build
         * a request.
         */
        public FetchMsgListReq() {
        }

        public FetchMsgListReq(String cid, int personType, String personId, long beginTime, int temperatureType) {
            this.cid = cid;
            this.personType = personType;
            this.personId = personId;
            this.beginTime = beginTime;
            this.temperatureType = temperatureType;
        }
    }

    /**
     * Answer body of UniversalMsg type 17: [[[msgId, version, bytes]...]].
     */
    @Message
    public static class FetchMsgListRsp {
        /**
         * Same row shape as QueryDpListRsp.resultList, so the same per-msgId decoding of bytes
         * applies.
         */
        @Index(0)
        public List<DPHeader> dataList = new ArrayList<>();
    }

    /**
     * Body of UniversalMsg type 20, renames a person on the device: [cid, personId, personName].
     */
    @Message
    public static class AIRenamePersonReq {
        @Index(0)
        public String cid;
        @Index(1)
        public String personId;
        @Index(2)
        public String personName;

        public AIRenamePersonReq() {
        }

        public AIRenamePersonReq(String cid, String personId, String personName) {
            this.cid = cid;
            this.personId = personId;
            this.personName = personName;
        }
    }

    /**
     * Answer body of UniversalMsg type 20: [cid, personID, personName, ret]; ret 0 = renamed.
     */
    @Message
    public static class AIRenamePersonRsp {
        @Index(0)
        public String cid;
        /**
         * Named personID here but personId in the request. msgpack matches by position, so the
         * names do not have to agree.
         */
        @Index(1)
        public String personID;
        @Index(2)
        public String personName;
        @Index(3)
        public int ret;
    }

    /**
     * Body of UniversalMsg type 23, stars or unstars a person: [cid, personId, isStar].
     * The answer body is an int code, 0 = done.
     */
    @Message
    public static class AttentionUserReq {
        @Index(0)
        public String cid;
        @Index(1)
        public String personId;
        @Index(2)
        public boolean isStar;

        public AttentionUserReq() {
        }

        public AttentionUserReq(String cid, String personId, boolean isStar) {
            this.cid = cid;
            this.personId = personId;
            this.isStar = isStar;
        }
    }

    /**
     * Deletes messages of a device: [20204, caller, cid, seq, [[msgId, version]...]].
     * Request 20204, answered by {@link DeleteDPRsp} 20205 with the same seq.
     */
    @Message
    public static class DeleteDPReq extends DP.MHeader {
        /**
         * Starts empty. The list constructor stores the caller's list object itself, so later
         * changes to that list change what is packed.
         */
        @Index(4)
        public List<DPPair> list = new ArrayList<>();

        public DeleteDPReq() {
            // Sets the request id. seq comes from the nanosecond clock, and Math.abs drops the
            // sign of a negative reading.
            mId = 20204;
            seq = Math.abs(System.nanoTime());
        }

        public DeleteDPReq(List<DPPair> list) {
            // this() runs first, so mId and seq are set before the list is stored.
            this();
            this.list = list;
        }
    }

    /**
     * Answer to DeleteDPReq (20205): [20205, cid, callee, seq, ret]; ret 0 = deleted.
     */
    @Message
    public static class DeleteDPRsp extends DP.MHeader {
        @Index(4)
        public int ret;
    }
}
