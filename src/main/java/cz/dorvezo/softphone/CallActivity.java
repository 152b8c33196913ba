/*
 * Shows the softphone engine's live calls and lets the user answer, hold, mute, record, transfer,
 * join and split them. The static sList holds Call and Group items, and sSelectedItem is the one
 * whose controls are shown. The adapter lists either that item alone or the whole list. Engine
 * callbacks registered in onResume resync the list and rebind visible rows. A one-second timer
 * started in onStart refreshes durations, statistics, ZRTP texts and the inactivity lock.
 * updateControls turns a CallStateFunctions set, from a whitelabel class or this activity, into
 * button visibility and workspace pages.
 */
package cz.dorvezo.softphone;

import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.KeyguardManager;
import android.app.ListActivity;
import android.app.admin.DevicePolicyManager;
import android.content.AsyncQueryHandler;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.media.AudioManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.os.PowerManager;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.telephony.PhoneNumberUtils;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckedTextView;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewSwitcher;

import cz.dorvezo.jni.Callee;
import cz.dorvezo.jni.CountryCodeRecord;
import cz.dorvezo.jni.JNI;
import cz.dorvezo.jni.PreferenceKeys;
import cz.dorvezo.libsoftphone.Balance;
import cz.dorvezo.libsoftphone.CallRate;
import cz.dorvezo.libsoftphone.CallState;
import cz.dorvezo.libsoftphone.HoldState;
import cz.dorvezo.libsoftphone.HoldStates;
import cz.dorvezo.libsoftphone.Instance;
import cz.dorvezo.libsoftphone.Softphone;
import cz.dorvezo.libsoftphone2.Instance2;
import cz.dorvezo.libsoftphone2.RecordState;
import cz.dorvezo.libsoftphone2.Tree;
import cz.dorvezo.libsoftphoneEx.InstanceEx;
import cz.dorvezo.preferences.PreferencesUtil;
import cz.dorvezo.provider.Contact;
import cz.dorvezo.receiver.DeviceAdmin;
import cz.dorvezo.service.SoftphoneApplication;
import cz.dorvezo.settings.Settings;
import cz.dorvezo.sound.VoiceUnit;
import cz.dorvezo.util.Code2flag;
import cz.dorvezo.util.QuickDialUtil;
import cz.dorvezo.util.Util;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * The activity is its own listener for widgets, the sensor and engine callbacks. It is also the
 * Runnable that the timer posts each second, and the fallback IWhitelabelCallActivity.
 */
public final class CallActivity extends ListActivity implements
View.OnClickListener,
CompoundButton.OnCheckedChangeListener,
RadioGroup.OnCheckedChangeListener,
ViewPager.OnPageChangeListener,
View.OnTouchListener,
SensorEventListener,
Softphone.CallRepositoryListener,
Softphone.CallStateListener,
Softphone.CallHoldListener,
Softphone.CallRateListener,
Softphone.TransferListener,
Runnable,
IWhitelabelCallActivity {
       
    /**
     * Read by onNewIntent when the intent has no data URI. Both this and INTENT_EXTRA_CALL_ID must
     * be present, or the intent is ignored.
     */
    public static final String INTENT_EXTRA_CALL_ID = "callId";
    public static final String INTENT_EXTRA_ACCOUNT_ID = "accountId";
	public static final String INTENT_EXTRA_CALL_FROM_SOFTPHONE = "callFromSoftphone";
	public static int sMinBottomLayoutHeight = -1;

	/**
	 * Static, so it outlives activity instances. It holds plain calls, groups, and the member
	 * calls of each group as separate entries. onListItemClick, join and split move entries so
	 * that a group sits just before its members.
	 */
	protected final static ArrayList<CallItem> sList = new ArrayList<CallItem>();
    
	/**
	 * Dialog ids passed to showDialog and handled in onCreateDialog.
	 */
	private static final int DIALOG_SECURE_INFO = 1000;
    private static final int DIALOG_CALLER_ID   = 1001;
    private static final int DIALOG_ATT_TRANSFER_SINGLE_CALL = 1002;

    /**
     * Token for the contact lookups started by the adapter. onStop cancels them, and QueryHandler
     * refreshes the list only when none are still queued.
     */
    private static final int QUERY_TOKEN        = 1;
	/**
	 * Token for the lookup started for a single incoming ringing call. onStop does not cancel it.
	 */
	private static final int RING_TOKEN         = 2;

    /**
     * Item whose controls are shown. Handlers dereference it without a null check, so they depend
     * on onCreate finishing the activity when no item was set.
     */
    private static CallItem sSelectedItem;
    /**
     * Wall-clock milliseconds of the last user interaction, written by logButtonPressed. run()
     * compares it with LOCK_TIMEOUT.
     */
    private static long sLastButtonClick;
    /**
     * Snapshot taken by the secure-layout click just before DIALOG_SECURE_INFO is shown, and read
     * when that dialog is built.
     */
    protected static String sZrtpCallerId;
    protected static InstanceEx.Calls.RTPSecurity sSecurity;
	/**
	 * Disabled in onStart and re-enabled in onStop, so the keyguard stays off only while the
	 * screen is visible.
	 */
	private KeyguardManager.KeyguardLock mKeyguardLock;
	/**
	 * Null unless the lockCallScreen preference is set. When set, it is either the overlay lock or
	 * the device-admin lock.
	 */
	private ScreenLockSoftware mScreenLock;
	private ViewPager mPager;
	private RadioGroup mWorkspace;
	private ViewSwitcher mGroupView;
	private RadioButton mWorkspaceKeypad;
	private RadioButton mWorkspaceFunctions;
	private CompoundButton mMainView;
	private CompoundButton mMuteView;
	private CompoundButton mSpeakerView;
	private CompoundButton mRecordView;
	private CompoundButton mHoldView;
	private CompoundButton mKeypadView;
	private CompoundButton mJoinView;
	private CompoundButton mSplitView;
	private View mTransferView;
	private View mAttendedTransferView; 
	private Button mAnswerView;
	private Button mIgnoreView;
	private Button mRejectView;
	private Button mRetryView;
	private Button mCloseView;
	private Button mHangupView;
	private Button mDismissView; 
	private Button mTrustView; 
	private Button mDontTrustView; 
	private Button mVerified; 
	private TextView mMessageTitle;
	private TextView mMessageText; 
    private TextView mMessageCallerId; 
	private View mEditCallerId;
	/**
	 * Keypad view currently under the finger. It is cleared on release, on cancel and on any pager
	 * scroll-state change, and mDTFHandler plays a tone only while it is non-null.
	 */
	private View mPressedButton;
	private View mSwLockLayout;
	private View mPressMenuView;
	private CallAdapter mAdapter;
	private ListView mListView;
	private QueryHandler mQueryHandler;
	private ContentResolver mContentResolver;
	private Timer mTimer;
	/**
	 * Both stay null unless lockCallScreen and proximitySensor are both on. A null
	 * mProximitySensor is what selects the timer-based lock in run().
	 */
	private SensorManager mSensorManager;
	private Sensor mProximitySensor;
	/**
	 * In seconds. run() multiplies it by 1000, so the lock comes 10000 ms after the last
	 * interaction.
	 */
	private static final int LOCK_TIMEOUT = 10;
	
	/**
	 * Timer tasks run on the Timer's own thread. This UI-thread handler is where they post the
	 * activity, so run() touches views on the UI thread.
	 */
	private final Handler mHandler = new Handler();
	private IWhitelabelCallActivity mWhitelabelCallActivity;

	
    // Starts the DTMF tone of the pressed keypad button after a short delay
    private Handler mDTFHandler = new Handler(){
    	
    	@Override
    	public void handleMessage(Message msg) {
    	    super.handleMessage(msg);

    	    // Null here means the finger was lifted, or the pager scrolled, within the delay, so a
    	    // quick tap or a swipe plays no tone. The digit is the first byte of the button's tag
    	    // string.
    	    if (mPressedButton != null) {
    			byte[] dtmf = ((String)mPressedButton.getTag()).getBytes();
    			Softphone.Audio.dtmfOn(dtmf[0], true);
    			mPressedButton.setPressed(true);
    		}    		
    	}
    };


	/**
	 * Every row's tag is a ViewCall subclass: a group holder or a call holder. Group rows carry a
	 * null callId, so callbacks that compare ids never match them.
	 */
	private ViewCall getViewCall(View view) {
		return (ViewCall) view.getTag();
	}

	/**
	 * Dials number on the default account and wraps the result as a Call. Returns null when no
	 * call was placed. A "gv" account dials, opens DialogActivity and returns null. With no
	 * default account, an unknown account, or a null or empty callId, it also returns null. For an
	 * intent dial not started inside the app, it first opens MainTabActivity with the number.
	 */
	private Call call(String number, boolean fromIntent){ 
		
		Call call = null;
		String accountId = InstanceEx.Registration.getDefaultAccountId();
		String callId = null;
		Tree account =  null;
		if ((accountId != null) && (accountId.length() > 0)){
		    account = InstanceEx.Registration.findAccountById(accountId);

		    if (account != null) {
				if (account.getAttribute("type").equals("gv")) {
					Softphone.Calls.callWithAccountId(accountId, Util.getNetworkType(), number);
	
					Intent intent = new Intent(this, DialogActivity.class);
					intent.putExtra("dialog", 2);
					startActivity(intent);
					return call;
				}

				// The audio mode is switched before callWithAccountId, so the call starts in
				// in-call mode.
				Softphone.Audio.setMode(AudioManager.MODE_IN_CALL);
				callId = Softphone.Calls.callWithAccountId(accountId, Util.getNetworkType(), number);
				
			}
		}

		if (callId == null || callId.equals("")){
			
			Bundle extras = getIntent().getExtras();
			
			// let's check if we have call from inside softphone application, if so, we don't want to start MainTabActivity
			boolean callFromSoftphone = (extras!=null) ? extras.getBoolean(INTENT_EXTRA_CALL_FROM_SOFTPHONE) : false;  
			if ((fromIntent == true) && (callFromSoftphone == false)) {
			    Intent mainIntent = new Intent(SoftphoneApplication.sInstance,MainTabActivity.class);
			    mainIntent.putExtra(MainTabActivity.INTENT_EXTRA_CALL_NUMBER, number);

			    startActivity(mainIntent);
			}
		} else {
		    call = new Call(accountId, callId, account);
		}
		
		return call;
	}
    
	/**
	 * Handles two intent kinds: a data URI to dial, or account and call ids of an incoming call.
	 * The resulting item becomes selected and is inserted at index 0 of sList. A null intent,
	 * missing number or missing ids return without touching sList. A failed dial finishes the
	 * activity.
	 */
	@Override protected void onNewIntent(Intent intent) { 
        if (intent != null) {
            if (intent.getData() != null) {
                String number = PhoneNumberUtils.getNumberFromIntent(intent, this);
                if (number == null) return;
    
                Call call = call(number, true);
                if (call == null) {
                    finish();
                    return;
                }
                
                sSelectedItem = call;
            } else {
                String accountId = intent.getStringExtra(INTENT_EXTRA_ACCOUNT_ID);
                if (accountId == null) return;
                String callId = intent.getStringExtra(INTENT_EXTRA_CALL_ID);
                if (callId == null) return;
                // The engine's contact and the account title are read now, in the Call
                // constructor.
                Call call = new Call(accountId, callId);
                
                // An incoming call that is no longer ringing, for example answered or ended
                // elsewhere before the screen opened, is closed instead of shown.
                if (Softphone.Calls.getCallState(callId) != CallState.Type.IncomingRinging) {
                    Softphone.Calls.close(callId);
                    return;
                }
                
                sSelectedItem = call;
                Softphone.Calls.notifyIncomingRinging(callId);
                
                // Only when this is the single non-terminal call does the ringing contact lookup
                // start. It runs under RING_TOKEN with the number marked LOADING in the adapter
                // cache.
                if (Softphone.Calls.getNonTerminalCallCount() == 1){ 
        			mAdapter.setContactInfo(call.number, ContactInfo.LOADING);
        			Contact.Phone.Lookup.startQuery(mQueryHandler, RING_TOKEN, call, call.number); 

        			mHandler.postDelayed(new Runnable(){
        				public void run(){
        				}

        			}, 500);
                }

            }
            sList.add(0,sSelectedItem);
        }
    }
    
    /**
     * Keeps the QueryHandler across a configuration change. onCreate reattaches it, so lookups in
     * flight still reach the new instance.
     */
    public Object onRetainNonConfigurationInstance(){
		return mQueryHandler;
	}

	@Override
    protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		
		// Removes the data URI and call ids from the intent. A recreated instance then calls
		// onNewIntent(getIntent()) without dialing again or re-adding the same call, and keeps the
		// static sSelectedItem instead.
		Intent intent = getIntent();
		intent.setData(null);
		intent.removeExtra(INTENT_EXTRA_CALL_ID);
		intent.removeExtra(INTENT_EXTRA_ACCOUNT_ID);
    }
	
	@Override
    protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		SoftphoneApplication.start();
		
		JNI.log3(getClass()+".onCreate()");

        // Uses WhitelabelCallActivity when it can be loaded and instantiated by reflection. Any
        // exception falls back to this activity's own getGroupStateFunctions and
        // getCallStateFunctions.
        try {
            Class<?> clazz = Class.forName("cz.dorvezo.softphone.WhitelabelCallActivity");
            mWhitelabelCallActivity = (IWhitelabelCallActivity) clazz.newInstance();
        } catch (Exception e) {
            mWhitelabelCallActivity = this;
        }

        KeyguardManager keyguardManager = (KeyguardManager) getSystemService(KEYGUARD_SERVICE);
        mKeyguardLock = keyguardManager.newKeyguardLock(getPackageName());
        
        // The proximity sensor needs both preferences. The hardware lock needs hardwareLock and
        // Froyo or later; otherwise the overlay lock is used.
        if (PreferencesUtil.getBooleanPreference("lockCallScreen")){
          if (PreferencesUtil.getBooleanPreference("proximitySensor")){
        		mSensorManager = (SensorManager) getSystemService(SENSOR_SERVICE);
        		mProximitySensor = mSensorManager.getDefaultSensor(Sensor.TYPE_PROXIMITY);
          }
        	if (PreferencesUtil.getBooleanPreference("hardwareLock") 
        			&& (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO))
        		mScreenLock = new ScreenLockHardware(this);
        	else 
        		mScreenLock = new ScreenLockSoftware(this);
        }
        setContentView(R.layout.call_list);

        Settings.accountManagement.fixBusinessLayout(this);

        mSwLockLayout = findViewById(R.id.call_locked_layout);
        if (mSwLockLayout != null){
        	// The empty click listener makes the overlay clickable, so it consumes taps meant for
        	// the controls under it. onTouch returning false leaves that click handling in place.
        	mSwLockLayout.setOnClickListener(new View.OnClickListener(){
        		public void onClick(View v){
        		}
        	});
        	mSwLockLayout.setOnTouchListener(new View.OnTouchListener() {
    			@Override
    			public boolean onTouch(View v, MotionEvent event) {
    				return false;
    			}
    		});
        }
        
        mListView = getListView();
        // "press menu" hint on the lock screen, hidden when the proximity sensor is used
        mPressMenuView = findViewById(R.id.call_locked_press_menu);

        mPager = (ViewPager) findViewById(R.id.pager);
        // WorkspaceAdapter builds its pages from the pager's existing children, so it must be
        // created after setContentView.
        mPager.setAdapter(new WorkspaceAdapter(mPager));
        mPager.setOnPageChangeListener(this);
        
        mWorkspace = (RadioGroup) findViewById(R.id.workspace);
        mWorkspace.setOnCheckedChangeListener(this);
        mWorkspaceKeypad = (RadioButton) mWorkspace.findViewById(R.id.workspace_keypad);
        mWorkspaceFunctions = (RadioButton) mWorkspace.findViewById(R.id.workspace_functions);
        // The functions page is chosen first. Checking the radio calls
        // onCheckedChanged(RadioGroup), which moves the pager.
        mWorkspaceFunctions.setChecked(true);
        
        mMainView = (CompoundButton) findViewById(R.id.main);
        mMuteView = (CompoundButton) findViewById(R.id.mute);
        mSpeakerView = (CompoundButton) findViewById(R.id.speaker);
        mKeypadView = (CompoundButton) findViewById(R.id.keypad);
        mHoldView = (CompoundButton) findViewById(R.id.hold);
        mRecordView = (CompoundButton) findViewById(R.id.record);
        
        mGroupView = (ViewSwitcher) findViewById(R.id.group);
        mJoinView = (CompoundButton) findViewById(R.id.join);
        mSplitView = (CompoundButton) findViewById(R.id.split);
        
        mTransferView = findViewById(R.id.transfer);
        mAttendedTransferView = findViewById(R.id.attended_transfer);

        mAnswerView = (Button) findViewById(R.id.answer);
        mIgnoreView = (Button) findViewById(R.id.ignore);
        mRejectView = (Button) findViewById(R.id.reject);
        mRetryView = (Button) findViewById(R.id.retry);
        mCloseView = (Button) findViewById(R.id.close);
        mHangupView = (Button) findViewById(R.id.hangup);
		mDismissView = (Button) findViewById(R.id.dismiss);
		mTrustView = (Button) findViewById(R.id.trust);
		mDontTrustView = (Button) findViewById(R.id.dont_trust);
		mVerified = (Button) findViewById(R.id.verified);
		mMessageTitle = (TextView) findViewById(R.id.message_title);
		mMessageText = (TextView) findViewById(R.id.message_text);
		mMessageCallerId = (TextView) findViewById(R.id.message_caller_id);
		mEditCallerId = findViewById(R.id.edit_caller_id);
		mEditCallerId.setOnClickListener(
				new View.OnClickListener() {
					public void onClick (View v){
						showDialog(DIALOG_CALLER_ID);
			}
		});
		
        // Both trust buttons toggle the same engine flag. showZrtpGui decides which one is visible
        // from the PBX cache flags.
        View.OnClickListener toggleTrust = new View.OnClickListener() {
			public void onClick(View v) {
				String callId = sSelectedItem.call().callId;
				if (callId != null) {
					Softphone.Calls.toggleZrtpEnrollmentAccepted(callId);
				}
			}
		};        
        mTrustView.setOnClickListener(toggleTrust);
        mDontTrustView.setOnClickListener(toggleTrust);
		
        // Opens the caller-id dialog. Its Cancel button is what marks the SAS as verified.
        mVerified.setOnClickListener(
                new View.OnClickListener() {
                    public void onClick(View v) {
                        String callId = sSelectedItem.call().callId;
                        if (callId != null) {
                          showDialog(DIALOG_CALLER_ID);
                        } 
                }
        });
        
		mDismissView.setOnClickListener(
	                new View.OnClickListener() {
	                    public void onClick(View v) {
	                        String callId = sSelectedItem.call().callId;
	                        if (callId != null) {
	                          Softphone.Calls.dismissZrtpSas(callId);
	                        } 
	                }
	        });
			
        // Null on the first creation, and a QueryHandler after a configuration change. Any other
        // type is treated as an error and thrown.
        Object retained = getLastNonConfigurationInstance();
        if (retained == null) {
            mQueryHandler = new QueryHandler(this);
        } else if (retained instanceof QueryHandler) {
            mQueryHandler = (QueryHandler) retained;
            mQueryHandler.attach(this);
        } else {
        	JNI.log2("ClassCastException(Invalid retained type)");
        	
            throw new ClassCastException("Invalid retained type");
        }

        mContentResolver = getContentResolver();
        mAdapter = new CallAdapter(this,
        		R.layout.call_group_collapsed,
        		R.layout.call_group_expanded,
        		R.layout.call_item,
        		(TextView) findViewById(R.id.conference));
        setListAdapter(mAdapter);

        // Processes the launching intent the same way as later ones. Because sSelectedItem is
        // static, the activity finishes only when no item was set by this or an earlier instance.
        onNewIntent(getIntent());
        
        if (sSelectedItem == null){
            finish();
        } else {
            // Listeners are attached only when there is a selected item, since every handler reads
            // it.
            mMainView.setOnClickListener(this);

            mMuteView.setOnCheckedChangeListener(this);
            mMuteView.setOnClickListener(this);
            mSpeakerView.setOnCheckedChangeListener(this);
            mSpeakerView.setOnClickListener(this);
        		mKeypadView.setOnClickListener(this);
            mHoldView.setOnCheckedChangeListener(this);
            mRecordView.setOnCheckedChangeListener(this);

            mJoinView.setOnClickListener(this);
            mSplitView.setOnClickListener(this);
            
            mAnswerView.setOnClickListener(this);
            mIgnoreView.setOnClickListener(this);
            mRejectView.setOnClickListener(this);
            mRetryView.setOnClickListener(this);
            mCloseView.setOnClickListener(this);
            mHangupView.setOnClickListener(this);

            // transfer and attended transfer
        	mTransferView.setOnClickListener(this);
        	mAttendedTransferView.setOnClickListener(this);
            
            // Keypad keys use touch rather than click, so the tone can last as long as the finger
            // is down.
            findViewById(R.id.keypad_1).setOnTouchListener(this);
            findViewById(R.id.keypad_2).setOnTouchListener(this);
            findViewById(R.id.keypad_3).setOnTouchListener(this);
            findViewById(R.id.keypad_4).setOnTouchListener(this);
            findViewById(R.id.keypad_5).setOnTouchListener(this);
            findViewById(R.id.keypad_6).setOnTouchListener(this);
            findViewById(R.id.keypad_7).setOnTouchListener(this);
            findViewById(R.id.keypad_8).setOnTouchListener(this);
            findViewById(R.id.keypad_9).setOnTouchListener(this);
            findViewById(R.id.keypad_0).setOnTouchListener(this);
            findViewById(R.id.keypad_star).setOnTouchListener(this);
            findViewById(R.id.keypad_hash).setOnTouchListener(this);
            
            setUpSeekBars();
            JNI.log3(getClass()+".onCreate() - finished without crash");
        }
	}
    

	@Override
    protected void onStart() {
        super.onStart();
    	// Paired with reenableKeyguard in onStop.
    	mKeyguardLock.disableKeyguard();
    	if (mSensorManager != null) 
    	mSensorManager.registerListener(this, mProximitySensor, SensorManager.SENSOR_DELAY_NORMAL); 
    	// Cached contact names are dropped, so rows look them up again on the next bind.
    	mAdapter.clearContactInfo();
    	// A cancelled Timer cannot be reused, so each onStart creates a new one. The first tick
    	// comes after 1000 ms and then every 1000 ms.
    	mTimer = new Timer();
    	mTimer.scheduleAtFixedRate(new TimerTask() {
			@Override
			public void run() {
				mHandler.post(CallActivity.this);
			}
		}, 1000, 1000);
    }

    @Override
	protected void onResume() {
		super.onResume();

		JNI.log2(getClass()+".onResume()");

		// Counts returning to the screen as interaction, so the inactivity lock waits a full
		// timeout.
		logButtonPressed();
		updateControls(sSelectedItem.call().callId, null);
		
        // resync in case calls changed while we were in background
        mAdapter.setExpanded(false);
        onCallRepositoryChanged(0);

		Softphone.setCallRepositoryListener(this);
		Softphone.setCallStateListener(this);
		Softphone.setCallHoldListener(this);
		Softphone.setCallRateListener(this);
		Softphone.setTransferListener(this);
	}

	@Override
	protected void onPause(){
		super.onPause();
		
		// Listeners are cleared only when finishing. A paused instance that stays alive keeps
		// receiving engine callbacks.
		if (isFinishing()) {
			Softphone.setCallRepositoryListener(null);
			Softphone.setCallStateListener(null);
			Softphone.setCallHoldListener(null);
			Softphone.setCallRateListener(null);
			Softphone.setTransferListener(null);
		}
	}
    
    @Override
    protected void onStop(){
			super.onStop();
			
			// Mirrors onStart. The timer, the adapter's lookups, the sensor listener and the
			// keyguard are undone, and the screen is unlocked, so nothing stays locked off screen.
			mTimer.cancel();

			mQueryHandler.cancelOperation(QUERY_TOKEN);

			mAdapter.clearContactInfo();
			
			if (mSensorManager != null)
				mSensorManager.unregisterListener(this);
			
			mKeyguardLock.reenableKeyguard();

			if (mScreenLock != null){
				mScreenLock.unlock();
			}
    }

    @Override
    protected void onDestroy() {
    	super.onDestroy();

		JNI.log2(getClass()+".onDestroy()");

        // Detaching makes late lookup results close their cursor and return without touching this
        // instance.
        mQueryHandler.detach();

        // When the screen finishes for good, every call the engine reports in a terminal state is
        // closed. Live calls are left alone.
        if (isFinishing()) {
            int nGroup = Softphone.Calls.getGroupCount();
            for (int iGroup = 0; iGroup < nGroup; iGroup++) {
                String groupId = Softphone.Calls.getGroup(iGroup);

                int nCall = Softphone.Calls.getGroupSize(groupId);
                for (int iCall = 0; iCall < nCall; iCall++) {
                    String callId = Softphone.Calls.getCallFromGroup(groupId, iCall);
                    
                    if (CallState.isTerminal(Softphone.Calls.getCallState(callId))) {
                        Softphone.Calls.close(callId);
                    }
                }
            }
        }
    }
    
    /**
     * position is an sList index already passed through fixPosition. The transfer runs only to a
     * different, plain, non-terminal call.
     */
    private void attended(int position) {
    	CallItem item = sList.get(position);
		if ((item != sSelectedItem) && !item.isGroup() && !CallState.isTerminal(Softphone.Calls.getCallState(item.call().callId))){
			Softphone.Calls.attendedTransfer(sSelectedItem.call().callId, item.call().callId);
		}
    }

    /**
     * Moves the selected call into the engine group of the picked item and makes that group
     * active, then mirrors this in sList. For example, with [A selected, B], join(1) builds G={B},
     * moves B to index 0, inserts G to get [G, B, A], and ends with G={B, A} selected.
     */
    private void join(int position) {
		CallItem item = sList.get(position);
        Call call = item.call();
		String groupId;
		Group group;
		groupId  = Softphone.Calls.getGroupIdForCall(call.callId);
		Softphone.Calls.moveCall(sSelectedItem.call().callId, groupId);
		Softphone.Calls.setActiveGroup(groupId);
        
        if (item.isGroup() || call.isChild()) {
            group = item.group();
	        // For a member, the group entry is found and removed. Its members starting at that
	        // index are then moved to the front.
	        if (!item.isGroup()) position = sList.indexOf(group);
	        sList.remove(position);
        } else {
            group = new Group();
            group.add(call);
        }
        
        for (int i = 0; i < group.size(); i++) {
             sList.add(i, sList.remove(position + i));
        }
        sList.add(0, group);
        
        group.add(sSelectedItem.call());
        sSelectedItem = group;
        updateControls(group.call().callId, null);
    }
    
    /**
     * Works only with the multiple-calls feature. A click on the collapsed row expands the list.
     * In the expanded list, picking mode joins or transfers to the clicked call. Otherwise the
     * clicked item moves to the front and becomes selected. Each click in the expanded list
     * collapses it again.
     */
    @Override 
    protected void onListItemClick(ListView l, View v, int position, long id) {
    	if (Settings.Features.Calls.multiple){
	    	if (mAdapter.isExpanded()) {
	    		if (mAdapter.isPickingAnotherCall()) {
	    			// Rows skip the selected item while picking, so the row index must be shifted
	    			// back to an sList index.
	    			position = mAdapter.fixPosition(position);
					if (mAdapter.isConference()) {
						join(position);
					} else {
						attended(position);
					}
	            } else {
			    	CallItem item = mAdapter.getItem(position);
			        if (item != sSelectedItem) {
			            Call call = item.call();
			
			            if (item.isGroup() || call.isChild()) {
			                Group group = item.group();
			                if (!item.isGroup()) position = sList.indexOf(group);
			
			                // Uses <= so the group entry and all its members move. For example, a
			                // group at 2 with members at 3 and 4 ends up at 0, 1 and 2.
			                for (int i = 0; i <= group.size(); i++) {
			                    sList.add(i, sList.remove(position + i));
			                }
			            } else {
			                sList.add(0, sList.remove(position));
			            }
			
			            sSelectedItem = item;
		                updateControls(call.callId, null);
			        }
				}
	            mAdapter.setExpanded(false);
	        } else {
	            mAdapter.setExpanded(true);
	        }
    	}
    }
    
    
    /**
     * Dispatches the call-control buttons. Each press first counts as interaction for the
     * inactivity lock.
     */
    public void onClick(View view) {
    	
    	logButtonPressed();
    	
        int res = view.getId();
        
        if (res == R.id.answer) {
        	Softphone.Audio.setMode(AudioManager.MODE_IN_CALL);
            Softphone.Calls.answerIncomingCall(sSelectedItem.call().callId, Util.getNetworkType());
        } else if (res == R.id.ignore) {
            Softphone.Calls.ignoreIncomingCall(sSelectedItem.call().callId);
        } else if (res == R.id.reject) {
            Softphone.Calls.rejectIncomingCall(sSelectedItem.call().callId);
        } else if (res == R.id.retry) {
            // Retry closes the failed call, dials the same number on the default account, and puts
            // the new call in the old list slot.
            int position = sList.indexOf(sSelectedItem);
            Softphone.Calls.close(sSelectedItem.call().callId);
            Call retried = call(sSelectedItem.call().number, false);
            // No call placed: as for a dial request, this screen has nothing to show.
            if (retried == null) {
                finish();
                return;
            }
            sSelectedItem = retried;
            sList.set(position, sSelectedItem);
            updateControls(sSelectedItem.call().callId, null);

            mAdapter.notifyDataSetChanged();
        } else {
	        if (res == R.id.close) {
	            if (sSelectedItem.isGroup()) {
	                // Closing a group closes every member in the engine and returns. Removing
	                // entries from the list is left to the repository callback.
	                for (Call call : sSelectedItem.group()) {
	                    Softphone.Calls.close(call.callId);
	                }
	
	                return;
	            }
	            Softphone.Calls.close(sSelectedItem.call().callId);
	        } 
	        if (res == R.id.hangup){
	        	Softphone.Calls.close(sSelectedItem.call().callId);
	        } else if (res == R.id.main) {
	        	// go back to softphone
	            startActivity(new Intent(this, MainTabActivity.class));
	            finish();
	        } else if (res == R.id.keypad){
	        	// go to keypad tab
	        	mWorkspaceKeypad.setChecked(true);
	        } else if (res == R.id.transfer) {
	        	// Starts the transfer in the engine, then hands over to MainTabActivity and
	        	// finishes this screen.
	        	Softphone.Calls.beginTransfer(sSelectedItem.call().callId);
	            startActivity(new Intent(this, MainTabActivity.class));
	            finish();
	        } else if (res == R.id.attended_transfer || res == R.id.join) {
	            if (res == R.id.attended_transfer) {
	                // Attended transfer needs the list collapsed and a plain selected call,
	                // neither a group nor a member.
	                if (mAdapter.isExpanded() || sSelectedItem.isGroup() || sSelectedItem.call().isChild()) {
	                    return;
	                }
	                int callsCount = Softphone.Calls.getNonTerminalCallCount(); 
	                if (callsCount < 2){
	                    showDialog(DIALOG_ATT_TRANSFER_SINGLE_CALL);
	
	                    // if there are less than 2 calls, we should not initiate Attended Transfer.
	                    return; 
	                } else {
	                    // Enters picking mode for a transfer target. onListItemClick then calls
	                    // attended().
	                    mAdapter.setExpanded(true);
	                    mAdapter.pickAnotherCall(false);
	                }
	            }
	
	            if (res == R.id.join) {
	                if (mAdapter.isExpanded() || sSelectedItem.isGroup() || sSelectedItem.call().isChild()) {
	                    return;
	                }
		            // With two or fewer live calls, the first other plain, non-terminal entry is
		            // joined at once. With more, the user picks from the expanded list. If no
		            // candidate is found, nothing happens.
		            if (Softphone.Calls.getNonTerminalCallCount() <= 2) {
		            	for (int i = 0; i < sList.size(); i++) {
			                CallItem item = sList.get(i);
			                if ((item != sSelectedItem) && !item.isGroup() && !CallState.isTerminal(Softphone.Calls.getCallState(item.call().callId))){
			                	join(i);
			                	mAdapter.notifyDataSetChanged();
			                	return;
			                }
			            }
		            } else {
		                mAdapter.setExpanded(true);
		                mAdapter.pickAnotherCall(true);
		            }
	            }
	        } else if (res == R.id.split) {
	        	// Splitting a group unlinks every member and drops the group, and the last member
	        	// becomes selected. Splitting a member removes only that call, and the group is
	        	// dropped once a single member would remain. The selected call then moves to the
	        	// front.
	        	Group group = sSelectedItem.group();
	            if (sSelectedItem.isGroup()) {
	                for (Call call : group) {
	                    Softphone.Calls.splitCall(call.callId);
	                    call.group = null;
	                }
	
	                sList.remove(sSelectedItem);

                    sSelectedItem = group.get(group.size() - 1);
	            } else if (sSelectedItem.call().isChild()) {
                    Call call = sSelectedItem.call();
                    Softphone.Calls.splitCall(call.callId);

                    group.remove(sSelectedItem);

                    // A group of one is dissolved. remove(0) clears the remaining member's
                    // back-link, and that member stays in sList as a plain call.
                    if (group.size() == 1) {
                        group.remove(0);
                        sList.remove(group);
                    }
               }
	            else return;

               sList.remove(sSelectedItem);
	            sList.add(0, sSelectedItem);

                updateControls(sSelectedItem.call().callId, null);
	            mAdapter.notifyDataSetChanged();
	        }
        }
    }
    
    public void onCheckedChanged(CompoundButton view, boolean isChecked) {
    	
    	logButtonPressed();
    	
        int res = view.getId();
        if (res == R.id.mute) {
            Softphone.Audio.setMute(isChecked);
        } else if (res == R.id.speaker) {
            Softphone.Audio.setSpeaker(isChecked);
        } else if (res == R.id.hold) {
        	Softphone.Calls.hold(sSelectedItem.call().callId, isChecked);
        } else if (res == R.id.record) {
            // Checking the box starts recording unless it is already running, with a toast when
            // the start fails. Unchecking pauses a running recording.
            String callId = sSelectedItem.call().callId;
            if (isChecked) {
                if (Softphone.Calls.getRecordState(callId) != RecordState.Type.Recording &&
                    !Softphone.Calls.startRecord(callId)) {
                    Toast.makeText(this, R.string.call_recording_failed, Toast.LENGTH_LONG).show(); 	        	 
                }	        	
            } else {
                if (Softphone.Calls.getRecordState(callId) == RecordState.Type.Recording) {
                    Softphone.Calls.pauseRecord(callId);
                }
            }
        }
    }
    
    /**
     * Maps the checked radio to a pager page by counting only the enabled radios before it,
     * because WorkspaceAdapter removes disabled pages. For example, with the first radio disabled,
     * the second maps to page 0.
     */
    public void onCheckedChanged(RadioGroup view, int checkedId) {
    	
    	logButtonPressed();
    	
    	int position = 0;
    	for (int i = 0; i <  view.getChildCount(); i++){
    		View radio = view.getChildAt(i);
    		if (view.getChildAt(i).getId() == checkedId){
    			mPager.setCurrentItem(position);
    			break;
    		} 
    		if (radio.isEnabled())
    		   position++;
    	}
    }
    
    /**
     * The inverse of the radio mapping: checks the position-th enabled radio, counting down with
     * position.
     */
    public void onPageSelected(int position) {
    	
    	logButtonPressed();
    	
    	for (int i = 0; i < mWorkspace.getChildCount(); i++) {
            RadioButton radio = (RadioButton) mWorkspace.getChildAt(i);
            if (radio.isEnabled()){
            	if (position-- == 0){
            	   radio.setChecked(true);
            	   return;
            	}
            }
        }
    }
    
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }
    
    public void onPageScrollStateChanged(int state) {
    	// Clears the pending key, so a swipe that starts within the DTMF delay plays no tone.
    	mPressedButton = null;
    }

    public boolean onTouch(View view, MotionEvent event) {
    	
    	logButtonPressed();
    	
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
            	// The tone starts 55 ms later through mDTFHandler, and only if the finger is still
            	// down and the pager has not scrolled.
            	mPressedButton = view;
            	mDTFHandler.sendMessageDelayed(new Message(), 55);
            	return true; 
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
   				Log.d("CallActivity", "ontouch -  MotionEvent.ACTION_CANCEL");
            	// Stops any tone and clears the key. A delayed message still queued then finds
            	// null and does nothing.
            	Softphone.Audio.dtmfOff();
            	view.setPressed(false);
            	mPressedButton = null; 
           return true;
        }
        return false;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean result = true;
        
        // While the lock overlay is shown, key presses do not count as interaction, so they do not
        // delay locking.
        boolean lockScreenVisible = mSwLockLayout.getVisibility() == View.VISIBLE;
        
        if (!lockScreenVisible) {
        	logButtonPressed();
        }
        
        switch (keyCode) {
            // Volume keys adjust the voice-call stream and are consumed, whatever the overlay
            // state.
            case KeyEvent.KEYCODE_VOLUME_DOWN:
            	VoiceUnit.volumeDown(AudioManager.STREAM_VOICE_CALL);
                break;
            case KeyEvent.KEYCODE_VOLUME_UP:
            	VoiceUnit.volumeUp(AudioManager.STREAM_VOICE_CALL);
                break;
            case KeyEvent.KEYCODE_BACK:
               
            	// Back is swallowed while the overlay is shown, so the locked screen cannot be
            	// left that way.
            	if (!lockScreenVisible) {
            		result = super.onKeyDown(keyCode, event);
            	}
                
                break;
            default:
                result = super.onKeyDown(keyCode, event);
        }
        return result;
    }

	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {
	}

	/**
	 * mProximitySensor and mScreenLock are both set whenever this listener is registered. A
	 * reading above 3.0, or equal to the sensor's maximum range, unlocks. Any other reading locks,
	 * and only while VoiceUnit.isProximity() holds. For example, on a sensor with a range of 5.0,
	 * 5.0 unlocks and 0.0 locks.
	 */
	@Override
	public void onSensorChanged(SensorEvent event) {
		if (event.values.length == 0)
			return;
		float value = event.values[0]; 
    	if ((value > 3.0) || (value == mProximitySensor.getMaximumRange())){
    		mScreenLock.unlock();
    	} else {
    		if (VoiceUnit.isProximity()) 
    			mScreenLock.lock();
    	}
	}

	/**
	 * Resyncs sList with the engine. Plain entries whose ids no engine group lists are removed,
	 * and their groups are unlinked and dissolved when one member would remain. The activity then
	 * finishes if nothing is left, or reselects the first item if the selected one disappeared.
	 */
	public void onCallRepositoryChanged(int rev) {
        HashMap<String, Call> notInEngine = new HashMap<String, Call>(sList.size());
        for (CallItem item : sList) {
            if (!item.isGroup()) {
                Call call = (Call) item;
                notInEngine.put(call.callId, call);
            }
        }

        int nGroup = Softphone.Calls.getGroupCount();
        for (int iGroup = 0; iGroup < nGroup; iGroup++) {
            String groupId = Softphone.Calls.getGroup(iGroup);

            int nCall = Softphone.Calls.getGroupSize(groupId);
            for (int iCall = 0; iCall < nCall; iCall++) {
                notInEngine.remove(Softphone.Calls.getCallFromGroup(groupId, iCall));
            }
        }

        for (Call call : notInEngine.values()) {
        	
            if (call.isChild()) {
                Group group = call.group;
                group.remove(call);
                if (group.size() == 1) {
                    group.remove(0);
                    sList.remove(group);
                }
            } 
            sList.remove(call);
       }

        if (sList.isEmpty()) {
        	finish();
        } else if (sList.contains(sSelectedItem)) {
        	// With a single item left there is nothing to join or pick, so picking mode ends and
        	// the group button is hidden.
        	if (sList.size() == 1) {
        		if (mAdapter.isPickingAnotherCall()) {
        			mAdapter.setExpanded(false);
        		}
            	mGroupView.setVisibility(Settings.call6ButtonsHiddenState);
            }
        } else {
        	if (mAdapter.isPickingAnotherCall()) {
        		mAdapter.setExpanded(false);
            }
        	// The new selection is the front entry, and controls are rebuilt for it.
        	sSelectedItem = sList.get(0);
            updateControls(sSelectedItem.call().callId, null);
        	mAdapter.notifyDataSetChanged();
	    }
    }
    
    /**
     * Hides every ZRTP view, so the show method only has to switch on what applies.
     */
    protected void hideZrtpGui(){
		mDismissView.setVisibility(View.GONE);
		mTrustView.setVisibility(View.GONE);
		mDontTrustView.setVisibility(View.GONE);
		mVerified.setVisibility(View.GONE);
		mMessageTitle.setVisibility(View.GONE);
		mMessageText.setVisibility(View.GONE);
        mMessageCallerId.setVisibility(View.GONE);
        mEditCallerId.setVisibility(View.GONE);
    }
    
    private void setZrtpTextsVisible() {
    	// shows both the ZRTP title and text
    	mMessageText.setVisibility(View.VISIBLE);
		mMessageTitle.setVisibility(View.VISIBLE);
    }

    /**
     * Applies only to established, trying or ringing ZRTP calls. While keys are still being
     * exchanged and the SAS is not dismissed, a wait text and Dismiss are shown. Otherwise the SAS
     * becomes the title. A PBX enrollment offer shows the caller id and a trust toggle. A
     * non-dismissed SAS shows Dismiss and a compare, mismatch or caller-id text.
     */
    protected void showZrtpGui(String callId, CallState.Type state){
		if ((state == CallState.Type.Established) ||
				(state == CallState.Type.Trying) ||
				(state == CallState.Type.Ringing)){
			// The typeface is reset on each call, because the same title view is updated every
			// second.
			mMessageTitle.setTypeface(Typeface.DEFAULT);
			InstanceEx.Calls.RTPSecurity security = Softphone.Calls.getSecurity(callId);
			if ((security.keyExchange == InstanceEx.Calls.RTPSecurity.KeyExchange.Zrtp)) {	
	            if ((security.state == InstanceEx.Calls.RTPSecurity.State.KeyExchange) && !Softphone.Calls.isZrtpSasDismissed(callId)) {
	                mMessageTitle.setText(R.string.key_exchange);
	                mMessageText.setText(R.string.hold_on_keys);
	
	                mDismissView.setVisibility(View.VISIBLE);
	                setZrtpTextsVisible();
	            } else {
	                int sasLength = security.zrtp.sas.length();
	                mMessageTitle.setText(security.zrtp.sas);
	                // Only 4- or 6-character SAS strings switch to a monospace title.
	                if ((sasLength == 4) || (sasLength == 6)){
	            		mMessageTitle.setTypeface(Typeface.MONOSPACE);
	            	}
	                if (security.zrtp.pbxEnrollment && (sasLength > 0) && !Softphone.Calls.isZrtpEnrollmentDismissed(callId)) {
		                String callerId = Softphone.Calls.getZrtpCallerId(callId);
		                if (callerId.length() > 0){
		                  mMessageCallerId.setText(callerId);
		                  mMessageCallerId.setVisibility(View.VISIBLE);
		                }
		            	
	                    // Don't-trust is offered only when both the Pbx and PbxAccepted cache
	                    // flags are set. Otherwise Trust is offered.
	                    if (((security.zrtp.cacheEntryFlags & InstanceEx.Calls.RTPSecurity.Flags.Pbx) != 0) &&
	                        ((security.zrtp.cacheEntryFlags & InstanceEx.Calls.RTPSecurity.Flags.PbxAccepted) != 0)) {
	                        mMessageText.setText(R.string.offering_enrollment);
							mDontTrustView.setVisibility(View.VISIBLE);
	                    } else {
	                        mMessageText.setText(R.string.enrolled_offering_enrollment);
	                        mTrustView.setVisibility(View.VISIBLE);
	                    }
		                setZrtpTextsVisible();
	                } else if ((sasLength > 0) && !Softphone.Calls.isZrtpSasDismissed(callId)) {
	                    mDismissView.setVisibility(View.VISIBLE);
	                    // With LocalSasVerified and no cache mismatch, the stored caller id is shown
	                    // with an edit button, or an unknown-party text when the id is empty.
	                    // Otherwise the text asks to compare, or warns of a cache mismatch, and
	                    // Verified is offered.
	                    if (((security.zrtp.cacheEntryFlags & InstanceEx.Calls.RTPSecurity.Flags.LocalSasVerified) != 0) && !security.zrtp.cacheMismatch) {
		                    String messageLabel = Softphone.Calls.getZrtpCallerId(callId);
		                    if (messageLabel.length() == 0){
		                        // if we don't know the name, we show unknown party
		                        mMessageText.setText(R.string.unknown_party);
		                    } else {
		                    	mMessageText.setText(messageLabel);
		                    }
		                    mEditCallerId.setVisibility(View.VISIBLE);
	                    }
	                    else {
	                    	if (security.zrtp.cacheMismatch)
	        	            	mMessageText.setText(R.string.cache_mismatch);
	        				else{
	        					mMessageText.setText(R.string.please_compare);
	        				}
	                        
	                        mVerified.setVisibility(View.VISIBLE);
	                    }
		                setZrtpTextsVisible();
	                }
	            }
	        }
		}
    }
    
    /**
     * Runs from run() every second and from updateControls. A selected group shows no ZRTP views.
     */
    protected void updateZrtpGui(){
		// hides everything when it should be hidden
        hideZrtpGui();

        if (!sSelectedItem.isGroup()) {
        	String callId = sSelectedItem.call().callId;
        	CallState.Type state = Softphone.Calls.getCallState(callId);
        	showZrtpGui(callId, state);
	    }
    }
    
	@Override
	public void onCallStateChanged(String callId, CallState.Type state) {
        // Rebinds every visible row for this call. Group rows have a null callId and never match.
        for (int i = 0; i < mListView.getChildCount(); i++) {
            View view = mListView.getChildAt(i);

            if (callId.equals(getViewCall(view).callId)) {
                mAdapter.bindState(view, callId, state);
            }
        }
        // Controls follow the state only when the selected item is that plain call.
        if (!sSelectedItem.isGroup() && callId.equals(sSelectedItem.call().callId)) {
        	updateControls(callId, state); 
        	
        	switch(state){
        	    case Terminated:
                    // When the call ends, the timer-based overlay (used when there is no proximity
                    // sensor) is lifted. The interaction time is reset, so run() does not lock
                    // again at once.
                    if ((mScreenLock != null) && (mProximitySensor == null))
                         mScreenLock.unlock();
        	    	logButtonPressed();
        	    	break;
        	}
        }            	
    }

    @Override
	public void onCallHoldChanged(String callId, HoldStates hold) {
        for (int i = 0; i < mListView.getChildCount(); i++) {
            View view = mListView.getChildAt(i);

            if (callId.equals(getViewCall(view).callId)) {
                mAdapter.bindState(view, callId, hold);
            }
        }
    }
	
    @Override
    public void onCallRate(String callId) {
        // Rebinds the rate or balance text on each visible row of this call.
        for (int i = 0; i < mListView.getChildCount(); i++) {
            View view = mListView.getChildAt(i);
            ViewCall call = getViewCall(view);

            if (callId.equals(call.callId)) {
                mAdapter.bindBalance(view, callId, call.accountId);
            }
        }
    }

    /**
     * The far end transferred the call: the call to the new party takes its place in the list.
     */
    public void onTransferAccepted(String callId, String newCallId) {
        // Each plain entry with the old id is replaced in place by a new Call on the same account,
        // and the selection follows it. The new Call is built from the engine, so its contact info
        // starts unset.
        for (int i = 0; i < sList.size(); i++) {
            if (!sList.get(i).isGroup() && callId.equals(sList.get(i).call().callId)) {
                Call call = new Call(sList.get(i).call().accountId, newCallId);
                if (sSelectedItem == sList.get(i)) {
                    sSelectedItem = call;
                }
                sList.set(i, call);
            }
        }
        updateControls(sSelectedItem.call().callId, null);
        mAdapter.notifyDataSetChanged();
    }

    public void run() {
    	// provide timer for all calls, used to report their duration
    	
    	// nothing to update when the activity is finishing
    	if (isFinishing()) return;
    	
        // Rebinds duration, security icon and signal bars for visible call rows. Group rows are
        // skipped because their callId is null.
        for (int i = 0; i < mListView.getChildCount(); i++) {
            View view = mListView.getChildAt(i);
            ViewCall call = getViewCall(view);
            if (call.callId != null) {
                mAdapter.bindTimer(view, call.callId, Softphone.Calls.getCallState(call.callId));
            }
        }

        // Both stay 0 when the selected item has no call id. Jitter is maxJitter divided by 8 and
        // rounded. For example, 20 gives 2.5 + 0.5, truncated to 3.
        int packetLoss = 0;
        int jitter = 0;
        String callId = sSelectedItem.call().callId;
        if (callId != null) {
            cz.dorvezo.libsoftphone.Call.Statistics stat = Softphone.Calls.getStatistics(callId);
            packetLoss = stat.jitterBufferPacketLossPercentage;
            jitter = (int)(stat.maxJitter / 8.0 + 0.5);
        }
        // The layout may lack these views, so each one is updated only when found.
        TextView jitterView = (TextView) findViewById(R.id.jitter);
        TextView packetLossView = (TextView) findViewById(R.id.packet_loss);

        if (jitterView != null) {
            jitterView.setText(getResources().getString(R.string.jitter) + 
          		": " +  
          		jitter + 
          		" ms");        		
        }
        if (packetLossView != null) {
            packetLossView.setText(getResources().getString(R.string.packet_loss) + 
          		": " +
          		packetLoss +
          		"%");        		
        }

		// Used only with a screen lock and no proximity sensor, and while the selected call, or
		// any member of a selected group, is established. It locks on the first tick more than
		// 10000 ms after the last interaction.
		if ((mScreenLock != null) && (mProximitySensor == null) 
				&& isEstablished()){
			long nowMillis = Calendar.getInstance().getTimeInMillis();
			if ((nowMillis - sLastButtonClick) > (LOCK_TIMEOUT * 1000))
				mScreenLock.lock();
		}
        
        updateZrtpGui();
    }
	
	/**
	 * Fixed set for a selected group. Recording and transfer follow feature flags, and the
	 * incoming-call and retry buttons stay off.
	 */
	public  CallStateFunctions getGroupStateFunctions(){
		CallStateFunctions functions = new CallStateFunctions();
		functions.main = true;
		functions.mute = true;
		functions.speaker = true;
		functions.keypad = true;
        functions.hold = true;
        functions.record = Settings.Features.Calls.recording;
        functions.group = true;
        functions.transfer = Settings.Features.Calls.transfer;
        functions.close = true;
        functions.workspace = true;

        return functions;
	}
	
	/**
	 * Chooses buttons from the call state. The group button needs the groups feature and more than
	 * one list entry. IncomingTrying and IncomingRinging fall through to the IncomingIgnored set
	 * and add Ignore. Any other state returns null, and the caller then changes nothing.
	 */
	public  CallStateFunctions getCallStateFunctions(CallState.Type state, List<?> list){
		CallStateFunctions functions = new CallStateFunctions();
		
		switch (state) {
			case Unauthorized:
			case Error:
			case Busy:
				functions.main = true;
				functions.mute = true;
				functions.speaker = true;
				functions.retry = true;
				functions.close = true;
	            break;
			case Trying:
			case Ringing:
				functions.main = true;
				functions.mute = true;
				functions.speaker = true;
				functions.keypad = true;
				functions.record = Settings.Features.Calls.recording;
				functions.hangup = true;
				break;
			case Established:
				functions.hold = true;
                functions.group = Settings.Features.Calls.groups && (list.size() > 1);
                functions.transfer = Settings.Features.Calls.transfer;
				functions.main = true;
				functions.mute = true;
				functions.speaker = true;
				functions.keypad = true;
				functions.record = Settings.Features.Calls.recording;
				functions.hangup = true;
				break;
			case IncomingTrying:
			case IncomingRinging:
				functions.ignore = true;
			case IncomingIgnored:
				functions.main = true;
				functions.mute = true;
				functions.speaker = true;
				functions.answer = true;
				functions.reject = true;
				break;
			default:
				return null;
		}

        functions.workspace = true;
		return functions;
	}

	
    /**
     * Gets functions for the selected group or call, fetching the state when state is null. A null
     * set leaves every control and the ZRTP views as they were. Toggle controls are then synced
     * and visibility is applied. Main buttons use the configured hidden state; action buttons use
     * GONE.
     */
    private void updateControls(String callId, CallState.Type state) {

	    CallStateFunctions functions;
		if (sSelectedItem.isGroup()) {
            functions = mWhitelabelCallActivity.getGroupStateFunctions();
        }
        else {
            if (state == null) state = Softphone.Calls.getCallState(callId);
            functions = mWhitelabelCallActivity.getCallStateFunctions(state, sList);

        }        
        if (functions != null) {
            if (functions.mute) {
                mMuteView.setChecked(Softphone.Audio.isMute());
            }
            if (functions.speaker) {
                mSpeakerView.setChecked(Softphone.Audio.isSpeaker());
            }
            if (functions.hold) {
                // The listener is detached while the checked state is synced, so reflecting engine
                // state does not call hold, startRecord or pauseRecord again.
                mHoldView.setOnCheckedChangeListener(null);
                mHoldView.setChecked(Softphone.Calls.getHoldStates(callId).local == HoldState.Type.Held);
                mHoldView.setOnCheckedChangeListener(this);
            }
            if (functions.record) {
                mRecordView.setOnCheckedChangeListener(null);
                mRecordView.setChecked(Softphone.Calls.getRecordState(callId) == RecordState.Type.Recording);
                mRecordView.setOnCheckedChangeListener(this);
            }
            if (functions.group) {
            	// The switcher shows Split for a group or member and Join for a plain call.
            	CompoundButton button = (sSelectedItem.isGroup() || sSelectedItem.call().isChild()) ? mSplitView : mJoinView;
                mGroupView.setDisplayedChild(mGroupView.indexOfChild(button));
            }
        	mMainView.setVisibility(functions.main ? View.VISIBLE : Settings.call6ButtonsHiddenState);
        	mMuteView.setVisibility(functions.mute ? View.VISIBLE : Settings.call6ButtonsHiddenState);
        	mSpeakerView.setVisibility(functions.speaker ? View.VISIBLE : Settings.call6ButtonsHiddenState);
        	mKeypadView.setVisibility(functions.keypad ? View.VISIBLE : Settings.call6ButtonsHiddenState);
        	mHoldView.setVisibility(functions.hold ? View.VISIBLE : Settings.call6ButtonsHiddenState);
        	mRecordView.setVisibility(functions.record ? View.VISIBLE : Settings.call6ButtonsHiddenState);
	        mGroupView.setVisibility(functions.group ? View.VISIBLE : Settings.call6ButtonsHiddenState);
	        mTransferView.setVisibility(functions.transfer ? View.VISIBLE : Settings.call6ButtonsHiddenState);
	        mAttendedTransferView.setVisibility(functions.transfer ? View.VISIBLE : Settings.call6ButtonsHiddenState);
	        mAnswerView.setVisibility(functions.answer ? View.VISIBLE : View.GONE);
	        mIgnoreView.setVisibility(functions.ignore ? View.VISIBLE : View.GONE);
	        mRejectView.setVisibility(functions.reject ? View.VISIBLE : View.GONE);
	        mRetryView.setVisibility(functions.retry ? View.VISIBLE : View.GONE);
	        mCloseView.setVisibility(functions.close ? View.VISIBLE : View.GONE);
	        mHangupView.setVisibility(functions.hangup ? View.VISIBLE : View.GONE);
        	
	        // workspace feature
            mWorkspaceKeypad.setEnabled(functions.keypad);
	        ((WorkspaceAdapter) mPager.getAdapter()).setEnabled(mPager, functions);
	        if (functions.workspace){
		        if (mWorkspaceKeypad.isChecked() && !functions.keypad) {
		            mWorkspaceFunctions.setChecked(true);
		        } else {
		            onCheckedChanged(mWorkspace, mWorkspace.getCheckedRadioButtonId());
		        }
		        mWorkspace.setVisibility(View.VISIBLE);
	        } else {
	            mWorkspaceFunctions.setChecked(true);
	            mWorkspace.setVisibility(View.GONE);
	        }
	        
	        updateZrtpGui();
        }
    }
		
	/**
	 * The menu key counts as interaction. It lifts the lock when the proximity preference is off,
	 * which is the case where the overlay's hint is shown.
	 */
	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		
		logButtonPressed();

		if ( (mSwLockLayout != null) && (mScreenLock != null) && !PreferencesUtil.getBooleanPreference("proximitySensor") ) {
		    mScreenLock.unlock();
		}
		return super.onPrepareOptionsMenu(menu);
	}

	private static void logButtonPressed() {
		sLastButtonClick = Calendar.getInstance().getTimeInMillis();
	}
	
    /**
     * True when the selected plain call is established, or when any member of a selected group is.
     * False when nothing is selected.
     */
    private boolean isEstablished(){
		boolean result = false;
		if (sSelectedItem != null) {
			CallState.Type state;
			if (sSelectedItem.isGroup()){
				Group group = sSelectedItem.group();
				for (Call call :group){
					state = Softphone.Calls.getCallState(call.callId);
                    if (state == CallState.Type.Established){
                    	return true;
                    }
				}
			} else {
				state = Softphone.Calls.getCallState(sSelectedItem.call().callId);
                if (state == CallState.Type.Established){
                	result =  true;
                }
			}
		} 
		return result;
	}

    /**
     * The bars run from 0 to 15 and map to a boost of -7 to +8 through an offset of 7. For
     * example, stored 0 shows progress 7, and progress 15 stores 8. The listener is attached after
     * setProgress, so the initial value is not written back.
     */
    private void setUpSeekBars(){
    	SeekBar inBoostBar = (SeekBar) findViewById(R.id.input_boost_seek_bar);
    	SeekBar outBoostBar = (SeekBar) findViewById(R.id.output_boost_seek_bar);
    	
    	if (inBoostBar != null){
	    	inBoostBar.setMax(15);
   	        inBoostBar.setProgress(PreferenceKeys.getVolumeBoostMicrophone() + 7);
	    	inBoostBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
				// Each move stores the boost, notifies the engine of changed settings and saves
				// persistent data.
				public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
					PreferenceKeys.setVolumeBoostMicrophone(progress - 7);
					Instance.Settings.triggerSettingsChanged();
					Instance2.System.savePersistentData();
				}

				public void onStartTrackingTouch(SeekBar seekBar) {
				}

				public void onStopTrackingTouch(SeekBar seekBar) {
				}
			});
    	}
    	if (outBoostBar != null)
    	{
    		outBoostBar.setMax(15);
   	        outBoostBar.setProgress(PreferenceKeys.getVolumeBoostPlayback() + 7);
			outBoostBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
				public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
					PreferenceKeys.setVolumeBoostPlayback(progress - 7);
					Instance.Settings.triggerSettingsChanged();
					Instance2.System.savePersistentData();
				}

				public void onStartTrackingTouch(SeekBar seekBar) {
				}

				public void onStopTrackingTouch(SeekBar seekBar) {
				}
			});
    	}
    }
    
    /**
     * showDialog caches each dialog by id and calls this only on first use, unless removeDialog
     * discards it. The secure-info click removes its dialog first, so that dialog reflects fresh
     * data each time.
     */
    protected Dialog onCreateDialog(int id) {
    	Dialog dialog = null;
        switch (id) {
        case DIALOG_CALLER_ID:
        	final EditText input = new EditText(this);
        	Call call = sSelectedItem.call();
        	// The title says PBX name when the ZRTP session is marked mitm, or when there is no
        	// call. For a non-PBX call with no stored caller id, the field is prefilled with the
        	// dialed number.
        	boolean pbx = true;
        	if ((call != null) && (call.callId != null)){
                pbx = Softphone.Calls.getSecurity(call.callId).zrtp.mitm;
                String oldId = Softphone.Calls.getZrtpCallerId(call.callId);
                if (!pbx && (oldId.length() == 0)){
              	   oldId = Softphone.Calls.getCallRecord(call.callId).number;
                }
        		input.setText(oldId);
         	}
    		dialog = new AlertDialog.Builder(this)
                .setTitle(pbx ? R.string.pbx_name : R.string.party_name)
                .setCancelable(false)
                .setView(input)
                .setPositiveButton(getResources().getString(R.string.confirm), new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
                    	Call call = sSelectedItem.call();
                    	if ((call != null) && (call.callId != null)){
                    		Softphone.Calls.setZrtpCallerId(call.callId, input.getText().toString());
                    	}
                	}
                })
                .setNegativeButton(getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
					// Cancel does not discard silently: it marks the SAS as verified for the
					// selected call.
					public void onClick(DialogInterface dialog, int whichButton) {
						Call call = sSelectedItem.call();
	                	if ((call != null) && (call.callId != null)){
	                		Softphone.Calls.setZrtpSasVerified(call.callId, true);
	                	}
					}
				})
                .create();
            break;
        // Builds the title from the SAS. It then adds a caller-id or "unknown party" line for ZRTP
        // and a PBX trust line when mitm, and ends with the cipher description. For example, ZRTP
        // with an empty id and an accepted PBX gives "unknown party\nPBX: trusted\n" plus the
        // cipher.
        case DIALOG_SECURE_INFO:
        	String title = "";
        	String message = "";
            if (sSecurity.zrtp.sas != null && sSecurity.zrtp.sas.length() > 0) {
                title = "SAS " + sSecurity.zrtp.sas;
            }
            if (sSecurity.keyExchange == InstanceEx.Calls.RTPSecurity.KeyExchange.Zrtp) {
                if (sZrtpCallerId.length() == 0) {
                    message = "unknown party";
                } else {
                    message = sZrtpCallerId;
                }
                message = message + "\n";
            }
            if (sSecurity.zrtp.mitm) {
                if (((sSecurity.zrtp.cacheEntryFlags & InstanceEx.Calls.RTPSecurity.Flags.PbxAccepted) != 0)) {
                    message += "PBX: trusted";
                } else {
                    message += "PBX: untrusted";
                }
                message += "\n";
            }
            message = message + sSecurity.cipherSuiteDescrLong;
            dialog = new AlertDialog.Builder(this)
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton(getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                    }
                })
                .create();
            break;
        case DIALOG_ATT_TRANSFER_SINGLE_CALL:
        	dialog = new AlertDialog.Builder(this)
            .setTitle(R.string.no_suitable_calls)
            .setMessage(R.string.att_transfer_one_call)
            .setPositiveButton(getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
        		public void onClick(DialogInterface dialog, int whichButton) {
                }
            })
            .create();
            break;
        default:
            dialog = super.onCreateDialog(id);
        }
        return dialog;
    }
	
    /**
     * Base of both row holders, kept in the row's tag. It lets engine callbacks find a row's call
     * without the adapter.
     */
    private static class ViewCall {
        public String accountId;
        public String callId;
    }

    /**
     * LOADING and REMOVED are sentinels compared by identity in the adapter cache: lookup pending
     * and no contact found.
     */
    private static final class ContactInfo {
        public static final ContactInfo LOADING = new ContactInfo();
        public static final ContactInfo REMOVED = new ContactInfo();

        public String name;
        public String label;
        public long id;
        public boolean quickDial = false;
    }

    /**
     * Lets sList hold calls and groups alike. For a group, call() is its first member.
     */
    private interface CallItem {
        public boolean       isGroup();
        public Group         group();
        public Call          call();
    }

    /**
     * add and both remove overloads keep each Call's group back-link in sync with membership.
     * remove(Object) casts to Call, so only calls may be passed. call() on an empty group throws,
     * as get(0) does.
     */
    private static final class Group extends ArrayList<Call> implements CallItem {
        private static final long serialVersionUID = 4154838907340508097L;

        @Override
        public boolean add(Call call) {
            call.group = this;
            return super.add(call);
        }

        @Override
        public boolean remove(Object object) {
            ((Call) object).group = null;
            return super.remove(object);
        }

        @Override
        public Call remove(int index) {
            get(index).group = null;
            return super.remove(index);
        }


        public boolean isGroup() {
            return true;
        }
        
        public Group group() {
            return this;
        }
        
        public Call call() {
            return get(0);
        }
    }

    private static class Call implements CallItem {
        public final String accountId;
        public final String callId;
        public final String name;
        public final String number;
        public final String account;
        public final String country;
        public ContactInfo info;
        public Group group;
        
        public Call(String accountId, String callId) {
            this(accountId, callId, InstanceEx.Registration.findAccountById(accountId));
        }
        
        /**
         * Copies the engine's contact title and username when constructed. account is the
         * account's title, or empty without an account. country is set only when the globe option
         * is on and the record's flag code has exactly three characters.
         */
        public Call(String accountId, String callId, Tree account) {
            this.accountId = accountId;
            this.callId = callId;
            
        	cz.dorvezo.libsoftphone.Contact contact = Softphone.Calls.getContact(callId);
        	this.name = contact.title;
        	this.number = contact.username;
            if (account != null)
                this.account = account.getChild("title").getValue();
            else 
            	this.account = "";
            
            Callee callee = new Callee(number);
            CountryCodeRecord country = callee.getCountryRecord();
            if ((PreferencesUtil.string2Boolean(Instance.Settings.getOptionValue("globe")) && 
            	 country != null && 
            	 country.mFlag != null &&
            	 country.mFlag.length() == 3))
               this.country = country.mFlag;
            else
           	   this.country = null;
            
            // Releases the Callee once the country record has been read.
            callee.done();
        }
        
        public boolean isChild() {
            return group != null;
        }
        
        public boolean isGroup() {
            return false;
        }

        public Group group() {
            return group;
        }

        public Call call() {
            return this;
        }

        /**
         * Used when TextUtils.join lists a collapsed group's members. It gives the looked-up
         * contact name when known, or the engine's title otherwise.
         */
        @Override public String toString() {
            return info != null ? info.name : name;
        }
    }

    /**
     * Delivers contact lookups to whichever instance is attached. A retained handler is reattached
     * after recreation, and results arriving while detached or finishing are dropped.
     */
    private static final class QueryHandler extends AsyncQueryHandler {
        private CallActivity mActivity;

        public QueryHandler(CallActivity activity) {
            super(activity.getContentResolver());
            attach(activity);
        }

        public void attach(CallActivity activity) {
            mActivity = activity;
        }

        public void detach() {
            mActivity = null;
        }

        @Override protected void onQueryComplete(int token, Object cookie, Cursor cursor) {
            Call call = (Call) cookie;
            // A null cursor ends the callback; every non-null cursor is closed on each path.
            if (cursor == null) return;

            if (mActivity == null || mActivity.isFinishing()) {
                cursor.close();
                return;
            }

            // The first row becomes the cached ContactInfo for the number. No row caches REMOVED,
            // so the number is not looked up again on each bind.
            if (cursor.moveToFirst()) {
                int type = cursor.getInt(Contact.Phone.Lookup.TYPE_COLUMN_INDEX);
                String label = cursor.getString(Contact.Phone.Lookup.LABEL_COLUMN_INDEX);

                ContactInfo info = new ContactInfo();
                info.id = cursor.getLong(Contact.Phone.Lookup.ID_COLUMN_INDEX);
                info.name = cursor.getString(Contact.Phone.Lookup.NAME_COLUMN_INDEX);
                info.label = Contact.Utils.getPhoneLabel(mActivity, type, label).toString();
                mActivity.mAdapter.setContactInfo(call.number, info);
            } else {
    			mActivity.mAdapter.clearContactInfo(call.number);
            }

            // The list is refreshed only when no more QUERY_TOKEN results are queued, so a burst
            // of lookups causes one redraw.
            if (!hasMessages(QUERY_TOKEN)) mActivity.mAdapter.notifyDataSetChanged();

            cursor.close();
        }
    }

    /**
     * Collapsed, it shows one row for the selected item. Expanded, it shows every sList entry,
     * skipping the selected one while picking another call. Rows are bound from engine state on
     * each getView, and the callbacks rebind single rows in place.
     */
    private final class CallAdapter extends BaseAdapter {
    	private static final int ITEM_TYPE_GROUP_COLLAPSED = 0;
    	private static final int ITEM_TYPE_GROUP_EXPANDED  = 1;
    	private static final int ITEM_TYPE_CHILD           = 2;
    	private static final int ITEM_TYPE_COUNT           = 3;

        /**
         * Contact info cached per phone number. It is cleared in onStart and onStop, so names are
         * looked up again after the screen returns.
         */
        private final HashMap<String, ContactInfo> mInfo = new HashMap<String, ContactInfo>(); 
        private final int mGroupCollapsedLayout;
        private final int mGroupExpandedLayout;
        private final int mChildLayout;
        private final LayoutInflater mLayoutInflater;
        private final TextView mConferenceView;
        private boolean mExpanded;
        private boolean mConference = true;
        /**
         * Index in sList of the selected item while picking another call. Integer.MAX_VALUE means
         * not picking, and then fixPosition shifts nothing.
         */
        private int mSelectedPosition;

        public CallAdapter(Context context, int groupCollapsedLayout, int groupExpandedLayout, int childLayout, TextView conferenceView) {
            mConferenceView = conferenceView;
            mLayoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            mGroupCollapsedLayout = groupCollapsedLayout;
            mGroupExpandedLayout = groupExpandedLayout;
            mChildLayout = childLayout;
        }

        private final class GroupViewHolder extends ViewCall {
            public TextView label;
            public TextView calls;
        }
        /**
         * The holder is created once per inflated view and stored in its tag. Separate view types
         * keep group and call views from being recycled into each other.
         */
        private GroupViewHolder getGroupViewHolder(View view) {
            GroupViewHolder holder = (GroupViewHolder) view.getTag();
            if (holder == null) {
                view.setTag(holder = new GroupViewHolder());
                holder.label = (TextView) view.findViewById(R.id.label);
                holder.calls = (TextView) view.findViewById(R.id.calls);
            }
            return holder;
        }

        private final class CallViewHolder extends ViewCall {
            public ImageView photo;
            public TextView dtmfText;
            public View dtmfLayout;
            public View dtmfXButton;
            public TextView name;
            public TextView label;
            public TextView country;
            public TextView duration;
            public TextView state;
            public View record;
            public TextView recorded;
            public CheckedTextView recording;
            public TextView balance;
            public TextView account;
            public TextView codec;
            public ImageView signal;
            public View secureLayout;
            public TextView secureText;
            public ImageView secureImage;
        }

        /**
         * score = packetLoss/5 + jitter/40 in integer math. Scores 0 and 1 give 5 bars, 2 and 3
         * give 4, 4 gives 3, 5 gives 2 and 6 or more give 1. For example, loss 12 and jitter 45
         * give 2 + 1 = 3, so 4 bars.
         */
        private int signalBarsFromPacketLoss(int packetLoss, int jitter) {
        	int score = (packetLoss / 5) + (jitter / 40);  
            if (score >= 2) {
                if (score < 4)
                            return 4;
                    if (score < 5)
                        return 3;
                    if (score < 6)
                        return 2;
                        
                    return 1;
            }
            
            return 5;
        }
        
        /**
         * signalBarsFromPacketLoss only returns 1 to 5, the values with a drawable here.
         */
        private void setBars(int bars, CallViewHolder holder) {  // int [1..5]
    		int res = 0;
            switch (bars){
            case 1:
            	res = R.drawable.signal1;
            	break;
            case 2:
            	res = R.drawable.signal2;
            	break;
            case 3:
            	res = R.drawable.signal3;
            	break;
            case 4: 
            	res = R.drawable.signal4;
            	break;
            case 5:
            	res = R.drawable.signal5;
            	break;
            }
            holder.signal.setImageResource(res);
            holder.signal.setVisibility(View.VISIBLE);
        }
        
        private void hideBars(CallViewHolder holder) {
        	holder.signal.setVisibility(View.INVISIBLE);
        }
        
        /**
         * Skipped when the row layout has no signal view. Here jitter is maxJitter rounded,
         * without the division by 8 that run() applies.
         */
        private void setBars(CallViewHolder holder) {
        	if (holder.signal != null) {
		        if (holder.callId == null) {
		        	hideBars(holder);
		        } else {
		            cz.dorvezo.libsoftphone.Call.Statistics stat = Softphone.Calls.getStatistics(holder.callId);
	                setBars(signalBarsFromPacketLoss(stat.jitterBufferPacketLossPercentage,(int)(stat.maxJitter + 0.5)), holder);
		        }
        	}
        }

        /**
         * Wires the DTMF-clear and secure-info clicks once per view. The listeners read
         * holderFinal.callId, which bindView updates when the view is reused, so they act on the
         * row's current call.
         */
        private CallViewHolder getCallViewHolder(View view) {
            CallViewHolder holder = (CallViewHolder) view.getTag();
            if (holder == null) {
                view.setTag(holder = new CallViewHolder());
                holder.photo = (ImageView) view.findViewById(R.id.photo);
                holder.dtmfText = (TextView) view.findViewById(R.id.dtmf_text);
                holder.dtmfLayout = view.findViewById(R.id.dtmf_layout);
                holder.name = (TextView) view.findViewById(R.id.name);
                holder.label = (TextView) view.findViewById(R.id.label);
                holder.country = (TextView) view.findViewById(R.id.country);
                holder.duration = (TextView) view.findViewById(R.id.duration);
                holder.state = (TextView) view.findViewById(R.id.state);
                holder.record = view.findViewById(R.id.record);
                holder.recorded = (TextView) view.findViewById(R.id.recorded);
                holder.recording = (CheckedTextView) view.findViewById(R.id.recording);
                holder.balance = (TextView) view.findViewById(R.id.balance);
                holder.account = (TextView) view.findViewById(R.id.account);
                holder.codec = (TextView) view.findViewById(R.id.codec);
                holder.dtmfXButton = view.findViewById(R.id.dtmf_xbutton);
                holder.secureLayout = view.findViewById(R.id.secure_layout); 
                holder.secureText  = (TextView) view.findViewById(R.id.secure_text); 
                holder.secureImage = (ImageView) view.findViewById(R.id.secure_image);
                holder.signal = (ImageView) view.findViewById(R.id.signal);
                
                final CallViewHolder holderFinal = holder;
                holder.dtmfXButton.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        if (holderFinal.callId != null)
                            Softphone.Calls.clearDTMFDigits(holderFinal.callId);
                    }
                });
                holder.secureLayout.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                    	// The layout may be INVISIBLE yet still receive clicks, so its visibility
                    	// is checked before the dialog data is captured.
                    	if ((holderFinal.callId != null) && (v.getVisibility() == View.VISIBLE)){
	                        sSecurity = Softphone.Calls.getSecurity(holderFinal.callId);
	                        sZrtpCallerId = Softphone.Calls.getZrtpCallerId(holderFinal.callId);
	                        removeDialog(DIALOG_SECURE_INFO);
	                        showDialog(DIALOG_SECURE_INFO);
                    	}
                    }
                });
            }

            return holder;
        }

        public boolean isExpanded() {
            return mExpanded;
        }

        /**
         * Any change of expansion also ends picking mode and hides the conference or attended
         * banner.
         */
        public void setExpanded(boolean expanded) {
            mExpanded = expanded;
            mSelectedPosition = Integer.MAX_VALUE;

            mConferenceView.setVisibility(View.GONE);
            notifyDataSetChanged();
        }

        public boolean isPickingAnotherCall() {
            return mSelectedPosition != Integer.MAX_VALUE;
        }

        /**
         * Records the selected item's index so its row is skipped, and labels the banner for a
         * conference or an attended transfer.
         */
        public void pickAnotherCall(boolean conference) {
            mConference = conference;
            mSelectedPosition = sList.indexOf(sSelectedItem);
            
            mConferenceView.setText(getResources().getText(conference ? R.string.conference : R.string.attended));
            mConferenceView.setVisibility(View.VISIBLE);
        }

        public boolean isConference() {
            return mConference;
        }

        /**
         * Maps a row to an sList index across the hidden selected entry. With the selected item at
         * 2, rows 0 and 1 stay, and row 2 becomes 3.
         */
        public int fixPosition(int position) {
            return position >= mSelectedPosition ? position + 1 : position;
        }

        /**
         * One row when collapsed. When expanded, every entry, minus the hidden selected one while
         * picking.
         */
        public int getCount() {
            return mExpanded ? sList.size() - (isPickingAnotherCall() ? 1 : 0) : 1;
        }

        public boolean areAllItemsEnabled() {
            return false;
        }

        @Override
        public boolean isEnabled(int position) {
        	// Rows react to clicks only with the multiple-calls feature and more than one entry.
        	return Settings.Features.Calls.multiple 
                      && sList.size() > 1;
        }

        public CallItem getItem(int position) {
            return mExpanded ? sList.get(fixPosition(position)) : sSelectedItem;
        }

        /**
         * Rows are identified by position, so no stable id is given.
         */
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public int getItemViewType(int position) {
            return getItem(position).isGroup()
                ? mExpanded ? ITEM_TYPE_GROUP_EXPANDED : ITEM_TYPE_GROUP_COLLAPSED
                : ITEM_TYPE_CHILD;
        }

        @Override
        public int getViewTypeCount() {
            return ITEM_TYPE_COUNT;
        }

        /**
         * A new view is inflated only when none is recycled. The layout follows the item kind and
         * the expansion, as the view types do.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            CallItem item = getItem(position);

            View view = convertView;
            if (view == null) {
                int layout = !item.isGroup()
                    ? mChildLayout 
                    : mExpanded ? mGroupExpandedLayout : mGroupCollapsedLayout;

                view = mLayoutInflater.inflate(layout, parent, false);
            }

            bindView(view, item);
            return view;
        }

        private void bindView(View view, CallItem item) {
            // Nothing is bound while finishing.
            if (isFinishing()) return;

            if (item.isGroup()) {
                GroupViewHolder holder = getGroupViewHolder(view);
                holder.callId = null;

                // Group rows show the member count, and when collapsed also the members' names
                // joined by commas.
                holder.label.setText(String.format(getString(R.string.group), item.group().size()));

                if (!mExpanded) {
                    holder.calls.setText(TextUtils.join(", ", item.group()));
                }
            } else {
                CallViewHolder holder = getCallViewHolder(view);

                Call call = item.call();
                holder.accountId = call.accountId;
                holder.callId = call.callId;

                // The background level encodes a member's place: size minus index. A group of
                // three gives levels 3, 2 and 1; plain calls use 0.
                Drawable bg = view.getBackground();
                if (bg != null) {
                    if (call.isChild()) {
                        bg.setLevel(call.group.size() - call.group.indexOf(call));
                    } else {
                        bg.setLevel(0);
                    }
                }

                // A number missing from the cache is first matched against quick-dial entries.
                // Otherwise it is marked LOADING and looked up asynchronously. REMOVED clears
                // call.info, and LOADING leaves it unchanged.
                ContactInfo info = mInfo.get(call.number);
                if (info == null) {
                    QuickDialUtil.QuickDialItem quickDial = QuickDialUtil.queryByNumber(call.number);
                	if (quickDial == null) {
	                	mInfo.put(call.number, ContactInfo.LOADING);
					    Contact.Phone.Lookup.startQuery(mQueryHandler, QUERY_TOKEN, item, call.number);
                	} else {
		        		ContactInfo ci = new ContactInfo();
		                ci.name = quickDial.name;
		                ci.label = quickDial.label;
		                ci.quickDial = true;
		                ci.id = quickDial.photoId;
		        		mInfo.put(call.number, ci);
		        		call.info = ci;
                	}
                } else if (info == ContactInfo.REMOVED) {
                    call.info = null;
                } else if (info != ContactInfo.LOADING) {
                    call.info = info;
                }

                if (call.info != null) {
                	Bitmap photo;
                	if (call.info.quickDial) {
                		// Quick-dial photos are loaded by the "QuickDial." prefix plus the id.
                		// Contact photos come from the provider URI with the contact id appended.
                		photo = QuickDialUtil.loadPhoto(CallActivity.this, "QuickDial." + call.info.id);
                	} else {
                		photo = Contact.Utils.getPhoto(mContentResolver, ContentUris.withAppendedId(Contact.CONTENT_URI, call.info.id));
                	}
                    if (photo != null) {
                        holder.photo.setImageBitmap(photo);
                    } else {
                        holder.photo.setImageResource(R.drawable.call_photo);
                    }
                	holder.photo.setVisibility(View.VISIBLE);
                    holder.name.setText(call.info.name);
                    holder.label.setText(call.info.label);
                } else {
                    if (Settings.showPhotoOnCallIfNoContact) {
                        holder.photo.setVisibility(View.VISIBLE);
                        holder.photo.setImageResource(R.drawable.call_photo);                	
                    }
                    else {
                        holder.photo.setVisibility(View.GONE);
                    }
                    holder.name.setText(call.name);
                }

                holder.account.setText(call.account);
                if (call.country != null){
                	holder.country.setText(call.country);
                	holder.country.setCompoundDrawablesWithIntrinsicBounds(0, Code2flag.getFlagResource(call.country), 0, 0);
                	holder.country.setVisibility(View.VISIBLE);
                }
                else               	
                	holder.country.setVisibility(View.GONE);
                
                CallState.Type state = Softphone.Calls.getCallState(call.callId);
                bindState(view, call.callId, state);
                bindTimer(view, call.callId, state);
                bindBalance(view, call.callId, call.accountId);
            }
        }

        public void bindState(View view, String callId, CallState.Type state) {
            bindState(view, callId, state, Softphone.Calls.getHoldStates(callId));
        }

        public void bindState(View view, String callId, HoldStates hold) {
        	CallState.Type state = Softphone.Calls.getCallState(callId);
            bindState(view, callId, state, hold);
        }

        /**
         * DTMF digits show only when not empty. The state text prefers local hold, then remote
         * hold, then the call state. The photo is selected only for an established call not on
         * hold.
         */
        public void bindState(View view, String callId, CallState.Type state, HoldStates hold) {
            CallViewHolder holder = getCallViewHolder(view);
            String dtmf = Softphone.Calls.getDTMFDigits(callId);
            if (dtmf.equals("")) {
                holder.dtmfLayout.setVisibility(View.GONE);
            } else {
                holder.dtmfLayout.setVisibility(View.VISIBLE);
                holder.dtmfText.setText(dtmf);
            }
            if (hold.local == HoldState.Type.Held) {
            	holder.photo.setSelected(false);
                holder.state.setText(R.string.on_hold);
             }
             else {
	            if (hold.remote == HoldState.Type.Held) {
	            	holder.photo.setSelected(false);
	                holder.state.setText(R.string.placed_on_hold);   		
	            }
	            else { 
	                if (state != CallState.Type.Established) {
		            	holder.photo.setSelected(false);
		            	holder.state.setText(CallState.getLabel(view.getContext(), state));
	                } else {
	                	holder.photo.setSelected(true);
		                holder.state.setText(Settings.showCallEstablishedState ? CallState.getLabel(view.getContext(), state) : null );
	                }
	            }
             }

            // Duration shows while established, or after termination if the record has a nonzero
            // duration. Terminated with zero duration leaves visibility unchanged.
            switch (state) {
            case Established:
                holder.duration.setVisibility(View.VISIBLE);
                break;
            case Terminated:
                if (Softphone.Calls.getCallRecord(callId).duration != 0)
                    holder.duration.setVisibility(View.VISIBLE);
                break;
            default:
            	holder.duration.setVisibility(Settings.showCallEstablishedState ? View.INVISIBLE : View.GONE);
            }
            
            RecordState.Type record = Softphone.Calls.getRecordState(callId);
            // The record indicator appears once recording has left its initial state, and is
            // checked while recording runs.
            if (record != RecordState.Type.Initial) {
                holder.recording.setChecked(record == RecordState.Type.Recording);
                holder.record.setVisibility(View.VISIBLE);
            }
            else {
            	holder.record.setVisibility(View.INVISIBLE);
            }
        }

        /**
         * Sets the security icon on each tick. Duration, recorded time, codec and signal bars
         * update only while the call is established.
         */
        public void bindTimer(View view, String callId, CallState.Type state) {
        	CallViewHolder holder = getCallViewHolder(view);
        	InstanceEx.Calls.RTPSecurity security = Softphone.Calls.getSecurity(callId);
        	if ((security == null)||
        		( security.state == InstanceEx.Calls.RTPSecurity.State.Unencrypted)){
        		holder.secureLayout.setVisibility(View.INVISIBLE);
        	} else {
        		int resImg;
        		boolean isZrtp;
        		if (security.keyExchange == InstanceEx.Calls.RTPSecurity.KeyExchange.Zrtp) {
                     isZrtp = true;
        		} else {
        			 isZrtp = false;
        		}
            	// A ZRTP call through a PBX shows green or red depending on PbxAccepted, the
            	// same flag the secure-info dialog reports as PBX trusted. Other calls show locked
            	// only when fully encrypted.
            	if (isZrtp && security.zrtp.mitm) {
                    if ((security.zrtp.cacheEntryFlags & InstanceEx.Calls.RTPSecurity.Flags.PbxAccepted) != 0) {
                    	resImg = R.drawable.locked_green_m;
                    } else {
                    	resImg = R.drawable.locked_red_m;
                    }
                } else if (security.state == InstanceEx.Calls.RTPSecurity.State.Encrypted) {
                	resImg = R.drawable.locked;
                } else {
                	resImg = R.drawable.unlocked;
                }
	        	holder.secureText.setText(isZrtp ? R.string.zrtp:R.string.sdes);
				holder.secureImage.setImageResource(resImg);
	        	holder.secureLayout.setVisibility(View.VISIBLE);
        	}
        	
            switch (state) {
            case Established:
                holder.duration.setText(Softphone.Calls.getCallRecord(callId).getElapsedLabel());
                holder.recorded.setText(DateUtils.formatElapsedTime(Softphone.Calls.getRecordedDuration(callId)));
                if (Settings.Show.Calls.codec) {
                    holder.codec.setText(Softphone.Calls.getCodecString(callId));
                }
    			setBars(holder);
                break;
            }
        }

        /**
         * Shows the call's own rate when the engine has one, else the account balance. With
         * neither, the previous text stays.
         */
        public void bindBalance(View view, String callId, String accountId) {
        	
            CallViewHolder holder = getCallViewHolder(view);

            CallRate.Record rate = Softphone.Calls.getCallRate(callId);
            if (rate != null) {
                holder.balance.setText(rate.formattedRate);
            } else {
                Balance.Record balance = InstanceEx.Registration.getBalance(accountId);
                if (balance != null) {
                    holder.balance.setText(balance.balanceString);
                }
            }
        }

        public void setContactInfo(String callerId, ContactInfo info) {
            mInfo.put(callerId, info);
        }

        /**
         * Caches REMOVED rather than deleting the entry, so bindView clears the name and does not
         * start a new lookup.
         */
        public void clearContactInfo(String callerId) {
            mInfo.put(callerId, ContactInfo.REMOVED);
        }
        
        public void clearContactInfo() {
        	mInfo.clear();
        }
    }
    
    /**
     * Lock by overlay: the lock layout covers the call controls and the window goes fullscreen.
     * The "press menu" hint is hidden when the proximity preference is on. It does nothing when
     * the layout has no lock view.
     */
    private class ScreenLockSoftware {

		public ScreenLockSoftware(Context context){
		}

		public void lock(){
			if (mSwLockLayout != null){
				mSwLockLayout.setVisibility(View.VISIBLE);
				mPressMenuView.setVisibility((PreferencesUtil.getBooleanPreference("proximitySensor") ? View.GONE : View.VISIBLE));
        			  getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, 
                          WindowManager.LayoutParams.FLAG_FULLSCREEN);                                                                     
			}
		}

		public void unlock(){
			if (mSwLockLayout != null){
			  mSwLockLayout.setVisibility(View.GONE);
			  getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
			}
		}
	}

	/**
	 * Created only on Froyo or later. With an active device admin, lock turns the device off with
	 * lockNow. unlock acquires and immediately releases a wake lock whose flags wake the screen.
	 * Without an admin, both fall back to the overlay.
	 */
	private final class ScreenLockHardware extends ScreenLockSoftware {
		
		private final DevicePolicyManager mDevicePolicyManager;
		private final PowerManager.WakeLock mWakeLock;
		private final ComponentName mDeviceAdmin;

		public ScreenLockHardware(Context context){
			super(context);
			mDeviceAdmin = new ComponentName(context, DeviceAdmin.class);
			mDevicePolicyManager = ((DevicePolicyManager) context.getSystemService(Context.DEVICE_POLICY_SERVICE));
			final PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
			final String tag = context.getPackageName();
			mWakeLock = pm.newWakeLock(PowerManager.SCREEN_DIM_WAKE_LOCK 
					| PowerManager.ACQUIRE_CAUSES_WAKEUP 
					| PowerManager.ON_AFTER_RELEASE,
					tag);
		}

		@TargetApi(Build.VERSION_CODES.FROYO)
		@Override
		public void lock(){
			if (mDevicePolicyManager.isAdminActive(mDeviceAdmin)){
				mDevicePolicyManager.lockNow();
			} else {
				super.lock();
			}
		}

		@TargetApi(Build.VERSION_CODES.FROYO)
		@Override
		public void unlock() {
			if (mDevicePolicyManager.isAdminActive(mDeviceAdmin)){
				mWakeLock.acquire();
				mWakeLock.release();
			} else {
				super.unlock();
			}
		}
	}
	
	/**
	 * Pages are the pager's own child views, each tagged with its original index. mEnabled is what
	 * the pager shows, and mDisabled keeps removed pages so they can return later.
	 */
	static final class WorkspaceAdapter extends PagerAdapter {

		private final ArrayList<View> mEnabled;
		private final ArrayList<View> mDisabled;

		public WorkspaceAdapter(ViewPager pager) {
			int count = pager.getChildCount();
			mDisabled = new ArrayList<View>(count);
			mEnabled = new ArrayList<View>(count);

			for (int i = 0; i < count; i++) {
				View view = pager.getChildAt(i);
				view.setTag(i);
				mEnabled.add(view);
			}
		}

		/**
		 * With the workspace on, all pages return and are sorted by their original index, and page
		 * 0 is removed when the keypad is off. With the workspace off, every page is removed. For
		 * example, two pages with the keypad off leave only the second. The pager is notified only
		 * when the count changes.
		 */
		public void setEnabled(ViewPager pager, CallStateFunctions functions) {
			int enabled = mEnabled.size();

			// setup enabled views
			if (functions.workspace) {
				mEnabled.addAll(mDisabled);
				mDisabled.clear();

				// restore the original page order kept in the view tags
				Collections.sort(mEnabled, new Comparator<View>() {
					@Override
					public int compare(View lhs, View rhs) {
						return ((Integer) lhs.getTag()).compareTo((Integer) rhs.getTag());
					}
				});
				if (!functions.keypad) {
					mDisabled.add(mEnabled.remove(0));
				}
			} else {
				mDisabled.addAll(mEnabled);
				mEnabled.clear();
			}
			if (enabled != mEnabled.size()) {
				notifyDataSetChanged();
			}		
		}

		@Override
		public int getCount() {
			return mEnabled.size();
		}

		@Override
		public void startUpdate(View container) {
		}

		@Override
		public void finishUpdate(View container) {
		}

		@Override
		public Object instantiateItem(View container, int position) {
			// Returns the existing child view, not a new one, and makes it visible; destroyItem
			// hides it again.
			View view = mEnabled.get(position);
			view.setVisibility(View.VISIBLE);
			return view;
		}

		@Override
		public void destroyItem(View container, int position, Object object) {
			((View) object).setVisibility(View.GONE);
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		@Override
		public Parcelable saveState() {
			return null;
		}

		@Override
		public void restoreState(Parcelable state, ClassLoader loader) {
			/* nothing to do */
		}

		@Override
		public int getItemPosition(Object object) {
			// Removed pages report POSITION_NONE, so after notifyDataSetChanged the pager drops
			// them and reindexes the rest.
			int position = mEnabled.indexOf(object);
			return position == -1 ? POSITION_NONE : position;
		}
	}
}
