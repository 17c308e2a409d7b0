/*
 * Holds in-memory state shared across the app for as long as its process lives. This state covers
 * alarm time, type and repeat, massage timer and intensity, the chosen layout and view, the
 * connected device address, and several on/off flags. Callers read and write it through the
 * getters and setters. Nothing here loads or saves the values, so they return to their field
 * defaults whenever the process restarts. The public true-prefixed alarm fields have no accessors,
 * and no code here keeps them in step with the private alarm fields.
 */
package com.tallerel.okincomfortbed.util;

import android.app.Application;

public class App extends Application {
    /**
     * These are the values for alarmType. The field starts at 0, which equals ALARM_TYPE_NONE,
     * until setAlarmType changes it.
     */
    public static final int ALARM_TYPE_NONE = 0;
    public static final int ALARM_TYPE_MASSAGE = 1;
    public static final int ALARM_TYPE_M1 = 2;
    public static final int ALARM_TYPE_M2 = 3;

    private int alarmHour = 0;
    private int alarmMin = 0;
    private int alarmType;
    private int repeat;
    private boolean isFeedBack;
    /**
     * Layout and view selection hold free-form strings that are null until set. Nothing here
     * checks them against any fixed set of names.
     */
    private String layoutSelection;
    private String viewSelection;
    private String connectedAddress;
    private boolean isBroadcast;
    private boolean isActuator1On;
    private boolean isActuator2On;
    private boolean isInstallationOn;
    public int trueAlarmHour = 0;
    public int trueAlarmMin = 0;
    public int trueAlarmType;
    public int trueRepeat;
    private int massageTimer = 0;
    private int massageIntensity = 0;

    public void setMassageTimer(int massageTimer) {
        // The inequality check only skips writing an equal value, so the outcome matches a plain
        // assignment. The other numeric setters follow the same pattern.
        if (this.massageTimer != massageTimer) {
            this.massageTimer = massageTimer;
        }
    }

    public int getMassageTimer() {
        return massageTimer;
    }

    public void setMassageIntensity(int massageIntensity) {
        if (this.massageIntensity != massageIntensity) {
            this.massageIntensity = massageIntensity;
        }
    }

    public int getMassageIntensity() {
        return massageIntensity;
    }

    public int getAlarmHour() {
        return alarmHour;
    }

    public void setAlarmHour(int alarmHour) {
        if (this.alarmHour != alarmHour) {
            this.alarmHour = alarmHour;
        }
    }

    public int getAlarmMin() {
        return alarmMin;
    }

    public void setAlarmMin(int alarmMin) {
        if (this.alarmMin != alarmMin) {
            this.alarmMin = alarmMin;
        }
    }

    public int getAlarmType() {
        return alarmType;
    }

    public void setAlarmType(int alarmType) {
        if (this.alarmType != alarmType) {
            this.alarmType = alarmType;
        }
    }

    public void setRepeat(int repeat) {
        if (this.repeat != repeat) {
            this.repeat = repeat;
        }
    }

    public int getRepeat() {
        return repeat;
    }

    public boolean isFeedBack() {
        return isFeedBack;
    }

    public void setFeedBack(boolean feedBack) {
        isFeedBack = feedBack;
    }

    public String getLayoutSelection() {
        return layoutSelection;
    }

    public void setLayoutSelection(String layoutSelection) {
        this.layoutSelection = layoutSelection;
    }

    public String getConnectedAddress() {
        return connectedAddress;
    }

    public void setConnectedAddress(String connectedAddress) {
        this.connectedAddress = connectedAddress;
    }

    public boolean isBroadcast() {
        return isBroadcast;
    }

    public void setBroadcast(boolean broadcast) {
        isBroadcast = broadcast;
    }

    public String getViewSelection() {
        return viewSelection;
    }

    public void setViewSelection(String viewSelection) {
        this.viewSelection = viewSelection;
    }

    public boolean isActuator1On() {
        return isActuator1On;
    }

    public void setActuator1On(boolean actuator1On) {
        isActuator1On = actuator1On;
    }

    public boolean isActuator2On() {
        return isActuator2On;
    }

    public void setActuator2On(boolean actuator2On) {
        isActuator2On = actuator2On;
    }

    public boolean isInstallationOn() {
        return isInstallationOn;
    }

    public void setInstallationOn(boolean installationOn) {
        isInstallationOn = installationOn;
    }

    /**
     * Adds nothing beyond the base Application startup, so every field begins at its Java default
     * or the initializer shown.
     */
    @Override
    public void onCreate() {
        super.onCreate();
    }
}
