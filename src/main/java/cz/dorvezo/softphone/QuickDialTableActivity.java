/*
 * Shows a table of quick-dial slots taken from the layout and links each slot to a stored item.
 * The inner adapter finds every view with the id R.id.item in the table, renumbers it to its list
 * index and keys items by that index in a SparseArray. The same index is the request code for the
 * edit activity, so an edit result is applied to the slot it came from and the whole list is then
 * saved. onResume reloads the list from storage and rebinds every slot. In normal mode a tap calls
 * the number; in edit mode, or on an empty slot, the tap opens the editor, and Back leaves edit
 * mode before switching tabs.
 */
package cz.dorvezo.softphone;

import android.app.Activity;
import android.app.TabActivity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.view.View.OnLongClickListener;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cz.dorvezo.provider.Contact;
import cz.dorvezo.settings.Settings;
import cz.dorvezo.util.QuickDialUtil;
import cz.dorvezo.util.Util;

import java.util.ArrayList;

public final class QuickDialTableActivity extends Activity {
	private static final int MODE_NORMAL = 1;
	private static final int MODE_EDIT = 2;
	private static final String MODE_STATE_KEY = "mode";
	private QuickDialAdapter mAdapter;
	private ViewGroup mTableView;
	// state data
	private int mMode = MODE_NORMAL;

	@Override
	protected void onActivityResult(final int requestCode, final int resultCode, final Intent intent) {
		// requestCode is the slot index. RESULT_OK with an item stores it, RESULT_REMOVED empties
		// the slot, and any other case returns without saving.
		switch (resultCode) {
		case RESULT_OK:
			if (intent != null) {
				final QuickDialUtil.QuickDialItem item = (QuickDialUtil.QuickDialItem) intent.getSerializableExtra(QuickDialEditActivity.INTENT_EXTRA_ITEM);
				if (item != null) {
					mAdapter.setItem(requestCode, item);
				} else {
					return;
				}
			} else {
				return;
			}
			break;
		case QuickDialEditActivity.RESULT_REMOVED:
			mAdapter.removeItem(requestCode);
			break;
		default:
			return;
		}
		// The whole list is written; the onResume that follows reloads it from storage and rebinds
		// the views.
		QuickDialUtil.save(this, mAdapter.mList);
	}

	@Override
	protected void onSaveInstanceState(final Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putInt(MODE_STATE_KEY, mMode);
	}

	@Override
	protected void onRestoreInstanceState(final Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		// The mode defaults to normal when the bundle has no value for it.
		mMode = savedInstanceState.getInt(MODE_STATE_KEY, MODE_NORMAL);
		mAdapter.setEditVisibility(mMode == MODE_EDIT ? View.VISIBLE : View.GONE);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The list is replaced on every resume, so an edit saved in onActivityResult appears on
		// screen here.
		mAdapter.mList = QuickDialUtil.load(this);
		mAdapter.bind();
		mAdapter.setEditVisibility(mMode == MODE_EDIT ? View.VISIBLE : View.GONE);
	}

	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.quick_dial_table);
		Util.setBackToCallView(this);
		mTableView = (ViewGroup) findViewById(R.id.table);
		// Building the adapter renumbers the slot ids, and every later item lookup depends on
		// that.
		mAdapter = new QuickDialAdapter(mTableView);
	}

	@Override
	public boolean onCreateOptionsMenu(final Menu menu) {
		getMenuInflater().inflate(R.menu.quick_dial_table, menu);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onPrepareOptionsMenu(final Menu menu) {
		// Returning false in edit mode keeps the menu from showing.
		return mMode == MODE_EDIT ? false : super.onPrepareOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(final MenuItem item) {
		boolean handled = true;
		final int id = item.getItemId();
		if (id == R.id.menu_edit) {
			mMode = MODE_EDIT;
			mAdapter.setEditVisibility(View.VISIBLE);
		} else {
			handled = super.onOptionsItemSelected(item);
		}
		return handled;
	}

	@Override
	public boolean onKeyDown(final int keyCode, final KeyEvent event) {
		boolean process = true;
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			// Back leaves edit mode first; in normal mode it switches the parent's tabs to index
			// 2, which requires this activity to run inside a TabActivity.
			if (mMode == MODE_EDIT) {
				mMode = MODE_NORMAL;
				mAdapter.setEditVisibility(View.GONE);
			} else {
				((TabActivity) getParent()).getTabHost().setCurrentTab(2);
			}
			break;
		case KeyEvent.KEYCODE_CALL:
			final View  selected = getCurrentFocus();
			// The focused view's id is its slot index, so it selects the item to call.
			if (mTableView.hasFocus() && selected != null) {
				final QuickDialUtil.QuickDialItem item = mAdapter.getItem(selected.getId());
				if (item != null)
					Contact.call(this, item.number);
				// A focused slot without an item still consumes the key, because process stays
				// true.
				break;
			}
			// no focused item: let the default handling take the key
		default:
			process = super.onKeyDown(keyCode, event);
			break;
		}
		return process;
	}

	/**
	 * A list of slot views where each view's position equals its id, plus the items keyed by those
	 * ids; it also handles click, long-click and focus events for every slot.
	 */
	private final class QuickDialAdapter extends ArrayList<View> implements OnClickListener, OnFocusChangeListener, OnLongClickListener {
		private static final long serialVersionUID = 8408949192089434699L;
		/**
		 * Quick dial items keyed by the id of their view.
		 */
		public SparseArray<QuickDialUtil.QuickDialItem> mList;

		private final class ViewHolder {
			public TextView name, label;
			public ImageView photo, add, edit;
			/**
			 * True while the slot shows no item; bindView clears it and removeItem sets it again.
			 */
			public boolean empty;
		}

		/**
		 * Get the cached view holder.
		 */
		private ViewHolder getViewHolder(final View view) {
			// The holder is created once per slot and stored in its tag, so later calls skip the
			// view lookups.
			ViewHolder viewHolder = (ViewHolder) view.getTag();
			if (viewHolder == null) {
				viewHolder = new ViewHolder();
				viewHolder.photo = (ImageView) view.findViewById(R.id.photo);
				viewHolder.name = (TextView) view.findViewById(R.id.name);
				viewHolder.label = (TextView) view.findViewById(R.id.label);
				viewHolder.edit = (ImageView) view.findViewById(R.id.edit);
				viewHolder.add = (ImageView) view.findViewById(R.id.add);
				viewHolder.empty = true;
				view.setTag(viewHolder);
			}
			return viewHolder;
		}

		public QuickDialAdapter(final ViewGroup parent) {
			init(parent);
			// After init, size() is the slot count, which is used as the initial capacity.
			mList = new SparseArray<QuickDialUtil.QuickDialItem>(size());
		}

		private void init(final ViewGroup parent) {
			// Walks the view tree depth-first and gives each slot its list index as id in the
			// order found; three slots get ids 0, 1 and 2.
			for (int i = 0; i < parent.getChildCount(); i++) {
				final View child = parent.getChildAt(i);
				if (child.getId() == R.id.item) {
					child.setId(size());
					child.setOnClickListener(this);
					child.setOnLongClickListener(this);
					child.setOnFocusChangeListener(this);
					add(child);
				} else if (child instanceof ViewGroup) {
					init((ViewGroup) child);
				}
			}
		}

		public void setEditVisibility(final int visibility) {
			for (View view : this) {
				final ViewHolder viewHolder = getViewHolder(view);
				int visibilityEdit = visibility;
				// On empty slots the edit icon stays hidden in edit mode unless
				// quickDialShowEditWhenEmpty is set.
				if (!Settings.quickDialShowEditWhenEmpty && visibility == View.VISIBLE && viewHolder.empty) {
					visibilityEdit = View.GONE;
				}
				viewHolder.edit.setVisibility(visibilityEdit);
			}
		}

		/**
		 * Get item by index id.
		 * 
		 * @param index id of the item.
		 * @return quick dial item or null if no item found.
		 */
		public QuickDialUtil.QuickDialItem getItem(final int index) {
			return mList.get(index);
		}

		public void setItem(final int index, final QuickDialUtil.QuickDialItem item) {
			mList.put(index, item);
		}

		public void removeItem(final int index) {
			// get(index) works as a slot lookup because each slot's id equals its position in this
			// list.
			final ViewHolder viewHolder = getViewHolder(get(index));
			viewHolder.photo.setImageResource(R.drawable.bitmap_quick_dial_no_contact);
			viewHolder.name.setText(R.string.empty);
			viewHolder.empty = true;
			viewHolder.label.setText("");
			viewHolder.add.setVisibility(View.VISIBLE);
			// The label is hidden only when the setting asks for it; otherwise it keeps its
			// current visibility, now with empty text.
			if (Settings.hideQuickDialType) {
				viewHolder.label.setVisibility(View.GONE);
			}
			mList.remove(index);
		}

		/**
		 * Refresh the views with current values.
		 */
		public void bind() {
			for (View view : this) {
				// Slots without an item are emptied, if they still show one.
				final QuickDialUtil.QuickDialItem item = mList.get(view.getId());
				if (item != null) {
					bindView(view, item);
				} else if (!getViewHolder(view).empty) {
					removeItem(view.getId());
				}
			}
		}

		private void bindView(final View view, final QuickDialUtil.QuickDialItem item) {
			final ViewHolder viewHolder = getViewHolder(view);
			// The photo is read from its file on every bind; with no photo, the slot shows the
			// no-photo image.
			final Bitmap photo = QuickDialUtil.loadPhoto(QuickDialTableActivity.this, item.getPhotoFile());
			if (photo == null) {
				viewHolder.photo.setImageResource(R.drawable.bitmap_quick_dial_no_photo);
			} else {
				viewHolder.photo.setImageBitmap(photo);
			}
			viewHolder.name.setText(item.name);
			viewHolder.empty = false;
			if (!TextUtils.isEmpty(item.label)) {
				viewHolder.label.setText(item.label);
				viewHolder.label.setVisibility(View.VISIBLE);
			} else {
				// An empty label is either hidden or blanked, depending on
				// quickDialHideEmptyLabel.
				if (Settings.quickDialHideEmptyLabel) {
					viewHolder.label.setVisibility(View.GONE);
				} else {
					viewHolder.label.setText("");
				}
			}
			viewHolder.add.setVisibility(View.GONE);
		}

		@Override
		public boolean onLongClick(final View v) {
			// When long clicks are set to be ignored, a long click acts like a tap; otherwise it
			// always opens the editor, even in normal mode.
			if (Settings.ignoreQuickdialLongClick) {
				onClick(v);
			}
			else {
				final int id = v.getId();
				QuickDialUtil.QuickDialItem item = mAdapter.getItem(id);
				final Intent edit = new Intent(QuickDialTableActivity.this, QuickDialEditActivity.class);
				// An empty slot is sent to the editor as a new item carrying the slot id.
				edit.putExtra(QuickDialEditActivity.INTENT_EXTRA_ITEM, item == null ? new QuickDialUtil.QuickDialItem(id) : item);
				startActivityForResult(edit, id);
			}
			return true;
		}

		@Override
		public void onClick(final View v) {
			final int id = v.getId();
			QuickDialUtil.QuickDialItem item = mAdapter.getItem(id);
			// Taps open the editor in edit mode or on an empty slot; otherwise they call the
			// stored number.
			if (mMode == MODE_EDIT || item == null) {
				final Intent edit = new Intent(QuickDialTableActivity.this, QuickDialEditActivity.class);
				if (item == null) {
					item = new QuickDialUtil.QuickDialItem(id);
				}
				edit.putExtra(QuickDialEditActivity.INTENT_EXTRA_ITEM, item);
				startActivityForResult(edit, id);
			} else {
				Contact.call(QuickDialTableActivity.this, item.number);
			}
		}

		@Override
		public void onFocusChange(View v, boolean hasFocus) {
			// The selected state follows focus, so the slot that has focus is drawn as selected.
			v.setSelected(hasFocus);
		}
	}
}
