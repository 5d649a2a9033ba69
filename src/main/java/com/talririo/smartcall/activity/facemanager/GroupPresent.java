/*
 * Holds the numeric codes sent to the AI server for face-library person types, authorisation
 * kinds, access-list filters and authorisation operations. Each enum keeps its number in a final
 * field read through getValue, because the codes are not the enum ordinals.
 */
package com.talririo.smartcall.activity.facemanager;

/**
 * The person groups of the face library and the kinds of device authorisation, with the numbers
 * the AI server (/aiapp) takes for them.
 */
public class GroupPresent {

    /**
     * Person type ("person_type"); ALL lists every type. Same numbers as
     * FaceManagerPresenter.PERSON_TYPE.
     */
    public enum DATA_TYPE {
        /**
         * Always send getValue(), never ordinal(). For example, BLACKLIST has ordinal 2 but value
         * 3, and there is no type 2.
         */
        ALL(-1), VIP(1), BLACKLIST(3), WHITELIST(4);

        private final int value;

        DATA_TYPE(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }

    /**
     * Which authorisation of a device a list is about ("auth_type" of ListCameraPersonByCid):
     * opening the door, or attendance check-in.
     */
    public enum AUTH_TYPE {
        /**
         * DOOR is 1 and KAOQIN is 2. These codes are separate from the 1–4 codes in ACCESS_TYPE.
         */
        DOOR(1), KAOQIN(2);

        private final int value;

        AUTH_TYPE(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }

    /**
     * Which persons ListCameraPersonByCid lists for a device ("access_type"): those authorised or
     * those not (yet) authorised, for attendance or for the door. ALL lists everyone authorised on
     * the device for the request's auth_type (AccessRecordActivity asks it to learn whether the
     * device has anyone authorised at all).
     */
    public enum ACCESS_TYPE {
        /**
         * Codes 1–4 each pair a kind with a state: 1 and 2 are attendance authorised and not
         * authorised, 3 and 4 are door authorised and not authorised. 0 means no filter.
         */
        ALL(0), KAOQIN_AUTH(1), KAOQIN_UNAUTH(2), DOOR_AUTH(3), DOOR_UNAUTH(4);

        private final int value;

        ACCESS_TYPE(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }

    /**
     * What AccessControlAuth does to the given persons on a device ("type"): grant (AUTH) or
     * revoke (UNAUTH) door opening or attendance. The numbers match ACCESS_TYPE's.
     */
    public enum AUTH_OPERATE_TYPE {
        /**
         * There is no ALL here, since an operation must name one kind and one direction, so 0 is
         * never sent.
         */
        KAOQIN_AUTH(1), KAOQIN_UNAUTH(2), DOOR_AUTH(3), DOOR_UNAUTH(4);

        private final int value;

        AUTH_OPERATE_TYPE(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }
}
