/*
 * Drives six press-and-hold bed buttons. Pressing one gives MainActivity a continuous key code and
 * swaps in a pressed image and an animation. Lifting, cancelling or dragging off the button calls
 * buttonUp and restores the idle images. onCreateView binds the views and records the back-up
 * button's measured size. onActivityCreated then attaches one shared ButtonListener to all six
 * buttons and fetches MainActivity and its App. All sending, vibration and Bluetooth work goes
 * through MainActivity; this fragment holds only view state and the size used for the drag-off
 * test.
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

import pl.droidsonroids.gif.GifDrawable;

public class BedSixButtonFragment extends Fragment {
    public static final String TAG = BedSixButtonFragment.class.getSimpleName();
    /**
     * 背部
     */
    private ImageButton btnBedBackUp;
    private ImageButton btnBedBackDown;
    /**
     * 脚部
     */
    private ImageButton btnBedFootUp;
    private ImageButton btnBedFootDown;
    /**
     * 联动
     */
    private ImageButton btnBedUnionUp;
    private ImageButton btnBedUnionDown;
    /**
     * Gif图片
     */
    private ImageView bgImgView;
    /**
     * Released and nulled by destroyDrawable; showGifView does not assign it.
     */
    private GifDrawable drawableGif;
    /**
     * Supplies the isFeedBack setting that decides whether a press vibrates.
     */
    App app;
    /**
     * Measured size of btnBedBackUp, written by the pre-draw listener. Both stay 0 until the first
     * pre-draw pass runs.
     */
    private int height = 0;
    private int width = 0;
    /**
     * Set in onActivityCreated from MainActivity.getInstance(); onTouch dereferences it on every
     * event.
     */
    private MainActivity mainActivity;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.bed_six_button, container, false);
        btnBedBackUp = view.findViewById(R.id.bedBackUp);
        btnBedBackDown = view.findViewById(R.id.bedBackDown);
        btnBedFootUp = view.findViewById(R.id.bedFootUp);
        btnBedFootDown = view.findViewById(R.id.bedFootDown);
        btnBedUnionUp = view.findViewById(R.id.bedUnionUp);
        btnBedUnionDown = view.findViewById(R.id.bedUnionDown);
        bgImgView = view.findViewById(R.id.bgImgView);
        // Starts the background on the still frame, so no animation shows before the first press.
        hideGifView();
        // 获取按钮宽高
        ViewTreeObserver viewTreeObserver = btnBedBackUp.getViewTreeObserver();
        // Runs before every draw pass of the tree, not just once, so width and height track the
        // button's current measured size.
        viewTreeObserver.addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
            @Override
            public boolean onPreDraw() {
                height = btnBedBackUp.getMeasuredHeight();
                width = btnBedBackUp.getMeasuredWidth();
                // Returning true lets the pending draw go ahead; false would cancel that frame.
                return true;
            }
        });
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // One instance serves all six buttons; onTouch tells them apart by v.getId().
        ButtonListener listener = new ButtonListener();
        btnBedBackUp.setOnTouchListener(listener);
        btnBedBackDown.setOnTouchListener(listener);
        btnBedFootUp.setOnTouchListener(listener);
        btnBedFootDown.setOnTouchListener(listener);
        btnBedUnionUp.setOnTouchListener(listener);
        btnBedUnionDown.setOnTouchListener(listener);
        // onTouch reads mainActivity and app, so both must be non-null before the first touch
        // reaches any button.
        mainActivity = MainActivity.getInstance();
        app = mainActivity.app;
    }

    /**
     * Maps each touch action to a command. DOWN starts a movement, while UP, CANCEL or a MOVE
     * outside the button ends it. The image for the touched button is switched to match.
     */
    class ButtonListener implements View.OnTouchListener {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            // Read once per event, so a change to the setting takes effect from the next event.
            boolean isFeedBack = app.isFeedBack();
            // 搜索蓝牙期间不响应按键
            if (mainActivity.getmBluetoothLeService() != null) {
                if (mainActivity.getmBluetoothLeService().isDiscovering) {
                    return true;
                }
            }
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                // Called on each DOWN whatever the connection state. The same DOWN is only acted
                // on if ismConnected and isInit are already true at the check below.
                mainActivity.autoConnectedBluetooth();
            }
            // UP and CANCEL are let through even when disconnected or not initialised, so the button
            // image and the GIF are always reset when the finger lifts or the gesture is cancelled.
            if ((mainActivity.ismConnected() && mainActivity.isInit()) || event.getAction() == MotionEvent.ACTION_UP
                    || event.getAction() == MotionEvent.ACTION_CANCEL) {
                // An id not listed falls through with no effect, but the event is still consumed.
                switch (v.getId()) {
                    case R.id.bedBackUp:
                        if (event.getAction() == MotionEvent.ACTION_UP || MotionEvent.ACTION_CANCEL == event.getAction()) {
                            mainActivity.buttonUp();
                            hideGifView();
                            btnBedBackUp.setImageResource(R.drawable.bed01);
                        } else if (event.getAction() == MotionEvent.ACTION_DOWN) {
                            if (isFeedBack) {
                                mainActivity.vibrate();
                            }
                            // Radix 16 turns "00000001" into 1. The other single buttons give 2, 4
                            // and 8 the same way.
                            mainActivity.setContinueKeyCode(Long.parseLong("00000001", 16));
                            // Only swaps the background resource; drawableGif is left as it is.
                            showGifView(R.drawable.bedhb);
                            btnBedBackUp.setImageResource(R.drawable.bedr01);
                        } else if (event.getAction() == MotionEvent.ACTION_MOVE) {
                            // MotionEvent coordinates are relative to the touched view. The
                            // back-up button's size is the bound here and in every other case.
                            // With width 120 and height 80, x=130, y=40 counts as outside and
                            // releases; x=60, y=40 does nothing. While both are still 0, any
                            // positive coordinate counts as outside.
                            if (event.getX() > width || event.getY() > height
                                    || event.getX() < 0 || event.getY() < 0) {
                                // No flag records that the release already happened. Each further
                                // MOVE outside calls buttonUp again, and the final UP calls it
                                // once more.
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
                            if (isFeedBack) {
                                mainActivity.vibrate();
                            }
                            mainActivity.setContinueKeyCode(Long.parseLong("00000002", 16));
                            showGifView(R.drawable.bedhb);
                            btnBedBackDown.setImageResource(R.drawable.bedr02);
                        } else if (event.getAction() == MotionEvent.ACTION_MOVE) {
                            if (event.getX() > width || event.getY() > height
                                    || event.getX() < 0 || event.getY() < 0) {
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
                            if (isFeedBack) {
                                mainActivity.vibrate();
                            }
                            // "00000004" parses to 4; the foot buttons share the bedoot animation.
                            mainActivity.setContinueKeyCode(Long.parseLong("00000004", 16));
                            showGifView(R.drawable.bedoot);
                            btnBedFootUp.setImageResource(R.drawable.bedr03);
                        } else if (event.getAction() == MotionEvent.ACTION_MOVE) {
                            if (event.getX() > width || event.getY() > height ||
                                    event.getX() < 0 || event.getY() < 0) {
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
                            if (isFeedBack) {
                                mainActivity.vibrate();
                            }
                            // "00000008" parses to 8.
                            mainActivity.setContinueKeyCode(Long.parseLong("00000008", 16));
                            showGifView(R.drawable.bedoot);
                            btnBedFootDown.setImageResource(R.drawable.bedr04);
                        } else if (event.getAction() == MotionEvent.ACTION_MOVE) {
                            if (event.getX() > width || event.getY() > height
                                    || event.getX() < 0 || event.getY() < 0) {
                                mainActivity.buttonUp();
                                hideGifView();
                                btnBedFootDown.setImageResource(R.drawable.bed04);
                            }
                        }
                        break;
                    case R.id.bedUnionUp:
                        if (event.getAction() == MotionEvent.ACTION_UP || MotionEvent.ACTION_CANCEL == event.getAction()) {
                            mainActivity.buttonUp();
                            hideGifView();
                            btnBedUnionUp.setImageResource(R.drawable.bed05);
                        } else if (event.getAction() == MotionEvent.ACTION_DOWN) {
                            if (isFeedBack) {
                                mainActivity.vibrate();
                            }
                            // Calling equals on the constant means a null deviceType takes the
                            // else branch. A DEVICE_CB match sends 5; otherwise "00000010" parses
                            // to 16.
                            if (Constants.DEVICE_CB.equals(mainActivity.deviceType)) {
                                mainActivity.setContinueKeyCode(Long.parseLong("00000005", 16));
                            } else {
                                mainActivity.setContinueKeyCode(Long.parseLong("00000010", 16));
                            }
                            // Both union buttons show the bedall animation, whichever code was
                            // chosen above.
                            showGifView(R.drawable.bedall);
                            btnBedUnionUp.setImageResource(R.drawable.bedr05);
                        } else if (event.getAction() == MotionEvent.ACTION_MOVE) {
                            if (event.getX() > width || event.getY() > height
                                    || event.getX() < 0 || event.getY() < 0) {
                                mainActivity.buttonUp();
                                hideGifView();
                                btnBedUnionUp.setImageResource(R.drawable.bed05);
                            }
                        }
                        break;
                    case R.id.bedUnionDown:
                        // The release path is the same for both device types; only the DOWN code
                        // differs.
                        if (event.getAction() == MotionEvent.ACTION_UP  || MotionEvent.ACTION_CANCEL == event.getAction()) {
                            mainActivity.buttonUp();
                            hideGifView();
                            btnBedUnionDown.setImageResource(R.drawable.bed06);
                        } else if (event.getAction() == MotionEvent.ACTION_DOWN) {
                            if (isFeedBack) {
                                mainActivity.vibrate();
                            }
                            if (Constants.DEVICE_CB.equals(mainActivity.deviceType)) {
                                // "0000000a" parses to 10 for DEVICE_CB; the else branch's
                                // "00000020" parses to 32.
                                mainActivity.setContinueKeyCode(Long.parseLong("0000000a", 16));
                            } else {
                                mainActivity.setContinueKeyCode(Long.parseLong("00000020", 16));
                            }
                            showGifView(R.drawable.bedall);
                            btnBedUnionDown.setImageResource(R.drawable.bedr06);
                        } else if (event.getAction() == MotionEvent.ACTION_MOVE) {
                            if (event.getX() > width || event.getY() > height
                                    || event.getX() < 0 || event.getY() < 0) {
                                mainActivity.buttonUp();
                                hideGifView();
                                btnBedUnionDown.setImageResource(R.drawable.bed06);
                            }
                        }
                        break;
                }
            }
            // Returning true for every action, including ignored ones, keeps this view as the
            // gesture's target. MOVE, UP and CANCEL keep arriving; false on DOWN would stop the
            // later events.
            return true;
        }
    }

    /**
     * 销毁加载的Gif图
     */
    private void destroyDrawable() {
        // The check allows the call while nothing is loaded, the usual case since showGifView
        // never assigns the field.
        if (null != drawableGif) {
            drawableGif.recycle();
        }
        // Nulling after recycle means a second call does not recycle the same drawable again.
        drawableGif = null;
    }

    private void hideGifView() {
        // The still frame replaces any animated resource before the drawable is released, so the
        // view no longer shows the drawable being freed.
        bgImgView.setImageResource(R.drawable.bedframe);
        destroyDrawable();
    }

    private void showGifView(int id) {
        // Only sets the resource; callers also switch the button to its pressed image, and
        // hideGifView undoes both on release.
        bgImgView.setImageResource(id);
    }

}
