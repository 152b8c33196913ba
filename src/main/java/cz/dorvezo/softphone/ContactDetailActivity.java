/*
 * Shows one contact's phone numbers, queried from the contacts provider by the contact id at the
 * end of the lookup URI, together with the contact's photo, name, ringtone title and a rate for
 * each number, and lets the user call, set a default number, edit or delete the contact. onStart
 * opens and checks the cursor, binds the header and fills the adapter; a content observer on that
 * cursor requeries or re-resolves the URI on change, and onStop closes it. The adapter folds
 * numbers that compare equal into one row. The RateCache is carried across configuration changes,
 * and the ringtone title is loaded on a background task.
 */
package cz.dorvezo.softphone;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.ContentObserver;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.telephony.PhoneNumberUtils;
import android.text.TextUtils;
import android.view.ContextMenu;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import cz.dorvezo.components.BackToCallListActivity;
import cz.dorvezo.provider.Contact;
import cz.dorvezo.provider.Contact.Phone;
import static cz.dorvezo.provider.Contact.Utils;
import cz.dorvezo.rate.RateCache;
import cz.dorvezo.softphone.gofone.R;
import cz.dorvezo.util.Util;

import java.lang.ref.WeakReference;
import java.util.List;

public final class ContactDetailActivity extends BackToCallListActivity
{
	/**
	 * Column order must match the *_COLUMN_INDEX constants below; reordering either one means
	 * updating the other.
	 */
	private static final String[] PROJECTION = {
		"_id",
		Phone.KEY,
		Phone.NAME,
		Phone.TYPE,
		Phone.LABEL,
		Phone.NUMBER,
		Phone.PRIMARY,
		Phone.RINGTONE
	};
	
	/**
	 * Bound in createCursor to the last path segment of mLookupUri.
	 */
	private static final String SELECTION = Phone.CONTACT_ID + "=?";
	
	private static final String ORDER = Phone.NUMBER + " ASC";

	private static final int ID_COLUMN_INDEX = 0;
	
	private static final int KEY_COLUMN_INDEX = 1;
	
	private static final int NAME_COLUMN_INDEX = 2;
	
	private static final int TYPE_COLUMN_INDEX = 3;
	
	private static final int LABEL_COLUMN_INDEX = 4;
	
	private static final int NUMBER_COLUMN_INDEX = 5;
	
	private static final int PRIMARY_COLUMN_INDEX = 6;
	
	private static final int RINGTONE_COLUMN_INDEX = 7;
	
	private static final int DIALOG_DELETE_CONTACT = 1;
	
	private static final int MENU_CALL_NUMBER = 1;
	
	private static final int MENU_DEFAULT_NUMBER = 2;
	
	/**
	 * Set from the launching intent, replaced by an edit result or by updateCursor's
	 * re-resolution; a null value ends the activity.
	 */
	private Uri mLookupUri;
	
	private ImageView mPhotoView;
	
	private TextView mNameView;
	
	private TextView mRingtoneView;

	private PhoneAdapter mAdapter;
	
	private ContentObserver mContentObserver;
	
	private ContentResolver mContentResolver;
	
	/**
	 * Open only between onStart and onStop, and left on its first row by checkCursor, which
	 * bindContact and PhoneAdapter.changeCursor depend on.
	 */
	private Cursor mCursor;

	/**
	 * Saved when the context menu opens, because onContextItemSelected receives no list position.
	 */
	private PhoneItem mSelectedItem;
	
	/**
	 * Read by RingtoneTask, which may finish after the activity is gone.
	 */
	private boolean mDestroyed;

	private RateCache mRate;
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		// An edit result that carries a URI replaces the one used by later queries and actions; a
		// result with no URI closes the screen.
		if (resultCode == RESULT_OK && data != null)
		{
			mLookupUri = data.getData();
			if (mLookupUri == null)
				finish();
		}
	}

	@Override
    public Object onRetainNonConfigurationInstance()
    {
        // Lets onCreate reuse the same RateCache after a rotation instead of starting with an
        // empty one.
        return mRate;
    }

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		mLookupUri = getIntent().getData();
		if (mLookupUri == null)
		{
			finish();
			return;
		}
		
		setContentView(R.layout.contact_detail);
		getListView().setOnCreateContextMenuListener(this);
		
		mPhotoView = (ImageView)findViewById(R.id.photo);
		mNameView = (TextView)findViewById(R.id.name);
		mRingtoneView = (TextView)findViewById(R.id.ringtone);
		// Requeries the current cursor first; if that fails or the row no longer matches the URI,
		// the URI is resolved again and a new cursor is registered, and the screen closes when
		// nothing is found.
		mContentObserver = new ContentObserver(new Handler())
		{
			@Override
			public void onChange(boolean selfChange)
			{
				if (!reloadCursor(mCursor))
				{
					mCursor = updateCursor();
					if (mCursor == null)
					{
						ContactDetailActivity.this.finish();
						return;
					}
					
					mCursor.registerContentObserver(mContentObserver);
				}

				bindContact();
				mAdapter.changeCursor(mCursor);
			}
		};

		mContentResolver = getContentResolver();
		mAdapter = new PhoneAdapter(this,
				R.layout.contact_detail_item, R.id.action);
		setListAdapter(mAdapter);
		
		Object obj = getLastNonConfigurationInstance();
		if (obj == null)
		{
			mRate = new RateCache();
		}
		else if (obj instanceof RateCache)
		{
			mRate = (RateCache)obj;
		}
		else
		{
			// Only this class hands back a retained object, so any other type is treated as an
			// error.
			throw new ClassCastException("Invalid retained type");
		}
	}

	@Override
	protected void onStart()
	{
		super.onStart();
		
		// Tries the current URI first; updateCursor is the fallback that re-resolves it through
		// Utils.getLookupUri before querying again.
		mCursor = createCursor();
		if (mCursor == null)
		{
			mCursor = updateCursor();
			if (mCursor == null)
			{
				finish();
				return;
			}
		}
		
		mCursor.registerContentObserver(mContentObserver);
		
		bindContact();
		mAdapter.changeCursor(mCursor);
	}
	
	@Override
	protected void onStop()
	{
		super.onStop();
		if (mCursor != null)
		{
			mCursor.close();
			mCursor = null;
		}
	}
	
	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		mDestroyed = true;
	}
	
	@Override
	protected Dialog onCreateDialog(int id)
	{
		// The shared call-error dialogs are checked first; only when that returns null are this
		// screen's own dialog ids handled.
		Dialog dialog = Util.createCallErrorDialog(id, this);
		if (dialog == null)
		{
			switch (id)
			{
			case DIALOG_DELETE_CONTACT:
				dialog = new AlertDialog.Builder(this)
						.setTitle(R.string.delete)
						.setMessage(R.string.alert_delete_contact)
						.setIcon(android.R.drawable.ic_dialog_alert)
						.setNegativeButton(android.R.string.cancel, null)
						.setPositiveButton(android.R.string.ok,
								new DialogInterface.OnClickListener()
						{
							@Override
							public void onClick(DialogInterface dialog, int whichButton)
							{
								// Unregistering first stops the delete from firing onChange, which
								// would otherwise query for a contact that is being removed.
								mCursor.unregisterContentObserver(mContentObserver);
								mContentResolver.delete(mLookupUri, null, null);
								finish();
							}
						})
						.create();
				break;
			default:
				dialog = super.onCreateDialog(id);
			}
		}
		
		return dialog;
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		getMenuInflater().inflate(R.menu.contact_detail, menu);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		switch (item.getItemId())
		{
		case R.id.menu_edit_contact:
			startActivityForResult(new Intent(Intent.ACTION_EDIT, mLookupUri), 0);
			return true;
		case R.id.menu_delete_contact:
			showDialog(DIALOG_DELETE_CONTACT);
			return true;
		}
		
		return super.onOptionsItemSelected(item);
	}
	
	@Override
	public void onCreateContextMenu(ContextMenu menu, View v,
			ContextMenu.ContextMenuInfo menuInfo)
	{
		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo)menuInfo;
		mSelectedItem = mAdapter.getItem(info.position);
		menu.setHeaderTitle(mSelectedItem.number);
		menu.add(0, MENU_CALL_NUMBER, 0, R.string.menu_call_contact);
		// The make-default item is offered only for numbers not already marked primary.
		if (!mSelectedItem.primary)
			menu.add(0, MENU_DEFAULT_NUMBER, 0, R.string.menu_make_default_number);
	}
	
	@Override
	public boolean onContextItemSelected(MenuItem item)
	{
		switch (item.getItemId())
		{
		case MENU_CALL_NUMBER:
			if (Util.canCall(false, this))
				Contact.call(this, mSelectedItem.number);
			break;
		case MENU_DEFAULT_NUMBER:
			// The row id kept in PhoneItem is the id of the first cursor row with that number.
			Phone.makeDefault(mContentResolver, mSelectedItem.id);
			break;
		default:
			return super.onContextItemSelected(item);
		}
		
		return true;
	}

	@Override
	protected void onListItemClick(ListView l, View v, int position, long id)
	{
		if (Util.canCall(false, this))
			Contact.call(this, mAdapter.getItem(position).number);
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		switch (keyCode)
		{
		case KeyEvent.KEYCODE_CALL:
			// The call key passes the contact's URI rather than one chosen number.
			if (Util.canCall(false, this))
				Contact.call(this, mLookupUri);
			break;
		default:
			return super.onKeyDown(keyCode, event);
		}
		
		return true;
	}
	
	private void bindContact()
	{
		// Name and ringtone are read from whichever row the cursor is on, which is the first row
		// after checkCursor.
		String ringtoneUri = mCursor.getString(RINGTONE_COLUMN_INDEX);
		if (TextUtils.isEmpty(ringtoneUri))
		{
			mRingtoneView.setVisibility(View.GONE);
		}
		else
		{
			// The ringtone is resolved off the UI thread; the view keeps its previous state until
			// the task posts its result.
			new RingtoneTask(this).execute(Uri.parse(ringtoneUri));
		}
		
		Bitmap bitmap = Utils.getPhoto(mContentResolver,
				Utils.getContactUri(mLookupUri));
		if (bitmap != null)
			mPhotoView.setImageBitmap(bitmap);
		else
			mPhotoView.setImageResource(R.drawable.empty_portrait);
		
		mNameView.setText(mCursor.getString(NAME_COLUMN_INDEX));
	}
	
	private Cursor updateCursor()
	{
		mLookupUri = Utils.getLookupUri(mContentResolver, mLookupUri);
		return mLookupUri == null ? null : createCursor();
	}
	
	private Cursor createCursor()
	{
		// For a lookup path a/b/K/7 the selection argument is "7"; checkCursor then compares the
		// key column with "K".
		String[] selectionArgs = {
			mLookupUri.getLastPathSegment()
		};
		Cursor cursor = mContentResolver.query(Phone.CONTENT_URI,
				PROJECTION, SELECTION, selectionArgs, ORDER);
		if (cursor == null)
			return null;
		
		// An empty or mismatched result is closed and null is returned, so callers fall back to
		// updateCursor or finish.
		if (!checkCursor(cursor))
		{
			cursor.close();
			cursor = null;
		}
		
		return cursor;
	}
	
	/**
	 * Returns false after closing the cursor, so the caller must not use it again and has to open
	 * a new one.
	 */
	private boolean reloadCursor(Cursor cursor)
	{
		boolean reloaded = true;
		if (!cursor.requery())
		{
			reloaded = false;
			cursor.close();
		}
		else if (!checkCursor(cursor))
		{
			reloaded = false;
			cursor.close();
		}
		
		return reloaded;
	}

	/**
	 * Moves to the first row and rejects an empty result; when Utils.hasKey() is true and the URI
	 * has four segments, a first row whose key differs from the third segment also makes the
	 * cursor invalid.
	 */
	private boolean checkCursor(Cursor cursor)
	{
		boolean valid = false;
		if (cursor.moveToFirst())
		{
			if (Utils.hasKey())
			{
				List<String> segments = mLookupUri.getPathSegments();
				if (segments.size() == 4 &&
						!cursor.getString(KEY_COLUMN_INDEX).equals(segments.get(2)))
					return valid;
			}

			valid = true;
		}

		return valid;
	}
	
	/**
	 * Each item's toString() fills the R.id.action text view; getView adds the number, rate and
	 * primary marker.
	 */
	private final class PhoneAdapter extends ArrayAdapter<PhoneItem>
	{
		private ViewHolder getViewHolder(View view)
		{
			ViewHolder holder = (ViewHolder)view.getTag();
			if (holder == null)
			{
				holder = new ViewHolder();
				holder.number = (TextView)view.findViewById(R.id.number);
				holder.rate = (TextView)view.findViewById(R.id.rate);
				holder.primary = (ImageView)view.findViewById(R.id.primary);
				view.setTag(holder);
			}
			
			return holder;
		}
		
		public PhoneAdapter(Context context, int resource, int textViewResourceId)
		{
			super(context, resource, textViewResourceId);
		}
		
		/**
		 * Starts reading at the cursor's current row with do-while, so the cursor must be
		 * non-empty and on its first row, as checkCursor leaves it. Notifications stay off while
		 * the list is rebuilt and are sent once at the end.
		 */
		public void changeCursor(Cursor cursor)
		{
			setNotifyOnChange(false);
			clear();

			do
			{
				long id = cursor.getLong(ID_COLUMN_INDEX);
				int type = cursor.getInt(TYPE_COLUMN_INDEX);
				String label = cursor.getString(LABEL_COLUMN_INDEX);
				String number = cursor.getString(NUMBER_COLUMN_INDEX);
				boolean primary
						= cursor.getInt(PRIMARY_COLUMN_INDEX) != 0;

				// Linear search against every item already added, so n rows cost up to n·n
				// comparisons.
				boolean merged = false;
				for (int i = 0, count = getCount(); i < count; ++i)
				{
					PhoneItem item = getItem(i);
					if (PhoneNumberUtils.compare(number, item.number))
					{
						// A merged number is primary if any of its rows is primary.
						item.primary |= primary;
						
						// If the number already exists, keep the type with the higher precedence.
						if (Phone.getTypePrecedence(item.type)
								> Phone.getTypePrecedence(type))
						{
							item.type = type;
							item.label = label;
						}
						
						merged = true;
						break;
					}
				}
			
				if (!merged)
					add(new PhoneItem(id, type, label, number, primary));
			}
			while (cursor.moveToNext());
			
			notifyDataSetChanged();
		}
		
		@Override
		public View getView(int position, View convertView, ViewGroup parent)
		{
			// The superclass inflates or recycles the row and sets the R.id.action text from
			// PhoneItem.toString().
			View view = super.getView(position, convertView, parent);
			bindView(view, getItem(position));
			return view;
		}
		
		public void bindView(View view, final PhoneItem item)
		{
			final ViewHolder holder = getViewHolder(view);
			// The tag marks which item the row shows now; the callback checks it so a recycled row
			// does not receive the rate of an earlier item.
			holder.rate.setTag(item);
			
			String rate = mRate.queryNumber(item.number, new RateCache.RateQueryCallcack()
			{
				@Override
				public void onRateQuerySuccess(String number, String rate)
				{
					if (holder.rate.getTag() == item)
					{
						holder.rate.setText(rate);
						holder.rate.setVisibility(View.VISIBLE);
					}
				}
			});
			
			holder.number.setText(item.number);
			// LOADING is compared by identity; the rate stays hidden until the callback supplies a
			// value.
			if (rate == null || rate == RateCache.LOADING)
			{
				holder.rate.setVisibility(View.GONE);
			}
			else
			{
				holder.rate.setText(rate);
				holder.rate.setVisibility(View.VISIBLE);
			}
			
			holder.primary.setVisibility(item.primary ? View.VISIBLE : View.GONE);
		}
		
		private final class ViewHolder
		{
			public TextView number;
			public TextView rate;
			public ImageView primary;
		}
	}

	private final class PhoneItem
	{
		public long id;
		public int type;
		public String label;
		public String number;
		public boolean primary;
		
		public PhoneItem(long id, int type, String label, String number, boolean primary)
		{
			this.id = id;
			this.type = type;
			this.label = label;
			this.number = number;
			this.primary = primary;
		}
		
		@Override
		public String toString()
		{
			// Produces the label text for the adapter's R.id.action view from the type and custom
			// label.
			return String.format(getString(R.string.call_number),
					Utils.getPhoneLabel(ContactDetailActivity.this, type, label).toString());
		}
	}
	
	/**
	 * Static and holding only a weak reference, so a pending task does not keep the activity in
	 * memory.
	 */
	private final static class RingtoneTask extends AsyncTask<Uri, Void, Ringtone>
	{
		private final WeakReference<ContactDetailActivity> mActivityReference;
		
		public RingtoneTask(ContactDetailActivity activity)
		{
			mActivityReference = new WeakReference<ContactDetailActivity>(activity);
		}
		
		@Override
		protected Ringtone doInBackground(Uri... params)
		{
			Ringtone ringtone = null;
			// Works only when called with exactly one non-null URI; otherwise the result is null
			// and the view is hidden.
			if (params.length == 1 && params[0] != null)
			{
				ContactDetailActivity activity = mActivityReference.get();
				if (activity == null || activity.mDestroyed || activity.isFinishing())
					return null;
				
				ringtone = RingtoneManager.getRingtone(activity, params[0]);
			}
			
			return ringtone;
		}
		
		@Override
		protected void onPostExecute(Ringtone result)
		{
			ContactDetailActivity activity = mActivityReference.get();
			// Checked again here because the activity may be destroyed or finishing while the
			// background step ran.
			if (activity == null || activity.mDestroyed || activity.isFinishing())
				return;

			if (result != null)
			{
				activity.mRingtoneView.setText(result.getTitle(activity));
				activity.mRingtoneView.setVisibility(View.VISIBLE);
			}
			else
			{
				activity.mRingtoneView.setVisibility(View.GONE);
			}
		}
	}
}
