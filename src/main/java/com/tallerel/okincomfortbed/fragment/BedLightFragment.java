/*
 * Handles one light button that sends a single command when released. The touch path matches the
 * bed buttons: events are ignored while the Bluetooth service is discovering, a press triggers a
 * reconnect, and when disconnected or uninitialised only release and cancel get through. JLDP
 * devices alternate between two codes using a local isLightOn flag, while other devices send one
 * fixed code each time. mainActivity and app are set in onActivityCreated and must be ready before
 * any touch arrives.
 */
package com.tallerel.okincomfortbed.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageButton;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;

import com.tallerel.okincomfortbed.R;
import com.tallerel.okincomfortbed.activity.MainActivity;
import com.tallerel.okincomfortbed.util.App;
import com.tallerel.okincomfortbed.util.Constants;

public class BedLightFragment extends Fragment {
    public static final String TAG = BedLightFragment.class.getSimpleName();

    private ImageView bgImgView;
    private ImageButton btnBedLight;
    private MainActivity mainActivity;
    /**
     * Button size from the pre-draw listener, used by the ACTION_MOVE bounds test. It stays 0
     * until the first draw.
     */
    private int height = 0;
    private int width = 0;
    App app;

    /**
     * Tracks only what this fragment last sent to a JLDP device. It starts false and is never read
     * back from the device, so the first JLDP tap always sends 0x31000001.
     */
    private boolean isLightOn = false;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.bed_light, container, false);

        bgImgView = view.findViewById(R.id.bgImgView);

        btnBedLight = view.findViewById(R.id.bedLight);

        btnBedLight.getViewTreeObserver().addOnPreDrawListener(
                new ViewTreeObserver.OnPreDrawListener() {

                    @Override
                    public boolean onPreDraw() {
                        height = btnBedLight.getMeasuredHeight();
                        width = btnBedLight.getMeasuredWidth();
                        return true;
                    }
                });

        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        ButtonListener buttonL = new ButtonListener();

        btnBedLight.setOnTouchListener(buttonL);

        mainActivity = MainActivity.getInstance();

        // Shares MainActivity's App, which is read on every touch for the feedback setting.
        app = mainActivity.app;

    }

    class ButtonListener implements View.OnTouchListener {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            boolean feedback = app.isFeedBack();
            if (mainActivity.getmBluetoothLeService()!=null && mainActivity.getmBluetoothLeService().isDiscovering) {
                return true;
            }

            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                mainActivity.autoConnectedBluetooth();
            }

            // Same gating as the bed buttons: when not connected or not initialised, only the
            // release or a cancel gets through.
            if (!mainActivity.ismConnected() || !mainActivity.isInit()) {
                if (event.getAction() != MotionEvent.ACTION_UP && event.getAction() != MotionEvent.ACTION_CANCEL) {
                    return true;
                }
            }
            switch (v.getId()) {
                case R.id.bedLight:
                    // Only the release sends anything, so a press that ends in ACTION_CANCEL sends
                    // nothing.
                    if (event.getAction() == MotionEvent.ACTION_UP) {
                        btnBedLight.setImageResource(R.drawable.ubl);
                        if (mainActivity.deviceType.equals(Constants.DEVICE_JLDP)){
                            if (isLightOn){
                                //关灯
                                mainActivity.sendSingleMessage(Long.parseLong("31000000",16));
                                isLightOn = false;
                            }else {
                                //开灯
                                mainActivity.sendSingleMessage(Long.parseLong("31000001",16));
                                isLightOn = true;
                            }
                        }else {
                            // Non-JLDP devices get the same code on every tap and keep no local
                            // light state.
                            mainActivity.sendSingleMessage(Long.parseLong("00020000", 16));
                        }
                    } else if (event.getAction() == MotionEvent.ACTION_DOWN) {
                        if (feedback) {
                            mainActivity.vibrate();
                        }

                        btnBedLight.setImageResource(R.drawable.ublr);
                    } else if (event.getAction() == MotionEvent.ACTION_MOVE) {
                        // Sliding outside the button keeps the pressed image and sends nothing.
                        // The command depends only on the later ACTION_UP, wherever it lands.
                        if (event.getX() > width || event.getY() > height || event.getX() < 0 || event.getY() < 0) {
                            btnBedLight.setImageResource(R.drawable.ublr);
                        }
                    } else if (event.getAction() == MotionEvent.ACTION_CANCEL) {
                        btnBedLight.setImageResource(R.drawable.ubl);
                    }
                    break;
            }
            return true;
        }
    }
}
