package cz.dorvezo.components;

import android.content.Context;
import android.database.Cursor;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.AlphabetIndexer;
import android.widget.ResourceCursorAdapter;
import android.widget.SectionIndexer;
import android.widget.TextView;

import cz.dorvezo.jni.JNI;
import cz.dorvezo.softphone.R;

/**
 * Cursor adapter that shows a header on the first row of each alphabetic section, using
 * AlphabetIndexer on the sorted column. The cursor must be sorted by that column, or the sections
 * come out wrong.
 */
public abstract class SectionCursorAdapter extends ResourceCursorAdapter implements SectionIndexer {

	/**
	 * Struct for holding references to subviews.<br>
     * Keep together to keep in cache only once all relevant subviews.
	 */
	public class ViewHolder {
	    public View section; // if a ViewStub, then the header does not appear yet
	    public TextView header; // this is null until inflating the ViewStub

	    protected ViewHolder() {}
	}
	
	/**
	 * To avoid repeated findViewById, we store them in tag of the outermost view.
     * <br>
     * It is implemented this way so derived classes can extend the holder.
     * @param view The main view (see {@link #getView(int, View, ViewGroup)}).
     * @param holder The view holder to extend.
     */
	protected ViewHolder getViewHolder(View view, ViewHolder holder) 
	{
        // section may still be a ViewStub until this row first starts a section. getView inflates
        // it then.
        holder.section = view.findViewById(R.id.section);
		return holder;
	}

	protected ViewHolder getViewHolder(View view) 
	{		
		// The holder is cached in the row's tag, so the lookups run once per recycled view.
		ViewHolder holder = (ViewHolder) view.getTag();
		if (holder == null) {
			holder = this.getViewHolder(view, new ViewHolder());
			view.setTag(holder);
		}
		
		return holder;
	}
    
    /**
     * Replaces a cursor and updates the section indexer.
     * <br>
     * The first call creates the indexer with the default alphabet.
     * @param cursor new cursor or null to remove it
     */
    @Override
    public void changeCursor(Cursor cursor) {
    	// The first call has no indexer yet, so it builds one with the default alphabet. Later
    	// calls keep that alphabet and only rebind the cursor.
    	if( mIndexer == null )
    	{
	        changeCursor(cursor, null);
    	}
    	else
    	{
	        super.changeCursor(cursor);
	        mIndexer.setCursor(cursor);
    	}
    }

	private AlphabetIndexer mIndexer;
	private final int mSortedColumnIndex;
	
	public SectionCursorAdapter(Context context, int resource, int sortedColumnIndex) {
		super(context, resource, null);
		mSortedColumnIndex = sortedColumnIndex;
	}
		
	public void changeCursor(Cursor cursor, CharSequence alphabet)
	{
		// A null or empty alphabet falls back to a space followed by A–Z, 27 sections, with the
		// space as section 0.
		CharSequence alphabet2 = TextUtils.isEmpty(alphabet) ? " ABCDEFGHIJKLMNOPQRSTUVWXYZ" : alphabet;
		super.changeCursor(cursor);
		mIndexer = new AlphabetIndexer(cursor, mSortedColumnIndex, alphabet2);
	}

    public int getPositionForSection(int section) {
        // Any exception, including a missing indexer before the first cursor, is logged and maps
        // to position 0.
        try {
	    	return mIndexer.getPositionForSection(section);
	    } catch (Exception ex) {
            String msg = "Error getPositionForSection(" + section +") throws " + ex.toString();
			JNI.trafficLog(msg);
			JNI.log3(msg);
		}
		return 0;
	}

	public int getSectionForPosition(int position) {	
		try {
	    	return mIndexer.getSectionForPosition(position);
	    } catch (Exception ex) {
            String msg = "Error getSectionForPosition(" + position +") throws " + ex.toString();
			JNI.trafficLog(msg);
			JNI.log3(msg);
		}
		return 0;
	}

	public Object[] getSections() {
		// Unlike the two lookups above, this has no fallback and needs changeCursor to have run
		// first.
		return mIndexer.getSections();
	}
	
	/**
     * Shows the section header on the first row of each section and hides it on the others.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        // Let the adapter handle setting up the row views.
        View v = super.getView(position, convertView, parent); // this internally calls bindView() on this object
        ViewHolder holder = this.getViewHolder(v);
        int section = getSectionForPosition(position);
        // A row starts a section when it is the first position of its own section. Example: for
        // Adam, Alice, Bob, section A begins at 0, so Adam shows a header and Alice does not. B
        // begins at 2, so Bob shows one.
        if (position == getPositionForSection(section)) {
            if (holder.section instanceof ViewStub) {
                // inflate() replaces the stub in the hierarchy. The holder then points at the
                // inflated view, so later binds only toggle visibility.
                holder.section = ((ViewStub) holder.section).inflate();
                holder.header = (TextView) holder.section.findViewById(R.id.header);
            }
            else {
                holder.section.setVisibility(View.VISIBLE);
            }
            // The header text is this section's entry from the indexer's alphabet.
            holder.header.setText((String) mIndexer.getSections()[section]);
        } else {
            // Recycled rows may still carry a header from an earlier position, so it is hidden
            // explicitly.
            holder.section.setVisibility(View.GONE);
        }

        return v;
    }

}
