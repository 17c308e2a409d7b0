/*
 * Drives a screen of four bed buttons (memory A, memory B, Zg and flat) that send commands through
 * the main activity and swap a background image while a button is held. Every touch goes through
 * ButtonListener, which first drops input while a Bluetooth scan runs or the link is down, then
 * picks one of two schemes by the activity's deviceType. For DEVICE_JLDP a tap sends one code, a
 * second tap on the same button sends 00000000, and LongListener sends a separate code on a long
 * press. For other types a press passes a key code to the activity and the release calls buttonUp.
 * The listeners and the show and hide helpers share the background view, the buttons' enabled
 * state, the Handler and the lastButton and isLongPress flags.
 */
package com.tallerel.okincomfortbed.fragment;

import android.os.Bundle;
import android.os.Handler;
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
import com.tallerel.okincomfortbed.util.CustomToast;
import com.tallerel.okincomfortbed.util.Constants;

import pl.droidsonroids.gif.GifDrawable;

/*
 *    床 记忆设置界面
 */

public class BedMemoryFragment extends Fragment {

    public static final String TAG = BedMemoryFragment.class.getSimpleName();
    /**
     * Set in onActivityCreated, the same step that attaches the touch listeners, so it is in place
     * before any touch reaches ButtonListener.
     */
    private MainActivity mainActivity;

    private ImageButton btnBedMemoryA;
    private ImageButton btnBedMemoryB;
    private ImageButton btnBedZg;
    private ImageButton btnBedFlat;
    /**
     * Shows bedframe when idle and bedall while a button is held; showGifView and hideGifView are
     * the only methods that set its image.
     */
    private ImageView bgImgView;
    /**
     * Created in onCreateView on the UI thread, so runnables posted to it, even from another
     * thread, run on the UI thread.
     */
    private Handler handler = null;
    App app;
    /**
     * View id of the button whose code was last sent by a DEVICE_JLDP tap, or 0 when none.
     * Example: a tap on bedZg sends 01000001 and stores bedZg, a second tap on bedZg sends
     * 00000000 and stores 0, then a tap on bedFlat sends 01000002.
     */
    private int lastButton;
    /**
     * Set by LongListener, then read and cleared by the next ACTION_UP, so the release that ends a
     * long press sends no tap code.
     */
    private boolean isLongPress = false;
    private GifDrawable drawableGif;
    /**
     * Measured size of btnBedZg, refreshed before each draw. Both stay 0 until the first pre-draw,
     * so until then any positive touch coordinate counts as outside the button.
     */
    private int height = 0;
    private int width = 0;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.bed_memory, container, false);
        // 获取控件
        btnBedMemoryA = view.findViewById(R.id.bedMemoryA);
        btnBedMemoryB = view.findViewById(R.id.bedMemoryB);
        btnBedZg = view.findViewById(R.id.bedZg);
        btnBedFlat = view.findViewById(R.id.bedFlat);
        bgImgView = view.findViewById(R.id.bgImgView);
        // Starts from the idle state: bedframe background and all four buttons enabled.
        hideGifView();
        // The listener is never removed, so it runs before every frame and keeps width and height
        // current if the button is resized.
        btnBedZg.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
            @Override
            public boolean onPreDraw() {
                height = btnBedZg.getMeasuredHeight();
                width = btnBedZg.getMeasuredWidth();
                // Returning true lets the frame draw as normal.
                return true;
            }
        });
        handler = new Handler();
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // One listener instance serves all four buttons and tells them apart by view id in
        // onTouch.
        ButtonListener listener = new ButtonListener();
        btnBedMemoryA.setOnTouchListener(listener);
        btnBedMemoryB.setOnTouchListener(listener);
        btnBedZg.setOnTouchListener(listener);
        btnBedFlat.setOnTouchListener(listener);
        // 当前的上下文
        mainActivity = MainActivity.getInstance();
        // app is read on every touch for the vibration-feedback setting.
        app = mainActivity.app;

    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * A branch that returns false lets the button's own touch handling run as well, which keeps
     * its pressed state and long-press detection working; the final return true consumes the event
     * instead.
     */
    class ButtonListener implements View.OnTouchListener {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            //获取震动反馈开关是否开启
            boolean isFeedBack = app.isFeedBack();

            //蓝牙正在搜索设备时不处理按键
            if (mainActivity.getmBluetoothLeService() != null
                    && mainActivity.getmBluetoothLeService().isDiscovering == true) {
                // A scan in progress consumes every event, so no command is sent and no image
                // changes.
                return true;
            }

            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                // Each press asks the activity to connect before the connection check below runs,
                // so a press on a dropped link can start a reconnect.
                mainActivity.autoConnectedBluetooth();
            }

            //当和蓝牙没有连接或者是蓝牙没有初始化
            if (!mainActivity.ismConnected() || !mainActivity.isInit()) {

                // While the link is down or not initialised, only ACTION_UP and ACTION_CANCEL get
                // past this point, so a release can still restore images and reset flags; presses
                // and moves are consumed here.
                if (event.getAction() != MotionEvent.ACTION_UP && event.getAction() != MotionEvent.ACTION_CANCEL) {
                    return true;
                }
            }
            //新设备
            if (mainActivity.deviceType.equals(Constants.DEVICE_JLDP)) {
                // The long-click listeners are attached during the touch itself, on every event,
                // so a button's first ACTION_DOWN already has one in place when the view's own
                // handling starts its long-press timer.
                LongListener longClick = new LongListener();
                btnBedMemoryA.setOnLongClickListener(longClick);
                btnBedMemoryB.setOnLongClickListener(longClick);
                btnBedZg.setOnLongClickListener(longClick);
                btnBedFlat.setOnLongClickListener(longClick);
                switch (v.getId()) {
                    case R.id.bedMemoryA:
                        // On release, unless a long press already fired, send this button's code,
                        // or 00000000 if this button was the last one sent.
                        if (event.getAction() == MotionEvent.ACTION_UP) {
                            if (!isLongPress) {
                                btnBedMemoryA.setImageResource(R.drawable.m1);
                                if (R.id.bedMemoryA != lastButton) {
                                    delayHideGifView();
                                    mainActivity.sendSingleMessage(Long.parseLong("01000008", 16));
                                    lastButton = R.id.bedMemoryA;
                                } else {
                                    mainActivity.sendSingleMessage(Long.parseLong("00000000", 16));
                                    lastButton = 0;
                                }
                            } else {
                                // After a long press nothing is sent and the toggle is reset, so
                                // the next tap on any button sends its own code.
                                lastButton = 0;
                            }
                            isLongPress = false;
                            return false;
                        } else if (event.getAction() == MotionEvent.ACTION_DOWN) {
                            if (isFeedBack) {
                                //震动
                                mainActivity.vibrate();
                            }

                            // The bedall background appears only when the release will send this
                            // button's code, not when it will send 00000000.
                            if (R.id.bedMemoryA != lastButton) {
                                showGifView(R.drawable.memory);
                            }

                            btnBedMemoryA.setImageResource(R.drawable.m1r);
                            return false;
                        } else if (event.getAction() == MotionEvent.ACTION_MOVE || event.getAction() == MotionEvent.ACTION_CANCEL) {
                            // The bounds are btnBedZg's measured size and are used for all four
                            // buttons. A finger that leaves the button, or a cancelled gesture,
                            // restores the normal image and, unless this was the last button sent,
                            // starts hiding the animation.
                            if (event.getAction() == MotionEvent.ACTION_CANCEL || (event.getX() > width || event.getY() > height || event.getX() < 0 || event.getY() < 0) ) {
                                if (R.id.bedMemoryA != lastButton) {
                                    delayHideGifView();
                                }
                                btnBedMemoryA.setImageResource(R.drawable.m1);
                            }
                        }
                        // ACTION_MOVE and ACTION_CANCEL end here and reach return true, so the
                        // view's own handling does not receive them.
                        break;
                    // Same flow as bedMemoryA, with the m2 images and the code 01000009.
                    case R.id.bedMemoryB:
                        if (event.getAction() == MotionEvent.ACTION_UP) {
                            if (!isLongPress) {
                                btnBedMemoryB.setImageResource(R.drawable.m2);
                                if (R.id.bedMemoryB != lastButton) {
                                    delayHideGifView();
                                    mainActivity.sendSingleMessage(Long.parseLong("01000009", 16));
                                    lastButton = R.id.bedMemoryB;
                                } else {
                                    mainActivity.sendSingleMessage(Long.parseLong("00000000", 16));
                                    lastButton = 0;
                                }
                            } else {
                                lastButton = 0;
                            }
                            isLongPress = false;
                            return false;
                        } else if (event.getAction() == MotionEvent.ACTION_DOWN) {
                            if (isFeedBack) {
                                //震动
                                mainActivity.vibrate();
                            }

                            // 显示gif
                            if (R.id.bedMemoryB != lastButton) {
                                showGifView(R.drawable.memory);
                            }

                            btnBedMemoryB.setImageResource(R.drawable.m2r);
                            return false;
                        } else if (event.getAction() == MotionEvent.ACTION_MOVE || event.getAction() == MotionEvent.ACTION_CANCEL) {
                            if (event.getAction() == MotionEvent.ACTION_CANCEL || (event.getX() > width || event.getY() > height || event.getX() < 0 || event.getY() < 0) ) {
                                if (R.id.bedMemoryB != lastButton) {
                                    delayHideGifView();
                                }
                                btnBedMemoryB.setImageResource(R.drawable.m2);
                            }
                        }
                        break;
                    // Same flow as bedMemoryA, with the zg images and the code 01000001.
                    case R.id.bedZg:
                        if (event.getAction() == MotionEvent.ACTION_UP) {
                            if (!isLongPress) {
                                btnBedZg.setImageResource(R.drawable.zg);
                                if (R.id.bedZg != lastButton) {
                                    delayHideGifView();
                                    mainActivity.sendSingleMessage(Long.parseLong("01000001", 16));
                                    lastButton = R.id.bedZg;
                                } else {
                                    mainActivity.sendSingleMessage(Long.parseLong("00000000", 16));
                                    lastButton = 0;
                                }
                            } else {
                                lastButton = 0;
                            }
                            isLongPress = false;
                            return false;
                        } else if (event.getAction() == MotionEvent.ACTION_DOWN) {
                            if (isFeedBack) {
                                //震动
                                mainActivity.vibrate();
                            }

                            if (R.id.bedZg != lastButton) {
                                showGifView(R.drawable.zg);
                            }

                            btnBedZg.setImageResource(R.drawable.zgr);
                            return false;
                        } else if (event.getAction() == MotionEvent.ACTION_MOVE || event.getAction() == MotionEvent.ACTION_CANCEL) {
                            if (event.getAction() == MotionEvent.ACTION_CANCEL || (event.getX() > width || event.getY() > height || event.getX() < 0 || event.getY() < 0) ) {
                                if (R.id.bedZg != lastButton) {
                                    delayHideGifView();
                                }
                                btnBedZg.setImageResource(R.drawable.zg);
                            }

                        }
                        break;
                    // Same flow as bedMemoryA, with the flat images and the code 01000002.
                    case R.id.bedFlat:
                        if (event.getAction() == MotionEvent.ACTION_UP) {
                            if (!isLongPress) {
                                btnBedFlat.setImageResource(R.drawable.flat);
                                if (R.id.bedFlat != lastButton) {
                                    delayHideGifView();
                                    mainActivity.sendSingleMessage(Long.parseLong("01000002", 16));
                                    lastButton = R.id.bedFlat;
                                } else {
                                    mainActivity.sendSingleMessage(Long.parseLong("00000000", 16));
                                    lastButton = 0;
                                }
                            } else {
                                lastButton = 0;
                            }
                            isLongPress = false;
                            return false;
                        } else if (event.getAction() == MotionEvent.ACTION_DOWN) {
                            if (isFeedBack) {
                                //震动
                                mainActivity.vibrate();
                            }

                            if (R.id.bedFlat != lastButton) {
                                showGifView(R.drawable.flat);
                            }

                            btnBedFlat.setImageResource(R.drawable.flatr);
                            return false;
                        } else if (event.getAction() == MotionEvent.ACTION_MOVE || event.getAction() == MotionEvent.ACTION_CANCEL) {
                            if (event.getAction() == MotionEvent.ACTION_CANCEL || (event.getX() > width || event.getY() > height || event.getX() < 0 || event.getY() < 0) ) {
                                if (R.id.bedFlat != lastButton) {
                                    delayHideGifView();
                                }
                                btnBedFlat.setImageResource(R.drawable.flat);
                            }

                        }
                        break;
                    default:
                        break;
                }
            } else {
                //老设备
                btnBedMemoryA.setOnLongClickListener(null);
                btnBedMemoryB.setOnLongClickListener(null);
                btnBedZg.setOnLongClickListener(null);
                btnBedFlat.setOnLongClickListener(null);
                switch (v.getId()) {
                    case R.id.bedMemoryA:
                        if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
                            // Cancels the pending 5200 ms toast when the finger lifts before it
                            // fires.
                            handler.removeCallbacks(saveRunnable);
                            btnBedMemoryA.setImageResource(R.drawable.m1);
                            delayHideGifView();
                            // buttonUp runs on release and on cancel alike and pairs with the
                            // setContinueKeyCode call made on the press.
                            mainActivity.buttonUp();
                            return false;
                        } else if (event.getAction() == MotionEvent.ACTION_DOWN) {
                            if (isFeedBack) {
                                //震动
                                mainActivity.vibrate();
                            }

                            // After 5200 ms of holding, saveRunnable shows the memory-saved toast;
                            // the release above removes it if it comes first.
                            handler.postDelayed(saveRunnable, 5200);
                            showGifView(R.drawable.memory);
                            // Passes this button's key code to the activity; memory B, Zg and flat
                            // pass their own codes on the same path.
                            mainActivity.setContinueKeyCode(Long.parseLong("00010000", 16));
                            btnBedMemoryA.setImageResource(R.drawable.m1r);
                            return false;
                        }
                        break;
                    case R.id.bedMemoryB:
                        if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
                            handler.removeCallbacks(saveRunnable);
                            btnBedMemoryB.setImageResource(R.drawable.m2);
                            delayHideGifView();
                            mainActivity.buttonUp();
                            return false;

                        } else if (event.getAction() == MotionEvent.ACTION_DOWN) {
                            if (isFeedBack) {
                                //震动
                                mainActivity.vibrate();
                            }

                            handler.postDelayed(saveRunnable, 5200);
                            // 显示gif
                            showGifView(R.drawable.memory);
                            mainActivity.setContinueKeyCode(Long.parseLong("00040000", 16));
                            btnBedMemoryB.setImageResource(R.drawable.m2r);
                            return false;
                        }
                        break;
                    case R.id.bedZg:
                        if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
                            handler.removeCallbacks(saveRunnable);
                            btnBedZg.setImageResource(R.drawable.zg);
                            delayHideGifView();
                            mainActivity.buttonUp();
                            // On this path only bedZg and bedFlat record lastButton, which is read
                            // only by the DEVICE_JLDP branch.
                            lastButton = R.id.bedZg;
                            return false;

                        } else if (event.getAction() == MotionEvent.ACTION_DOWN) {
                            if (isFeedBack) {
                                //震动
                                mainActivity.vibrate();
                            }

                            handler.postDelayed(saveRunnable, 5200);
                            showGifView(R.drawable.zg);
                            mainActivity.setContinueKeyCode(Long.parseLong("00001000", 16));
                            btnBedZg.setImageResource(R.drawable.zgr);
                            return false;
                        }
                        break;
                    // Unlike the other three buttons, bedFlat posts and removes no saveRunnable,
                    // so holding it shows no toast.
                    case R.id.bedFlat:
                        if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
                            btnBedFlat.setImageResource(R.drawable.flat);
                            delayHideGifView();
                            mainActivity.buttonUp();
                            lastButton = R.id.bedFlat;
                            return false;
                        } else if (event.getAction() == MotionEvent.ACTION_DOWN) {
                            if (isFeedBack) {
                                //震动
                                mainActivity.vibrate();
                            }

                            showGifView(R.drawable.flat);
                            mainActivity.setContinueKeyCode(Long.parseLong("08000000", 16));
                            btnBedFlat.setImageResource(R.drawable.flatr);
                            return false;
                        }
                        break;
                    default:
                        break;
                }

            }
            // Events not returned above, such as ACTION_MOVE on this path, end here and are
            // consumed.
            return true;
        }
    }

    /**
     * On a long press sends a separate code for each button, restores its normal image, returns
     * the background to idle at once and shows the memory-saved toast for 1000 ms. It runs only
     * for DEVICE_JLDP, the only path that attaches it.
     */
    class LongListener implements
            View.OnLongClickListener {


        @Override
        public boolean onLongClick(View v) {
            switch (v.getId()) {
                case R.id.bedMemoryA:
                    btnBedMemoryA.setImageResource(R.drawable.m1);
                    mainActivity.sendSingleMessage(Long.parseLong("20000008", 16));
                    break;
                case R.id.bedMemoryB:
                    btnBedMemoryB.setImageResource(R.drawable.m2);
                    mainActivity.sendSingleMessage(Long.parseLong("20000009", 16));
                    break;
                case R.id.bedZg:
                    btnBedZg.setImageResource(R.drawable.zg);
                    mainActivity.sendSingleMessage(Long.parseLong("20000001", 16));
                    break;
                case R.id.bedFlat:
                    btnBedFlat.setImageResource(R.drawable.flat);
                    mainActivity.sendSingleMessage(Long.parseLong("20000002", 16));
                    break;
            }
            // Read by the following ACTION_UP so that release sends no tap code.
            isLongPress = true;
            //隐藏gif图片
            hideGifView();
            CustomToast.showToast(mainActivity.getBaseContext(), R.string.sav_memory_success, 1000);
            // Returning true marks the long click as handled, so the view does not also perform a
            // click on release.
            return true;
        }

    }

    /**
     * Calls recycle on the GIF drawable when one is held and clears the field either way;
     * hideGifView runs this each time the background returns to idle.
     */
    private void destroyDrawable() {
        if (null != drawableGif)
            drawableGif.recycle();
        drawableGif = null;
    }

    // 禁用按钮，300毫秒后隐藏gif并恢复按钮
    private void delayHideGifView() {
        // A disabled button does not pass touches to its OnTouchListener, so a tap that lands
        // within the 300 ms is dropped, and after a slide-off a release within that window never
        // reaches onTouch.
        btnBedMemoryA.setEnabled(false);
        btnBedMemoryB.setEnabled(false);
        btnBedZg.setEnabled(false);
        btnBedFlat.setEnabled(false);

        new Thread() {
            public void run() {
                // The post goes to the UI-thread handler, so runnableUi runs on the UI thread even
                // though it is posted from this new thread.
                handler.postDelayed(runnableUi, 300);
            }
        }.start();

    }

    /**
     * The delayed end of delayHideGifView: restores the idle background and re-enables the
     * buttons.
     */
    Runnable runnableUi = new Runnable() {

        @Override
        public void run() {
            hideGifView();
        }
    };

    /**
     * Called directly on creation and after a long press, and through runnableUi 300 ms after a
     * release or a slide-off.
     */
    private void hideGifView() {
        // 隐藏gif
        bgImgView.setImageResource(R.drawable.bedframe);
        destroyDrawable();
        btnBedMemoryA.setEnabled(true);
        btnBedMemoryB.setEnabled(true);
        btnBedZg.setEnabled(true);
        btnBedFlat.setEnabled(true);
    }

    /**
     * Posted only by the presses of memory A, memory B and Zg on the path for devices other than
     * DEVICE_JLDP.
     */
    Runnable saveRunnable = new Runnable() {

        @Override
        public void run() {
            CustomToast.showToast(mainActivity.getBaseContext(), R.string.sav_memory_success, 1000);
        }
    };

    /**
     * Sets the bedall background whatever resID is passed; the buttons stay enabled until
     * delayHideGifView disables them.
     */
    private void showGifView(int resID) {
        bgImgView.setImageResource(R.drawable.bedall);
    }
}
