package cz.dorvezo.forms.gui;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TableLayout;
import android.widget.TableRow;

import cz.dorvezo.jni.JNI;
import cz.dorvezo.softphone.IndexClickListener;
import cz.dorvezo.softphone.R;
import cz.dorvezo.util.Util;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * An extension of {@link TableLayout}, implementing {@link FormElementGuiBase}. 
 * The widget displays text labels and arrows for assigning the priority of items in the list. 
 */
public class FormPriorityList extends TableLayout implements FormElementGuiBase {

	private ArrayList<String> mKeys;
	private ArrayList<String> mValues;
	private List<String> mPossibleKeys;
	private List<String> mPossibleValues;
	private FormPriorityList mOtherList;
	private String mTag;
	private boolean mMin1;

	private boolean isValueLocked(String value) {
		if (value.equals("G.729a")) {
			return !JNI.isAddonEnabled(JNI.getG729AddonId());
		}
		return false;
	}

	/**
	 * Construct the priority list. Labels of addons which are not enabled
	 * are shown with a lock icon.
	 * 
	 * @param context
	 * @param tag
	 * The Xml Tag parameter is  used to save and load configuration values.
	 * @param possibleKeys
	 * @param possibleValues
	 * @param min1
	 * at least one item has to stay in the list
	 */
	public FormPriorityList(Context context,String tag,List<String> possibleKeys,List<String> possibleValues,boolean min1) {
		super(context);
		mMin1 = min1;
		mTag = tag;
		mKeys = new ArrayList<String>();
		mValues = new ArrayList<String>();
		mPossibleKeys = possibleKeys;
		mPossibleValues = possibleValues;
	}
	
	public void setOther(FormPriorityList other) {
		mOtherList = other;
		
	}
	/**
	 * Move text from this list to the other list
	 * @param from
	 * @param to
	 */
	protected void moveTextOther(int from, int to) {
		// to arrives past the end of this list; subtracting this list's size turns it into a
		// position in the other list. With 3 keys here, to=4 becomes position 1 there.
		to -= mKeys.size();
		moveTextFromListToList(from, to, mKeys, mOtherList.mKeys);
		moveTextFromListToList(from, to, mValues, mOtherList.mValues);
		refreshGui();
		mOtherList.refreshGui();
	}
	
	private static void moveTextFromListToList(int from, int to,List<String> lFrom,List<String> lTo) {
		lTo.add(to, lFrom.get(from));
		lFrom.remove(from);
	}
	private static void moveTextInList(int from,int to,List<String> list) {
		String tmp = list.get(from);
		// Removing first means to counts positions after removal: [A,B,C] moving 0 to 2 gives
		// [B,C,A].
		list.remove(from);
		list.add(to, tmp);
		
	}

	protected void moveTextThis(int from, int to) {
		if (from == to) return;
		moveTextInList(from, to, mKeys);
		moveTextInList(from, to, mValues);
		refreshGui();
	}

	protected void moveText(int from,int to) {
		// An out-of-range source or a negative target is ignored; a target past this list's end
		// moves the item into the other list.
		if (from < 0 || from >= mKeys.size()) return;
		if (to < 0) return;
		if (to >= mKeys.size())
			moveTextOther(from,to);
		else
			moveTextThis(from, to);
	}

		
	private void refreshGui() {
		removeAllViews();
		Iterator<String> i = mKeys.iterator();
		Iterator<String> j = mValues.iterator();
		int k = 0;
		// With min1, a list down to one item disables every arrow so its last item cannot leave.
		boolean disabled = mMin1 && mKeys.size()<=1;
		// Keys and values are parallel lists; the row index k must match the position in both.
		while (i.hasNext() && j.hasNext()) {
			String value = j.next();
			addTextInternal(i.next(),value,isValueLocked(value),k++,disabled);
		}
	}

	public void addTextInternal(String key,String value,boolean locked,int index,boolean disabled) {
		FormTextView t = new FormTextView(this.getContext());
		t.setText(value);
		TableRow.LayoutParams l = new TableRow.LayoutParams();
		l.weight = 1.0f;
		TableRow tr = new TableRow(getContext());
		tr.setGravity(Gravity.CENTER_VERTICAL);
		tr.addView(t,l);
		if (locked) {
			ImageView v = new ImageView(getContext());
			v.setImageResource(R.drawable.locked);
			tr.addView(v);
		}
		ImageButton b = new ImageButton(this.getContext());
		// Locked rows (G.729a while its addon is disabled) can never be moved.
		if (disabled || locked) b.setEnabled(false);
		b.setImageResource(R.drawable.arrow_up);
		tr.addView(b);
		b.setOnClickListener(new IndexClickListener(index) {
			@Override
			public void onClick(View v) {
				// Up on the first row sends the item to the end of the other list.
				if (mIndex <= 0) upJump(true);
				else doSwitch(mIndex, mIndex - 1, true);
			}
		});
		ImageButton b2 = new ImageButton(this.getContext());
		if (disabled || locked) b2.setEnabled(false);
		b2.setImageResource(R.drawable.arrow_down);
		tr.addView(b2);
		b2.setOnClickListener(new IndexClickListener(index) {
			@Override
			public void onClick(View v) {
				// Down on the last row sends the item to the front of the other list.
				if (mKeys.size() <= mIndex + 1) downFall(true);
				else doSwitch(mIndex, mIndex + 1, true);
			}
		});
		addView(tr);
	}

	/**
	 * Both lists are swapped together so each key stays paired with its value.
	 */
	public void doSwitch(int index1, int index2,boolean refresh) {
			String tmp = mKeys.get(index1);
			mKeys.set(index1, mKeys.get(index2));
			mKeys.set(index2,tmp);
			tmp = mValues.get(index1);
			mValues.set(index1, mValues.get(index2));
			mValues.set(index2,tmp);
			if (refresh) refreshGui();
		}

	/**
	 * Moves the last item to the front of the other list. Requires setOther to have been called,
	 * and throws on an empty list.
	 */
	public void downFall(boolean refresh) {
		int index = mKeys.size()-1;
		mOtherList.mKeys.add(0,mKeys.get(index));
		mOtherList.mValues.add(0,mValues.get(index));
		mKeys.remove(index);
		mValues.remove(index);
		if (refresh) {
			refreshGui();
			mOtherList.refreshGui();
		}
	}

	/**
	 * Moves the first item to the end of the other list. Same preconditions as downFall.
	 */
	public void upJump(boolean refresh) {
		int index = 0;
		mOtherList.mKeys.add(mKeys.get(index));
		mOtherList.mValues.add(mValues.get(index));
		mKeys.remove(index);
		mValues.remove(index);
		if (refresh) {
			refreshGui();
			mOtherList.refreshGui();
		}
	}
	
	/**
	 * Adds text and corresponding index  to lists.
	 * @param key
	 * Key to be added. This refers to a label from the mPossibleKeys list.
	 * @param disabled
	 * The arrow buttons of the added row are disabled.  
	 */
	public void addText(String key,boolean disabled) {
		// Keys not found in mPossibleKeys are skipped silently; the label comes from the same
		// index in mPossibleValues.
		int index = Util.getIndex(key, mPossibleKeys);
		if (index >= 0) {
			mKeys.add(key);
			String value = mPossibleValues.get(index);
			mValues.add(value);
			// Appends one row without rebuilding; its index is the new last position.
			addTextInternal(key, value, isValueLocked(value), mKeys.size()-1, disabled);
		}
	}

	/**
	 * Return an array of keys
	 * @return
	 * Array of keys set by the user in the order of priority
	 */
	public String[] getKeys() {
		return mKeys.toArray(new String[0]);
	}

	public String getValue() {
		// Comma-joined with no trailing comma: [a,b] gives "a,b", an empty list gives "".
		StringBuffer sb = new StringBuffer();
		Iterator<String> i  = mKeys.iterator();
		while (i.hasNext()) {
			sb.append(i.next());
			if (i.hasNext()) sb.append(',');
		}
		return sb.toString();
	}

	public String getXmlTag() {
		return mTag;
	}

	public void validatorError() throws FormValidatorException {
	}
	
	/**
	 * Parses a string of keys and adds them to the list
	 * @param text
	 * Comma separated keys in the order of priority
	 */
	public void setValue(String text) {
		String[] defs;
		// null adds nothing. Entries are appended to any already present.
		if (text == null) defs = new String[0];
		else defs = text.split(",");
		for (int i=0;i<defs.length;i++) defs[i] = defs[i].trim();
		// The disabled state counts parsed entries, including keys that addText will skip.
		boolean disabled = mMin1 && defs.length<=1;
		for (int i=0;i<defs.length;i++) addText(defs[i],disabled);
	}

	public View getView() {
		return this;
	}
}
