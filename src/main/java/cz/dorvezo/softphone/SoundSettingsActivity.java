/*
 * Edits the sound settings: the default ringtone, several audio option checkboxes, an echo-delay
 * text field, and volume and boost seek bars. onCreate copies the current values from
 * Instance.Settings, Instance2.Ringtones, VoiceUnit and PreferenceKeys into the views. save()
 * writes the ringtone and the option strings back, signals that settings changed, and persists
 * them. The seek bars skip save() and apply each change as it happens. The ringtone spinner gets
 * its picker from getDialog, where tapping a row previews that ringtone, OK applies the choice,
 * and any dismissal stops the preview.
 */
package cz.dorvezo.softphone;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ArrayAdapter;
import android.widget.SeekBar;

import cz.dorvezo.components.DialogSpinner;
import cz.dorvezo.jni.PreferenceKeys;
import cz.dorvezo.libsoftphone.Instance;
import cz.dorvezo.libsoftphone2.Instance2;
import cz.dorvezo.preferences.PreferencesUtil;
import cz.dorvezo.settings.Settings;
import cz.dorvezo.sound.VoiceUnit;
import cz.dorvezo.util.SaveOnBackKeyActivity;

import java.util.ArrayList;
import java.util.List;

public class SoundSettingsActivity extends SaveOnBackKeyActivity implements DialogSpinner.DialogProvider, DialogInterface.OnClickListener, DialogInterface.OnDismissListener {

  public static final String PREFERENCES = "Sound";

  private DialogSpinner mRingtone;
  /**
   * Adapter over mTitles; titles and handles share indexes, so a spinner position also indexes
   * mRawResIDs.
   */
  ArrayAdapter<String> mAdapter;
  List<String> mRawResIDs;
  List<String> mTitles;
  /**
   * Pending choice in the picker dialog: set from the spinner when the dialog opens, updated by
   * each tap, and applied only on OK.
   */
  private int mPosition ;

  @Override
  protected void save() {
    // The handle at the selected spinner position becomes the default ringtone.
    Instance2.Ringtones.setDefaultHandle(mRawResIDs.get(mRingtone.getSelectedItemPosition()));
    Instance2.Ringtones.save();

    Instance.Settings.setOptionValue("rememberLastCallAudioRoute", PreferencesUtil.boolean2String(getCheckBoxBoolean(R.id.sound_settings_remember_audio)));

    Instance.Settings.setOptionValue("keyTones", PreferencesUtil.boolean2String(getCheckBoxBoolean(R.id.sound_settings_key_beep)));
    Instance.Settings.setOptionValue("supportBluetooth", PreferencesUtil.boolean2String(getCheckBoxBoolean(R.id.sound_settings_bluetooth)));
    Instance.Settings.setOptionValue("bns", PreferencesUtil.boolean2String(getCheckBoxBoolean(R.id.sound_settings_bns)));
    Instance.Settings.setOptionValue("echoSuppressionEnabled", PreferencesUtil.boolean2String(getCheckBoxBoolean(R.id.sound_settings_aec)));
    Instance.Settings.setOptionValue("agc", PreferencesUtil.boolean2String(getCheckBoxBoolean(R.id.sound_settings_agc)));
    // The echo delay is stored as the raw field text, without parsing.
    Instance.Settings.setOptionValue("aecDelay", getEditTextString(R.id.sound_settings_latency));
    // Listeners are notified once, after all options are set, and only then is the data persisted.
    Instance.Settings.triggerSettingsChanged();

    Instance2.System.savePersistentData();
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    requestWindowFeature(Window.FEATURE_NO_TITLE);
    setContentView(R.layout.sound_settings);

    mRingtone = (DialogSpinner)findViewById(R.id.ringtone);

    mRawResIDs = new ArrayList<String>();
    mTitles = new ArrayList<String>();
    Instance2.Ringtones.getRingtoneHandles(mRawResIDs);
    String currentHandle = Instance2.Ringtones.getDefaultHandle();
    int i = 0;
    int selectedPos = 0;
    // Finds the index of the current default; if no handle matches, selectedPos stays 0 and the
    // first ringtone is selected, and with duplicates the last match wins.
    for (String handle: mRawResIDs) {
      if (handle.equals(currentHandle)) {
        selectedPos = i;
      }
      mTitles.add(Instance2.Ringtones.getRingtoneTitle(handle));
      i++;
    }

    mRingtone.setDialogProvider(this);
    mAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, mTitles);
    mAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
    mRingtone.setAdapter(mAdapter);
    mRingtone.setSelection(selectedPos);

    setCheckBox(R.id.sound_settings_remember_audio, PreferencesUtil.string2Boolean(Instance.Settings.getOptionValue("rememberLastCallAudioRoute")));

    SeekBar outputVolumeBar = (SeekBar) findViewById(R.id.sound_settings_output_volume_seek_bar);
    SeekBar inputBoostBar = (SeekBar) findViewById(R.id.sound_settings_input_boost_seek_bar);
    SeekBar outputBoostBar = (SeekBar) findViewById(R.id.sound_settings_output_boost_seek_bar);
    final int maxOutputVolume = VoiceUnit.getMaxVolume();
    final int currentOutputVolume = VoiceUnit.getVolume();
    outputVolumeBar.setMax(maxOutputVolume);
    outputVolumeBar.setProgress(currentOutputVolume);
    // Boost seek bars show the boost value shifted by 7
    inputBoostBar.setMax(15);
    // Progress 0..15 stands for boost -7..8, so a stored boost of -7 gives progress 0, 0 gives 7
    // and 8 gives 15.
    inputBoostBar.setProgress(PreferenceKeys.getVolumeBoostMicrophone()+7);
    outputBoostBar.setMax(15);
    outputBoostBar.setProgress(PreferenceKeys.getVolumeBoostPlayback()+7);

    inputBoostBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
      @Override
      public void onStopTrackingTouch(SeekBar s) { }

      @Override
      public void onStartTrackingTouch(SeekBar s) { }

      @Override
      public void onProgressChanged(SeekBar s, int progress, boolean fromUser){
        // Reverses the shift and stores the value on every change, while dragging, rather than
        // waiting for save().
        PreferenceKeys.setVolumeBoostMicrophone(progress - 7);
      }
    });

    outputBoostBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
      @Override
      public void onStopTrackingTouch(SeekBar s) { }

      @Override
      public void onStartTrackingTouch(SeekBar s) { }

      @Override
      public void onProgressChanged(SeekBar s, int progress, boolean fromUser){
        PreferenceKeys.setVolumeBoostPlayback(progress - 7);
      }
    });

    outputVolumeBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
      @Override
      public void onStopTrackingTouch(SeekBar s) { }

      @Override
      public void onStartTrackingTouch(SeekBar s) { }

      @Override
      public void onProgressChanged(SeekBar s, int progress, boolean fromUser){
        // Output volume uses the raw progress, 0 to VoiceUnit's maximum, and is applied
        // immediately.
        VoiceUnit.setVolume(s.getProgress());
      }
    });

    setCheckBox(R.id.sound_settings_key_beep, PreferencesUtil.string2Boolean(Instance.Settings.getOptionValue("keyTones")));
    // Below Froyo the bluetooth checkbox is disabled and its label replaced, and its stored
    // value is not loaded.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
      setCheckBox(R.id.sound_settings_bluetooth, PreferencesUtil.string2Boolean(Instance.Settings.getOptionValue("supportBluetooth")));
    } else {
      findViewById(R.id.sound_settings_bluetooth).setEnabled(false);
      setTextViewString(R.id.sound_settings_bluetooth_text, R.string.bluetooth_22);

    }
    // The AEC and AGC checkboxes below are loaded even when their rows are hidden, so save()
    // writes them back unchanged.
    setCheckBox(R.id.sound_settings_bns, PreferencesUtil.string2Boolean(Instance.Settings.getOptionValue("bns")));
    setCheckBox(R.id.sound_settings_aec, PreferencesUtil.string2Boolean(Instance.Settings.getOptionValue("echoSuppressionEnabled")));
    setCheckBox(R.id.sound_settings_agc, PreferencesUtil.string2Boolean(Instance.Settings.getOptionValue("agc")));
    setTextViewString(R.id.sound_settings_latency, Instance.Settings.getOptionValue("aecDelay"));

    
    
    // The echo-suppression row is shown only with the OpenSL voice implementation.
    if (VoiceUnit.implementation != VoiceUnit.Implementation.OpenSL) {
      View view = findViewById(R.id.sound_settings_aec_layout);
      if (view != null) {
        view.setVisibility(View.GONE);
      }
    }
    
    // The bluetooth row can also be hidden by a global setting, on any API level.
    if (!Settings.bluetoothSettingsEnabled) {
      View view = findViewById(R.id.sound_settings_bluetooth_layout);
      if (view != null) {
        view.setVisibility(View.GONE);
      }
    }
  }


  @Override
  public Dialog getDialog() {
    final AlertDialog.Builder builder = new AlertDialog.Builder(this);        
    final CharSequence title = mRingtone.getPrompt();
    if (title != null) {
      builder.setTitle(title);
    }

    // Starts from the spinner's current selection, so closing without OK leaves the spinner
    // unchanged.
    mPosition = mRingtone.getSelectedItemPosition();
    int itemCount = mAdapter.getCount();
    final String[] items = new String[itemCount];
    for (int j = 0; j < itemCount; ++j) {
      items[j] = mAdapter.getItem(j);
    }
    // This activity is the item listener, so each tap goes to onClick below.
    builder.setSingleChoiceItems(items, mPosition, this);
    // Cancel has no listener; it only closes the dialog and discards mPosition.
    builder.setNegativeButton(android.R.string.cancel, null);
    builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
      public void onClick(DialogInterface dialog, int which) {            
        mRingtone.setSelection(mPosition);                
      }
    });

    final AlertDialog dialog = builder.create();
    // Any way the dialog closes (OK, Cancel or back) goes through onDismiss, which stops the
    // preview.
    dialog.setOnDismissListener(this);

    return dialog;
  }

  public void onClick(DialogInterface dialog, int which) {
    // Records the tapped index and plays its preview; an index outside mRawResIDs is caught and
    // just skips the preview.
    mPosition = which;
    try {
      Instance2.Ringtones.playRingtonePreview(mRawResIDs.get(which));
    } catch (IndexOutOfBoundsException e) {
    }
  }

  public void onDismiss(DialogInterface dialog) {
    Instance2.Ringtones.stopRingtonePreview();
  }

  @Override
  protected void onSaveInstanceState(Bundle outState) {
    super.onSaveInstanceState(outState);
    // Stops any preview when the activity saves its state, such as on leaving the screen, so it
    // does not keep playing.
    Instance2.Ringtones.stopRingtonePreview();
  }

}
