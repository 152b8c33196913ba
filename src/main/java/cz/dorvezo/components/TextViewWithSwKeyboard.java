/*
 * Shows a dialed number in a vertical LinearLayout that holds a read-only TextView and an
 * EditText, with only one of them visible at a time. The number lives in mText: addChar and
 * deleteChar change it while the TextView is shown. Tapping the layout switches to the EditText
 * with the soft keyboard, and losing focus switches back. Every change ends in refresh, which
 * formats the number through Callee, finds a country flag code and notifies the ChangeInterface
 * listener. The font size is recalculated on size changes and edits so the text fits within 90% of
 * the width and a fixed height.
 */
package cz.dorvezo.components;

import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.text.Editable;
import android.text.TextPaint;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import cz.dorvezo.jni.Callee;
import cz.dorvezo.jni.CountryCodeRecord;
import cz.dorvezo.settings.Settings;
import cz.dorvezo.softphone.R;

public class TextViewWithSwKeyboard extends LinearLayout
{
	public interface ChangeInterface {
		/**
		 * Called when text changes.
		 * 
		 * @param editing Whether the edit field is currently shown.
		 * @param number A textual representation of the number.
		 * @param regCode Flag code of the detected country or null.
		 */
		void changed(boolean editing, String number, String regCode);
	}
	
	EditText mEditText;
	TextView mTextView;
	
	/**
	 * Holds the number. While editing, the EditText can hold newer text until getText or leaving
	 * edit mode copies it back here.
	 */
	private String mText;
	private boolean mEditing;
	private ChangeInterface mChangedInterface;
	
	/**
	 * While editing, copies the EditText contents into mText first, so callers get what the user
	 * has typed so far.
	 */
	public String getText () {
		String result;
		if (mEditing) {
			mText = mEditText.getText().toString();
			result = mText;
		} else {
			result = mText;
		}
		return result;
	}
	
	/**
	 * Both views get the raw text, then refresh replaces the TextView's text with the formatted
	 * form and notifies the listener.
	 */
	public void setText (String text) {
		mText = text;
		mEditText.setText(mText);
		mTextView.setText(mText);
		refresh();

	}
	
	/**
	 * Ignored unless Settings.enableDialerEditMode is set; the click and focus-loss listeners also
	 * go through here.
	 */
	public void setEditing(boolean editing) {
		if (Settings.enableDialerEditMode)
			setEditingInternal(editing, true);
	}

	/**
	 * Does nothing when the state is unchanged. With callListener false, refresh is skipped;
	 * addChar and init use that because they refresh themselves or need no notification.
	 */
	private void setEditingInternal(boolean editing, boolean callListener) {
		if (editing != mEditing) {
			// Leaving edit mode: the EditText contents must be copied into mText before it is
			// hidden, or the typed characters would be lost.
			if (mEditing) {
			    
				mText = mEditText.getText().toString();
				mTextView.setText(mText);
				mEditText.setVisibility(View.GONE);
				mTextView.setVisibility(View.VISIBLE);
				InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(mTextView.getWindowToken(), 0);
			} else {
			    
                // Entering edit mode: loads mText, swaps visibility, and requests focus before
                // asking for the keyboard so the input method attaches to the EditText.
                mEditText.setText(mText);
                mEditText.setVisibility(View.VISIBLE);
                mTextView.setVisibility(View.GONE);
                mEditText.requestFocus();
                InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.showSoftInput(mEditText, InputMethodManager.SHOW_IMPLICIT);
            }
            mEditing = editing;
            if (callListener)
                refresh();
        }
   
	} 
	
    public void addChar (char c)
    {
        setEditingInternal(false, false);
		// With dialingNumberOnly set, only digits and + , # * are appended. Any other character is
		// dropped, but the view is still reset and refresh still runs, so adding 'a' to "12"
		// leaves "12".
		if (!Settings.dialingNumberOnly || c=='+' || c==',' || c=='#' || c=='*' || (c>='0' && c<='9'))
			mText = mText + c;
		mTextView.setText(mText);
        refresh ();
    }
    
    public void deleteChar ()
    {
    	setEditing(false);
        int len = mText.length ();
        // On empty text nothing changes and no refresh or listener call happens.
        if (len != 0)
        {
            mText = mText.substring (0, len-1);
            mTextView.setText(mText);
            refresh ();
        }
    }
    
    private void init ()
    {
    	setOrientation(LinearLayout.VERTICAL);
    	
    	mText = new String ("");
    	
        Context c = getContext ();
        
        int textColor = c.getResources().getColor(R.color.dialing_text_color);
        
        mTextView = new TextView (c, null, 0);
        mTextView.setText (mText);
        mTextView.setGravity(Gravity.CENTER);
        mTextView.setTextColor(textColor);
        // Both children share these FILL_PARENT params; because only one is visible, each takes
        // the whole layout.
        LayoutParams ll = new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
        addView(mTextView, ll);
        
        mEditText = new EditText(c, null, 0);
        // Limits typed input to the key listener supplied by Settings.accountManagement.
        if (Settings.dialingNumberOnly)
            mEditText.setKeyListener(Settings.accountManagement.getDialerKeyListener());
        mEditText.setSingleLine();
        mEditText.setFocusable(true);
        mEditText.setFocusableInTouchMode(true);
        mEditText.setClickable(true);
        mEditText.setGravity(Gravity.CENTER);
        mEditText.setTextColor(textColor);
        mEditText.addTextChangedListener(new TextWatcher() {
            public void onTextChanged(CharSequence s, int start, int before, int count) {}
            
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
            
            // Refits the font after every edit, so long numbers shrink as they are typed.
            public void afterTextChanged(Editable s) {
                updateFontSize(mEditText);
            }
        });
        mEditText.setText(mText);
        addView(mEditText, ll);
        
        // Setting mEditing to true first makes setEditingInternal take its leaving-edit branch,
        // which hides the EditText and shows the TextView; with both values false the call would
        // return without touching visibility.
        mEditing = true;
        setEditingInternal(false, false);
        
        setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                setEditing(true);
            }
        });
        mChangedInterface = null;
        
        mEditText.setOnFocusChangeListener(new OnFocusChangeListener() { 
            public void onFocusChange(View v, boolean hasFocus) {
                // Losing focus returns to display mode, which also hides the keyboard.
                if (!hasFocus)
                    setEditing(false);
            } 
        }); 
    }

    /**
     * True only when the text's pixel bounds are strictly smaller than both w and h.
     */
    private static boolean fits(TextPaint tp, int w, int h, String s)
    {
        Rect bounds = new Rect();
        tp.getTextBounds(s, 0, s.length(), bounds);
        return ((bounds.bottom - bounds.top < h) && 
                (bounds.right - bounds.left < w));
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        updateFontSize(mTextView);
        updateFontSize(mEditText);
    }

    /**
     * Requires the view's context to be an Activity because of the cast.
     */
    private void updateFontSize(TextView tv) {
        Activity activity = (Activity) getContext();
        Display d = activity.getWindowManager().getDefaultDisplay();
        DisplayMetrics dm = getContext().getResources().getDisplayMetrics();
        // Before the first layout the width is 0, so two thirds of the display width is used
        // instead.
        int w = (int)(getWidth() * 0.9);
        if (w == 0) {
            w = d.getWidth()*2/3;
        }
        // The height limit is 23 * 1.6 = 36.8 dp in pixels; for example, density 2.0 gives 73 px.
        int h = (int) (23*1.6*dm.density);
        
        Typeface origTypeface = tv.getTypeface();
        float ts = tv.getTextSize();
        float size;
        
        TextPaint tp = new TextPaint();
        tp.setTypeface(origTypeface);
        tp.setTextSize(ts);
        String text = tv.getText().toString();

        // When the text fits, the size grows 1 px at a time until it fails or reaches h, and the
        // last fitting size is kept. For example, 30 px fits, 41 px fails, so 40 px is used.
        // Otherwise the size shrinks until the text fits or the size reaches 2.
        if (fits(tp, w, h, text)) {
            do {
                ts += 1.0f;
                tp.setTextSize(ts);
            } while (ts < h && fits(tp,w,h,text));
            
            size = ts-1.0f;
        } else {
            do {
                ts -= 1.0f;
                tp.setTextSize(ts);
            } while (!fits(tp,w,h,text) && ts > 2);
            
            size = ts;
        }
        // TextPaint works in pixels but setTextSize(float) takes scaled pixels, so the pixel size
        // is divided by scaledDensity.
        size /= dm.scaledDensity;

        tv.setTextSize(size);
    }
    
    
    /**
     * The TextView shows the formatted number while the listener receives raw mText; a flag code
     * shorter than two characters is reported as null. done() is called once the Callee is no
     * longer needed.
     */
    public void refresh() {
        String code = null;
        Callee callee = new Callee(mText);
        CountryCodeRecord country = callee.getCountryRecord();
        if (country != null && country.mFlag != null && country.mFlag.length() >= 2)
            code = country.mFlag;

        String updatedNumber = callee.humanReadable();
        callee.done();
		
        mTextView.setText (updatedNumber);
        
        if (mChangedInterface != null) 
            mChangedInterface.changed(mEditing, mText, code);
        
        updateFontSize(mTextView);
    }

	/**
	 * Until this is called, refresh notifies nobody.
	 */
	public void setChangeListener(ChangeInterface listener) {
		mChangedInterface = listener;
	}
	

    
	//--------------------------------------------------------------------------
	
	public TextViewWithSwKeyboard (Context context)
	{
		super(context);
		init();
	}
    
	public TextViewWithSwKeyboard (Context context, AttributeSet attrs)
	{
		super(context, attrs);
		init();
	}

    public EditText getEditText() {
        return mEditText;
    }

}
