/*
 * Shows one call history record, found by the id extra, as a header (direction icon, time, and
 * duration or result) and a short list of actions. Position 0 is the call row and position 1 the
 * contact row, which views the matched contact or creates a new one. A play-recording row at
 * position 2 is added only when the record has a recording. A phone lookup cursor on the record's
 * number fills the first two rows and the photo; content changes requery it, and each requery
 * rebinds them.
 */
package cz.dorvezo.softphone;

import android.app.Dialog;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Intent;
import android.database.ContentObserver;
import android.database.Cursor;
import android.database.DataSetObserver;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import cz.dorvezo.components.BackToCallListActivity;
import cz.dorvezo.libsoftphone2.CallHistory;
import cz.dorvezo.provider.Contact;
import cz.dorvezo.service.SoftphoneApplication;
import cz.dorvezo.settings.Settings;
import cz.dorvezo.util.Util;

public final class HistoryDetailActivity extends BackToCallListActivity {
	/**
	 * Result code sent back with the record's id under INTENT_EXTRA_ID.
	 */
	public static final int RESULT_REMOVED = 1;

	/**
	 * Extra key for the record id, used both in the starting intent and in the removal result.
	 */
	public static final String INTENT_EXTRA_ID = "id";

	private CallHistory.Record mRecord;
	private ContentResolver mContentResolver;
	private Cursor mCursor;
	private ArrayAdapter<HistoryItem> mAdapter;
	private ImageView mPhotoView;

	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog d = Util.createCallErrorDialog(id, this);
		if (d == null)
			d = super.onCreateDialog(id);
		return d;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		SoftphoneApplication.start();

		// An id of 0, which is also what a missing extra gives, closes the screen before any
		// layout is set.
		long id = getIntent().getLongExtra(INTENT_EXTRA_ID, 0);
		if (id == 0) {
			finish();
			return;
		}

		mRecord = CallHistory.getRecord(id);
		if (mRecord == null) {
			finish();
			return;
		}

		setContentView(R.layout.history_detail);

		mPhotoView = (ImageView) findViewById(R.id.photo);
		mContentResolver = getContentResolver();

		// Rows are HistoryItem objects; the base adapter writes toString into the R.id.action
		// view, and bindView fills the icon, label and number, hiding label and number when they
		// are null.
		mAdapter = new ArrayAdapter<HistoryItem>(this, R.layout.history_detail_item, R.id.action) {
			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				View view = super.getView(position, convertView, parent);
				bindView(view, getItem(position));
				return view;
			}

			private void bindView(View view, HistoryItem item) {
				ViewHolder viewHolder = getViewHolder(view);
				viewHolder.icon.setImageResource(item.icon);

				if (item.label != null) {
					viewHolder.label.setText(item.label);
					viewHolder.label.setVisibility(View.VISIBLE);
				} else
					viewHolder.label.setVisibility(View.GONE);

				if (item.number != null) {
					viewHolder.number.setText(item.number);
					viewHolder.number.setVisibility(View.VISIBLE);
				} else
					viewHolder.number.setVisibility(View.GONE);
			}

			private ViewHolder getViewHolder(View view) {
				// The holder is cached in the view tag, so recycled row views skip the
				// findViewById lookups.
				ViewHolder viewHolder = (ViewHolder) view.getTag();
				if (viewHolder == null) {
					viewHolder = new ViewHolder();
					viewHolder.icon = (ImageView) view.findViewById(R.id.icon);
					viewHolder.label = (TextView) view.findViewById(R.id.label);
					viewHolder.number = (TextView) view.findViewById(R.id.number);
					view.setTag(viewHolder);
				}
				return viewHolder;
			}

			final class ViewHolder {
				public ImageView icon;
				public TextView label;
				public TextView number;
			}
		};
		// Notifications stay off while rows are added, and one explicit notifyDataSetChanged is
		// sent afterwards.
		mAdapter.setNotifyOnChange(false);

		// Rows 0 and 1 start empty and are filled by bindContact. bindContact, onListItemClick,
		// onKeyDown and the recording deletion all depend on this order; the deletion removes
		// position 2.
		mAdapter.add(new HistoryItem(android.R.drawable.sym_action_call));
		mAdapter.add(new HistoryItem());
		if (mRecord.recording != null) {
			HistoryItem item = new HistoryItem();
			item.icon = R.drawable.recording;
			item.action = getString(R.string.menu_play_recording);
			item.intent = new Intent(this, RecordingActivity.class).putExtra("EXTRA_WAV_FILE",
					mRecord.recording);
			mAdapter.add(item);
		}
		mAdapter.notifyDataSetChanged();
		setListAdapter(mAdapter);

		// If the lookup returns no cursor, the activity ends.
		mCursor = Contact.Phone.Lookup.query(mContentResolver, mRecord.number);
		if (mCursor == null) {
			finish();
			return;
		}

		// A content change requeries the cursor, which fires the data set observer below and
		// rebinds the contact rows and photo.
		mCursor.registerContentObserver(new ContentObserver(new Handler()) {
			@Override
			public void onChange(boolean selfChange) {
				mCursor.requery();
			}
		});
		mCursor.registerDataSetObserver(new DataSetObserver() {
			@Override
			public void onChanged() {
				bindContact();
			}
		});

		// The first bind runs directly, because the observers fire only on later changes.
		bindContact();
		bindRecord();
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		// The cursor is deactivated in onStop, so it is requeried on return to pick up contact
		// changes made meanwhile.
		if (mCursor != null)
			mCursor.requery();
	}

	@Override
	protected void onStop() {
		super.onStop();
		if (mCursor != null)
			mCursor.deactivate();

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (mCursor != null)
			mCursor.close();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater menuInflater = getMenuInflater();
		menuInflater.inflate(R.menu.history_detail, menu);
		// The delete item is shown only for a non-empty recording path, which also means row 2
		// exists.
		menu.findItem(R.id.menu_delete_recording).setVisible(!TextUtils.isEmpty(mRecord.recording));
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean handled = false;
		final int res = item.getItemId();
		// This only reports removal through the result code, with the record's id; the record is
		// not deleted here.
		if (res == R.id.menu_remove_history) {
			setResult(RESULT_REMOVED, new Intent().putExtra(INTENT_EXTRA_ID, mRecord.id));
			finish();
			handled = true;
		}
		else if (res == R.id.menu_delete_recording) {
			// The menu item is hidden, the recording row at position 2 is removed, and the
			// recording is deleted from the call history.
			item.setVisible(false);
			mAdapter.remove(mAdapter.getItem(2));
			CallHistory.deleteRecording(mRecord.id);
			handled = true;
		}
		else
			handled = super.onOptionsItemSelected(item);

		return handled;
	}

	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		HistoryItem item = mAdapter.getItem(position);
		// Row 0 calls its number when Util.canCall allows it, and every other row starts its
		// stored intent.
		if (position == 0) {
			if (Util.canCall(false, this)) {
				Contact.call(this, item.number);
			}
		}
		else
			startActivity(item.intent);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean handled = false;
		switch (keyCode) {
		case KeyEvent.KEYCODE_CALL:
			// Row 0's number is the contact's number when a match was found, otherwise the
			// record's number. As for a tap on row 0, Util.canCall must allow the call.
			if (Util.canCall(false, this)) {
				Contact.call(this, mAdapter.getItem(0).number);
			}
			handled = true;
			break;

		default:
			handled = super.onKeyDown(keyCode, event);
			break;
		}

		return handled;
	}

	/**
	 * Fills rows 0 and 1 and the photo from the cursor's first row, or from the record's own
	 * number when the lookup matched nothing.
	 */
	private void bindContact() {
		HistoryItem phone = mAdapter.getItem(0);
		HistoryItem contact = mAdapter.getItem(1);
		Bitmap bitmap = null;
		if (mCursor.moveToFirst()) {
			final long id = mCursor.getLong(Contact.Phone.Lookup.ID_COLUMN_INDEX);

			String key = null;
			// The lookup key column is read only when Contact.Utils.hasKey reports it; otherwise
			// getLookupUri gets a null key.
			if(Contact.Utils.hasKey()) {
				key = mCursor.getString(Contact.Phone.Lookup.KEY_COLUMN_INDEX);
			}

			final String name = mCursor.getString(Contact.Phone.Lookup.NAME_COLUMN_INDEX), label = mCursor.getString(Contact.Phone.Lookup.LABEL_COLUMN_INDEX);
			final int type = mCursor.getInt(Contact.Phone.Lookup.TYPE_COLUMN_INDEX);

			// The call row names the contact through the call_number format and shows the matched
			// number with its type label.
			phone.action = String.format(getString(R.string.call_number), name);
			phone.label = Contact.Utils.getPhoneLabel(this, type, label).toString();
			phone.number = mCursor.getString(Contact.Phone.Lookup.NUMBER_COLUMN_INDEX);

			contact.icon = R.drawable.sym_action_view_contact;
			contact.action = getString(R.string.menu_view_contact);
			contact.intent = new Intent(this, ContactDetailActivity.class)
					.setData(Contact.Utils.getLookupUri(id, key));

			bitmap = Contact.Utils.getPhoto(mContentResolver,
					ContentUris.withAppendedId(Contact.CONTENT_URI, id));
		}
		else {
			phone.action = getString(R.string.call_again);
			// The label is cleared so that a label from an earlier match does not stay visible
			// after a rebind that finds no contact.
			phone.label = null;
			phone.number = mRecord.number;

			contact.icon = R.drawable.sym_action_add;
			contact.action = getString(R.string.menu_create_contact);
			contact.intent = new Intent(Contact.Insert.ACTION, Contact.CONTENT_URI).putExtra(Contact.Insert.PHONE,
					mRecord.number);
		}

		// With no photo, including when no contact matched, the configured empty portrait is
		// shown.
		if (bitmap != null)
			mPhotoView.setImageBitmap(bitmap);
		else
			mPhotoView.setImageResource(Settings.historyDetailEmptyPortrait);
		// Redraws the list, since rows 0 and 1 were changed in place.
		mAdapter.notifyDataSetChanged();
	}

	/**
	 * Fills the header: the call result chooses the icon and what the duration field shows, and
	 * the direction chooses the type text.
	 */
	private void bindRecord() {
		TextView type = (TextView) findViewById(R.id.type);
		TextView time = (TextView) findViewById(R.id.time);
		TextView duration = (TextView) findViewById(R.id.duration);

		int icon = 0;
		// Results with talk time show the duration, while the others show the result label; for
		// example, busy uses ic_call_failed and the result text.
		switch (mRecord.result) {
		case answered:
		case initiated:
			icon = R.drawable.ic_call_outgoing;
			duration.setText(mRecord.getDurationLabel());
			break;
		case canceled:
		case busy:
		case unanswered:
			icon = R.drawable.ic_call_failed;
			duration.setText(mRecord.getResultLabel(this));
			break;
		case accepted:
			icon = R.drawable.ic_call_incoming;
			duration.setText(mRecord.getDurationLabel());
			break;
		case forwarded:
			icon = R.drawable.ic_call_forward;
			duration.setText(mRecord.getDurationLabel());
			break;
		case missed:
		case rejected:
			icon = R.drawable.ic_call_missed;
			duration.setText(mRecord.getResultLabel(this));
			break;
		case error:
			// An error on an incoming call is shown as missed, and on any other direction as
			// failed.
			if(mRecord.direction == CallHistory.Direction.Type.incoming) {
				icon = R.drawable.ic_call_missed;
			} else {
				icon = R.drawable.ic_call_failed;
			}
			duration.setText(mRecord.getResultLabel(this));
			break;

		}
		type.setCompoundDrawablesWithIntrinsicBounds(icon, 0, 0, 0);
		type.setText(mRecord.direction == CallHistory.Direction.Type.incoming ? R.string.incoming_call : R.string.outgoing_call);

		time.setText(mRecord.getTimeLabel(this));
	}

	/**
	 * One list row, with mutable fields so bindContact can update rows 0 and 1 in place; toString
	 * returns the action text.
	 */
	private static final class HistoryItem {
		public String label, number, action;
		public int icon;
		public Intent intent;

		HistoryItem() {
		}

		HistoryItem(int icon) {
			this.icon = icon;
		}

		@Override
		public String toString() {
			return action;
		}
	}
}
