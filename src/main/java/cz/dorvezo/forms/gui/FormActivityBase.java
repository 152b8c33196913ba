/*
 * Builds an account-settings form at runtime from a property-list tree, turns each specifier entry
 * into a widget, and writes the collected values back as an account through the JNI layer.
 * onCreate calls createMainView, which merges default values from several sources into
 * mDefaultValues; fillView then walks the tree, and each fill method adds a view and registers a
 * FormElementGuiBase in mElements. toMap later layers hidden core values, defaults and current
 * widget values, and updateAccount validates and saves that map, together with an optional
 * secondary account. Child panes open nested forms that return their values through
 * onActivityResult. Widget values are kept in shared preferences between onStop and the next
 * creation.
 */
package cz.dorvezo.forms.gui;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.text.method.PasswordTransformationMethod;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.Toast;

import cz.dorvezo.ali.xml.Node;
import cz.dorvezo.ali.xml.Tree;
import cz.dorvezo.components.OpenWebButton;
import cz.dorvezo.config.Data;
import cz.dorvezo.forms.data.Account;
import cz.dorvezo.forms.data.ArrayFormElement;
import cz.dorvezo.forms.data.FormElement;
import cz.dorvezo.forms.data.Tree2FormElement;
import cz.dorvezo.forms.data.Value;
import cz.dorvezo.jni.JNI;
import cz.dorvezo.libsoftphone.Instance;
import cz.dorvezo.libsoftphone2.Instance2;
import cz.dorvezo.libsoftphoneEx.InstanceEx;
import cz.dorvezo.preferences.PreferencesUtil;
import cz.dorvezo.service.SoftphoneApplication;
import cz.dorvezo.settings.Settings;
import cz.dorvezo.softphone.MainTabActivity;
import cz.dorvezo.softphone.R;
import cz.dorvezo.util.SoftphoneActivity;
import cz.dorvezo.util.Translator;
import cz.dorvezo.util.Util;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Base activity for account forms; subclasses can override the protected hooks (onOpenWeb,
 * closeAfterUpdateAccount, fillPriorityLists) and reuse the OK/Cancel buttons and validation
 * state.
 */
public class FormActivityBase extends SoftphoneActivity {
  /**
   * Name of the SharedPreferences file that saveGuiValues, loadGuiValues and clearGuiValues share
   * to keep widget values while the form is stopped.
   */
  public static final String PREFERENCES = "FormActivity_PREFERENCES";

  /**
   * Dialog ids passed to showDialog and resolved in onCreateDialog.
   */
  public static final int DIALOG_DELETE = 1;

  public static final int DIALOG_VALIDATION = 2;

  public static final int DIALOG_SDES_TRANSPORT_WARNING = 3;

  public static final int DIALOG_SDES_TRANSPORT_ERROR = 4;

  /**
   * Passed to Tree2FormElement.convertAccount as the selector when the intent asks for the
   * edit-only or new-only variant of a provider form.
   */
  public static final String EDITACCOUNT = "editaccount";

  public static final String NEWACCOUNT = "newaccount";

  /**
   * Tells whether the edited account is enabled; exitClick reads it with a default of true to
   * derive the disabled flag, while onCreateOptionsMenu reads it with a default of false to pick
   * the menu.
   */
  public static final String INTENT_EXTRA_MENU_ENABLED = "INTENT_EXTRA_MENU_ENABLED";

  /**
   * Dictionary keys and type names read from the form tree entries.
   */
  private static final String PREFERENCESPECIFIERS = "PreferenceSpecifiers";

  private static final String TYPE = "Type";

  private static final String PSMULTIVALUESPECIFIER = "PSMultiValueSpecifier";

  private static final String PSTEXTFIELDSPECIFIER = "PSTextFieldSpecifier";

  private static final String PSBUTTONSPECIFIER = "PSButtonSpecifier";

  private static final String PSTOGGLESWITCHSPECIFIER = "PSToggleSwitchSpecifier";

  private static final String PSGROUPSPECIFIER = "PSGroupSpecifier";

  private static final String PRIORITYLISTINFO = "PriorityListInfo";

  private static final String PRIORITYLISTDATA = "PriorityListData";

  private static final String GROUP = "Group";

  private static final String KEY = "Key";

  private static final String MINCOUNT = "MinCount";

  private static final String COMPLEMENT = "Complement";

  private static final String HEADER = "Header";

  private static final String FOOTER = "Footer";

  private static final String PSCUSTOMCHILDPANESPECIFIER = "PSCustomChildPaneSpecifier";

  private static final String PSCHILDPANESPECIFIER = "PSChildPaneSpecifier";

  private static final String PSANDROIDACTIVITYPANESPECIFIER = "PSAndroidActivityPaneSpecifier";

  private static final String VALUES = "Values";

  private static final String TITLES = "Titles";

  private static final String ACTIVITY = "Activity";

  private static final String FILE = "File";

  private static final String CLASS = "Class";

  private static final String TITLE = "Title";

  private static final String PHONEPAD = "PhonePad";

  private static final String KEYBOARDTYPE = "KeyboardType";

  private static final String SECURE = "Secure";

  private static final String PLACEHOLDER = "Placeholder";

  /**
   * Result code reported to the caller when the form is left through a coupon child pane.
   */
  public static final int RESULT_COUPONS = RESULT_FIRST_USER;

  private static final String SUBTYPE = "Subtype";

  private static final String NUMBERREWRITTER = "numberRewriter";

  private static final String ASYNCIMAGEHEADER = "AsyncImageHeader";

  private static final String COUPONVIEWCONTROLLER = "CouponViewController";

  private static final String CODECVIEWCONTROLLER = "CodecViewController";

  private static final String URL = "URL";

  private static final String HEADERINFO = "HeaderInfo";

  private static final String IMAGE = "Image";

  private static final String MAXHEIGHT = "MaxHeight";

  private static final String HEIGHT = "Height";

  /**
   * A single space, used as the title when an entry has none and as the separator before the error
   * text on a child-pane button without a File.
   */
  private static final String UNKNOWN = " ";

  private static final String OPENEMBEDED = "openEmbedded";

  private static final String OPENINEMBEDEDBROWSER = "openInEmbeddedBrowser";

  private static final String LINK = "Link";

  private static final String PARAMS = "Params";

  public static final String INTENT_EXTRA_EDIT_ONLY = "INTENT_EXTRA_EDIT_ONLY";

  public static final String INTENT_EXTRA_NEW_ONLY = "INTENT_EXTRA_NEW_ONLY";

  public static final String INTENT_EXTRA_ID = "INTENT_EXTRA_ID";

  public static final String INTENT_EXTRA_ID2 = "INTENT_EXTRA_ID2";

  public static final String INTENT_EXTRA_PROVIDER_INDEX = "INTENT_EXTRA_PROVIDER_INDEX";

  public static final String INTENT_EXTRA_PATH = "INTENT_EXTRA_PATH";

  public static final String INTENT_EXTRA_PLIST_FILE = "INTENT_EXTRA_PLIST_FILE";

  /**
   * Defaults map handed to a child form and returned by it; its presence in the intent is what
   * makes createMainView treat the form as a subactivity.
   */
  public static final String INTENT_EXTRA_DEFAULT_VALUES_SUBSETTINGS = "INTENT_EXTRA_DEFAULT_VALUES_SUBSETTINGS";

  /**
   * Current widget values of the parent form, merged into the child's defaults last and read by
   * the sdesOutgoing spinner for the transport.
   */
  public static final String INTENT_EXTRA_PARENT_GUI_VALUES_SUBSETTINGS = "INTENT_EXTRA_PARENT_GUI_VALUES_SUBSETTINGS";

  public static final String INTENT_EXTRA_DATA = "INTENT_EXTRA_DATA";

  /**
   * Result code a child form sets after passing validation; onActivityResult merges values only
   * for this code.
   */
  private static final int RESULT_SUBACTIVITY = 1547;

  /**
   * Set through requestClear; the next onCreate empties the stored widget values once and resets
   * the flag, before createMainView loads them.
   */
  private static boolean requestClearSet = false;

  public static void requestClear() {
    requestClearSet = true;
  }

  /**
   * Called when the embedded web button built in fillPSButtonSpecifier opens its page; empty here
   * so subclasses can react.
   */
  protected void onOpenWeb() {
  }

  /**
   * Static so it survives between list builds: a non-complement priority list records its stored
   * value here and the next complement codec list consumes it and sets it back to null.
   */
  private static String lastComplementValue = null;

  /**
   * XML template handed to JNI.createAccount: "<account/>" for plist forms, the provider account
   * tree for provider forms, or the "template" value when an existing account carries one.
   */
  private String mAccount;

  /**
   * List of active form elements.
   */
  protected List<FormElementGuiBase> mElements;

  /**
   * Values the widgets start from, merged in createMainView from the account, stored widget values
   * and parent maps.
   */
  private HashMap<String, Node> mDefaultValues;

  /**
   * Children of the provider account's "core" element, keyed by name; they have no widget but are
   * still included by toMap.
   */
  private HashMap<String, Node> mHiddenValues;

  /**
   * Attributes of the account root passed to JNI.createAccount; saveSecondaryAccount overwrites
   * its "id" entry with the secondary id.
   */
  private Map<String, String> mRootAttrs;

  /**
   * First priority list seen for each group, waiting to be linked with the second list of the same
   * group.
   */
  private HashMap<String, FormPriorityList> firstLists;

  /**
   * ID of the account being edited or null if the account is being created.
   */
  protected String mId;

  /**
   * Id of the secondary account created through the second-account prefix, or null while none
   * exists.
   */
  private String mId2;

  /**
   * Message and title shown by the DIALOG_VALIDATION dialog; set right before each showDialog
   * call.
   */
  protected String mLastValidationError;

  protected String mLastValidationTitle;

  /**
   * True when the intent carried a defaults map, so OK returns values to the parent form instead
   * of saving an account.
   */
  boolean mSubactivity;

  /**
   * Set after the login dialog class has been started, so that returning to this activity closes
   * it.
   */
  protected boolean mExitOnResume = false;

  /**
   * Adds a widget for each entry of the array, passing down the same params, then flushes the
   * footer of the last group, which no following group would print.
   */
  private void fillViewCycle(LinearLayout root, ArrayFormElement data, FormElement params) {
    for (int i = 0; i < data.mElements.size(); ++i) {
      fillView(root, data.mElements.get(i), params);
    }
    fillAndClearFooter(root);
  }

  /**
   * Strips a localization prefix and anything from the first '|'. Example: "localized(ctx):Name|x"
   * loses the 10-character prefix to give "ctx):Name|x", then everything up to the first ':' to
   * give "Name|x", then returns "Name". Both prefixes are 10 characters, so the length check
   * guards both substring calls; shorter input is only cut at '|'.
   */
  public static String getString(String xmlValue) {
    final String PREFIX1 = "localized:";
    final String PREFIX2 = "localized(";

    if (xmlValue.length() >= PREFIX1.length()) {

      if (xmlValue.substring(0, PREFIX1.length()).equals(PREFIX1)) {
        xmlValue = xmlValue.substring(PREFIX1.length());
      } else if (xmlValue.substring(0, PREFIX2.length()).equals(PREFIX2)) {
        xmlValue = xmlValue.substring(PREFIX2.length());
        int index = xmlValue.indexOf(':');
        if (index >= 0)
         xmlValue = xmlValue.substring(index + 1);
      }
    }
    // keep only the part before '|'
    int index = xmlValue.indexOf('|');
    if (index >= 0)
      xmlValue = xmlValue.substring(0, index);
    return xmlValue;
  }

  /**
   * Only the AsyncImageHeader class is handled; it shows either a bundled logo picked by its Image
   * file name or an image loaded from URL, scaled to the height limit. Other classes, unknown file
   * names, or a Params entry that is not a dictionary add nothing.
   */
  private void fillHeaderInfo(LinearLayout root, FormElement data) {
    String clazz = data.getStringValue(CLASS);
    if (clazz == null) return;
    if (clazz.equals(ASYNCIMAGEHEADER)) {
      try {
        FormElement params = (FormElement) data.getValue(PARAMS);

        final String url = params.getStringValue(URL);
        // Stays 0 only when a URL is given, in which case the resource id is never used.
        int imageResource = 0;
        if (url == null) {
          String filename = params.getStringValue(IMAGE);
          if (filename == null) return;
          if (filename.equals("logo.png")) {
            imageResource = R.drawable.logo;
          } else if (filename.equals("logo2.png")) {
            imageResource = R.drawable.logo2;
          } else return;
        }
        // The height defaults to 65. MaxHeight wins over Height, and if neither is an Integer the
        // unboxing throws and the default stays.
        int maxHeight = 65;
        Integer height = params.getIntValue(MAXHEIGHT);
        if (height == null) height = params.getIntValue(HEIGHT);
        try {
          maxHeight = height.intValue();
        } catch (Exception e) {
        }
        // The image is wrapped in a full-width layout with a 5-pixel bottom margin.
        LinearLayout ll = new LinearLayout(this);
        final ImageView im = new ImageView(this);
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
            LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        lp.bottomMargin = 5;
        ll.addView(im, lp);
        root.addView(ll);
        if (url == null) {
          im.setImageDrawable(Util.loadAndScaleResource(imageResource, maxHeight, false));
        } else {
          // A cached drawable for the URL is shown at once; on a cache miss the image is loaded
          // off the UI thread, cached, and posted back.
          Drawable d = Data.getPreconfiguredMainIcon(url);
          if (d == null) {
            // The Handler is created on the calling UI thread, so the posted Runnable runs
            // setImageDrawable there rather than on the loader thread.
            final Handler h = new Handler();
            final int maxHeightFinal = maxHeight; // variable may not be
            // final!
            new Thread() {
              public void run() {
                try {
                  final Drawable d = Util.loadAndScaleImage(url, maxHeightFinal, false);
                  Data.addPreconfiguredMainIcon(url, d);
                  h.post(new Runnable() {
                    public void run() {
                      im.setImageDrawable(d);
                    }
                  });
                } catch (Exception e) {
                  // A failed load is only logged and the ImageView stays empty.
                  JNI.log2(e.toString());
                }
              }
            }.start();
          }
          if (d != null) im.setImageDrawable(d);

        }
      } catch (ClassCastException e) {
        return;
      }
    }
  }

  /**
   * A group footer is held until the next group starts or the array ends, so that it appears below
   * the group's widgets; clearing it ensures it is printed only once.
   */
  private void fillAndClearFooter(ViewGroup root) {
    if (mFooter != null) {
      FormTextView tv = new FormTextView(this);
      tv.setText(mFooter);
      root.addView(tv);
      mFooter = null;
    }
  }

  private String mFooter = null;

  /**
   * Starts a new group: the previous group's footer is flushed first, then the header (size 25),
   * header image and priority list are added, and this group's footer is stored for later, or
   * cleared if absent.
   */
  private void fillPSGroupSpecifier(LinearLayout root, FormElement data, FormElement params) {
    fillAndClearFooter(root);
    String header = data.getStringValue(HEADER);
    if (header != null) header = getString(header);
    FormElement headerInfo = null;
    try {
      headerInfo = (FormElement) data.getValue(HEADERINFO);
    } catch (ClassCastException e) {
    }
    FormElement listInfo = null;
    try {
      listInfo = (FormElement) data.getValue(PRIORITYLISTINFO);
    } catch (ClassCastException e2) {
    }
    String footer = data.getStringValue(FOOTER);
    if (footer != null) footer = getString(footer);

    if (header != null) {
      FormTextView tv = new FormTextView(this);
      tv.setText(Translator.translate(header));
      tv.setTextSize(25);
      root.addView(tv);
    }
    if (headerInfo != null) fillHeaderInfo(root, headerInfo);
    // The params passed down from the root are needed here, because the list contents come from
    // its PriorityListData.
    if (listInfo != null) fillPriorityListInfo(root, listInfo, params);
    if (footer != null) {
      mFooter = Translator.translate(footer);
    } else {
      mFooter = null;
    }
  }

  /**
   * Adds a button that opens a nested form for the entry's File, but only when
   * Settings.showFormSubactivityButtons is set; the numberRewriter subtype produces no button.
   * Without a File the button shows an error text and has no click handler.
   */
  private void fillPSChildPaneSpecifier(LinearLayout root, FormElement data) {
    if (Settings.showFormSubactivityButtons) {
      String title = data.getStringValue(TITLE);
      if (title == null) title = UNKNOWN;
      else title = getString(title);

      String subtype = data.getStringValue(SUBTYPE);
      boolean numberRewriting = (subtype != null && subtype.equals(NUMBERREWRITTER));
      if (!numberRewriting) {
        String clazz = data.getStringValue(CLASS);
        final boolean codecs = (clazz != null && clazz.equals(CODECVIEWCONTROLLER));
        final boolean coupons = (clazz != null && clazz.equals(COUPONVIEWCONTROLLER));

        String fileBase = data.getStringValue(FILE);
        Button b = new Button(this);
        b.setText(Translator.translate(title)
            + (fileBase == null ? (UNKNOWN + getResources().getString(R.string.error)) : ""));
        if (fileBase != null) {
          // The ".plist" name is the key into Settings.mapPlist2Resource and is sent to the child
          // as INTENT_EXTRA_PATH.
          final String file = fileBase + ".plist";
          b.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
              // A coupon pane opens no child form; it saves and leaves this form with
              // RESULT_COUPONS.
              if (coupons) {
                exitClick(true);
              } else {
                // The current widget values go to onStartSubactivity, which can veto the child by
                // returning a non-zero error string resource.
                HashMap<String, Node> map = new HashMap<String, Node>();
                addGuiValuesToMap(map);
                int errorResource = Settings.accountManagement.onStartSubactivity(file, map, mResource);
                if (errorResource != 0) {
                  mLastValidationError = FormActivityBase.this.getResources().getString(errorResource);
                  mLastValidationTitle = FormActivityBase.this.getResources().getString(R.string.validation_error);
                  // The dialog is removed first because onCreateDialog builds it only once per id;
                  // without this the previous message would be shown again.
                  removeDialog(DIALOG_VALIDATION);
                  showDialog(DIALOG_VALIDATION);
                } else if (Settings.mapPlist2Resource.get(file) == null) {
                  Toast.makeText(FormActivityBase.this, R.string.no_subactivity, Toast.LENGTH_LONG).show();
                } else {
                  Intent i = new Intent();
                  i.putExtra(INTENT_EXTRA_PATH, file);
                  // The defaults map makes the child run as a subactivity; the map of current
                  // values lets it see what is typed here.
                  i.putExtra(INTENT_EXTRA_DEFAULT_VALUES_SUBSETTINGS, mDefaultValues);
                  i.putExtra(INTENT_EXTRA_PARENT_GUI_VALUES_SUBSETTINGS, map);
                  i.setClass(FormActivityBase.this, codecs ? CodecsFormActivity.class : Settings.formActivity);
                  // Stored widget values are emptied before the child starts, so the child's
                  // createMainView does not merge this form's stored values into its own defaults.
                  clearGuiValues();
                  startActivityForResult(i, 0);
                }
              }
            }
          });
        }
        root.addView(b);
      }
    }
  }

  /**
   * Adds a button that starts an arbitrary activity named by the entry's Activity string, loaded
   * by reflection.
   */
  private void fillPSAndroidChildPaneSpecifier(LinearLayout root, FormElement data) {
    String title = data.getStringValue(TITLE);
    if (title == null) title = UNKNOWN;
    else title = getString(title);

    String activity = data.getStringValue(ACTIVITY);
    Class<Activity> activityClass = null;
    try {
      activityClass = (Class<Activity>) Class.forName(activity);
    } catch (Exception e) {
      // A missing or unknown class name is only logged; the button is then shown disabled.
      JNI.log2("Cannot load " + activity);
    }

    final Class<Activity> classFinal = activityClass;
    Button b = new Button(this);
    b.setText(Translator.translate(title));
    // a screen that cannot be loaded cannot be opened
    b.setEnabled(classFinal != null);
    b.setOnClickListener(new View.OnClickListener() {
      public void onClick(View v) {
        Intent i = new Intent();
        i.setClass(FormActivityBase.this, classFinal);
        startActivityForResult(i, 0);

      }

    });

    root.addView(b);
  }

  /**
   * Only RESULT_SUBACTIVITY is handled: the child's values are merged into the defaults and
   * applied to this form's widgets by applySubactivity. Any other result code, including cancel,
   * leaves the form unchanged.
   */
  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);
    if (resultCode == RESULT_SUBACTIVITY) {
      HashMap<String, Node> map = (HashMap<String, Node>) data.getExtras().getSerializable(INTENT_EXTRA_DEFAULT_VALUES_SUBSETTINGS);
      Account.add(mDefaultValues, map);
      Settings.accountManagement.applySubactivity(map, mElements, mResource);
    }
    return;
  }

  /**
   * Adds a row of title, lock icon and spinner, whose entries show Titles and stand for the Values
   * at the same index.
   */
  private void fillPSMultiValueFieldSpecifier(ViewGroup root, FormElement data) {
    TableRow tr = new TableRow(this);
    String title = data.getStringValue(TITLE);
    if (title == null) title = UNKNOWN;
    else title = getString(title);
    final String tag = data.getStringValue(KEY);
    List<String> titles = data.getArrayStringValue(TITLES);
    List<String> values = data.getArrayStringValue(VALUES);
    FormTextView tv = new FormTextView(this);
    tv.setText(Translator.translate(title));
    TableRow.LayoutParams lpt = new TableRow.LayoutParams();
    lpt.rightMargin = 5;
    lpt.weight = 1.0f;
    tr.addView(tv, lpt);
    ImageView locked = new ImageView(this);
    tr.addView(locked);
    final FormSpinner spinner = new FormSpinner(this, tag, titles, values);
    TableRow.LayoutParams lp = new TableRow.LayoutParams();
    lp.weight = 1.0f;
    tr.addView(spinner, lp);
    root.addView(tr);

    mElements.add(spinner);
    String value = Util.get(mDefaultValues, tag);
    if (value != null) {
      // The stored value selects the matching index; for Values ["udp","tls"] and a stored "tls"
      // the spinner shows index 1. With no match the spinner keeps its initial selection.
      for (int i = 0; i < values.size(); ++i) {
        if (value.equals(values.get(i))) {
          spinner.setSelection(i);
          break;
        }
      }

    }

    // Without the ZRTP addon and without always-on, the spinner is forced to its first entry,
    // disabled, and marked with the lock icon.
    if (tag.equals("zrtpOutgoing") && (Settings.Addons.Zrtp.alwaysOn == false) &&
        JNI.isAddonEnabled(JNI.getZrtpAddonId()) == false) {
      // ZRTP addon not available: lock the spinner on the first entry
      spinner.setSelection(0);
      spinner.setEnabled(false);
      locked.setImageResource(R.drawable.locked);
    }

    // For sdesOutgoing the listener warns about the choice unless the parent form uses a TLS
    // transport; the parent map is null when there is no parent form.
    if (tag.equals("sdesOutgoing")) {
      final HashMap<String, Node> parentMap = (HashMap<String, Node>) getIntent().getExtras().get(INTENT_EXTRA_PARENT_GUI_VALUES_SUBSETTINGS);
      spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
          // no warning when the parent form uses a TLS transport
          if (parentMap != null) {
            Node transportNode = parentMap.get("transport");
            if (transportNode != null) {
              String transport = transportNode.getBasicValue();
              if (transport != null
                && (transport.equals("tls") || transport.equals("tls+sip:"))) {
                return;
              }
            }
          }

          // Position 1 shows a warning only; position 2 shows an error and forces the spinner back
          // to position 0.
          switch (position) {
            case 1:
              showDialog(DIALOG_SDES_TRANSPORT_WARNING);
              break;
            case 2:
              showDialog(DIALOG_SDES_TRANSPORT_ERROR);
              spinner.setSelection(0);
              break;
          }
        }

        public void onNothingSelected(AdapterView<?> parent) {
        }
      });
    }
  }

  /**
   * Appends the stored keys (from Values) and the shown labels (from Titles) of one group;
   * subclasses can override it to supply other lists.
   */
  protected void fillPriorityLists(List<String> keys, List<String> values, FormElement params) {
    keys.addAll(params.getArrayStringValue(VALUES));
    values.addAll(params.getArrayStringValue(TITLES));
  }

  /**
   * Builds a priority list whose items come from the group named by Group inside the root's
   * PriorityListData. A missing or non-dictionary PriorityListData or group entry, or a missing
   * Group, adds nothing.
   */
  private void fillPriorityListInfo(ViewGroup root, FormElement data, FormElement params) {
    FormElement listData;
    try {
      listData = (FormElement) params.getValue(PRIORITYLISTDATA);
      if (listData == null) return;
    } catch (ClassCastException e) {
      return;
    }

    String group = data.getStringValue(GROUP);
    if (group == null) return;
    FormElement groupData;
    try {
      groupData = (FormElement) listData.getValue(group);
      if (groupData == null) return;
    } catch (ClassCastException e) {
      return;
    }

    final String key = data.getStringValue(KEY);
    List<String> keys = new ArrayList<String>();
    List<String> values = new ArrayList<String>();
    fillPriorityLists(keys, values, groupData);

    String storedValue;
    // disabledDtmfOrder is not stored itself; its value is derived from dtmfOrder through
    // Util.getComplementValues against the fixed list "rfc2833,info,audio".
    if (key.equals("disabledDtmfOrder")) {
      storedValue = Util.get(mDefaultValues, "dtmfOrder");
      if (storedValue != null) {
        // build storedValue according to dtmfOrder
        storedValue = Util.getComplementValues("rfc2833,info,audio", storedValue);
      }
    } else {
      storedValue = Util.get(mDefaultValues, key);
    }

    if (keys == null) return;
    if (values == null) return;

    // Any positive MinCount sets the minimum flag; a non-numeric value is logged and treated as no
    // minimum.
    String minCount = data.getStringValue(MINCOUNT);
    boolean min = false;
    if (minCount != null) {
      try {
        if (Integer.parseInt(minCount) > 0) min = true;
      } catch (NumberFormatException e) {
        JNI.log2("Error: fillPriorityListInfo, MinCount = " + minCount);
      }
    }
    final FormPriorityList priorityList = new FormPriorityList(this, key, keys, values, min);
    // A complement codec list shows every codec from the allCodecs option except those in the list
    // filled just before it. Example: allCodecs "a,b,c" and a previous value "b" give "a,c". This
    // relies on the non-complement list coming earlier in the tree.
    boolean complementBig = data.getBooleanValueDefault(COMPLEMENT, false);
    if (complementBig) {
      boolean codecs = key.equals("disabledCodecOrder") || key.equals("disabledCodecOrder3G");
      if (codecs) {
        // all codecs that are not in the previously filled list
        String[] allCodecs = Instance.Settings.getOptionValue("allCodecs").split(",");
        String[] lastCodecs = new String[0];
        if (lastComplementValue != null) {
          lastCodecs = lastComplementValue.split(",");
          lastComplementValue = null;
        }
        for (int i = 0; i < allCodecs.length; ++i) {
          for (int j = 0; j < lastCodecs.length; ++j) {
            if (allCodecs[i].equals(lastCodecs[j])) {
              allCodecs[i] = null;
              break;
            }
          }
        }
        StringBuffer s = new StringBuffer();
        for (int i = 0; i < allCodecs.length; ++i) {
          if (allCodecs[i] != null) {
            if (s.length() != 0)
              s.append(',');
            s.append(allCodecs[i]);
          }
        }
        priorityList.setValue(s.toString());
      } else {
        priorityList.setValue(storedValue);
      }
    } else {
      // The stored value is recorded so that a complement list built next can exclude these items.
      lastComplementValue = storedValue;
      priorityList.setValue(storedValue);
    }
    // Lists are paired by group: the first is parked in firstLists, the second links both ways
    // with it and removes the entry, so a third list of the same group starts a new pair.
    FormPriorityList other = firstLists.get(group);
    if (other == null) {
      firstLists.put(group, priorityList);
    } else {
      other.setOther(priorityList);
      priorityList.setOther(other);
      firstLists.remove(group);
    }

    root.addView(priorityList);
    mElements.add(priorityList);

  }

  /**
   * Adds a button that opens a web page, starts the login dialog class, or does nothing. With
   * openEmbedded the Key is the URL; with the openInEmbeddedBrowser key the URL is the Link inside
   * Params.
   */
  private void fillPSButtonSpecifier(ViewGroup root, FormElement data) {
    String title = data.getStringValue(TITLE);
    String key = data.getStringValue(KEY);
    if (key == null) key = "";
    boolean openEmbeded = data.getBooleanValueDefault(OPENEMBEDED, false);
    String url = null;
    if (openEmbeded) {
      url = key;
    } else if (key.equals(OPENINEMBEDEDBROWSER)) {
      openEmbeded = true;
      try {
        FormElement params = (FormElement) data.getValue(PARAMS);
        url = params.getStringValue(LINK);
      } catch (Exception e) {
      }
    }
    if (title == null) title = UNKNOWN;
    else title = getString(title);
    title = Translator.translate(title);
    Button b;
    // The web button is used only when no login dialog class is configured; otherwise an
    // openInEmbeddedBrowser button starts that class instead.
    if (openEmbeded && Settings.loginDialogClass == null) {
      b = new OpenWebButton(this, url) {
        protected void onOpenWeb() {
          FormActivityBase.this.onOpenWeb();
        }
      };
      ((OpenWebButton) b).setNative(Settings.useNativeBrowser);
    } else {
      b = new Button(this);
      if (key.equals(OPENINEMBEDEDBROWSER)) {
        b.setOnClickListener(new View.OnClickListener() {
          public void onClick(View v) {
            if (Settings.loginDialogClass != null) {
              try {
                // start(Context) is looked up on the configured class and invoked as a static
                // method; after a successful call the form closes on its next resume. Failures are
                // only logged.
                Method start = Settings.loginDialogClass.getMethod("start", Context.class);
                start.invoke(null, FormActivityBase.this);
                mExitOnResume = true;
              } catch (Exception e) {
                JNI.log2("startWhitelableAccountDialog " + e.toString());
              }
            }
          }
        });
      }
    }
    b.setText(title);
    root.addView(b);
  }

  /**
   * Adds a titled checkbox set from the stored value. The checkbox named by the second-account
   * prefix plus "on" also shows or hides the secondary account's fields when toggled.
   */
  private void fillPSToggleSwitchSpecifier(ViewGroup root, FormElement data) {
    String title = data.getStringValue(TITLE);
    if (title == null) title = UNKNOWN;
    else title = getString(title);
    final String tag = data.getStringValue(KEY);
    FormTextView tv = new FormTextView(this);
    tv.setText(Translator.translate(title));
    TableRow.LayoutParams lpt = new TableRow.LayoutParams();
    lpt.rightMargin = 5;
    TableRow tr = new TableRow(this);
    tr.addView(tv, lpt);
    final FormCheckBox ed = new FormCheckBox(this, tag);
    String value = Util.get(mDefaultValues, tag);
    ed.setValue(value);
    TableRow.LayoutParams lp = new TableRow.LayoutParams();
    tr.addView(ed, lp);
    root.addView(tr);
    mElements.add(ed);
    if (Settings.secondAccountPrefix != null && tag.equals(Settings.secondAccountPrefix + "on")) {
      ed.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
        public void onCheckedChanged(CompoundButton arg0, boolean visible) {
          changeVisibility(visible);
        }
      });
    }
  }

  /**
   * Hides (GONE) or shows the row of each element whose tag starts with the second-account prefix,
   * except the "on" switch itself. The row is taken as the parent of the widget's view. Callers
   * only reach it when the prefix is set.
   */
  private void changeVisibility(boolean visible) {
    int visibility;
    if (visible) {
      visibility = View.VISIBLE;
    } else {
      visibility = View.GONE;
    }
    for (Iterator<FormElementGuiBase> ii = mElements.iterator(); ii.hasNext();) {
      FormElementGuiBase key = ii.next();
      String tag = key.getXmlTag();
      if (tag.length() >= Settings.secondAccountPrefix.length() && tag.substring(0, Settings.secondAccountPrefix.length()).equals(Settings.secondAccountPrefix)
          && !tag.equals(Settings.secondAccountPrefix + "on")) {
        View view = (View) key.getView().getParent();
        view.setVisibility(visibility);
      }
    }
  }

  /**
   * Adds a text field with an optional hint, password masking when Secure is true, and the dialer
   * key listener for PhonePad. accountManagement lays out the row and may replace the stored value
   * through loadValue before it is shown.
   */
  private void fillPSTextFieldSpecifier(ViewGroup root, FormElement data) {
    String title = data.getStringValue(TITLE);
    if (title == null) title = UNKNOWN;
    else title = getString(title);
    final String tag = data.getStringValue(KEY);
    FormTextView tv = new FormTextView(this);
    tv.setText(Translator.translate(title));

    Boolean secure = data.getBooleanValue(SECURE);
    String placeholder = data.getStringValue(PLACEHOLDER);

    final FormEditText ed = new FormEditText(this, tag, mResource);

    if (placeholder != null) {
      placeholder = getString(placeholder);
      ed.setHint(placeholder);
    }

    // Turns off text suggestions; the password masking applied after it does not change this input
    // type.
    ed.setRawInputType(EditorInfo.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
    if (secure != null && secure) ed.setTransformationMethod(new PasswordTransformationMethod());

    String keyBoard = data.getStringValue(KEYBOARDTYPE);
    if (keyBoard != null && keyBoard.equals(PHONEPAD)) {
      ed.setKeyListener(Settings.accountManagement.getDialerKeyListener());
    }
    final TableRow tr = new TableRow(this);
    Settings.accountManagement.addEditTextToForm(tr, ed, tv);
    root.addView(tr);
    mElements.add(ed);
    String value = Util.get(mDefaultValues, tag);

    value = Settings.accountManagement.loadValue(tag, value, ed, mResource);

    // A null value leaves the field empty with its hint.
    if (value != null) ed.setText(value);

  }

  /**
   * Dispatches an entry by its Type to the matching fill method; unknown types are skipped. An
   * entry without Type but with PreferenceSpecifiers is a root: its Params dictionary is passed to
   * all of its children, so the first call uses null params.
   */
  private void fillView(LinearLayout root, FormElement data, FormElement params) {

    String s = data.getStringValue(TYPE);

    if (s != null) {
      if (s.equals(PSGROUPSPECIFIER)) fillPSGroupSpecifier(root, data, params);
      else if (s.equals(PSTEXTFIELDSPECIFIER)) fillPSTextFieldSpecifier(root, data);
      else if (s.equals(PSMULTIVALUESPECIFIER)) fillPSMultiValueFieldSpecifier(root, data);
      else if (s.equals(PSCHILDPANESPECIFIER) || s.equals(PSCUSTOMCHILDPANESPECIFIER)) fillPSChildPaneSpecifier(root, data);
      else if (s.equals(PSANDROIDACTIVITYPANESPECIFIER)) fillPSAndroidChildPaneSpecifier(root, data);
      else if (s.equals(PSTOGGLESWITCHSPECIFIER)) fillPSToggleSwitchSpecifier(root, data);
      else if (s.equals(PSBUTTONSPECIFIER)) fillPSButtonSpecifier(root, data);
    } else {
      Value v = data.getValue(PREFERENCESPECIFIERS);
      if (v != null) {
        FormElement params2 = (FormElement) data.getValue(PARAMS);
        fillViewCycle(root, (ArrayFormElement) v, params2);
      }
    }
  }

  /**
   * If false, do not close the form when the account is updated.
   */
  protected boolean closeAfterUpdateAccount() {
    return true;
  }

  /**
   * In a subactivity, OK validates the values and returns them to the parent with
   * RESULT_SUBACTIVITY, or shows the error and stays. Otherwise the account is saved, disabled
   * when the intent marks it as not enabled; on failure, or when closeAfterUpdateAccount is false,
   * the form stays open.
   */
  protected void exitClick(boolean coupons) {
    if (mSubactivity) {
      HashMap<String, Node> map = toMap();

      this.mLastValidationError = Settings.accountManagement.onSubactivityValidation(map, mResource);
      this.mLastValidationTitle = getResources().getString(R.string.validation_error);
      if (this.mLastValidationError != null) {
        removeDialog(DIALOG_VALIDATION);
        showDialog(DIALOG_VALIDATION);
        return;
      } else {
        Intent i = new Intent();
        i.putExtra(INTENT_EXTRA_DEFAULT_VALUES_SUBSETTINGS, map);
        setResult(RESULT_SUBACTIVITY, i);
        finish();
        return;
      }
    } else if (!updateAccount(!(getIntent().getExtras().getBoolean(INTENT_EXTRA_MENU_ENABLED, true))) ||
        !closeAfterUpdateAccount()) return;

    // RESULT_COUPONS replaces the RESULT_OK set in onCreate, so the caller can tell the coupon
    // exit apart.
    if (coupons) setResult(RESULT_COUPONS);
    finish();
  }

  /**
   * Builds the whole form: it reads the intent, loads the form tree, merges the defaults, fills
   * the widgets, then adds the OK and Cancel buttons and wraps everything in a scroll view with
   * margins.
   */
  private View createMainView() {
    View view;
    firstLists = new HashMap<String, FormPriorityList>();
    Bundle extras = this.getIntent().getExtras();

    // Without the extra the form is a plist form; false selects a preconfigured provider account
    // instead.
    boolean plistFile = extras.getBoolean(INTENT_EXTRA_PLIST_FILE, true);
    String pathTmp;
    // A known path selects the bundled plist resource; otherwise mResource stays -1 and the XML
    // comes from INTENT_EXTRA_DATA.
    if ((pathTmp = extras.getString(INTENT_EXTRA_PATH)) != null) {
      Integer i;
      if ((i = Settings.mapPlist2Resource.get(pathTmp)) != null) mResource = i.intValue();
    }

    int providerIndex = extras.getInt(INTENT_EXTRA_PROVIDER_INDEX, -1);
    boolean editOnly = extras.getBoolean(INTENT_EXTRA_EDIT_ONLY, false);
    boolean newOnly = extras.getBoolean(INTENT_EXTRA_NEW_ONLY, false);
    mId = extras.getString(INTENT_EXTRA_ID);
    mId2 = extras.getString(INTENT_EXTRA_ID2);

    mElements = new ArrayList<FormElementGuiBase>();

    TableLayout layout = new TableLayout(this);

    mHiddenValues = new HashMap<String, Node>();

    try {
      FormElement root;
      if (plistFile) {
        // A child form receives its defaults here; without them it starts from the empty account
        // given by JNI.
        HashMap<String, Node> map = (HashMap<String, Node>) extras.getSerializable(INTENT_EXTRA_DEFAULT_VALUES_SUBSETTINGS);
        if (map == null) {
          map = Util.convertMap(JNI.getEmptyAccount());
        }
        mDefaultValues = map;
        mAccount = "<account/>";
        String xmlString;
        if (mResource == -1) xmlString = extras.getString(INTENT_EXTRA_DATA);
        else {
          xmlString = Util.readResource(mResource);
        }
        Tree plist = new Tree();
        plist.load(xmlString);
        root = Tree2FormElement.convertPlist(plist);
        // Once converted, the Tree is no longer needed and is deleted.
        plist.delete();
        mRootAttrs = new HashMap<String, String>();
      } else {
        Tree account;
        // Provider forms take the whitelabel account or the provider picked by the 1-based
        // INTENT_EXTRA_PROVIDER_INDEX.
        if (Settings.whitelabel) account = Data.getWhitelableAccountTree();
        else account = Data.preconfiguredProvidersTree.getChildren().get(providerIndex - 1);

        // Without an account the activity shows an empty view, with no OK or Cancel buttons.
        if (account == null) return new View(this);
        mDefaultValues = new HashMap<String, Node>();
        Util.addPropsToDefaultValues(account, mDefaultValues);
        // Children of "core" are kept as hidden values, so they are saved even though no widget
        // shows them.
        Tree hidden = account.getFirstChild("core");
        if (hidden != null) {
          Iterator<Tree> i = hidden.getChildren().iterator();
          while (i.hasNext()) {
            Tree core = i.next();
            String name = core.getName();
            String full = core.toString();
            if (name != null && full != null) {
              Node node = new Node(full);
              mHiddenValues.put(name, node);
            }
          }
        }
        mAccount = account.toString();
        mRootAttrs = account.getAttributes();
        String editnew = null;
        if (editOnly) editnew = EDITACCOUNT;
        else if (newOnly) editnew = NEWACCOUNT;
        root = Tree2FormElement.convertAccount(account, editnew);
      }

      // Add values of the edited account
      if (mId != null) {
        String accountXml = JNI.getAccount(mId);
        Account account = new Account(accountXml);
        // Root attributes of the stored account replace the template's.
        this.mRootAttrs = account.mRootAttrs;
        Account.add(mDefaultValues, account.mMap);
      }
      // Defaults are merged through Account.add in a fixed order: base values, the edited account,
      // stored widget values, the parent's defaults, then the parent's widget values.
      Account.add(mDefaultValues, loadGuiValues());

      HashMap<String, Node> parentDefault = (HashMap<String, Node>) extras.getSerializable(INTENT_EXTRA_DEFAULT_VALUES_SUBSETTINGS);

      if (parentDefault == null) {
        mSubactivity = false;
      } else {
        mSubactivity = true;
        Account.add(mDefaultValues, parentDefault);
      }
      HashMap<String, Node> parentGui = (HashMap<String, Node>) extras.getSerializable(INTENT_EXTRA_PARENT_GUI_VALUES_SUBSETTINGS);
      if (parentGui != null) {
        Account.add(mDefaultValues, parentGui);
      }

      fillView(layout, root, null);
    } catch (Exception e) {
      JNI.log2("Form activity, create mail view:" + e.toString());
    }
    LinearLayout saveCancelLayout = new LinearLayout(this);
    mButtonOk = new Button(this);
    mButtonOk.setText(getResources().getString(R.string.ok));
    Settings.accountManagement.changeFormOkCancelButton(mButtonOk);
    mButtonOk.setOnClickListener(new View.OnClickListener() {
      public void onClick(View v) {
        FormActivityBase.this.exitClick(false);
      }
    });
    LinearLayout.LayoutParams llButtons = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,
        LinearLayout.LayoutParams.WRAP_CONTENT);

    // Width 0 with weight 1 gives OK and Cancel equal halves of the row.
    LinearLayout.LayoutParams llButton = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT);
    llButton.weight = 1;
    mButtonCancel = new Button(this);
    mButtonCancel.setText(getResources().getString(R.string.cancel));
    Settings.accountManagement.changeFormOkCancelButton(mButtonCancel);
    mButtonCancel.setOnClickListener(new View.OnClickListener() {
      public void onClick(View v) {
        // Cancelling a new top-level account can ask the main tab activity to show the new-account
        // dialog again when it resumes.
        if (!mSubactivity && mId == null && Settings.reCreateDeletedAccount){
          MainTabActivity.showNewAccountDialogInOnResume = true;
        }
        finish();
      }
    });
    llButton.topMargin = 18;
    llButton.rightMargin = 9;
    saveCancelLayout.addView(mButtonOk, llButton);
    LinearLayout.LayoutParams llButton1 = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT);
    llButton1.weight = 1;
    llButton1.topMargin = 18;
    llButton1.leftMargin = 9;
    saveCancelLayout.addView(mButtonCancel, llButton1);
    layout.addView(saveCancelLayout, llButtons);
    ScrollView scrollView = new ScrollView(this);
    view = scrollView;
    LinearLayout marginL = new LinearLayout(this);
    LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
        LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT);
    // The margin is 10 dp scaled by screen density; at density 2.0 it is 20 pixels left and right
    // and 10 pixels top and bottom.
    int margin = (int) (10 * getResources().getDisplayMetrics().density);
    lp.leftMargin = margin;
    lp.rightMargin = margin;
    lp.topMargin = margin / 2;
    lp.bottomMargin = margin / 2;
    marginL.addView(layout, lp);
    scrollView.addView(marginL);
    scrollView.setBackgroundColor(getResources().getColor(R.color.form_bgcolor));

    // The secondary fields start hidden when the stored switch value is "0".
    if (Settings.secondAccountPrefix != null) {
      Map<String, Node> map = toMap();
      String onoff = Util.get(map, Settings.secondAccountPrefix + "on");
      if (onoff != null && onoff.equals("0")) changeVisibility(false);
    }
    return view;
  }

  /**
   * Makes the first enabled account the default; with no enabled accounts the default is left as
   * it is.
   */
  private void makeFirstEnabledDefault() {
    int[] enabledAccounts = JNI.getEnabledAccounts();
    if (enabledAccounts.length > 0) {
      JNI.setDefaultAccountId(JNI.getAccountId(enabledAccounts[0]));
    }
  }

  /**
   * Creates, updates or disables the secondary account. If it is wanted but does not exist, a new
   * id is made and created; if wanted and existing, it is updated; if unwanted but existing, it is
   * saved as disabled; otherwise nothing happens. Returns false only when saving failed while the
   * primary was not being disabled.
   */
  protected boolean saveSecondaryAccount(boolean disabled, HashMap<String, Node> map, boolean decode) {
    boolean userWantsSecondAccount = PreferencesUtil.string2Boolean01(Util.get(map,
        Settings.secondAccountPrefix + "on"));
    boolean existsSecondAccount = mId2 != null;
    boolean createFirst = false;
    boolean create = false;
    boolean disabled2 = false;
    if (userWantsSecondAccount) {
      if (!existsSecondAccount) {
        create = createFirst = true;
        mId2 = Util.generateId();
      } else {
        create = true;
      }
    } else {
      if (existsSecondAccount) {
        create = true;
        disabled2 = true;
      }
    }
    if (create) {
      // The secondary map is the primary map with prefixed keys copied under their unprefixed
      // names, then marked with the prefix key set to "1" and the secondary title.
      HashMap<String, Node> map2 = secondaryAccountMap(map);
      map2.put(Settings.secondAccountPrefix, new Node(Settings.secondAccountPrefix, "1"));
      map2.put("title", new Node("title", Settings.secondAccountName));

      mRootAttrs.put("id", mId2);
      String error = JNI.createAccount(mAccount, map2, mRootAttrs, mId2, createFirst, decode,
          disabled2, !disabled2);
      // An error is ignored when the primary account is being saved as disabled.
      if (error != null && !disabled) {
        mLastValidationError = Translator.translate(error);
        removeDialog(DIALOG_VALIDATION);
        showDialog(DIALOG_VALIDATION);
        // A freshly generated id is dropped on failure so that the next attempt creates the
        // account again.
        if (!existsSecondAccount) {
          mId2 = null;
        }
        InstanceEx.Registration.updateAll(true);
        Instance2.System.savePersistentData();
        return false;
      } else {
        if (disabled2) {
          // Disabling the default secondary account passes the default role to the first enabled
          // account.
          if (JNI.getDefaultAccountId().equals(mId2)) {
            makeFirstEnabledDefault();
          }
        }
      }
    }
    return true;
  }

  /*
   * Try to put data typed into the form into the internal account storage.
   */
  protected boolean updateAccount(boolean disabled) {
    boolean newAccount = mId == null;
    if (newAccount) mId = Util.generateId();
    HashMap<String, Node> map = toMap();
    boolean decode = false;
    if(!newAccount) {
      // An existing account that carries a template value is rebuilt from that template, and
      // createAccount is told to decode it.
      String template = Util.get(map, "template");
      if(template!=null){
        mAccount = template;
        decode = true;
      }
    }
    String error;
    StringBuffer errorTitle = new StringBuffer();
    error = Settings.accountManagement.changeAccountSave(map, mId, errorTitle);
    // mRootAttrs is set by createMainView; null means no account tree was ever loaded, and saving
    // stops with an exception.
    if (mRootAttrs == null) throw new RuntimeException("mRootAttrs == null");
    if (error == null) {
      error = JNI.createAccount(mAccount, map, mRootAttrs, mId, newAccount, decode, disabled,
          Settings.secondAccountPrefix == null || !PreferencesUtil.string2Boolean01(Util.get(map, Settings.secondAccountPrefix + "on")));
    }
    if (error != null) {
      mLastValidationError = Translator.translate(error);
      String errorTitleString = errorTitle.toString();
      if (errorTitleString.length() == 0) errorTitleString = getResources().getString(R.string.validation_error);
      mLastValidationTitle = errorTitleString;
      removeDialog(DIALOG_VALIDATION);
      showDialog(DIALOG_VALIDATION);
      if (newAccount) {
        mId = null;
      }
      return false;
    }

    if (Settings.secondAccountPrefix != null) if (!saveSecondaryAccount(disabled, map, decode)) return false;

    // Disabling the default account passes the default role to the first enabled account.
    if (disabled) {
      if (JNI.getDefaultAccountId().equals(mId)) {
        // Make the first enabled account default
        makeFirstEnabledDefault();
      }
    }
    // Registrations are refreshed and the data persisted only after all saves have succeeded.
    InstanceEx.Registration.updateAll(true);
    Instance2.System.savePersistentData();
    return true;
  }

  /**
   * accountManagement reads the current value of each widget in mElements into the map.
   */
  private void addGuiValuesToMap(HashMap<String, Node> map) {
    Settings.accountManagement.addGuiValuesToMap(map, mElements, mResource);
  }

  /**
   * Hides the soft keyboard for each text field, so that it does not stay open after the form
   * closes.
   */
  private void cleanOnFinish() {
    Iterator<FormElementGuiBase> ii = mElements.iterator();
    InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
    while (ii.hasNext()) {
      FormElementGuiBase key = ii.next();
      if (key instanceof FormEditText) {
        FormEditText e = (FormEditText) key;
        imm.hideSoftInputFromWindow(e.getWindowToken(), 0);
      }
    }
  }

  @Override
  public void finish() {
    cleanOnFinish();
    super.finish();
  }

  /**
   * Removes every stored widget value; used before opening a child form and on requestClear.
   */
  private void clearGuiValues() {
    SharedPreferences settings = getSharedPreferences(PREFERENCES, MODE_PRIVATE);
    SharedPreferences.Editor editor = settings.edit();
    editor.clear();
    editor.commit();
  }

  /**
   * Stores the plain string value of each widget under its key; run from onStop.
   */
  private void saveGuiValues() {
    SharedPreferences settings = getSharedPreferences(PREFERENCES, MODE_PRIVATE);
    SharedPreferences.Editor editor = settings.edit();
    HashMap<String, Node> map = new HashMap<String, Node>();
    addGuiValuesToMap(map);
    for (Iterator<String> i = map.keySet().iterator(); i.hasNext();) {
      String key = i.next();
      editor.putString(key, map.get(key).getBasicValue());
    }
    editor.commit();
  }

  /**
   * Reads back every stored entry as a Node map; it is empty after clearGuiValues.
   */
  private HashMap<String, Node> loadGuiValues() {
    SharedPreferences prefs = getSharedPreferences(PREFERENCES, MODE_PRIVATE);
    HashMap map1 = (HashMap) prefs.getAll();
    return Util.convertMap(map1);
  }

  /**
   * Layers the values: a shallow copy of the hidden core values, then the defaults, then the
   * current widget values.
   */
  public HashMap<String, Node> toMap() {
    HashMap<String, Node> r = (HashMap<String, Node>) mHiddenValues.clone();
    Account.add(r, mDefaultValues);
    addGuiValuesToMap(r);
    return r;
  }

  /**
   * Returns a copy of the primary map in which each key starting with the prefix is also stored
   * under the remaining name, after removeKeyPrefix on its node. Example: with a prefix "p" the
   * key "phost" adds an entry "host". Returns null when no prefix is configured.
   */
  private HashMap<String, Node> secondaryAccountMap(Map<String, Node> primary) {
    if (Settings.secondAccountPrefix != null) {
      HashMap<String, Node> r = new HashMap<String, Node>(primary);
      int prefLen = Settings.secondAccountPrefix.length();
      HashMap<String, Node> extra = new HashMap<String, Node>();
      for (Iterator<String> i = r.keySet().iterator(); i.hasNext();) {
        String key = i.next();
        int keyLen = key.length();
        if (keyLen >= prefLen) {
          if (key.substring(0, prefLen).equals(Settings.secondAccountPrefix)) {
            Node n = r.get(key);
            n.removeKeyPrefix(Settings.secondAccountPrefix);
            extra.put(key.substring(prefLen, keyLen), n);
          }
        }
      }
      r.putAll(extra);
      return r;
    } else {
      return null;
    }
  }

  /**
   * Serializes the layered values of toMap through Account.map2Xml.
   */
  public String toXml() throws FormValidatorException {
    HashMap<String, Node> m = toMap();
    return Account.map2Xml(m);
  }

  /**
   * RESULT_OK is set first, so any plain finish reports success. The title feature must be
   * requested before setContentView, and the clear request is handled before createMainView loads
   * the stored values.
   */
  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setResult(Activity.RESULT_OK);
    requestWindowFeature(Window.FEATURE_NO_TITLE);
    if (requestClearSet) {
      clearGuiValues();
      requestClearSet = false;
    }
    setContentView(createMainView());
  }

  /**
   * Deletes the account and its secondary account, moves the default role away from a deleted
   * default, persists, and may ask for the new-account dialog before closing.
   */
  protected void deleteAccount() {
    boolean makeDefault = JNI.getDefaultAccountId().equals(mId);
    JNI.deleteAccount(mId);
    if (mId2 != null) JNI.deleteAccount(mId2);
    SoftphoneApplication.sInstance.updateNotification();
    if (makeDefault) {
      makeFirstEnabledDefault();
    }
    Instance2.System.savePersistentData();
    if(Settings.reCreateDeletedAccount) {
      MainTabActivity.showNewAccountDialogInOnResume = true;
    }
    finish();
  }

  /**
   * The dialog framework keeps the built dialog for each id, so the validation text is captured
   * when it is built; callers remove it first to rebuild it.
   */
  @Override
  protected Dialog onCreateDialog(int id) {
    Dialog dialog;
    switch (id) {
      case DIALOG_DELETE:
        dialog = new AlertDialog.Builder(this).setTitle(getResources().getString(R.string.delete_account_short))
            .setMessage(getResources().getString(R.string.delete_account)).setPositiveButton(getResources().getString(R.string.ok),
                new DialogInterface.OnClickListener() {
                  public void onClick(DialogInterface dialog, int whichButton) {
                    deleteAccount();
                  }
                }).setNegativeButton(getResources().getString(R.string.cancel),
                new DialogInterface.OnClickListener() {

                  public void onClick(DialogInterface dialog, int whichButton) {

                  }
                }).create();
        break;
      case DIALOG_VALIDATION:
        dialog = new AlertDialog.Builder(this).setTitle(mLastValidationTitle).setMessage(mLastValidationError)
            .setPositiveButton(getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
              public void onClick(DialogInterface dialog, int whichButton) {

              }
            }).create();
        break;
      case DIALOG_SDES_TRANSPORT_WARNING:
        dialog = new AlertDialog.Builder(this)
            .setTitle(getResources().getString(R.string.security_warning))
            .setMessage(R.string.sdes_warning)
            .setPositiveButton(getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
              public void onClick(DialogInterface dialog, int whichButton) {

              }
            }).create();
        break;
      case DIALOG_SDES_TRANSPORT_ERROR:
        dialog = new AlertDialog.Builder(this)
            .setTitle(getResources().getString(R.string.security_error))
            .setMessage(R.string.sdes_error)
            .setPositiveButton(getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
              public void onClick(DialogInterface dialog, int whichButton) {

              }
            }).create();
        break;
      default:
        dialog = null;
    }

    return dialog;

  }

  /**
   * Widget values are saved whenever the form stops, so they can be merged back the next time it
   * is created.
   */
  @Override
  public void onStop() {
    saveGuiValues();
    super.onStop();
  }

  protected Button mButtonOk;

  protected Button mButtonCancel;

  /**
   * Resource id of the bundled plist, or -1 when the form tree comes from intent data or a
   * provider account.
   */
  int mResource = -1;

  /**
   * The account menu appears only when editing an existing account outside a subactivity. With a
   * maximum of one account the basic menu is used; otherwise the enabled or disabled variant is
   * picked by INTENT_EXTRA_MENU_ENABLED, which defaults to false here.
   */
  @Override
  public boolean onCreateOptionsMenu(Menu menu1) {
    boolean handled = true;
    Bundle b = getIntent().getExtras();
    if (mId != null && b != null && !mSubactivity) {
      int r = R.menu.account_menu;
      if (Settings.accountManagement.getMaxAccountCount() != 1) {
        if (b.getBoolean(INTENT_EXTRA_MENU_ENABLED, false)) {
          r = R.menu.account_menu_enabled;
        } else {
          r = R.menu.account_menu_disabled;
        }
      }
      MenuInflater inflater = getMenuInflater();
      inflater.inflate(r, menu1);
    } else {
      handled = super.onCreateOptionsMenu(menu1);
    }
    return handled;
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    boolean handled = true;
    int res = item.getItemId();
    if (res == R.id.menu_account_delete) {
      showDialog(DIALOG_DELETE);
    } else if (res == R.id.menu_account_enable) {
      // Enable and disable save the form with the matching flag, then close it.
      updateAccount(false);
      finish();
    } else if (res == R.id.menu_account_disable) {
      updateAccount(true);
      finish();
    } else {
      handled = false;
    }
    return handled;
  }

  @Override
  protected void onResume() {
    super.onResume();
    // Set after the login dialog class has been started, so returning here closes the form.
    if (mExitOnResume) finish();
  }

  /**
   * Back without key repeat discards a new account whose username is empty, and otherwise behaves
   * like OK. Other keys are reported as unhandled.
   */
  @Override
  public boolean onKeyDown(int keyCode, KeyEvent event) {
    boolean handled = true;
    if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
      if (mId == null && isUsernameEmpty()) {
        if(Settings.reCreateDeletedAccount) {
          MainTabActivity.showNewAccountDialogInOnResume = true;
        }
        finish();
      } else {
        exitClick(false);
      }
    } else {
      handled = false;
    }
    return handled;
  }

  /**
   * Checks the first element tagged "username" with accountManagement.isUsernameEmpty; a form
   * without such a field counts as not empty.
   */
  private boolean isUsernameEmpty() {
    boolean empty = false;
    Iterator<FormElementGuiBase> ii = mElements.iterator();
    while (ii.hasNext()) {
      FormElementGuiBase key = ii.next();
      String tag = key.getXmlTag();
      if (tag != null && tag.equals("username")) {
        String username = key.getValue();
        if (Settings.accountManagement.isUsernameEmpty(username)) empty = true;
        break;
      }
    }
    return empty;
  }
}
