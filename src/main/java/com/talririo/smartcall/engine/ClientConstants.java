package com.talririo.smartcall.engine;

import com.talririo.jiafeigou.R;
import com.talririo.smartcall.utils.ContextUtils;
import com.talririo.smartcall.utils.PathGetter;

/**
 * Intent keys shared by the setting screens and their callers, the bundled scene covers and the
 * local file of the custom alarm sound.
 */
public class ClientConstants {

    /**
     * The bundled scene covers; a scene's image_id n (from 1) shows home_covers[n - 1].
     */
    public static final int[] home_covers = {
            R.drawable.home_cover_1,
            R.drawable.home_cover_2,
            R.drawable.home_cover_3,
            R.drawable.home_cover_4,
            R.drawable.home_cover_5,
            R.drawable.home_cover_6,
    };

    /** int: the chosen row of a single-choice setting screen (sent in and returned). */
    public static final String SELECT_INDEX = "select_index";
    /** int: the chosen sensitivity row (TOCO motion sensitivity). */
    public static final String SELECT_SENS_INDEX = "select_sens_index";
    /** float: the value of an edit setting screen (temperature threshold). */
    public static final String SETTING_EDIT_TEXT = "setting_edit_text";
    /** Parcelable AlarmInfo: the alarm period being edited. */
    public static final String MULTI_ALARMINFO = "multi_alarminfo";
    /** ArrayList of AlarmInfo: all alarm periods of the device. */
    public static final String MULTI_ALARMINFO_LIST = "multi_alarminfo_list";
    /** int: week-day bits of a repeat setting. */
    public static final String ALARM_WEEKS = "alarm_weeks";

    /** The recorded (or downloaded) custom alarm sound, AAC in an ADTS stream. */
    public static final String LOCAL_AUDIO_PATH =
            PathGetter.getRootPath(ContextUtils.getContext()) + "custom_alarm.aac";
}
