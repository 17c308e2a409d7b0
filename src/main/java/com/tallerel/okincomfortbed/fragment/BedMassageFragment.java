/*
 * Shows a bed's massage controls and turns touches and slider moves into numeric commands for
 * MainActivity, either single commands through sendSingleMessage or held key codes through
 * setContinueKeyCode and buttonUp. onCreateView binds the views and restores three slider
 * positions from shared preferences. onActivityCreated then attaches one shared touch listener,
 * one shared seek bar listener and a broadcast receiver, which onDestroy unregisters. The device
 * type picks which of two control sets is visible, both in onResume and on each device type change
 * broadcast. Massage broadcasts write the reported intensity and timer back into a slider and the
 * timer images, and keep masTimeStatus in step.
 */
package com.tallerel.okincomfortbed.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;

import androidx.fragment.app.Fragment;

import com.tallerel.okincomfortbed.R;
import com.tallerel.okincomfortbed.activity.MainActivity;
import com.tallerel.okincomfortbed.util.App;
import com.tallerel.okincomfortbed.util.Constants;

public class BedMassageFragment extends Fragment{
	/**
	 * Used as the log tag when the receiver logs a device type change.
	 */
	public static final String TAG = BedMassageFragment.class.getSimpleName();

	/**
	 * Measured size of bedStart, refreshed before each draw. The ACTION_MOVE checks of bedStart,
	 * bedTimer and bedStop all test against this one size, and it stays 0 until the first pre-draw
	 * pass.
	 */
	private int width = 0,height = 0;
	/**
	 * Besides timerLayout, these six rows are visible only for the DEVICE_JLDP type and hidden for
	 * every other type.
	 */
	private LinearLayout timerLayout,layout4,layout5,layout7,layout8,layout9,layout10;
	/**
	 * The cb layouts hold the controls for types other than DEVICE_JLDP. cbIntensitySeekBar only
	 * shows the intensity that massage broadcasts report, because the seek bar listener has no
	 * case for its id.
	 */
	private LinearLayout cbTimerLayout,cbHeadFootLayout,cbIntensityLayout,cbIntensitySeekLayout;
	private ImageButton bedHead,bedFoot,bedWave,cbStart,cbTimer;
	private SeekBar headIntensitySeekBar,footIntensitySeekBar,waveSeekBar,cbIntensitySeekBar;
	private ImageButton bedStart,bedTimer,bedStop;
	private ImageView img10min,img20min,img30min,bgImgView;
	/**
	 * 0 means no timer is chosen. 1, 2 and 3 match the 10, 20 and 30 minute images. A bedStop
	 * release, or a massage report with no timer, sets it back to 0.
	 */
	private int masTimeStatus;
	/**
	 * Sends the commands, reports the connection state and stores the settings. Every listener and
	 * the receiver reach the device only through this reference.
	 */
	private MainActivity mainActivity;
	/**
	 * Gives the vibration feedback flag and the last reported massage intensity and timer.
	 */
	App app;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.bed_massage, container, false);

		timerLayout = view.findViewById(R.id.linearLayout3);
		cbTimerLayout = view.findViewById(R.id.linearLayoutcbtimer);
		cbHeadFootLayout = view.findViewById(R.id.linearLayoutcbhead);
		bedHead = view.findViewById(R.id.bedHead);
        bedFoot = view.findViewById(R.id.bedFoot);
        bedWave = view.findViewById(R.id.bedWave);
        cbIntensityLayout = view.findViewById(R.id.linearLayoutcbIntensity);
        cbIntensitySeekLayout = view.findViewById(R.id.linearLayoutSeekIntensity);

		layout4 = view.findViewById(R.id.linearLayout4);
		layout5 = view.findViewById(R.id.linearLayout5);
		layout7 = view.findViewById(R.id.linearLayout7);
		layout8 = view.findViewById(R.id.linearLayout8);
		layout9 = view.findViewById(R.id.linearLayout9);
		layout10 = view.findViewById(R.id.linearLayout10);
		
		cbIntensitySeekBar = view.findViewById(R.id.intensitySeekBar);
        cbStart = view.findViewById(R.id.bedOnoff);
        cbTimer = view.findViewById(R.id.bedTimercb);
        
		bedStart = view.findViewById(R.id.bedStart);                                                                                                         
		bedTimer = view.findViewById(R.id.bedTimer);                                                                      
		bedStop = view.findViewById(R.id.bedStop);  
		img10min = view.findViewById(R.id.img10min);                                                                       
		img20min = view.findViewById(R.id.img20min);                                                                       
		img30min = view.findViewById(R.id.img30min);  
		bgImgView = view.findViewById(R.id.bgImgView);
		waveSeekBar = view.findViewById(R.id.waveSeekBar);
		headIntensitySeekBar = view.findViewById(R.id.headIntensitySeekBar);
		footIntensitySeekBar = view.findViewById(R.id.footIntensitySeekBar);

        // Must be set before the preferences below are read and before app is taken from it.
        mainActivity = MainActivity.getInstance();
        
	    SharedPreferences sp = mainActivity.getSharedPreferences(Constants.CONFIG_FILE_NAME, MainActivity.MODE_PRIVATE);
	        
	    // The stored value is raw seek bar progress, written in onStopTrackingTouch. Without a
	    // stored value the default of 10 gives level 1 once divided by 10.
	    int waveProgress = sp.getInt(Constants.MAS_WAVE, 10);                                                                       
	    // The seek bar listeners are attached only in onActivityCreated, so restoring progress
	    // here sends no command to the bed.
	    waveSeekBar.setProgress(waveProgress); 
	    
	    int headProgress = sp.getInt(Constants.MAS_HEAD_INTENSITY, 10);                                                                       
	    headIntensitySeekBar.setProgress(headProgress); 
	    
	    int footProgress = sp.getInt(Constants.MAS_FOOT_INTENSITY, 10);                                                                       
	    footIntensitySeekBar.setProgress(footProgress);
	    
		app = mainActivity.app;
	    // The listener is never removed, so width and height are measured again before every
	    // frame. Returning true lets each draw go ahead.
	    bedStart.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
			
			@Override
			public boolean onPreDraw() {
				height = bedStart.getMeasuredHeight();
				width = bedStart.getMeasuredWidth();
				return true;
			}
		});
	    
		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// One instance serves all eight buttons and picks the branch by view id.
		ButtonListener listener = new ButtonListener();
		bedStart.setOnTouchListener(listener);
		bedTimer.setOnTouchListener(listener);
		bedStop.setOnTouchListener(listener);
		cbTimer.setOnTouchListener(listener);
		cbStart.setOnTouchListener(listener);
        bedHead.setOnTouchListener(listener);
        bedFoot.setOnTouchListener(listener);
        bedWave.setOnTouchListener(listener);
		
		// Shared by the four seek bars. Only the wave, head and foot ids have cases, so moving
		// cbIntensitySeekBar sends nothing.
		SeekBarChangeListener changeListener = new SeekBarChangeListener();
		waveSeekBar.setOnSeekBarChangeListener(changeListener);
		headIntensitySeekBar.setOnSeekBarChangeListener(changeListener);
		footIntensitySeekBar.setOnSeekBarChangeListener(changeListener);
		cbIntensitySeekBar.setOnSeekBarChangeListener(changeListener);
		
		// The receiver is registered on the activity here and unregistered in onDestroy, so these
		// two calls must stay paired.
		final IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction(MainActivity.ACTION_DEVICE_TYPE_CHANGE);
		intentFilter.addAction(MainActivity.ACTION_MASSAGE);
		mainActivity.registerReceiver(mGattUpdateReceiver, intentFilter);
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		mainActivity.unregisterReceiver(mGattUpdateReceiver);
	}
	
	@Override
	public void onResume() {
		super.onResume();
		
		// deviceType must be non-null at this point. The same visibility switch is repeated in the
		// receiver, so a change to one branch must also be made in the other.
		if(mainActivity.deviceType.equals(Constants.DEVICE_JLDP)){
		    timerLayout.setVisibility(View.VISIBLE);
		    cbTimerLayout.setVisibility(View.GONE);
		    cbHeadFootLayout.setVisibility(View.GONE);
		    
		    layout4.setVisibility(View.VISIBLE);
		    layout5.setVisibility(View.VISIBLE);
		    layout7.setVisibility(View.VISIBLE);
		    layout8.setVisibility(View.VISIBLE);
		    layout9.setVisibility(View.VISIBLE);
		    layout10.setVisibility(View.VISIBLE);
		}else{
		    timerLayout.setVisibility(View.GONE);
		    cbTimerLayout.setVisibility(View.VISIBLE);
		    cbHeadFootLayout.setVisibility(View.VISIBLE);
		    
		    layout4.setVisibility(View.GONE);
		    layout5.setVisibility(View.GONE);
		    layout7.setVisibility(View.GONE);
		    layout8.setVisibility(View.GONE);
		    layout9.setVisibility(View.GONE);
		    layout10.setVisibility(View.GONE);
		}
	}

	// Each seek bar sends a command of base code + level - 1, with level = progress / 10
	class SeekBarChangeListener implements SeekBar.OnSeekBarChangeListener{

		@Override
		public void onProgressChanged(SeekBar seekBar, int progress,
				boolean fromUser) {
			// Only multiples of 10 send anything. For example, head progress 30 gives intensity 3
			// and the value 268435473 + 2 = 268435475. Turning it into a hex string and parsing
			// that back with radix 16 returns the same number as a long.
			int intensity = progress/10;
			// fromUser is not checked, so setProgress calls made after the listener is attached
			// also send commands for these three ids.
			switch (seekBar.getId()) {
			case R.id.footIntensitySeekBar:
				if(progress % 10 == 0){
					mainActivity.sendSingleMessage(Long.parseLong(Integer.toHexString(intensity+285212689-1),16));
				}
				break;
			case R.id.headIntensitySeekBar:
				if(progress % 10 == 0){
					mainActivity.sendSingleMessage(Long.parseLong(Integer.toHexString(intensity+268435473-1),16));
				}
				break;
			case R.id.waveSeekBar:
				if(progress % 10 == 0){
					mainActivity.sendSingleMessage(Long.parseLong(Integer.toHexString(intensity+268435489-1),16));
				}
				break;
			default:
				break;
			}
		}

		@Override
		public void onStartTrackingTouch(SeekBar seekBar) {
			// A touch that starts on a multiple of 10 returns here, because onProgressChanged has
			// already sent that level. Progress 37 instead sends level 3 at once.
			if(seekBar.getProgress() % 10 == 0){
				return;
			}
			int intensity = seekBar.getProgress()/10;
			switch (seekBar.getId()){
			case R.id.footIntensitySeekBar:
				mainActivity.sendSingleMessage(Long.parseLong(Integer.toHexString(intensity+285212689-1),16));
				break;
			case R.id.headIntensitySeekBar:
				mainActivity.sendSingleMessage(Long.parseLong(Integer.toHexString(intensity+268435473-1),16));
				break;
			case R.id.waveSeekBar:
				mainActivity.sendSingleMessage(Long.parseLong(Integer.toHexString(intensity+268435489-1),16));
				break;
			default:
				return;
			}
		}

		@Override
		public void onStopTrackingTouch(SeekBar seekBar) {
			int progress = seekBar.getProgress();
			int intensity = progress / 10;

			SharedPreferences sp = mainActivity.getSharedPreferences(Constants.CONFIG_FILE_NAME, MainActivity.MODE_PRIVATE);
			SharedPreferences.Editor editor = sp.edit();

			switch (seekBar.getId()) {
				case R.id.footIntensitySeekBar:
					// A drag that ends between steps resends the level rounded down. Then the raw
					// progress is saved, so onCreateView can restore the exact thumb position.
					if (progress % 10 != 0) {
						mainActivity.sendSingleMessage(Long.parseLong(Integer.toHexString(intensity + 285212689 - 1), 16));
					}
					editor.putInt(Constants.MAS_FOOT_INTENSITY, progress);
					break;
				case R.id.headIntensitySeekBar:
					if (progress % 10 != 0) {
						mainActivity.sendSingleMessage(Long.parseLong(Integer.toHexString(intensity + 268435473 - 1), 16));
					}
					editor.putInt(Constants.MAS_HEAD_INTENSITY, progress);
					break;
				case R.id.waveSeekBar:
					if (progress % 10 != 0) {
						mainActivity.sendSingleMessage(Long.parseLong(Integer.toHexString(intensity + 268435489 - 1), 16));
					}
					editor.putInt(Constants.MAS_WAVE, progress);
					break;
				default:
					break;
			}
			// The save is written synchronously. For cbIntensitySeekBar the editor is empty and
			// the commit changes nothing.
			editor.commit();
		}
	}

	class ButtonListener implements View.OnTouchListener{

		@Override
		public boolean onTouch(View view, MotionEvent event) {
			// vibrate on touch if feedback is enabled
			boolean isFeedBack = app.isFeedBack();

			// While the service is discovering, every event is consumed and no button reacts or
			// changes its image.
			if(mainActivity.getmBluetoothLeService() != null && mainActivity.getmBluetoothLeService().isDiscovering){
				return true;
			}else{
				if(event.getAction() == MotionEvent.ACTION_DOWN){
					// Every press tries to reconnect, even one that the connection check below
					// will then ignore.
					mainActivity.autoConnectedBluetooth();
				}
			}

			// without a ready connection only the release or a cancel is handled, to restore the
			// button images and stop a held key
			if(!(mainActivity.ismConnected() && mainActivity.isInit())){
				if(event.getAction() != MotionEvent.ACTION_UP && event.getAction() != MotionEvent.ACTION_CANCEL){
					return true;
				}
			}
			
			// Returning true at the end claims the whole gesture, so each button gets its MOVE, UP
			// and CANCEL events after DOWN.
			switch(view.getId()){
			// Hold-to-repeat buttons set a key code on the activity on DOWN and call buttonUp on
			// UP or CANCEL. The codes are 256 for on/off, 512 for the cb timer, 2048 for head, 1024
			// for foot and 268435456 for wave.
			case R.id.bedOnoff:
				// ACTION_MOVE is not handled here, so sliding off the button keeps the key held
				// until the finger lifts or the gesture is cancelled.
				if(event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL){
					mainActivity.buttonUp();
					cbStart.setImageResource(R.drawable.onoff);
				}else if (event.getAction() == MotionEvent.ACTION_DOWN){
					if(isFeedBack){
						mainActivity.vibrate();
					}
					mainActivity.setContinueKeyCode(256L);
					cbStart.setImageResource(R.drawable.onoffr);
				}
				break;
			case R.id.bedStart:
				// The release sends the current levels in the order wave, head, foot. There is no
				// bounds check here, so lifting outside the button still sends them, even after a
				// MOVE reset its image.
				if(event.getAction() == MotionEvent.ACTION_UP){
					// Uses the same level formula as the seek bar listener. For example, wave
					// progress 20 sends 268435489 + 1.
					int waveProgress = waveSeekBar.getProgress()/10;
					mainActivity.sendSingleMessage(Long.parseLong(Integer.toHexString(waveProgress+268435489-1),16));

					int headProgress = headIntensitySeekBar.getProgress()/10;
					mainActivity.sendSingleMessage(Long.parseLong(Integer.toHexString(headProgress+268435473-1),16));

					int footProgress = footIntensitySeekBar.getProgress()/10;
					mainActivity.sendSingleMessage(Long.parseLong(Integer.toHexString(footProgress+285212689-1),16));

					bedStart.setImageResource(R.drawable.start);
				}else if(event.getAction() == MotionEvent.ACTION_DOWN){
					if(isFeedBack){
						mainActivity.vibrate();
					}
					bedStart.setImageResource(R.drawable.startr);
				}else if(event.getAction() == MotionEvent.ACTION_MOVE){
					// Leaving the button's area only restores the normal image and does not cancel
					// the release action.
					if(event.getX()>width || event.getY()>height || event.getX()<0 || event.getY()<0){
						bedStart.setImageResource(R.drawable.start);
					}
				}else if(event.getAction() == MotionEvent.ACTION_CANCEL){
					bedStart.setImageResource(R.drawable.start);
				}
				break;
				
			case R.id.bedTimer:
				// The timer command is sent on release only, and the pressed image is restored
				// after the state change.
				if(event.getAction() == MotionEvent.ACTION_UP){
					// cycles 10 -> 20 -> 30 -> 10 minutes
					switch(masTimeStatus){
					// State 0 occurs at start, after bedStop or after a report of no timer, and from
					// it the first press selects 10 minutes. State 3 wraps to 1, never to 0.
					case 0:
						masTimeStatus = 1;
						img10min.setImageResource(R.drawable.btn10minb);
						mainActivity.sendSingleMessage(Long.parseLong("10000030",16));
						break;
					case 1:
						masTimeStatus = 2;
						img10min.setImageResource(R.drawable.btn10min);
						img20min.setImageResource(R.drawable.btn20minb);
						mainActivity.sendSingleMessage(Long.parseLong("10000031",16));
						break;
					case 2:
						masTimeStatus = 3;
						img20min.setImageResource(R.drawable.btn20min);
						img30min.setImageResource(R.drawable.btn30minb);
						mainActivity.sendSingleMessage(Long.parseLong("10000032",16));
						break;
					case 3:
						masTimeStatus = 1;
						img30min.setImageResource(R.drawable.btn30min);
						img10min.setImageResource(R.drawable.btn10minb);
						mainActivity.sendSingleMessage(Long.parseLong("10000030",16));
						break;
					}
					bedTimer.setImageResource(R.drawable.timer80);
				}else if (event.getAction() == MotionEvent.ACTION_DOWN){
					if(isFeedBack){
						mainActivity.vibrate();
					}
					bedTimer.setImageResource(R.drawable.timerr80);
				}else if(event.getAction() == MotionEvent.ACTION_MOVE){
					if(event.getX()>width || event.getY()>height || event.getX()<0 || event.getY()<0){
						bedTimer.setImageResource(R.drawable.timer80);
					}
				}else if(event.getAction() == MotionEvent.ACTION_CANCEL){
					bedTimer.setImageResource(R.drawable.timer80);
				}
				break;
				
			case R.id.bedStop:
				if(event.getAction() == MotionEvent.ACTION_UP){
					// Stop sends two fixed codes one after the other, then clears the timer
					// selection both in the images and in masTimeStatus.
					mainActivity.sendSingleMessage(Long.parseLong("10000010",16));
					mainActivity.sendSingleMessage(Long.parseLong("11000010",16));
					img10min.setImageResource(R.drawable.btn10min);
					img20min.setImageResource(R.drawable.btn20min);
					img30min.setImageResource(R.drawable.btn30min);
					masTimeStatus =0;
					bedStop.setImageResource(R.drawable.stop);
				}else if(event.getAction() == MotionEvent.ACTION_DOWN){
					if(isFeedBack){
						mainActivity.vibrate();
					}
					bedStop.setImageResource(R.drawable.stopr);
				}else if(event.getAction() == MotionEvent.ACTION_MOVE){
					if(event.getX()>width || event.getY()>height || event.getX()<0 || event.getY()<0){
						bedStop.setImageResource(R.drawable.stop);
					}
				}else if(event.getAction() == MotionEvent.ACTION_CANCEL){
					bedStop.setImageResource(R.drawable.stop);
				}
				break;

            case R.id.bedTimercb:
                // This is the same hold-to-repeat pattern as bedOnoff, using a different key code
                // and images.
                if(event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL){
                    mainActivity.buttonUp();
                    cbTimer.setImageResource(R.drawable.timer80);
                }else if(event.getAction() == MotionEvent.ACTION_DOWN){
                    if(isFeedBack){
                        mainActivity.vibrate();
                    }
                    mainActivity.setContinueKeyCode(512L);
                    cbTimer.setImageResource(R.drawable.timerr80);
                }
                break;
            case R.id.bedHead:
            	if(event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL){
            		mainActivity.buttonUp();
            		bedHead.setImageResource(R.drawable.head);
            	}else if(event.getAction() == MotionEvent.ACTION_DOWN){
            		if(isFeedBack){
            			mainActivity.vibrate();
            		}
            		mainActivity.setContinueKeyCode(2048L);
            		bedHead.setImageResource(R.drawable.headr);
            	}
            	break;
            case R.id.bedFoot:
            	if(event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL){
            		mainActivity.buttonUp();
            		bedFoot.setImageResource(R.drawable.foot);
            	}else if(event.getAction() == MotionEvent.ACTION_DOWN){
            		if(isFeedBack){
            			mainActivity.vibrate();
            		}
            		mainActivity.setContinueKeyCode(1024L);
            		bedFoot.setImageResource(R.drawable.footr);
            	}
            	break;
            case R.id.bedWave:
            	if(event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL){
            		mainActivity.buttonUp();
            		bedWave.setImageResource(R.drawable.wave);
            	}else if(event.getAction() == MotionEvent.ACTION_DOWN){
            		if(isFeedBack){
            			mainActivity.vibrate();
            		}
            		mainActivity.setContinueKeyCode(268435456L);
            		bedWave.setImageResource(R.drawable.waver);
            	}
            	break;
			default:
				break;
			}

			return true;
		}
		
	}
	
	/**
	 * Runs on the activity's receiver registration and reacts only to the two actions added to the
	 * filter in onActivityCreated.
	 */
	private final BroadcastReceiver mGattUpdateReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			final String action = intent.getAction();
			if (MainActivity.ACTION_DEVICE_TYPE_CHANGE.equals(action)) {
				// This only logs the action, even though it logs at error level.
				Log.e(TAG, "action = "+action);
				if(mainActivity.deviceType.equals(Constants.DEVICE_JLDP)){
				    timerLayout.setVisibility(View.VISIBLE);
				    cbTimerLayout.setVisibility(View.GONE);
				    cbHeadFootLayout.setVisibility(View.GONE);
				    
				    layout4.setVisibility(View.VISIBLE);
				    layout5.setVisibility(View.VISIBLE);
				    layout7.setVisibility(View.VISIBLE);
				    layout8.setVisibility(View.VISIBLE);
				    layout9.setVisibility(View.VISIBLE);
				    layout10.setVisibility(View.VISIBLE);
				}else{
				    timerLayout.setVisibility(View.GONE);
				    cbTimerLayout.setVisibility(View.VISIBLE);
				    cbHeadFootLayout.setVisibility(View.VISIBLE);
				    layout4.setVisibility(View.GONE);
				    layout5.setVisibility(View.GONE);
				    layout7.setVisibility(View.GONE);
				    layout8.setVisibility(View.GONE);
				    layout9.setVisibility(View.GONE);
				    layout10.setVisibility(View.GONE);
				}
				
			}else if(MainActivity.ACTION_MASSAGE.equals(action)){
				// The reported level is scaled back to the seek bar's scale, so intensity 4
				// becomes progress 40. That change reaches onProgressChanged, but no command is
				// sent because cbIntensitySeekBar has no case there.
				cbIntensitySeekBar.setProgress(app.getMassageIntensity() * 10);

				int timer = app.getMassageTimer();
				// 0, and any value outside 1 to 3, clears all three timer images. masTimeStatus
				// follows the reported timer, so the next bedTimer press continues from it.
				masTimeStatus = (timer >= 1 && timer <= 3) ? timer : 0;
				// Exactly one image is highlighted for timers 1 to 3, matching the images that
				// bedTimer sets for the same masTimeStatus values.
				switch(timer){
				case 0:
					img10min.setImageResource(R.drawable.btn10min);
					img20min.setImageResource(R.drawable.btn20min);
					img30min.setImageResource(R.drawable.btn30min);
					break;
				case 1:
				    img10min.setImageResource(R.drawable.btn10minb);
                    img20min.setImageResource(R.drawable.btn20min);
                    img30min.setImageResource(R.drawable.btn30min);
					break;
				case 2:
                    img10min.setImageResource(R.drawable.btn10min);
                    img20min.setImageResource(R.drawable.btn20minb);
                    img30min.setImageResource(R.drawable.btn30min);
					break;
				case 3:
					img10min.setImageResource(R.drawable.btn10min);
                    img20min.setImageResource(R.drawable.btn20min);
                    img30min.setImageResource(R.drawable.btn30minb);
					break;
                    default:
                        img10min.setImageResource(R.drawable.btn10min);
                        img20min.setImageResource(R.drawable.btn20min);
                        img30min.setImageResource(R.drawable.btn30min);
                        break;
				}
			}
		}
	};
}
