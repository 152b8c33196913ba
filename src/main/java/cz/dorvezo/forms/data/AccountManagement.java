/*
 * Default implementations of business hooks that the rest of the app calls. Most of them return
 * their input unchanged, return null or false, or do nothing. Others register the bundled
 * ringtones and choose a default, supply the dialer key listener, and lay out form rows. Two
 * listeners keep CallActivity's bottom layout at a set height, the static variant sharing the
 * smallest seen height through CallActivity.sMinBottomLayoutHeight.
 */
package cz.dorvezo.forms.data;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.os.Handler;
import android.text.method.DialerKeyListener;
import android.text.method.KeyListener;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TableRow;
import android.widget.TextView;

import cz.dorvezo.ali.xml.Node;
import cz.dorvezo.components.SizeChanger;
import cz.dorvezo.forms.gui.FormElementGuiBase;
import cz.dorvezo.libsoftphone.Balance;
import cz.dorvezo.libsoftphone2.Instance2;
import cz.dorvezo.libsoftphoneEx.InstanceEx;
import cz.dorvezo.rate.RateCache;
import cz.dorvezo.service.SoftphoneApplication;
import cz.dorvezo.settings.Settings;
import cz.dorvezo.softphone.CallActivity;
import cz.dorvezo.softphone.R;
import cz.dorvezo.util.SoftphoneActivity;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * This class is to provide business-specific stuff.
 */
public class AccountManagement {
    /**
     * Sets up parameters that should be saved to account but are handled outside context of usual PList elements
     * 
     * @param account A map representing information set in the account.
     * @param id Account id
     * @param extraTitle Buffer for additional title text
     * @return error message or null
     */
    public String changeAccountSave(Map<String, Node> account, String id, StringBuffer extraTitle) { return null; }
    
    // Max account count that the business allows user to create. -1 means no limit
    public int getMaxAccountCount(){ return Settings.whitelabel ? 1 : -1; }
    
    /**
     * Gets URL for button in contacts in bottom part
     */
    public String changeOpenWebButtonUrl(View button, String url) {
        // The default leaves the URL unchanged and does not touch the button.
        return url;
    }

    // Switching accounts is allowed unless only one account may exist
    public boolean allowSwitchAccounts(){return getMaxAccountCount() != 1; }
    
    static public interface RateCallback {
        /**
         * Rate query result callback.
         * 
         * @param number input number.
         * @param ratestring Formatted rate string, may be null if rate isn't available.
         */
        void onRate(String number, String ratestring);
    }
    
    /**
     * Default hooks: values pass through unchanged in both directions.
     */
    public String saveValue(String key, String value, int resource){
        return value;
    }

    public String loadValue(String key, String fieldValue, View view, int resource) {
        return fieldValue;
    }
    
    /**
     * Gets balance as formatted string
     */
    public String getBalance(String account) {
        // Returns null when the registration has no balance record for the account.
        Balance.Record balance = InstanceEx.Registration.getBalance(account);
        return (balance == null) ? null : balance.balanceString;

    }

    public String getInCallBalance(String accountId, String number, RateCache.RateQueryCallcack rateCallback,
            RateCache cache) {
        // The number, rate callback and cache are ignored; only the account balance is returned.
        return getBalance(accountId);
    }
    
    // Get rate from phone service to this phone number
    public boolean getNumberRate(String number, RateCallback callback) {
        // No rate lookup happens by default, so false is returned and the callback is never
        // invoked.
        return false;
    }
    
    
    public void handleContactButton(SoftphoneActivity a) {
    }
    
    public String changeStringBeforeFormatting(String s){
        return s;
    }

   public void couponRequest(Context context){
   }

  
   public void adaptImageButton(View button1, View button2){
   }

    public void addEditTextToForm(TableRow tr, EditText et, TextView label) {
        // The label gets a 5 px right margin; the field spans two columns with weight 1 so it
        // takes the remaining row width.
        TableRow.LayoutParams lp = new TableRow.LayoutParams();
        lp.rightMargin = 5;
        tr.addView(label, lp);
        lp = new TableRow.LayoutParams();
        lp.span = 2;
        lp.weight = 1.f;
        tr.addView(et, lp);

    }
    
    public boolean isUsernameEmpty(String username){ 
        return (username == null) || (username.equals("")); 
    }
    
    /**
     * Default subactivity hooks: start returns 0, validation reports no error (null), and apply
     * does nothing.
     */
    public int onStartSubactivity(String file, Map<java.lang.String,Node> values, int resource){ return 0; }
    public String onSubactivityValidation(Map<java.lang.String,Node> values, int resource){ return null; }
    public void applySubactivity(Map<java.lang.String,Node> values, List<FormElementGuiBase> elementGuiMap, int resource){}
    public void addGuiValuesToMap(HashMap<String,Node> values, List<FormElementGuiBase> elements, int resource){
        // Puts one Node per element, keyed by its XML tag; elements sharing a tag, and existing
        // map entries with that key, are overwritten.
        Iterator<FormElementGuiBase> ii = elements.iterator();

        while(ii.hasNext())
        {
            FormElementGuiBase key = ii.next();
            Node n = new Node(key.getXmlTag(), key.getValue());
            values.put(key.getXmlTag(), n);
        }
    }
    
    /**
     * Add default ringtones to the ringtones.
     */
    protected void addDefaultRingtones() {
        Resources res = SoftphoneApplication.sInstance.getResources();
        // Registers each raw resource with its file extension and localized display name;
        // ringtone_dr and ringtone_rp are .wav, the others .caf.
        Instance2.Ringtones.registerGeneratedRingtone(R.raw.ringtone_bb, ".caf", res.getString(R.string.ringtone_bb), 0, 0);
        Instance2.Ringtones.registerGeneratedRingtone(R.raw.ringtone_bl, ".caf", res.getString(R.string.ringtone_bl), 0, 0);
        Instance2.Ringtones.registerGeneratedRingtone(R.raw.ringtone_br, ".caf", res.getString(R.string.ringtone_br), 0, 0);
        Instance2.Ringtones.registerGeneratedRingtone(R.raw.ringtone_cy, ".caf", res.getString(R.string.ringtone_cy), 0, 0);
        Instance2.Ringtones.registerGeneratedRingtone(R.raw.ringtone_dd, ".caf", res.getString(R.string.ringtone_dd), 0, 0);
        Instance2.Ringtones.registerGeneratedRingtone(R.raw.ringtone_dm, ".caf", res.getString(R.string.ringtone_dm), 0, 0);
        Instance2.Ringtones.registerGeneratedRingtone(R.raw.ringtone_dr, ".wav", res.getString(R.string.ringtone_dr), 0, 0);
        Instance2.Ringtones.registerGeneratedRingtone(R.raw.ringtone_hc, ".caf", res.getString(R.string.ringtone_hc), 0, 0);
        Instance2.Ringtones.registerGeneratedRingtone(R.raw.ringtone_jz1, ".caf", res.getString(R.string.ringtone_jz1), 0, 0);
        Instance2.Ringtones.registerGeneratedRingtone(R.raw.ringtone_jz2, ".caf", res.getString(R.string.ringtone_jz2), 0, 0);
        Instance2.Ringtones.registerGeneratedRingtone(R.raw.ringtone_jz3, ".caf", res.getString(R.string.ringtone_jz3), 0, 0);
        Instance2.Ringtones.registerGeneratedRingtone(R.raw.ringtone_op, ".caf", res.getString(R.string.ringtone_op), 0, 0);
        Instance2.Ringtones.registerGeneratedRingtone(R.raw.ringtone_ra, ".caf", res.getString(R.string.ringtone_ra), 0, 0);
        Instance2.Ringtones.registerGeneratedRingtone(R.raw.ringtone_rp, ".wav", res.getString(R.string.ringtone_rp), 0, 0);
        Instance2.Ringtones.registerGeneratedRingtone(R.raw.ringtone_sb, ".caf", res.getString(R.string.ringtone_sb), 0, 0);
    }
    
    
    
    public void initRingtones() {
        /**
         * This adds hardcoded ringtones
         */
        addDefaultRingtones();

        // Set default ringtone to be used by Softphone
        if(Instance2.Ringtones.getDefaultHandle().equals("default"))
        {
            Instance2.Ringtones.setDefaultHandle(R.raw.ringtone_jz1);
            // save changes
            Instance2.Ringtones.save();
        }
    }

    public KeyListener getDialerKeyListener(){
        // A new DialerKeyListener is created on each call.
        return new DialerKeyListener();
    }

    /**
     * Fix height of the bottom layout inside CallActivity
     */
    public void fixBusinessLayout (CallActivity ctx) {
        // The actions view must be a SizeChanger; its size reports drive the height of the bottom
        // inflatable layout.
        SizeChanger sizeChangerBottom = (SizeChanger)ctx.findViewById(R.id.actions);
        sizeChangerBottom.setOnSizeChangedListener(new ChangeLayoutListenerStatic(ctx, R.id.inflatable_layout_bottom));
    }


    public void changeFormOkCancelButton(Button button){
    }

    public void dialerTextChanged(String number){

    }

    /**
     * Sets the target layout's height to the reported height, but only on the first report, when
     * the old width and height are both 0.
     */
    public class ChangeLayoutListener implements SizeChanger.OnSizeChangedListener {
        Activity mActivity;
        int mLayout;
        public ChangeLayoutListener(Activity activity, int layout) {
            mActivity = activity;
            mLayout = layout;
        }

        protected void fixLayout(final int h) {
            // The Handler belongs to the calling thread's looper, so the height change runs after
            // the current size callback returns rather than inside it.
            Handler handler = new Handler();
            Runnable r = new Runnable() {
                public void run() {
                    View inflatableLayout = mActivity.findViewById(mLayout);
                    ViewGroup.LayoutParams vl = inflatableLayout.getLayoutParams();

                    vl.height = h;
                    inflatableLayout.setLayoutParams(vl);
                }
            };
            handler.post(r);
        }

        public void onSizeChanged(int w, int h, int oldw, int oldh) {
            if (oldw != 0 || oldh != 0)
                // redraw happened
                return;

            fixLayout(h);
        }
    }

    /**
     * Keeps the smallest bottom height across instances in CallActivity.sMinBottomLayoutHeight,
     * where a negative value means unset. After the first report it acts only when h is below the
     * stored value. For example, stored 200 and h 150 stores 150 and applies it, while h 250
     * returns. A first report of 200 with 180 stored applies 180.
     */
    public class ChangeLayoutListenerStatic extends ChangeLayoutListener {
        public ChangeLayoutListenerStatic(Activity activity, int layout) {
            super(activity, layout);
        }

        public void onSizeChanged(int w, int h, int oldw, int oldh) {
            if (oldw != 0 || oldh != 0) {
                // redraw happened
                if (CallActivity.sMinBottomLayoutHeight <= h) // only shrink fixed value
                    return;
            }

            if (CallActivity.sMinBottomLayoutHeight < 0 || CallActivity.sMinBottomLayoutHeight > h) {
                CallActivity.sMinBottomLayoutHeight = h;
            }

            fixLayout(CallActivity.sMinBottomLayoutHeight);
        }
    }
}
