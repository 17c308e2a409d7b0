/*
 * Shows four press-and-hold image buttons over a background image and turns each hold into a key
 * code handed to the hosting MainActivity. onCreateView inflates the layout, shows the still frame
 * and tracks one button's measured size. onActivityCreated then attaches one shared ButtonListener
 * and fetches the activity and App that the listener reads on each touch. A press sets the
 * button's key code, shows the same animation resource for all four buttons and swaps in the
 * pressed image. Release, cancel or dragging off calls buttonUp and restores both images.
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
public class BedWaistButtonFragment extends Fragment {
    public static final String TAG = BedWaistButtonFragment.class.getSimpleName();

    App app;

    /**
     * Assigned in onActivityCreated and dereferenced on every touch, so it has to be set before
     * the first touch arrives.
     */
    private MainActivity mainActivity;
    private ImageButton btnBedWaistUp;
    private ImageButton btnBedWaistDown;
    private ImageButton btnBedLumbarUp;
    private ImageButton btnBedLumbarDown;
    private ImageView bgImgView;

    /**
     * Released by destroyDrawable each time hideGifView restores the frame.
     */
    private GifDrawable drawableGif;
    /**
     * Measured size of btnBedWaistUp in pixels, used as the bounds of all four buttons. Both stay
     * 0 until the first pre-draw, so earlier moves with a positive x or y count as outside.
     */
    private int height = 0;
    private int width = 0;

    public BedWaistButtonFragment() {

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to container
        // itself.
        View view = inflater.inflate(R.layout.bed_waist_button, container, false);

        btnBedWaistUp = view.findViewById(R.id.bedWaistUp);
        btnBedWaistDown = view.findViewById(R.id.bedWaistDown);
        btnBedLumbarUp = view.findViewById(R.id.bedLumbarUp);
        btnBedLumbarDown = view.findViewById(R.id.bedLumbarDown);
        bgImgView = view.findViewById(R.id.bgImgView);

        // Begins in the idle state that every release returns to.
        hideGifView();

        // Buttons share one size; measure one of them for the drag-out check
        ViewTreeObserver vto = btnBedWaistUp.getViewTreeObserver();
        // Never removed, so it refreshes width and height before each frame; returning true lets
        // the frame draw.
        vto.addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
            @Override
            public boolean onPreDraw() {
                height = btnBedWaistUp.getMeasuredHeight();
                width = btnBedWaistUp.getMeasuredWidth();
                return true;
            }
        });

        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // One listener serves all four buttons and tells them apart by view id.
        ButtonListener listener = new ButtonListener();
        btnBedWaistUp.setOnTouchListener(listener);
        btnBedWaistDown.setOnTouchListener(listener);
        btnBedLumbarUp.setOnTouchListener(listener);
        btnBedLumbarDown.setOnTouchListener(listener);
        // app is read from mainActivity, so the activity has to be fetched first.
        mainActivity = MainActivity.getInstance();
        app = mainActivity.app;
    }

    /**
     * Recycles the held GifDrawable if there is one, then clears the reference so it cannot be
     * recycled twice.
     */
    private void destroyDrawable() {
        if (drawableGif != null) {
            drawableGif.recycle();
        }
        drawableGif = null;
    }

    private void hideGifView() {
        bgImgView.setImageResource(R.drawable.bedframe);
        destroyDrawable();
    }

    /**
     * Replaces the background with the given drawable resource id until hideGifView restores the
     * frame.
     */
    private void showGifView(int d) {
        bgImgView.setImageResource(d);
    }

    /**
     * Per-button handler: DOWN starts a hold, UP or CANCEL ends it, and MOVE ends it once the
     * finger leaves the button.
     */
    class ButtonListener implements View.OnTouchListener {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            boolean isFeedBack = app.isFeedBack();
            // During discovery every touch is consumed unhandled, releases included, so no
            // buttonUp runs then.
            if (mainActivity.getmBluetoothLeService() != null
                    && mainActivity.getmBluetoothLeService().isDiscovering) {
                return true;
            }
            // The connect attempt runs before the connection check, so a press while disconnected
            // still triggers it; the press itself is handled only if that check then passes.
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                mainActivity.autoConnectedBluetooth();
            }
            // Releases and cancels always pass, so buttonUp and the UI reset happen even without a
            // connection.
            if ((mainActivity.ismConnected() && mainActivity.isInit())
                    || event.getAction() == MotionEvent.ACTION_UP
                    || event.getAction() == MotionEvent.ACTION_CANCEL) {

                // Each case runs the same three-way branch with its own key code and idle/pressed
                // image pair.
                switch (v.getId()) {
                    case R.id.bedWaistUp:
                        if (event.getAction() == MotionEvent.ACTION_UP
                                || MotionEvent.ACTION_CANCEL == event
                                .getAction()) {
                            mainActivity.buttonUp();
                            hideGifView();
                            btnBedWaistUp
                                    .setImageResource(R.drawable.bed90);
                        } else if (event.getAction() == MotionEvent.ACTION_DOWN) {
                            if (isFeedBack) {
                                mainActivity.vibrate();
                            }
                            // Hex "00000010" parses to 16. The four codes here are 16, 32, 64 and
                            // 128, one distinct bit each, and 16 and 32 match the head pair of the
                            // six-button fragment.
                            mainActivity.setContinueKeyCode(Long.parseLong("00000010", 16));
                            showGifView(R.drawable.bedlumbar);
                            btnBedWaistUp.setImageResource(R.drawable.bedr90);
                        } else if (event.getAction() == MotionEvent.ACTION_MOVE) {
                            // Coordinates are relative to the touched button. With width 100 and
                            // height 60, a move to y=70 is outside and ends the hold, and each
                            // later move outside calls buttonUp again.
                            if ((event.getX() > width || event.getY() > height
                                    || event.getX() < 0 || event.getY() < 0)) {
                                mainActivity.buttonUp();
                                hideGifView();
                                btnBedWaistUp
                                        .setImageResource(R.drawable.bed90);
                            }
                        }
                        break;
                    case R.id.bedWaistDown:
                        if (event.getAction() == MotionEvent.ACTION_UP
                                || MotionEvent.ACTION_CANCEL == event
                                .getAction()) {
                            mainActivity.buttonUp();
                            hideGifView();
                            btnBedWaistDown
                                    .setImageResource(R.drawable.bed91);
                        } else if (event.getAction() == MotionEvent.ACTION_DOWN) {
                            if (isFeedBack) {
                                mainActivity.vibrate();
                            }
                            // Hex "00000020" parses to 32.
                            mainActivity.setContinueKeyCode(Long.parseLong("00000020", 16));
                            showGifView(R.drawable.bedlumbar);
                            btnBedWaistDown.setImageResource(R.drawable.bedr91);
                        } else if (event.getAction() == MotionEvent.ACTION_MOVE) {
                            if ((event.getX() > width || event.getY() > height
                                    || event.getX() < 0 || event.getY() < 0)) {
                                mainActivity.buttonUp();
                                hideGifView();
                                btnBedWaistDown
                                        .setImageResource(R.drawable.bed91);
                            }
                        }
                        break;
                    case R.id.bedLumbarUp:
                        if (event.getAction() == MotionEvent.ACTION_UP
                                || MotionEvent.ACTION_CANCEL == event
                                .getAction()) {
                            mainActivity.buttonUp();
                            hideGifView();
                            btnBedLumbarUp.setImageResource(R.drawable.bed13);
                        } else if (event.getAction() == MotionEvent.ACTION_DOWN) {
                            if (isFeedBack) {
                                mainActivity.vibrate();
                            }
                            // Hex "00000040" parses to 64.
                            mainActivity.setContinueKeyCode(Long.parseLong("00000040", 16));
                            showGifView(R.drawable.bedlumbar);
                            btnBedLumbarUp.setImageResource(R.drawable.bedr13);
                        } else if (event.getAction() == MotionEvent.ACTION_MOVE) {
                            if ((event.getX() > width || event.getY() > height
                                    || event.getX() < 0 || event.getY() < 0)) {
                                mainActivity.buttonUp();
                                hideGifView();
                                btnBedLumbarUp.setImageResource(R.drawable.bed13);
                            }
                        }
                        break;
                    case R.id.bedLumbarDown:
                        if (event.getAction() == MotionEvent.ACTION_UP
                                || MotionEvent.ACTION_CANCEL == event
                                .getAction()) {
                            mainActivity.buttonUp();
                            hideGifView();
                            btnBedLumbarDown
                                    .setImageResource(R.drawable.bed14);
                        } else if (event.getAction() == MotionEvent.ACTION_DOWN) {
                            if (isFeedBack) {
                                mainActivity.vibrate();
                            }
                            // Hex "00000080" parses to 128.
                            mainActivity.setContinueKeyCode(Long.parseLong("00000080", 16));
                            showGifView(R.drawable.bedlumbar);
                            btnBedLumbarDown
                                    .setImageResource(R.drawable.bedr14);
                        } else if (event.getAction() == MotionEvent.ACTION_MOVE) {
                            if ((event.getX() > width || event.getY() > height
                                    || event.getX() < 0 || event.getY() < 0)) {
                                mainActivity.buttonUp();
                                hideGifView();
                                btnBedLumbarDown
                                        .setImageResource(R.drawable.bed14);
                            }
                        }
                        break;
                }
                // Returning true in both branches consumes each event, so the button still
                // receives the rest of a gesture whose DOWN was dropped.
                return true;
            } else {
                return true;
            }
        }
    }

}
