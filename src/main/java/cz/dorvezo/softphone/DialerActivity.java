/*
 * Drives the dialer screen. Keypad buttons and hardware keys feed characters into a
 * TextViewWithSwKeyboard, whose change callback updates the country flag and clear button and
 * passes the text to account management; the call, GSM, SMS, voicemail and add-contact buttons
 * then act on that text. onResume syncs the registration indicator, registers this screen with
 * Softphone as registration, balance and (when "vmcheck" is on) voicemail listener, and creates
 * the native tone generator; onPause clears those listeners and releases the generator, so engine
 * callbacks arrive only between the two. The typed number is saved to shared preferences in
 * onDestroy and reloaded in onCreate, where a number passed in the intent extra replaces it.
 * Holding delete runs a background thread that posts deletions to the UI handler until the button
 * is released.
 */
package cz.dorvezo.softphone;

import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.media.ToneGenerator;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnKeyListener;
import android.view.View.OnLongClickListener;
import android.view.View.OnTouchListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cz.dorvezo.components.TextViewWithSwKeyboard;
import cz.dorvezo.components.TextViewWithSwKeyboard.ChangeInterface;
import cz.dorvezo.forms.data.Account;
import cz.dorvezo.jni.JNI;
import cz.dorvezo.libsoftphone.Instance;
import cz.dorvezo.libsoftphone.RegistrationState;
import cz.dorvezo.libsoftphone.Softphone;
import cz.dorvezo.libsoftphone.Softphone.BalanceListener;
import cz.dorvezo.libsoftphone.Softphone.RegistrationListener;
import cz.dorvezo.libsoftphone.Softphone.VoicemailListener;
import cz.dorvezo.libsoftphone2.Tree;
import cz.dorvezo.libsoftphoneEx.InstanceEx;
import cz.dorvezo.libsoftphoneEx.Voicemail;
import cz.dorvezo.preferences.PreferencesUtil;
import cz.dorvezo.provider.Contact;
import cz.dorvezo.service.SoftphoneApplication;
import cz.dorvezo.settings.Settings;
import cz.dorvezo.util.Code2flag;
import cz.dorvezo.util.SoftphoneActivity;
import cz.dorvezo.util.Util;

/** Dialer screen with keypad and account status */
public class DialerActivity extends SoftphoneActivity implements OnClickListener, OnTouchListener, RegistrationListener, VoicemailListener, BalanceListener {
	//buttons
	View mBackground;
	TextView mCountry;
	LinearLayout mCountryLayout;
	ImageView mFlag;
	/**
	 * Clear-text button; updateScrossAndFlag shows it only while the field has text, or hides it
	 * for good when Settings.hideDeleteScross is set.
	 */
	ImageView mScross;
	//keypad buttons
	View mButton0;
	View mButton1;
	View mButton2;
	View mButton3;
	View mButton4;
	View mButton5;
	View mButton6;
	View mButton7;
	View mButton8;
	View mButton9;
	View mButtonAsta;
	View mButtonHash;
	View mButtonCall;
	View mButtonCallGsm;
	View mButtonSMS;
	View mButtonAdd;
	View mButtonDelete;
	View mButtonVoiceMail;
	ImageView mDialAccountButton;
	TextView mDialVoicemailButton;
	View mTopBar;

	/**
	 * Holds the number being dialed; every button and key path reads or writes it, and its text
	 * outlives the activity through saveCurrentNumber.
	 */
	TextViewWithSwKeyboard mTextDial;

	/**
	 * Created on the UI thread in onCreate, so runnables posted from the delete thread run where
	 * the text view may be touched.
	 */
	private Handler mHandler;
	/**
	 * Set on the UI thread before the delete thread starts and cleared by that thread's finally
	 * block; it keeps a second press from starting a second loop.
	 */
	private boolean mDeleteThreadRunning = false;
	/**
	 * Set by handleDeleteUp and onDestroy; the delete loop checks it once per iteration, after
	 * each sleep.
	 */
	private boolean mCancelDeleteThread = false;
	/**
	 * Floor in milliseconds for the pause between repeated deletions.
	 */
	private static final long MIN_DELETE_REPEAT_TIME = 80;

	/**
	 * Which of the two listeners the top bar gets is decided in onRegistrationStateChanged by
	 * whether any account is enabled.
	 */
	OnClickListener mNewProviderListener;
	OnClickListener mSelectProviderListener;

	/**
	 * Exists only while resumed and only when Settings.dialingDTMFNative is set; it is null
	 * otherwise, so every use checks for null.
	 */
	private ToneGenerator mToneGenerator;

	/**
	 * Clears the pending new-account prompt flag before opening settings; getParent() must be
	 * non-null, so this screen has to run inside a parent activity.
	 */
	private void startSettings() {
		MainTabActivity.showNewAccountDialog = false;
		Intent i = new Intent();
		i.setClass(getParent(), SettingsActivity.class);
		startActivity(i);
	}

	/**
	 * Used by the call, GSM and SMS buttons when the field is empty: the first press recalls the
	 * last dialed number, the next press acts on it.
	 */
	private void loadLastCalledNumber() {
		String dialedUri = Instance.Settings.getOptionValue("lastDialedUri");
		mTextDial.setText(dialedUri);
	}

	private void loadCurrentNumber() {
		// A missing entry gives an empty field.
		SharedPreferences pref = SoftphoneApplication.sInstance.getSharedPreferences(Util.CALL_PREFERENCES, Context.MODE_PRIVATE);
		mTextDial.setText(pref.getString(Util.DIALER_CURRENT_NUMBER, ""));
	}

	/**
	 * Static and backed by the application instance, so it works without a live activity; commit()
	 * writes synchronously.
	 */
	public static void saveCurrentNumber(String text){
		SharedPreferences pref = SoftphoneApplication.sInstance.getSharedPreferences(Util.CALL_PREFERENCES, Context.MODE_PRIVATE);
		SharedPreferences.Editor e = pref.edit();
		e.putString(Util.DIALER_CURRENT_NUMBER, text);
		e.commit();
	}

	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		mHandler = new Handler();

	    setContentView(R.layout.dialer);

	    // Delete and add buttons may be absent from the layout; they then stay null and every
	    // later use checks for that.
	    try {
	    	mButtonDelete = (View) findViewById(R.id.dial_button_delete);
	    	mButtonAdd = (View) findViewById(R.id.dial_button_add);
		} catch (ClassCastException e) {
			// don't care. If cast fails stays null
		}

		Util.setBackToCallView(this);
	    
	    mBackground = findViewById(R.id.dial_layout);
	    mTopBar = findViewById(R.id.dial_top_bar);
	    mDialVoicemailButton = (TextView) findViewById(R.id.dial_voice_mail_note);
	    mDialAccountButton = (ImageView) findViewById(R.id.dial_provider);
	    mScross = (ImageView) findViewById(R.id.dial_scross);
	    mCountryLayout = (LinearLayout) findViewById(R.id.dial_country_layout);
	    mFlag = (ImageView) findViewById(R.id.dial_flag);
	    mCountry = (TextView) findViewById(R.id.dial_country);

	    mButtonCall = findViewById(R.id.dial_button_call);
	    mButtonCallGsm = findViewById(R.id.dial_button_gsm);
	    mButtonSMS = findViewById(R.id.dial_button_sms);
	    mButtonVoiceMail = findViewById(R.id.dial_button_vm);

	    mTextDial = (TextViewWithSwKeyboard) findViewById(R.id.dial_text);
	    // Runs on each text change: the flag and clear button follow the text, with the empty
	    // check driving visibility.
	    mTextDial.setChangeListener(new ChangeInterface() {
			public void changed(boolean edit, String text, String flag) {
				updateScrossAndFlag(flag, text.length() == 0);
				Settings.accountManagement.dialerTextChanged(text);
			}
	    });
	    // The saved number is loaded first, so a number passed in the intent extra overrides it.
	    loadCurrentNumber();
		Bundle b = getIntent().getExtras();
	    if (b != null) {
	    	String number = b.getString(MainTabActivity.INTENT_EXTRA_CALL_NUMBER);
	    	if(number != null) {
	    		mTextDial.setText(number);
	    	}
	    }

	    // Gives every view under the background the same key handling, so typing on a hardware
	    // keyboard fills the number wherever focus is.
	    Util.setOnKeyListenerToAll(mBackground, new OnKeyListener() {
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				boolean processed = false;
				// Only the press is handled; handling the release as well would add each character
				// twice.
				if(event.getAction() == KeyEvent.ACTION_DOWN) {  //only on key pressed down
					char ch = (char)event.getUnicodeChar();
					// getUnicodeChar returns 0 for keys without a character, so this test drops
					// those along with control characters; returning false lets keys such as back
					// go on to the framework.
					if(ch >= ' '){ // skip control characters
						mTextDial.addChar(ch);
						processed = true;
					}					
				}
				return processed;
			}
	    }, mTextDial.getEditText());

	    // initiate the buttons
		Button buttonSettings = (Button) findViewById(R.id.dial_settings);
		buttonSettings.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				startSettings();
			}
		});

		mDialVoicemailButton.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				callVoiceMail();
			}
		});
		
		//keypad
		mButton0 = findViewById(R.id.dial_button_0);
		mButton1 = findViewById(R.id.dial_button_1);
		mButton2 = findViewById(R.id.dial_button_2);
		mButton3 = findViewById(R.id.dial_button_3);
		mButton4 = findViewById(R.id.dial_button_4);
		mButton5 = findViewById(R.id.dial_button_5);
		mButton6 = findViewById(R.id.dial_button_6);
		mButton7 = findViewById(R.id.dial_button_7);
		mButton8 = findViewById(R.id.dial_button_8);
		mButton9 = findViewById(R.id.dial_button_9);
		mButtonAsta = findViewById(R.id.dial_button_asta);
		mButtonHash = findViewById(R.id.dial_button_hash);

		if(mButtonVoiceMail != null) {
			mButtonVoiceMail.setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					callVoiceMail();
				}
			});
		}

		// Opens the contact insert screen with the typed number already filled in as the phone.
		if(mButtonAdd != null) {
			mButtonAdd.setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					startActivity(new Intent(Contact.Insert.ACTION, Contact.CONTENT_URI)
					.putExtra(Contact.Insert.PHONE, mTextDial.getText()));
				}
			});
		}

		mButton0.setOnClickListener(this);
		// Long press on 0 adds '+'; returning true consumes the long press, so no click follows
		// and no '0' is added.
		mButton0.setOnLongClickListener(new OnLongClickListener() {
			public boolean onLongClick(View v) {
				addNumberChar('+');
				return true;
			}			
		});
		mButton0.setSoundEffectsEnabled(false);
		//disable sound effects, key tones are played in onTouch depending on settings
		mButton1.setSoundEffectsEnabled(false);
		mButton2.setSoundEffectsEnabled(false);
		mButton3.setSoundEffectsEnabled(false);
		mButton4.setSoundEffectsEnabled(false);
		mButton5.setSoundEffectsEnabled(false);
		mButton6.setSoundEffectsEnabled(false);
		mButton7.setSoundEffectsEnabled(false);
		mButton8.setSoundEffectsEnabled(false);
		mButton9.setSoundEffectsEnabled(false);
		mButtonAsta.setSoundEffectsEnabled(false);
		mButtonHash.setSoundEffectsEnabled(false);
		
		// Each keypad button shares this activity's onClick, which appends the character, and its
		// onTouch, which plays the key tone.
		mButton1.setOnClickListener(this);
		mButton2.setOnClickListener(this);
		mButton3.setOnClickListener(this);
		mButton4.setOnClickListener(this);
		mButton5.setOnClickListener(this);
		mButton6.setOnClickListener(this);
		mButton7.setOnClickListener(this);
		mButton8.setOnClickListener(this);
		mButton9.setOnClickListener(this);
		mButtonAsta.setOnClickListener(this);
		mButtonHash.setOnClickListener(this);
		mButton0.setOnTouchListener(this);
		mButton1.setOnTouchListener(this);
		mButton2.setOnTouchListener(this);
		mButton3.setOnTouchListener(this);
		mButton4.setOnTouchListener(this);
		mButton5.setOnTouchListener(this);
		mButton6.setOnTouchListener(this);
		mButton7.setOnTouchListener(this);
		mButton8.setOnTouchListener(this);
		mButton9.setOnTouchListener(this);
		mButtonAsta.setOnTouchListener(this);
		mButtonHash.setOnTouchListener(this);
		////////////////////////////////////////////////////////////////////////////////////////////////////////

		mSelectProviderListener = new OnClickListener() {
			public void onClick(View v) {
				MainTabActivity.showNewAccountDialog = false;
				if (Settings.accountManagement.allowSwitchAccounts()) {
					Intent i = new Intent();
					i.setClass(getParent(), ProvidersDialogActivity.class);
					startActivity(i);
				}
			}
		};

		// The field starts null on a new instance, so this always assigns it here.
		if (mNewProviderListener == null) {
			mNewProviderListener = new OnClickListener() {
				public void onClick(View v) {
					MainTabActivity.showNewAccountDialog = false;
					// Whitelabel builds go to their own account dialog; others open settings
					// flagged to start provider creation.
					if (Settings.whitelabel) {
						Util.startWhitelableAccountDialog(DialerActivity.this, false);
					} else {
						Intent i = new Intent();
						i.setClass(getParent(), SettingsActivity.class);
						i.putExtra(ProviderListActivity.CREATE_PROVIDERS_ACTIVITY, true);
						startActivity(i);
					}
				}
			};
		}

		// With changeCallButtons off the call button is always shown; with it on,
		// onRegistrationStateChanged shows or hides it by state.
		if (mButtonCall != null) {
			if (!Settings.changeCallButtons) {
				mButtonCall.setVisibility(View.VISIBLE);
			}
			mButtonCall.setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					String number = mTextDial.getText();
					if (number.length() == 0) {
						loadLastCalledNumber();
					} else {
						sipCall(number);
					}
				}
			});
		}

		if (mButtonCallGsm != null) {
			mButtonCallGsm.setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					String number = mTextDial.getText();
					if (number.length() == 0) {
						loadLastCalledNumber();
					} else {
						// First targets the built-in phone component directly; if starting it
						// throws, for example because that component does not exist on the device,
						// the same call intent goes out without a component and the system picks
						// the phone app.
						Uri callUri = Uri.fromParts("tel", number, null);
						try {
							// first try the built-in phone app
				            Intent callIntent = new Intent(Intent.ACTION_CALL, callUri);
				            callIntent.setComponent(new ComponentName("com.android.phone", "com.android.phone.OutgoingCallBroadcaster"));
				            startActivity(callIntent);
						} catch (Exception e) {
							// fall back to any phone app
							Intent callIntent = new Intent(Intent.ACTION_CALL, callUri);
							startActivity(callIntent);
						}
					}
				}
			});
		}

		if (mButtonSMS != null) {
			mButtonSMS.setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					String number = mTextDial.getText();
					if (number.length() == 0) {
						loadLastCalledNumber();
					} else {
						// Opens the messaging app with the number as recipient; nothing is sent
						// from here.
						Intent sendIntent = new Intent(Intent.ACTION_VIEW, Uri.fromParts("sms", number, null));
						startActivity(sendIntent);
					}
				}
			});
		}
		
		if (mButtonDelete != null) {
			// A touch listener is used instead of a click listener so deletion can repeat while
			// the button is held.
			mButtonDelete.setOnTouchListener(new OnTouchListener() {
				public boolean onTouch(View v, MotionEvent event) {
					boolean processed = true;
					// Only down, up and cancel are consumed; other actions such as moves return
					// false.
					switch(event.getAction()) {
					case MotionEvent.ACTION_DOWN:
						handleDeleteDown();
						break;
					case MotionEvent.ACTION_UP:
					case MotionEvent.ACTION_CANCEL:
						handleDeleteUp();
						break;
					default:
						processed = false;
					}
					return processed;
				}
				// Starts a loop only when none is running. The pressed state is set by hand
				// because consuming the touch keeps the view from setting it itself.
				private void handleDeleteDown() {
					if(!mDeleteThreadRunning) {
						mCancelDeleteThread = false;
						mDeleteThreadRunning = true;
						startDeleteThread();
					}
					mButtonDelete.setPressed(true);
				}
				private void startDeleteThread() {					
					Thread r = new Thread() {
							// First pause is 250 ms; later pauses come from the formula in the
							// loop.
							long sleepTime = 250;
							int startTimeReduce = 15;
							// posts go to the screen's handler even after onDestroy drops it
							final Handler handler = mHandler;
						@Override
						public void run() {
							try {
								// The running flag is set before the thread starts, and the finally
								// block clears both flags, so the next press starts a new loop with
								// the cancel flag reset.
								int repeatCount = 0;	
								while(!mCancelDeleteThread) {
									++repeatCount;
									//the text view may only be changed on the UI thread
									handler.post(new Runnable() {
										public void run() {
											mTextDial.deleteChar();
										}
									});
									try {
										// Traced: repeat 1 posts a deletion and sleeps 250 ms;
										// repeat 2 gives 15/2 = 7, raised to 80; later repeats
										// give even smaller values, also raised to 80. So
										// deletions land at 0, 250, 330, 410 ms and so on.
										if(repeatCount > 1) {
											sleepTime = startTimeReduce/repeatCount;
										}
										if(MIN_DELETE_REPEAT_TIME > sleepTime) sleepTime = MIN_DELETE_REPEAT_TIME;
										Thread.sleep(sleepTime);
									} catch (InterruptedException e) {
										// An interrupt ends the thread through this exception; the
										// finally block still clears both flags.
										throw new RuntimeException("Could not wait between char delete.", e);
									}
								}
							}finally{
								mDeleteThreadRunning = false;
								mCancelDeleteThread = false;
							}
						}
					};
					r.start();
				}
			});
		}
		
		mScross.setOnClickListener(new OnClickListener() {
			public void onClick(View arg0) {
				// Clearing triggers the change listener, which then hides this button.
				mTextDial.setText("");
			}
		});
		
		mTextDial.requestFocus();
	}
	
	/**
	 * Only raises the cancel flag; the loop sees it after its current sleep and posts nothing
	 * more, but the thread may live up to 250 ms longer.
	 */
	private void handleDeleteUp() {
		mCancelDeleteThread = true;
		mButtonDelete.setPressed(false);
	}

	/**
	 * Util.canCall decides whether the call may go ahead; the field is cleared only when it does,
	 * so a refused call keeps the typed number.
	 */
	private void sipCall(String number) {
		if(Util.canCall(true, this)) {
			mTextDial.setText("");
			Contact.call(DialerActivity.this, number);
		}
	}

	/**
	 * Looks up the number in two steps: the default account's "voiceMailNumber" setting, then the
	 * voicemail record's messageAccount. Any exception in the first step, including an empty
	 * default account id, is logged and falls through to the second; with neither, the parent
	 * shows the failure dialog.
	 */
	private void callVoiceMail() {
		String number = null;
		String account = null;
		try {
			account = JNI.getDefaultAccountId();
			if(account == null || account.equals("")) throw new Exception("empty account");
			Account a = new Account(JNI.getAccount(account));
			number = Util.get(a.mMap, "voiceMailNumber");
		}catch(Exception e) {
			JNI.log2("Voice mail "+ e.toString());
		}
		if(number == null || number.length() == 0) {
			Voicemail.Record r = InstanceEx.Registration.getVoicemail(account);
			if(r != null)number = r.messageAccount; 
		}
		if(number != null && number.length() > 0) {
			sipCall(number);
		} else {
			getParent().showDialog(MainTabActivity.DIALOG_VOICEMAIL_FAILED);
		}
	}

	/**
	 * Feeds the default account's current state into this screen's handler and, when asked, into
	 * the application's handler too; returns the account id so the caller can check voicemail for
	 * it.
	 */
	private String changeRegistrationGui(boolean changeNotification) {
		String accountId = InstanceEx.Registration.getDefaultAccountId();
		Tree account = InstanceEx.Registration.findAccountById(accountId);
		RegistrationState.Type state = Softphone.getRegistrationState(accountId);
		onRegistrationStateChanged(accountId, account, state);
		if(changeNotification) {
			SoftphoneApplication.sInstance.onRegistrationStateChanged(accountId, account, state);
		}
		return accountId;
	}

	@Override
	 public void onResume() {
		super.onResume();

		// State is synced before the listeners are registered, so the screen is current even if no
		// callback arrives.
		String accountId = changeRegistrationGui(true);
		Softphone.setRegistrationListener(this);
		Softphone.setBalanceListener(this);
		// The current voicemail count is shown once directly, then kept up to date through the
		// listener.
		if(PreferencesUtil.string2Boolean(Instance.Settings.getOptionValue("vmcheck"))) {
			onVoicemail(accountId);
			Softphone.setVoicemailListener(this);
		}
		updateExtraButton();

		if(Settings.dialingDTMFNative) {
			// Integer.valueOf throws on a non-numeric "keypadVolume" option.
			mToneGenerator = new ToneGenerator(AudioManager.STREAM_DTMF, Integer.valueOf(Instance.Settings.getOptionValue("keypadVolume"))); //volume from Settings
		}
		mTextDial.refresh();
	}

	/**
	 * Maps the button's identity to its character; a view outside the twelve keypad buttons gets
	 * '?'.
	 */
	public void onClick(View v) {
		char c = '?';
		if(v == mButton0) {
			c = '0';
		}else if(v == mButton1) {
			c = '1';
		}else if(v == mButton2) {
			c = '2';
		}else if(v == mButton3) {
			c = '3';
		}else if(v == mButton4) {
			c = '4';
		}else if(v == mButton5) {
			c = '5';
		}else if(v == mButton6) {
			c = '6';
		}else if(v == mButton7) {
			c = '7';
		}else if(v == mButton8) {
			c = '8';
		}else if(v == mButton9) {
			c = '9';
		}else if(v == mButtonAsta) {
			c = '*';
		}else if(v == mButtonHash) {
			c = '#';
		}
		addNumberChar(c);
	}

	/**
	 * The release stops the tone on whichever path is active, and the press chooses one. The
	 * native path uses ToneGenerator constants; the engine path passes the character code itself,
	 * e.g. '5' is 53, cast to a byte. Always returns false so the click still fires and onClick
	 * adds the character.
	 */
	public boolean onTouch(View v, MotionEvent event) {
		if(event.getAction() == MotionEvent.ACTION_UP) {
			if(Settings.dialingDTMFNative) {
				if(mToneGenerator != null)mToneGenerator.stopTone();
			} else {
				Softphone.Audio.dtmfOff();
			}
			
		}else if(event.getAction() == MotionEvent.ACTION_DOWN) {
			int tone = -1;
			if(v == mButton0) {
				if(Settings.dialingDTMFNative) {
					tone = ToneGenerator.TONE_DTMF_0;
				}else {
					tone = '0';
				}
			}else if(v == mButton1) {
				if(Settings.dialingDTMFNative) {
					tone = ToneGenerator.TONE_DTMF_1;
				}else {
					tone = '1';
				}
			}else if(v == mButton2) {
				if(Settings.dialingDTMFNative) {
					tone = ToneGenerator.TONE_DTMF_2;
				}else {
					tone = '2';
				}
			}else if(v == mButton3) {
				if(Settings.dialingDTMFNative) {
					tone = ToneGenerator.TONE_DTMF_3;
				}else {
					tone = '3';
				}
			}else if(v == mButton4) {
				if(Settings.dialingDTMFNative) {
					tone = ToneGenerator.TONE_DTMF_4;
				}else {
					tone = '4';
				}
			}else if(v == mButton5) {
				if(Settings.dialingDTMFNative) {
					tone = ToneGenerator.TONE_DTMF_5;
				}else {
					tone = '5';
				}
			}else if(v == mButton6) {
				if(Settings.dialingDTMFNative) {
					tone = ToneGenerator.TONE_DTMF_6;
				}else {
					tone = '6';
				}
			}else if(v == mButton7) {
				if(Settings.dialingDTMFNative) {
					tone = ToneGenerator.TONE_DTMF_7;
				}else {
					tone = '7';
				}
			}else if(v == mButton8) {
				if(Settings.dialingDTMFNative) {
					tone = ToneGenerator.TONE_DTMF_8;
				}else {
					tone = '8';
				}
			}else if(v == mButton9) {
				if(Settings.dialingDTMFNative) {
					tone = ToneGenerator.TONE_DTMF_9;
				}else {
					tone = '9';
				}
			}else if(v == mButtonAsta) {
				if(Settings.dialingDTMFNative) {
					tone = ToneGenerator.TONE_DTMF_S;
				}else {
					tone = '*';
				}
			}else if(v == mButtonHash) {
				if(Settings.dialingDTMFNative) {
					tone = ToneGenerator.TONE_DTMF_P;
				}else {
					tone = '#';
				}
			}
			// No tone plays for an unknown view (tone -1) or when the "keyTones" option is off.
			if(tone != -1 && PreferencesUtil.string2Boolean(Instance.Settings.getOptionValue("keyTones"))) {
				if(Settings.dialingDTMFNative) {
					if(mToneGenerator != null)mToneGenerator.startTone(tone);
				}else {
					Softphone.Audio.dtmfOn((byte)tone, false);
				}
			}
		}
		return false;
	}

	public void updateExtraButton() {
		View extraButton = findViewById(R.id.dial_button_extra);
		View otherButton = findViewById(R.id.dial_button_delete);
		// Account management decides how the extra button and the delete button are shown.
		Settings.accountManagement.adaptImageButton(extraButton, otherButton);
	}


	public void onRegistrationStateChanged(String accountId, Tree account, RegistrationState.Type state) {
		// A missing account is treated as an error, so the call button turns inactive and the
		// indicator shows the error icon.
		if(account == null) state = RegistrationState.Type.Error;
		
		// NotRegistered and Registered both leave calling usable; every other state makes the call
		// button inactive and hides the voicemail views.
		switch(state) {
			case NotRegistered:
			case Registered:
				if(mButtonCall != null) {
					if(Settings.changeCallButtons) {
						mButtonCall.setVisibility(View.VISIBLE);
					}
					if(Settings.changeCallButtonTextColor) {
						try {
							((TextView)mButtonCall).setTextColor(getResources().getColor(R.color.dialer_call_text_active));
						} catch (ClassCastException e) {
							// don't care.
						}
					}
					mButtonCall.setBackgroundResource(R.drawable.button_call_selector);
				}
			break;
			default:
				if(mButtonCall != null) {
					if(Settings.changeCallButtons) {
						mButtonCall.setVisibility(View.GONE);
					}
					if(Settings.changeCallButtonTextColor) {
						try {
							((TextView)mButtonCall).setTextColor(getResources().getColor(R.color.dialer_call_text_inactive));
						} catch (ClassCastException e) {
							// don't care.
						}
					}
					mButtonCall.setBackgroundResource(R.drawable.button_call_inactive_selector);
				}
				if(mDialVoicemailButton != null) {
					mDialVoicemailButton.setVisibility(View.GONE);
				}
				if(mButtonVoiceMail != null) {
					mButtonVoiceMail.setVisibility(View.GONE);
				}
			break;
		}
		int id = 0;
		// Accounts with "incomingDisabled" set to "1" get outgoing-only icons, so even Registered
		// shows the out icon; otherwise Registered shows in and out.
		if(account != null && account.getChild("incomingDisabled").getValue().equals("1")) {
			switch(state) {
			case Discovering:
			case Registering:
			case Unregistering:
				id = R.drawable.conn_indicator_changing_out;
				break;
			case NotRegistered:
			case Registered:
				id = R.drawable.conn_indicator_out;
				break;
			default:
				id = R.drawable.conn_indicator_err;
				break;
			}
		}else {
			switch(state) {
			case Discovering:
			case Registering:
			case Unregistering:
				id = R.drawable.conn_indicator_changing_inout;
				break;
			case NotRegistered:
				id = R.drawable.conn_indicator_out;
				break;
			case Registered:
				id = R.drawable.conn_indicator_inout;
				break;
			default:
				id = R.drawable.conn_indicator_err;
				break;
			}
			
		}
		mDialAccountButton.setImageResource(id);
		// The top bar opens the provider chooser when any account is enabled, otherwise the
		// new-provider flow.
		mTopBar.setOnClickListener(JNI.getEnabledAccounts().length > 0?mSelectProviderListener:mNewProviderListener);
		//update topLeft text to appropriate account
		String title;
		String additionalInString = null;
		TextView topText = (TextView)findViewById(R.id.dialer_dialing_left_top_text);
		// The title is the account title plus a second line: the balance when Registered or
		// NotRegistered and balances are enabled, or the state label in other states, e.g.
		// "Work\nRegistering".
		if(account == null) {
			title = Softphone.getRegistrationStateLabel(this, RegistrationState.Type.None).toString();
		}else {
			String stateLabel = Softphone.getRegistrationStateLabel(this, state).toString();
			if(state == RegistrationState.Type.None) {
				title = stateLabel;
			}else {
				title = account.getChild("title").getValue();
				if(state == RegistrationState.Type.Registered 
						|| state == RegistrationState.Type.NotRegistered) {
					if(Settings.addBalance) {
						additionalInString = Settings.accountManagement.getBalance(accountId);
						// An empty balance counts as none, so the title stays on one line at full
						// size.
						if(additionalInString != null && additionalInString.equals("")) additionalInString = null;
					}
				}else {
					additionalInString = stateLabel;
				}
			}
		}
		//text size follows display density, capped at 1.4
		final float scale = getResources().getDisplayMetrics().density;
		// E.g. density 2.0 is capped to 1.4, giving size 9.8 for two lines and 19.6 for one;
		// density 1.0 gives 7 and 14.
		float textScale = 1.4f;
		if(scale < textScale) textScale = scale;
		if(additionalInString != null) {
			additionalInString = '\n' + additionalInString;
			topText.setTextSize(7 * textScale);
		}else {
			topText.setTextSize(14 * textScale);
			additionalInString = "";
		}
		
		topText.setText(title + additionalInString);
	}

	/**
	 * Shows the badge with the new-message count only when the record exists and has more than
	 * zero new messages; otherwise both voicemail views are hidden.
	 */
	public void onVoicemail(String accountId) {
		boolean hasVoicemail = false;
		Voicemail.Record voicemail = InstanceEx.Registration.getVoicemail(accountId);
		if(voicemail != null && voicemail.newMessages > 0) hasVoicemail = true;

		if(hasVoicemail) {
			if(mDialVoicemailButton != null) {
				mDialVoicemailButton.setText(String.valueOf(voicemail.newMessages));
				mDialVoicemailButton.setVisibility(View.VISIBLE);
			}
			if(mButtonVoiceMail != null) {
				mButtonVoiceMail.setVisibility(View.VISIBLE);
			}
		}else{
			if(mDialVoicemailButton != null) {
				mDialVoicemailButton.setVisibility(View.GONE);
			}
			if(mButtonVoiceMail != null) {
				mButtonVoiceMail.setVisibility(View.GONE);
			}
		}
	}

	private void updateScrossAndFlag(String flag, boolean empty) {
		// The country area shows only when a flag code is present and the "globe" option is on; a
		// code without an image resource (0) keeps the text but hides the image, and INVISIBLE
		// keeps its layout space.
		if(flag != null && PreferencesUtil.string2Boolean(Instance.Settings.getOptionValue("globe"))) {
			mCountry.setText(flag);
			final int value = Code2flag.getFlagResource(flag);
			if(value != 0) {
				mFlag.setVisibility(View.VISIBLE);
				mFlag.setImageResource(value);
			}else {
				mFlag.setVisibility(View.INVISIBLE);
			}
			mCountryLayout.setVisibility(View.VISIBLE);
		}else{
			mCountryLayout.setVisibility(View.INVISIBLE);
		}

		//hide button scross if is set it up in settings, show if text is not empty
		mScross.setVisibility(Settings.hideDeleteScross?View.GONE:(empty?View.INVISIBLE:View.VISIBLE));

		// With the backspace placed right of the number, it shows only while there is text to
		// delete.
		if(Settings.backspaceRightofNumber) {
			//show backspace only when there is text
			mButtonDelete.setVisibility(empty?View.INVISIBLE:View.VISIBLE);
		}
	}
	
	private void addNumberChar(char c) {
		// Each dialed character is written to the traffic log before it is added.
		JNI.trafficLog("Dorvezo dialing, char '" + c + "'\n");
		mTextDial.addChar(c);
	}

	/**
	 * Listeners are cleared so engine callbacks stop reaching a paused screen; the tone generator
	 * is released and rebuilt in onResume, and dtmfOff stops any engine tone still sounding.
	 */
	@Override
	protected void onPause() {
		super.onPause();
		Softphone.setRegistrationListener(null);
		Softphone.setVoicemailListener(null);
		Softphone.setBalanceListener(null);
		if(mToneGenerator != null) {
			mToneGenerator.release();
			mToneGenerator = null;
		}
		Softphone.Audio.dtmfOff();
	}

	@Override
	protected void onDestroy() {
		// Saves the typed number before teardown so onCreate can restore it.
		saveCurrentNumber(mTextDial.getText());
		// a delete held down stops with the screen
		mCancelDeleteThread = true;
		mHandler = null;
		super.onDestroy();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.dialer_menu, menu);
		return super.onCreateOptionsMenu(menu);
	}

	/**
	 * Exit unregisters all accounts and finishes the parent; the optional hide button only
	 * finishes the parent; cancel just closes the dialog.
	 */
	private void onMenuExit() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this)
		.setTitle(getResources().getString(R.string.really_exit))
		.setMessage(getResources().getString(R.string.exit_warning))
		.setPositiveButton(getResources().getString(R.string.exit), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				Util.exitWithUnregisterAll();
				getParent().finish();
			}
		});
		if(Settings.backgroundOptionInExitConfirmation) {
			builder = builder.setNeutralButton(getResources().getString(R.string.hide), new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int whichButton) {
					getParent().finish();
				}
			});
		}
		builder.setNegativeButton(getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
			}
		}).create().show();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean processed = true;
		int res = item.getItemId();
		if(res == R.id.menu_dialer_exit) {
			onMenuExit();
		} else if (res == R.id.menu_dialer_hide) {
			getParent().finish();
	    } else if (res == R.id.menu_settings) {
	    	startSettings();
		} else {
			// Items not handled here go to the superclass, which decides whether they count as
			// processed.
			processed = super.onOptionsItemSelected(item);
		}

		return processed;
	}

	/**
	 * A balance change only alters the title text, so the GUI is refreshed without notifying the
	 * application.
	 */
	public void onBalance(String accountId) {
		changeRegistrationGui(false);
	}
}
