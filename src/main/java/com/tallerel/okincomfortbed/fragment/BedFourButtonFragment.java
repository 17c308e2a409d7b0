/*
 * Turns four hold-to-press buttons into continuous key codes for MainActivity. A press hands a key
 * code to setContinueKeyCode, swaps in the pressed button image and shows an animated background.
 * Lifting, cancelling or sliding off the button calls buttonUp and restores both images. One
 * ButtonListener serves all four buttons and is attached in onActivityCreated, where mainActivity
 * is also set, so touch handling depends on that step having run. Touches are ignored while the
 * Bluetooth service is discovering, and each press also asks MainActivity to reconnect.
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

import pl.droidsonroids.gif.GifDrawable;

public class BedFourButtonFragment extends Fragment {
    private ImageView bgImgView;
    private ImageButton btnBedBackUp, btnBedBackDown, btnBedFootUp, btnBedFootDown;
    private MainActivity mainActivity;

    public static final String TAG = BedFourButtonFragment.class.getSimpleName();

    /**
     * Measured size of btnBedBackUp, refreshed before every draw. The ACTION_MOVE checks for all
     * four buttons compare against it, and it stays 0 until the first draw.
     */
    private int height = 0;
    private int width = 0;
    /**
     * Released and set to null by destroyDrawable whenever the background returns to the plain
     * frame.
     */
    private GifDrawable drawableGif;
    App app;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.bed_four_button, container, false);

        btnBedBackUp = view.findViewById(R.id.bedBackUp);
        btnBedBackDown = view.findViewById(R.id.bedBackDown);
        btnBedFootUp = view.findViewById(R.id.bedFootUp);
        btnBedFootDown = view.findViewById(R.id.bedFootDown);

        bgImgView = view.findViewById(R.id.bgImgView);
        // The background starts as the still bed frame image.
        hideGifView();


       // App comes from the activity's Application. It is read on every touch for the vibration
       // feedback setting.
       app = (App) getActivity().getApplication();
        // The listener returns true so drawing goes ahead. It only records the size used by the
        // out-of-bounds test in ButtonListener.
        btnBedBackUp.getViewTreeObserver().addOnPreDrawListener(
                new ViewTreeObserver.OnPreDrawListener() {

                    @Override
                    public boolean onPreDraw() {
                        height = btnBedBackUp.getMeasuredHeight();
                        width = btnBedBackUp.getMeasuredWidth();
                        return true;
                    }
                });

        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // A single listener instance tells the four buttons apart by view id.
        ButtonListener buttonL = new ButtonListener();

        btnBedBackUp.setOnTouchListener(buttonL);
        btnBedBackDown.setOnTouchListener(buttonL);
        btnBedFootUp.setOnTouchListener(buttonL);
        btnBedFootDown.setOnTouchListener(buttonL);
        // This must be set before any touch reaches ButtonListener, which uses it at once.
        mainActivity = MainActivity.getInstance();
    }

    /**
     * Recycles the GIF if one is held and drops the reference, so a second call does nothing.
     */
    private void destroyDrawable(){
        if (drawableGif!=null){
            drawableGif.recycle();
        }
        drawableGif =null;
    }

    /**
     * Restores the still frame background. It runs on every release and slide-off, so it relies on
     * destroyDrawable accepting a null drawable.
     */
    private void hideGifView(){
        bgImgView.setImageResource(R.drawable.bedframe);
        destroyDrawable();
    }

    /**
     * Sets the given animated resource as the background. The back buttons pass bedhb and the foot
     * buttons pass bedoot.
     */
    private void showGifView(int resourceId){
        bgImgView.setImageResource(resourceId);
    }

    class ButtonListener implements View.OnTouchListener {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            // Read on each touch, so a changed setting applies to the next press.
            boolean feedback = app.isFeedBack();

            // While scanning, every event is consumed and ignored, including a release, so no
            // buttonUp is sent for it.
            if (mainActivity.getmBluetoothLeService()!=null && mainActivity.getmBluetoothLeService().isDiscovering) {
                return true;
            }

            // The reconnect is requested before the connection check below. A press made while
            // disconnected therefore still triggers it, even though the press itself is then
            // dropped.
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                mainActivity.autoConnectedBluetooth();
            }

            // When not connected or not initialised, only ACTION_UP and ACTION_CANCEL get through.
            // Both still send buttonUp and reset the image; DOWN and MOVE are dropped.
            if (!mainActivity.ismConnected() || !mainActivity.isInit()) {
                if (event.getAction() != MotionEvent.ACTION_UP && event.getAction() != MotionEvent.ACTION_CANCEL) {
                    return true;
                }
            }
            switch (v.getId()) {
                case R.id.bedBackUp:
                    // A release or cancel ends the held key with buttonUp and restores the idle
                    // images. These events pass the gate even when disconnected.
                    if (event.getAction() == MotionEvent.ACTION_UP || MotionEvent.ACTION_CANCEL == event.getAction()) {
                        mainActivity.buttonUp();
                        hideGifView();
                        btnBedBackUp.setImageResource(R.drawable.bed01);
                    }else if (event.getAction() == MotionEvent.ACTION_DOWN) {
                        if (feedback) {
                            mainActivity.vibrate();
                        }
                        // Long.parseLong("00000001", 16) gives 1. The other buttons use 2, 4 and
                        // 8, one bit each.
                        mainActivity.setContinueKeyCode(Long.parseLong("00000001", 16));
                        showGifView(R.drawable.bedhb);
                        btnBedBackUp.setImageResource(R.drawable.bedr01);
                    } else if (event.getAction() == MotionEvent.ACTION_MOVE) {
                        // The finger has left the button. With width 120, x = 130 or x = -5 counts
                        // as outside, and the key ends as if released. Every further move outside
                        // repeats this.
                        if (event.getX() > width || event.getY() > height || event.getX() < 0 || event.getY() < 0) {
                            mainActivity.buttonUp();
                            hideGifView();
                            btnBedBackUp.setImageResource(R.drawable.bed01);
                        }
                    }
                    break;
                case R.id.bedBackDown:
                    if (event.getAction() == MotionEvent.ACTION_UP || MotionEvent.ACTION_CANCEL == event.getAction()) {
                        mainActivity.buttonUp();
                        hideGifView();
                        btnBedBackDown.setImageResource(R.drawable.bed02);
                    } else if (event.getAction() == MotionEvent.ACTION_DOWN) {
                        if (feedback) {
                            mainActivity.vibrate();
                        }
                        mainActivity.setContinueKeyCode(Long.parseLong("00000002", 16));
                        showGifView(R.drawable.bedhb);
                        btnBedBackDown.setImageResource(R.drawable.bedr02);
                    } else if (event.getAction() == MotionEvent.ACTION_MOVE) {
                        if (event.getX() > width || event.getY() > height || event.getX() < 0 || event.getY() < 0) {
                            mainActivity.buttonUp();
                            hideGifView();
                            btnBedBackDown.setImageResource(R.drawable.bed02);
                        }
                    }
                    break;
                case R.id.bedFootUp:
                    if (event.getAction() == MotionEvent.ACTION_UP || MotionEvent.ACTION_CANCEL == event.getAction()) {
                        mainActivity.buttonUp();
                        hideGifView();
                        btnBedFootUp.setImageResource(R.drawable.bed03);

                    } else if (event.getAction() == MotionEvent.ACTION_DOWN) {
                        if (feedback) {
                            mainActivity.vibrate();
                        }
                        mainActivity.setContinueKeyCode(Long.parseLong("00000004", 16));
                        // The foot buttons show bedoot where the back buttons show bedhb.
                        showGifView(R.drawable.bedoot);
                        btnBedFootUp.setImageResource(R.drawable.bedr03);
                    } else if (event.getAction() == MotionEvent.ACTION_MOVE) {
                        if (event.getX() > width || event.getY() > height || event.getX() < 0 || event.getY() < 0) {
                            mainActivity.buttonUp();
                            hideGifView();
                            btnBedFootUp.setImageResource(R.drawable.bed03);
                        }
                    }
                    break;
                case R.id.bedFootDown:
                    if (event.getAction() == MotionEvent.ACTION_UP || MotionEvent.ACTION_CANCEL == event.getAction()) {
                        mainActivity.buttonUp();
                        hideGifView();
                        btnBedFootDown.setImageResource(R.drawable.bed04);

                    } else if (event.getAction() == MotionEvent.ACTION_DOWN) {
                        if (feedback) {
                            mainActivity.vibrate();
                        }
                        mainActivity.setContinueKeyCode(Long.parseLong("00000008", 16));
                        showGifView(R.drawable.bedoot);
                        btnBedFootDown.setImageResource(R.drawable.bedr04);
                    } else if (event.getAction() == MotionEvent.ACTION_MOVE) {
                        if (event.getX() > width || event.getY() > height || event.getX() < 0 || event.getY() < 0) {
                            mainActivity.buttonUp();
                            hideGifView();
                            btnBedFootDown.setImageResource(R.drawable.bed04);
                        }
                    }
                    break;
            }
            // Every event is consumed, so the ImageButton's own touch handling never runs.
            return true;
        }
    }
}
