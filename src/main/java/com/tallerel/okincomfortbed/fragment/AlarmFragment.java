/*
 * Shows and edits the bed alarm: two wheel pickers save the hour and minute into the App object
 * held by MainActivity, a switch asks MainActivity to turn the alarm on or off, and two rows open
 * the repeat and wake-up type screens. The switch listener never changes the pickers itself. The
 * on or off look of the screen is set only by the receiver, which is registered in onCreateView
 * for MainActivity.ALARM_ACTION and unregistered in onDestroy. On each broadcast the receiver
 * reads the stored alarm values and either locks the pickers to them or resets and unlocks them,
 * using a different rule for each device type.
 */
package com.tallerel.okincomfortbed.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.fragment.app.Fragment;

import com.aigestudio.wheelpicker.WheelPicker;
import com.github.iielse.switchbutton.SwitchView;
import com.tallerel.okincomfortbed.R;
import com.tallerel.okincomfortbed.activity.AlarmRepeatActivity;
import com.tallerel.okincomfortbed.activity.AlarmWakeUpActivity;
import com.tallerel.okincomfortbed.activity.MainActivity;
import com.tallerel.okincomfortbed.util.App;
import com.tallerel.okincomfortbed.util.Constants;

public class AlarmFragment extends Fragment {
    WheelPicker hourWheel;
    WheelPicker minWheel;
    SwitchView switchView;
    LinearLayout maskView;
    App app;
    RelativeLayout typeLayout;
    RelativeLayout repeatLayout;
    /**
     * Taken from MainActivity.getInstance() in onCreateView after the listeners are attached. The
     * listeners only use it when they fire, which is later, and onResume checks it for null.
     */
    MainActivity mainActivity;

    public AlarmFragment() {
        // Required empty public constructor
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_alarm, container, false);
        maskView = view.findViewById(R.id.alarm_mask_picker);
        switchView = view.findViewById(R.id.alarm_btn_switch);
        switchView.setOnStateChangedListener(new SwitchView.OnStateChangedListener() {
            @Override
            public void toggleToOn(SwitchView view) {
                // For DEVICE_CB the current time is sent before each on or off command. Both
                // directions then end with queryAlarm.
                if (mainActivity.deviceType.equals(Constants.DEVICE_CB)) {
                    mainActivity.setCurrentTime();
                }
                mainActivity.turnOnAlarm();
                mainActivity.queryAlarm();

            }

            @Override
            public void toggleToOff(SwitchView view) {
                if (mainActivity.deviceType.equals(Constants.DEVICE_CB)) {
                    mainActivity.setCurrentTime();
                }
                mainActivity.turnOffAlarm();
                mainActivity.queryAlarm();
            }
        });

        hourWheel = view.findViewById(R.id.alarm_picker_hour);


        hourWheel.setOnWheelChangeListener(new WheelPicker.OnWheelChangeListener() {
            @Override
            public void onWheelScrolled(int offset) {

            }

            @Override
            public void onWheelSelected(int position) {
                // The wheel position itself is saved as the hour, so position 7 stores 7.
                // turnOnAlarm later selects the wheel by that same number.
                hourWheel.setSelectedItemPosition(position);
                mainActivity.app.setAlarmHour(position);
            }

            @Override
            public void onWheelScrollStateChanged(int state) {

            }
        });

        minWheel = view.findViewById(R.id.alarm_picker_minute);

        minWheel.setOnWheelChangeListener(new WheelPicker.OnWheelChangeListener() {
            @Override
            public void onWheelScrolled(int offset) {

            }

            @Override
            public void onWheelSelected(int position) {
                // Minutes work the same way: position 30 stores 30 and is selected back as
                // position 30 when the alarm shows as on.
                minWheel.setSelectedItemPosition(position);
                mainActivity.app.setAlarmMin(position);
            }

            @Override
            public void onWheelScrollStateChanged(int state) {

            }
        });
        mainActivity = MainActivity.getInstance();

        repeatLayout = view.findViewById(R.id.alarm_layout_repeat);
        repeatLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), AlarmRepeatActivity.class);
                startActivity(intent);

            }
        });

        typeLayout = view.findViewById(R.id.alarm_layout_type);
        typeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent it = new Intent(getActivity(), AlarmWakeUpActivity.class);
                startActivity(it);
            }
        });

        //动态注册闹钟广播
        getActivity().getApplicationContext().registerReceiver(receiver, new IntentFilter(MainActivity.ALARM_ACTION));

        return view;
    }


    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

    }

    /**
     * Shows the stored alarm as active. It selects the saved hour and minute, disables and
     * half-dims both wheels, shows the mask over them and makes the type and repeat rows
     * unclickable.
     */
    private void turnOnAlarm() {

        switchView.setOpened(true);
        hourWheel.setSelectedItemPosition(mainActivity.app.getAlarmHour());
        minWheel.setSelectedItemPosition(mainActivity.app.getAlarmMin());
        hourWheel.setEnabled(false);
        maskView.setVisibility(View.VISIBLE);
        hourWheel.setAlpha(0.5f);
        minWheel.setEnabled(false);
        minWheel.setAlpha(0.5f);

        typeLayout.setAlpha(0.5f);
        typeLayout.setClickable(false);
        repeatLayout.setAlpha(0.5f);
        repeatLayout.setClickable(false);

    }

    /**
     * Shows no alarm: both wheels go back to position 0, everything is re-enabled at full alpha
     * and the mask is hidden. Only the receiver calls it.
     */
    private void turnOffAlarm() {
        switchView.setOpened(false);
        hourWheel.setSelectedItemPosition(0);
        minWheel.setSelectedItemPosition(0);
        hourWheel.setEnabled(true);
        maskView.setVisibility(View.GONE);
        hourWheel.setAlpha(1f);
        minWheel.setEnabled(true);
        minWheel.setAlpha(1f);
        typeLayout.setAlpha(1f);
        typeLayout.setClickable(true);
        repeatLayout.setAlpha(1f);
        repeatLayout.setClickable(true);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        //取消注册
        getActivity().getApplicationContext().unregisterReceiver(receiver);
    }

    //广播接收     处理接收到的广播
    private BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // JLDP devices count the alarm as set only when the stored time is a valid clock time,
            // with hour 0 to 23 and minute 0 to 59. For example, hour 24 or minute -1 shows the
            // alarm as off.
            if (mainActivity.deviceType.equals(Constants.DEVICE_JLDP)) {
                if (mainActivity.app.getAlarmMin() >= 60 || mainActivity.app.getAlarmMin() < 0
                        || mainActivity.app.getAlarmHour() >= 24 || mainActivity.app.getAlarmHour() < 0) {
                    turnOffAlarm();
                } else {
                    turnOnAlarm();
                }
            } else {
                // Other devices count the alarm as off only when hour, minute and repeat are all 0
                // and the type is ALARM_TYPE_NONE. If any one of them differs, for example 06:00
                // with no repeat, the alarm shows as on.
                if (mainActivity.app.getAlarmHour() == 0 && mainActivity.app.getAlarmMin() == 0 && mainActivity.app.getAlarmType() == App.ALARM_TYPE_NONE && mainActivity.app.getRepeat() == 0) {
                    turnOffAlarm();
                } else {
                    turnOnAlarm();
                }
            }
        }
    };

    @Override
    public void onResume() {
        super.onResume();
        // Each time the screen resumes, for example on return from the repeat or type screen, CB
        // devices query the alarm again. The null check covers a null result from
        // MainActivity.getInstance().
        if (mainActivity != null && mainActivity.deviceType.equals(Constants.DEVICE_CB)) {
            mainActivity.queryAlarm();
        }
    }
}
