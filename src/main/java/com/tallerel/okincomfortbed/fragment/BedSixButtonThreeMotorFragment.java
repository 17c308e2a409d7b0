/*
 * Shows six press-and-hold image buttons over a background image and turns each hold into a key
 * code handed to the hosting MainActivity. onCreateView inflates the layout, shows the still frame
 * and starts tracking one button's measured size. onActivityCreated then attaches one shared
 * ButtonListener to all six buttons and fetches the activity and App, which the listener reads on
 * every touch. A press sets that button's key code and swaps in an animation background and a
 * pressed button image. Lifting, cancelling or dragging off the button calls buttonUp and restores
 * both images.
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

/**
 * Keeps an empty public constructor because the framework recreates fragments through it.
 */
public class BedSixButtonThreeMotorFragment extends Fragment {
    public static final String TAG = BedSixButtonThreeMotorFragment.class.getSimpleName();
    App app;

    /**
     * Set in onActivityCreated; the listener dereferences it on every touch, so it has to be
     * assigned before the first touch reaches a button.
     */
    private MainActivity mainActivity;

    private ImageButton btnBedBackUp;
    private ImageButton btnBedBackDown;
    private ImageButton btnBedFootUp;
    private ImageButton btnBedFootDown;
    private ImageButton btnBedHeadUp;
    private ImageButton btnBedHeadDown;
    private ImageView bgImgView;

    /**
     * Released by destroyDrawable each time hideGifView restores the still frame.
     */
    private GifDrawable drawableGif;
    /**
     * Measured size of btnBedBackUp in pixels. Both stay 0 until the first pre-draw pass, so
     * before then any move with a positive x or y counts as leaving the button.
     */
    private int height = 0;
    private int width = 0;

    public BedSixButtonThreeMotorFragment() {

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to container
        // itself.
        View view = inflater.inflate(R.layout.bed_six_button_three_motor,
                container, false);

        btnBedBackUp = view.findViewById(R.id.bedBackUp);
        btnBedBackDown = view.findViewById(R.id.bedBackDown);
        btnBedFootUp = view.findViewById(R.id.bedFootUp);
        btnBedFootDown = view.findViewById(R.id.bedFootDown);
        btnBedHeadUp = view.findViewById(R.id.bedHeadUp);
        btnBedHeadDown = view.findViewById(R.id.bedHeadDown);
        bgImgView = view.findViewById(R.id.bgImgView);

        // Starts from the still frame image, the same state every release returns to.
        hideGifView();

        // Buttons share one size; measure one of them for the drag-out check
        ViewTreeObserver vto = btnBedBackUp.getViewTreeObserver();
        // The listener is never removed, so it runs before each frame and keeps width and height
        // current if the button is laid out again.
        vto.addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
            @Override
            public boolean onPreDraw() {
                height = btnBedBackUp.getMeasuredHeight();
                width = btnBedBackUp.getMeasuredWidth();
                // Returning true lets the frame draw; returning false would cancel this drawing
                // pass.
                return true;
            }
        });

        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // One listener instance serves all six buttons and tells them apart by view id inside
        // onTouch.
        ButtonListener listener = new ButtonListener();
        btnBedBackUp.setOnTouchListener(listener);
        btnBedBackDown.setOnTouchListener(listener);
        btnBedFootUp.setOnTouchListener(listener);
        btnBedFootDown.setOnTouchListener(listener);
        btnBedHeadUp.setOnTouchListener(listener);
        btnBedHeadDown.setOnTouchListener(listener);
        // Order matters here: app is read from mainActivity, so the activity has to be fetched
        // first.
        mainActivity = MainActivity.getInstance();
        app = mainActivity.app;
    }

    /**
     * Recycles the held GifDrawable if there is one, then clears the reference so the same object
     * cannot be recycled a second time.
     */
    private void destroyDrawable() {
        if (drawableGif != null) {
            drawableGif.recycle();
        }
        drawableGif = null;
    }

    /**
     * Restores the idle background and frees any held GIF; every release path goes through here.
     */
    private void hideGifView() {
        bgImgView.setImageResource(R.drawable.bedframe);
        destroyDrawable();
    }

    /**
     * Replaces the background with the given drawable resource id until hideGifView puts the frame
     * back.
     */
    private void showGifView(int d) {
        bgImgView.setImageResource(d);
    }

    /**
     * Per-button handler: ACTION_DOWN starts a hold, ACTION_UP or ACTION_CANCEL ends it, and
     * ACTION_MOVE ends it early once the finger leaves the button's bounds.
     */
    class ButtonListener implements View.OnTouchListener {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            // Read on every touch, so a change to the feedback setting takes effect at the next
            // press.
            boolean isFeedBack = app.isFeedBack();
            // While the service is discovering, every event is consumed and ignored, releases
            // included, so neither buttonUp nor the image reset runs for touches in that window.
            if (mainActivity.getmBluetoothLeService() != null
                    && mainActivity.getmBluetoothLeService().isDiscovering) {
                return true;
            }
            // Runs on each press before the connection check below, so a press while disconnected
            // still starts a connect attempt; the press itself goes on only if that check then
            // passes.
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                mainActivity.autoConnectedBluetooth();
            }
            // Releases and cancels pass even when disconnected, so the UI always resets and buttonUp
            // is always called on lift. Presses and moves need a connected, initialised link.
            if ((mainActivity.ismConnected() && mainActivity.isInit())
                    || event.getAction() == MotionEvent.ACTION_UP
                    || event.getAction() == MotionEvent.ACTION_CANCEL) {

                // Each case applies the same three-way branch and differs only in key code,
                // animation resource and idle/pressed image pair.
                switch (v.getId()) {
                    case R.id.bedBackUp:
                        // Release path: buttonUp ends the hold first, then the frame and the idle
                        // image come back.
                        if (event.getAction() == MotionEvent.ACTION_UP
                                || MotionEvent.ACTION_CANCEL == event
                                .getAction()) {
                            mainActivity.buttonUp();
                            hideGifView();
                            btnBedBackUp
                                    .setImageResource(R.drawable.bed01);
                        } else if (event.getAction() == MotionEvent.ACTION_DOWN) {
                            if (isFeedBack) {
                                mainActivity.vibrate();
                            }
                            // Hex "00000001" parses to 1. Across the six buttons the codes are 1,
                            // 2, 4, 8, 16 and 32, one distinct bit each.
                            mainActivity.setContinueKeyCode(Long.parseLong("00000001", 16));
                            // The back pair shares this animation resource, as the foot pair and
                            // the head pair each share their own.
                            showGifView(R.drawable.bedhb);
                            btnBedBackUp.setImageResource(R.drawable.bedr01);
                        } else if (event.getAction() == MotionEvent.ACTION_MOVE) {
                            // getX and getY are relative to the touched button. With width 120 and
                            // height 80, a move to x=130 or y=-5 is outside and ends the hold.
                            // Every later move outside, and the final release, calls buttonUp
                            // again.
                            if ((event.getX() > width || event.getY() > height
                                    || event.getX() < 0 || event.getY() < 0)) {
                                mainActivity.buttonUp();
                                hideGifView();
                                btnBedBackUp
                                        .setImageResource(R.drawable.bed01);
                            }
                        }
                        break;
                    case R.id.bedBackDown:
                        if (event.getAction() == MotionEvent.ACTION_UP
                                || MotionEvent.ACTION_CANCEL == event
                                .getAction()) {
                            mainActivity.buttonUp();
                            hideGifView();
                            btnBedBackDown
                                    .setImageResource(R.drawable.bed02);
                        } else if (event.getAction() == MotionEvent.ACTION_DOWN) {
                            if (isFeedBack) {
                                mainActivity.vibrate();
                            }
                            // Hex "00000002" parses to 2.
                            mainActivity.setContinueKeyCode(Long.parseLong("00000002", 16));
                            showGifView(R.drawable.bedhb);
                            btnBedBackDown.setImageResource(R.drawable.bedr02);
                        } else if (event.getAction() == MotionEvent.ACTION_MOVE) {
                            if ((event.getX() > width || event.getY() > height
                                    || event.getX() < 0 || event.getY() < 0)) {
                                mainActivity.buttonUp();
                                hideGifView();
                                btnBedBackDown
                                        .setImageResource(R.drawable.bed02);
                            }
                        }
                        break;
                    case R.id.bedFootUp:
                        if (event.getAction() == MotionEvent.ACTION_UP
                                || MotionEvent.ACTION_CANCEL == event
                                .getAction()) {
                            mainActivity.buttonUp();
                            hideGifView();
                            btnBedFootUp
                                    .setImageResource(R.drawable.bed03);
                        } else if (event.getAction() == MotionEvent.ACTION_DOWN) {
                            if (isFeedBack) {
                                mainActivity.vibrate();
                            }
                            // Hex "00000004" parses to 4.
                            mainActivity.setContinueKeyCode(Long.parseLong("00000004", 16));
                            showGifView(R.drawable.bedoot);
                            btnBedFootUp.setImageResource(R.drawable.bedr03);
                        } else if (event.getAction() == MotionEvent.ACTION_MOVE) {
                            if ((event.getX() > width || event.getY() > height
                                    || event.getX() < 0 || event.getY() < 0)) {
                                mainActivity.buttonUp();
                                hideGifView();
                                btnBedFootUp
                                        .setImageResource(R.drawable.bed03);
                            }
                        }
                        break;
                    case R.id.bedFootDown:
                        if (event.getAction() == MotionEvent.ACTION_UP
                                || MotionEvent.ACTION_CANCEL == event
                                .getAction()) {
                            mainActivity.buttonUp();
                            hideGifView();
                            btnBedFootDown
                                    .setImageResource(R.drawable.bed04);
                        } else if (event.getAction() == MotionEvent.ACTION_DOWN) {
                            if (isFeedBack) {
                                mainActivity.vibrate();
                            }
                            // Hex "00000008" parses to 8.
                            mainActivity.setContinueKeyCode(Long.parseLong("00000008", 16));
                            showGifView(R.drawable.bedoot);
                            btnBedFootDown.setImageResource(R.drawable.bedr04);
                        } else if (event.getAction() == MotionEvent.ACTION_MOVE) {
                            if ((event.getX() > width || event.getY() > height
                                    || event.getX() < 0 || event.getY() < 0)) {
                                mainActivity.buttonUp();
                                hideGifView();
                                btnBedFootDown
                                        .setImageResource(R.drawable.bed04);
                            }
                        }
                        break;
                    case R.id.bedHeadUp:
                        if (event.getAction() == MotionEvent.ACTION_UP
                                || MotionEvent.ACTION_CANCEL == event
                                .getAction()) {
                            mainActivity.buttonUp();
                            hideGifView();
                            btnBedHeadUp
                                    .setImageResource(R.drawable.bed11);
                        } else if (event.getAction() == MotionEvent.ACTION_DOWN) {
                            if (isFeedBack) {
                                mainActivity.vibrate();
                            }
                            // Hex "00000010" parses to 16 and the head-down case's "00000020" to
                            // 32.
                            mainActivity.setContinueKeyCode(Long.parseLong("00000010", 16));
                            showGifView(R.drawable.bedhead);
                            btnBedHeadUp.setImageResource(R.drawable.bedr11);
                        } else if (event.getAction() == MotionEvent.ACTION_MOVE) {
                            if ((event.getX() > width || event.getY() > height
                                    || event.getX() < 0 || event.getY() < 0)) {
                                mainActivity.buttonUp();
                                hideGifView();
                                btnBedHeadUp
                                        .setImageResource(R.drawable.bed11);
                            }
                        }
                        break;
                    case R.id.bedHeadDown:
                        if (event.getAction() == MotionEvent.ACTION_UP
                                || MotionEvent.ACTION_CANCEL == event
                                .getAction()) {
                            mainActivity.buttonUp();
                            hideGifView();
                            btnBedHeadDown
                                    .setImageResource(R.drawable.bed12);
                        } else if (event.getAction() == MotionEvent.ACTION_DOWN) {
                            if (isFeedBack) {
                                mainActivity.vibrate();
                            }
                            mainActivity.setContinueKeyCode(Long.parseLong("00000020", 16));
                            showGifView(R.drawable.bedhead);
                            btnBedHeadDown.setImageResource(R.drawable.bedr12);
                        } else if (event.getAction() == MotionEvent.ACTION_MOVE) {
                            if ((event.getX() > width || event.getY() > height
                                    || event.getX() < 0 || event.getY() < 0)) {
                                mainActivity.buttonUp();
                                hideGifView();
                                btnBedHeadDown
                                        .setImageResource(R.drawable.bed12);
                            }
                        }
                        break;
                }
                // Both branches return true and so consume every event. The button therefore keeps
                // receiving the MOVE and UP events of a gesture even when its DOWN was dropped.
                return true;
            } else {
                return true;
            }
        }
    }

}
