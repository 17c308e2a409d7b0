/*
 * Gathers shared string constants and two small helpers. The constants cover intent extra keys,
 * device name markers, Bluetooth LE service and characteristic UUIDs, config file and key names
 * with their possible values, and fully qualified activity class names. isTopActivity asks the
 * activity manager for the most recent running task and compares its top activity with a given
 * name. getBooleanArray unpacks one byte into one array slot per bit.
 */
package com.tallerel.okincomfortbed.util;

import android.app.ActivityManager;
import android.content.Context;
import android.util.Log;

import java.util.List;

public class Constants {
    public static final String EXTRAS_DEVICE_NAME = "DEVICE_NAME";
    public static final String EXTRAS_DEVICE_ADDRESS = "DEVICE_ADDRESS";
    public static final String DEVICE_CB = "device_cb";
    public static final String DEVICE_JLDP = "jldp_03";
    /**
     * The UUIDs use the Bluetooth base UUID form, with only the 16-bit part varying. The CB read
     * and send names below alias these same two strings rather than defining new ones.
     */
    public static final String UUID_READ_CHARACTERISTIC = "0000ffe4-0000-1000-8000-00805f9b34fb";
    public static final String UUID_SEND_CHARACTERISTIC = "0000ffe9-0000-1000-8000-00805f9b34fb";
    public static final String UUID_CB_SERVICE = "0000ff20-0000-1000-8000-00805f9b34fb";
    public static final String UUID_JLDP_SERVICE = "0000fff0-0000-1000-8000-00805f9b34fb";
    public static final String UUID_CB_READ_CHARACTERISTIC = UUID_READ_CHARACTERISTIC;
    public static final String UUID_CB_SEND_CHARACTERISTIC = UUID_SEND_CHARACTERISTIC;

    public static final String CONFIG_FILE_NAME = "innova_config";
    public static final String LAYOUT_SELECTION = "layoutSelection";
    public static final String LAYOUT_BED_SIX_BUTTONS = "bedSixButtons";
    public static final String LAYOUT_BED_FOUR_BUTTONS = "bedFourButtons";
    public static final String LAYOUT_SOFA_TWO_BUTTONS = "sofaTwoButtons";
    public static final String LAYOUT_SOFA_SIX_BUTTONS = "sofaSixButtons";
    public static final String LAYOUT_BED_MASSAGE = "bedMassage";
    public static final String LAYOUT_SOFA_MEMORY = "sofaMemory";
    public static final String LAYOUT_BED_MEMORY = "bedMemory";
    public static final String LAYOUT_OTHERS_FRIDGE = "othersFridge";
    public static final String LAYOUT_OTHERS_MASSAGE = "othersMassage";
    public static final String LAYOUT_OTHERS_MUSIC = "othersMusic";
    public static final String LAYOUT_OTHERS_LAMP = "othersLamp";
    public static final String LAST_CONNECTED_ADDRESS = "last_connected_address";
    public static final String VIEW_SELECTION = "viewSelection";
    public static final String VIEW_BEDDING = "bedding";
    public static final String VIEW_SEATING = "seating";
    public static final String VIEW_OTHERS = "others";
    public static final String VIEW_BEDDING_2 = "bedding2";
    public static final String VIEW_BEDDING_3 = "bedding3";
    public static final String VIEW_BEDDING_4 = "bedding4";
    public static final String IS_ACTUATOR1_ON = "isActuator1On";
    public static final String IS_ACTUATOR2_ON = "isActuator2On";
    public static final String IS_INSTALLATION_ON = "isInstallationOn";
    public static final String IS_FEED_BACK = "isFeedBack";
    public static final String MAS_HEAD_INTENSITY = "headIntensity";
    public static final String MAS_FOOT_INTENSITY = "footIntensity";
    public static final String MAS_WAVE = "wave";
    public static final String LAMP_COLOR = "color";
    public static final String LAMP_BRIGHT = "bright";

    /**
     * These are full class names because isTopActivity compares against
     * ComponentName.getClassName, which returns the fully qualified name.
     */
    public static final String SEARCH_ACTIVITY = "com.tallerel.okincomfortbed.activity.BluetoothSearchActivity";
    public static final String MAIN_ACTIVITY = "com.tallerel.okincomfortbed.activity.MainActivity";
    public static final String ABOUT_ACTIVITY = "com.tallerel.okincomfortbed.activity.AboutActivity";
    public static final String OPTIONS_ACTIVITY = "com.tallerel.okincomfortbed.activity.OptionsActivity";
    public static final String SELECT_ACTIVITY = "com.tallerel.okincomfortbed.activity.SelectViewActivity";

    public static boolean isTopActivity(Context context, String activityName) {
        // Only one task is requested, so the loop runs at most once, on the task reported as most
        // recent. An empty list falls through to false.
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningTaskInfo> runningTaskInfos = manager.getRunningTasks(1);
        for (ActivityManager.RunningTaskInfo runningTaskInfo : runningTaskInfos) {
            Log.d("Constants", runningTaskInfo.topActivity.getClassName());
            // The comparison is exact and case-sensitive, so a short name such as MainActivity
            // never matches.
            if (runningTaskInfo.topActivity.getClassName().equals(activityName))
                return true;
        }
        return false;
    }

    /** Splits a byte into its eight bits, most significant bit first. */
    public static byte[] getBooleanArray(byte b){
        // Index 7 receives the lowest bit and index 0 the highest. For b = 5 (binary 00000101) the
        // loop stores 1 at index 7, 0 at 6, 1 at 5 and zeros elsewhere, giving {0,0,0,0,0,1,0,1}.
        byte[] array = new byte[8];
        for (int i = 7; i >= 0; i--){
            array[i] = (byte)(b & 1);
            // The shift is arithmetic, so a negative byte fills with sign bits, but after exactly
            // eight steps each original bit has been read once. For b = -128 the result is
            // {1,0,0,0,0,0,0,0}.
            b >>= 1;
        }
        return array;
    }
}
