/*
 * Settings screen for in-call locking, proximity sensor, hardware lock and boot options. onCreate
 * loads each checkbox from stored preferences. It keeps the proximity and hardware-lock boxes
 * enabled only while in-call locking is on and the device supports them, and toggling the
 * hardware-lock box activates or deactivates the device admin right away. save writes all five
 * options to the settings store, saves persistent data, copies the two boot options into a
 * separate preferences file and updates the notification setting.
 */
package cz.dorvezo.softphone;

import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import cz.dorvezo.libsoftphone.Instance;
import cz.dorvezo.libsoftphone2.Instance2;
import cz.dorvezo.preferences.PreferencesUtil;
import cz.dorvezo.receiver.DeviceAdmin;
import cz.dorvezo.service.SoftphoneApplication;
import cz.dorvezo.settings.Settings;
import cz.dorvezo.util.SaveOnBackKeyActivity;
import cz.dorvezo.util.Util;

public class OtherSettingsActivity extends SaveOnBackKeyActivity {
	/**
	 * Device capabilities, computed once in onCreate and read again by the lock checkbox listener.
	 */
	private boolean mIsProximity;
	private boolean mIsHardwareLock;
	
	@Override
	protected void save() {
		// Options are stored as strings through PreferencesUtil.boolean2String;
		// triggerSettingsChanged and savePersistentData run only after all five values are set.
		Instance.Settings.setOptionValue("lockCallScreen", PreferencesUtil.boolean2String(getCheckBoxBoolean(R.id.other_lock_in_call)));
		Instance.Settings.setOptionValue("rebootStart", PreferencesUtil.boolean2String(getCheckBoxBoolean(R.id.other_reboot_start)));
		Instance.Settings.setOptionValue("proximitySensor", PreferencesUtil.boolean2String(getCheckBoxBoolean(R.id.other_use_proximity_sensor)));
		Instance.Settings.setOptionValue("hardwareLock", PreferencesUtil.boolean2String(getCheckBoxBoolean(R.id.other_use_hardware_lock)));
		boolean notify = getCheckBoxBoolean(R.id.other_reboot_notify);
		Instance.Settings.setOptionValue("rebootNotify", PreferencesUtil.boolean2String(notify));
		Instance.Settings.triggerSettingsChanged();
		Instance2.System.savePersistentData();
		
		// The two boot options are also mirrored into BOOT_RECEIVER_PREFERENCES, a separate
		// SharedPreferences file.
		SharedPreferences prefs = getSharedPreferences("BOOT_RECEIVER_PREFERENCES", MODE_PRIVATE);
		SharedPreferences.Editor e = prefs.edit();
		e.putBoolean("rebootStart", getCheckBoxBoolean(R.id.other_reboot_start));
		e.putBoolean("rebootNotify", notify);
		e.commit();
		
		SoftphoneApplication.sInstance.setNotificationEnabled(notify);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		mIsProximity = Util.isProximitySensor();
		// Hardware lock counts as available on API level 8 (Froyo) and later.
		mIsHardwareLock = (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO);

		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.other);

		boolean lock = PreferencesUtil.getBooleanPreference("lockCallScreen");
		setCheckBox(R.id.other_lock_in_call, lock);
		
		CheckBox prox = (CheckBox)(findViewById(R.id.other_use_proximity_sensor));
		// The initial enabled state is set by hand because the lock listener is attached later and
		// does not fire for the value set above.
		prox.setEnabled(mIsProximity && lock);
		
		CheckBox hw = (CheckBox)(findViewById(R.id.other_use_hardware_lock));
        hw.setEnabled(mIsHardwareLock && lock);
        
        CheckBox lockCb = (CheckBox)(findViewById(R.id.other_lock_in_call));
        // Keeps the dependent boxes in step with in-call locking. Unchecking it disables them but
        // leaves their checked state, which save still writes.
        lockCb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            public void onCheckedChanged(CompoundButton arg0, boolean checked) {
            	CheckBox prox = (CheckBox)(findViewById(R.id.other_use_proximity_sensor));
            	CheckBox hw = (CheckBox)(findViewById(R.id.other_use_hardware_lock));
            	prox.setEnabled(mIsProximity && checked);
            	hw.setEnabled(mIsHardwareLock && checked);
            }
        });
        
        // Toggling acts at once instead of waiting for save: checking asks DeviceAdmin to
        // activate, unchecking deactivates.
        hw.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            public void onCheckedChanged(CompoundButton arg0, boolean checked) {
            	if (checked)
            		DeviceAdmin.activate(OtherSettingsActivity.this);
            	else
            		DeviceAdmin.deactivate(OtherSettingsActivity.this);
            }
        });

		// A box shows checked only if the stored option is on and the capability exists, so save
		// writes false where the device lacks it.
		setCheckBox(R.id.other_use_proximity_sensor,
				PreferencesUtil.getBooleanPreference("proximitySensor") && mIsProximity);
		
		setCheckBox(R.id.other_use_hardware_lock,
	                PreferencesUtil.getBooleanPreference("hardwareLock") && mIsHardwareLock);


		// On boot, load Softphone automatically
		setCheckBox(R.id.other_reboot_start, PreferencesUtil.getBooleanPreference("rebootStart"));
		
		setCheckBox(R.id.other_reboot_notify, PreferencesUtil.getBooleanPreference("rebootNotify"));
		
		// The layout may lack this group, hence the null check.
		if(!Settings.showScreenHardwareLockOptions) {
			View l = findViewById(R.id.hardware_lock_layout);
			if (l != null) {
				l.setVisibility(View.GONE);
			}
		}
		
	}

}
