/*
 * Edits one quick-dial entry handed in as a serializable intent extra (photo, name, label and
 * number) and hands back either the updated item with RESULT_OK or RESULT_REMOVED. onCreate fills
 * the fields from the item, or from the configured default description when the item has no label
 * yet. A cropped image from a picker, or a phone row of a contact picked in ContactListActivity,
 * comes back through onActivityResult and overwrites the fields. Labels are chosen through a list
 * dialog that can lead to a custom-label dialog. Saving checks name and number, then writes or
 * deletes the photo file before returning the item, and every exit runs through finish, which
 * hides the keyboard.
 */
package cz.dorvezo.softphone;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnDismissListener;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.text.InputType;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import cz.dorvezo.provider.Contact.Phone;
import static cz.dorvezo.provider.Contact.Utils;
import cz.dorvezo.settings.Settings;
import cz.dorvezo.util.QuickDialUtil;
import cz.dorvezo.util.SoftphoneActivity;

public final class QuickDialEditActivity extends SoftphoneActivity implements OnClickListener {
	private static final String LABEL_STATE_KEY = "label";
	private static final String PHOTO_STATE_KEY = "photo";
	private static final int REQUEST_CONTACT = 2;
	private static final int REQUEST_PHOTO = 1;
	private static final int DIALOG_SELECT_LABEL = 1;
	private static final int DIALOG_CUSTOM_LABEL = 2;
	private static final int DIALOG_DELETE = 3;
	/**
	 * These indexes are positions in PROJECTION (name 1, type 2, label 3, number 4), so reordering
	 * PROJECTION means changing them too.
	 */
	private static final int NUMBER_COLUMN_INDEX = 4;
	private static final int NAME_COLUMN_INDEX = 1;
	private static final int TYPE_COLUMN_INDEX = 2;
	private static final int LABEL_COLUMN_INDEX = 3;
	private static final String[] PROJECTION = new String[] { "_id", Phone.NAME, Phone.TYPE, Phone.LABEL, Phone.NUMBER, Phone.PRIMARY };
	/**
	 * The single placeholder is filled with the last path segment of the picked contact URI.
	 */
	private static final String SELECTION = Phone.CONTACT_ID + "=?";
	private static final String ORDER = Phone.NUMBER + " ASC";
	/**
	 * Shown whenever mPhoto is null.
	 */
	private static final int NO_PHOTO_RESOURCE = R.drawable.qd_add_photo_bitmap;
	/**
	 * If the user removes the entry from quick dial, then the activity should
	 * finish with RESULT_REMOVED.
	 */
	public static final int RESULT_REMOVED = 1;
	/**
	 * In process of editing this item
	 */
	public static final String INTENT_EXTRA_ITEM = "item";
	// GUI items
	private ImageView mPhotoView;
	private EditText mNameView;
	/**
	 * The label exists both as a button and as a text field, and both are kept showing the same
	 * text; Settings.quickDialDescriptionEditText decides which one is read on save and on state
	 * saving.
	 */
	private Button mLabelView;
	private EditText mLabelEdit;
	private EditText mNumberView;
	// data
	private Bitmap mPhoto;
	/**
	 * The entry being edited; its photo file is the one written or deleted here.
	 */
	private QuickDialUtil.QuickDialItem mItem;

	@Override
	protected void onActivityResult(final int requestCode, final int resultCode, final Intent intent) {
		// A cancelled pick or an empty result leaves every field unchanged.
		if (resultCode == RESULT_OK && intent != null) {
			switch (requestCode) {
			case REQUEST_PHOTO:
				// The cropped bitmap arrives in the "data" extra because the picker was started
				// with return-data set.
				mPhoto = intent.getParcelableExtra("data");
				mPhotoView.setImageBitmap(mPhoto);
				break;
			case REQUEST_CONTACT:
				final Uri lookupUri = intent.getData();
				// Reads all phone rows of the picked contact, ordered by number, so the user can
				// choose which number to use.
				final Cursor cursor = getContentResolver().query(Phone.CONTENT_URI, PROJECTION, SELECTION,
						new String[] { lookupUri.getLastPathSegment() }, ORDER);
				if (cursor != null) {
					// The listener gets a row position in this cursor, so the cursor has to stay
					// open until the choice is made.
					final AlertDialog dialog = Phone.getDefault(this, cursor, new Phone.OnPickListener() {

						@Override
						public void onPick(final int position) {
							// The contact's photo replaces any earlier one; if the contact has
							// none, mPhoto becomes null and the placeholder is shown.
							mPhoto = Utils.getPhoto(getContentResolver(), Utils.getContactUri(lookupUri));
							if (mPhoto != null) {
								mPhotoView.setImageBitmap(mPhoto);
							} else {
								mPhotoView.setImageResource(NO_PHOTO_RESOURCE);
							}
							cursor.moveToPosition(position);
							final int type = cursor.getInt(TYPE_COLUMN_INDEX);
							final String label = cursor.getString(LABEL_COLUMN_INDEX);
							mNameView.setText(cursor.getString(NAME_COLUMN_INDEX));
							final CharSequence contactType = Utils.getPhoneLabel(QuickDialEditActivity.this, type, label);
							mLabelView.setText(contactType);
							mLabelEdit.setText(contactType);
							mNumberView.setText(cursor.getString(NUMBER_COLUMN_INDEX));
							// Clears errors left by an earlier failed save, now that both fields
							// have values.
							mNameView.setError(null);
							mNumberView.setError(null);
						}
					});
					// The cursor is closed when the dialog is dismissed, after onPick can no
					// longer use it; if no dialog was built, it is closed right away.
					if (dialog != null) {
						dialog.setOnDismissListener(new OnDismissListener() {

							@Override
							public void onDismiss(final DialogInterface dialog) {
								cursor.close();
							}
						});
					} else {
						cursor.close();
					}
				}
				break;
			}
		}
	}

	@Override
	protected void onSaveInstanceState(final Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putParcelable(PHOTO_STATE_KEY, mPhoto);
		// Only the label field that save reads is stored, and on restore it is copied into both
		// fields.
		outState.putString(LABEL_STATE_KEY, (Settings.quickDialDescriptionEditText ? mLabelEdit : mLabelView).getText().toString());
	}

	@Override
	protected void onRestoreInstanceState(final Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		// A null photo in the bundle means no photo was set, so the placeholder is shown.
		mPhoto = savedInstanceState.getParcelable(PHOTO_STATE_KEY);
		if (mPhoto == null) {
			mPhotoView.setImageResource(NO_PHOTO_RESOURCE);
		} else {
			mPhotoView.setImageBitmap(mPhoto);
		}
		mLabelView.setText(savedInstanceState.getString(LABEL_STATE_KEY));
		mLabelEdit.setText(savedInstanceState.getString(LABEL_STATE_KEY));
	}

	/**
	 * Hide the soft keyboard from all edit fields when finished.
	 */
	private void cleanOnFinish() {
		// Each field's window token is passed in turn, so the keyboard goes away whichever field
		// opened it.
		final InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(mNameView.getWindowToken(), 0);
		imm.hideSoftInputFromWindow(mLabelEdit.getWindowToken(), 0);
		imm.hideSoftInputFromWindow(mNumberView.getWindowToken(), 0);
	}
	
	@Override
	public void finish() {
		// The keyboard is hidden before the activity goes away, on every finish path after onCreate
		// set up the views.
		cleanOnFinish();
		super.finish();
	}

	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mItem = (QuickDialUtil.QuickDialItem) getIntent().getSerializableExtra(INTENT_EXTRA_ITEM);
		if (mItem == null) {
			// The superclass finish is called directly because this class's finish hides the
			// keyboard through view fields that are still null at this point.
			super.finish();
			return;
		}
		setContentView(R.layout.quick_dial_edit);
		// The caption is replaced only for a new entry (label still null) and only when a caption
		// resource is configured (non-zero).
		if (Settings.quickdialNewCaption != 0 && mItem.label == null) {
			setTextViewString(R.id.quick_dial_caption, Settings.quickdialNewCaption);
		}
		mPhotoView = (ImageView) findViewById(R.id.photo);
		mNameView = (EditText) findViewById(R.id.name);
		mLabelView = (Button) findViewById(R.id.label);
		mLabelEdit = (EditText) findViewById(R.id.description);
		mNumberView = (EditText) findViewById(R.id.number);
		// keep the soft keyboard hidden when the window gets focus
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		// When configured, the number field accepts only the dialer keys that the account
		// management supplies.
		if (Settings.dialingNumberOnly) {
			mNumberView.setKeyListener(Settings.accountManagement.getDialerKeyListener());
		}
		// A null result, for example when there is no photo file, shows the placeholder.
		mPhoto = QuickDialUtil.loadPhoto(this, mItem.getPhotoFile());
		if (mPhoto != null) {
			mPhotoView.setImageBitmap(mPhoto);
		} else {
			mPhotoView.setImageResource(NO_PHOTO_RESOURCE);
		}
		mNameView.setText(mItem.name);
		if (mItem.label != null) {
			mLabelView.setText(mItem.label);
			mLabelEdit.setText(mItem.label);
		} else {
			// A new entry starts with the configured default description; without one, it uses the
			// phone label for the second type in Phone.TYPE_PRECEDENCE.
			CharSequence contactType = Settings.defaultQuickdialDescription;
			if (contactType == null) {
				contactType = Utils.getPhoneLabel(this, Phone.TYPE_PRECEDENCE[1], null);
			}
			mLabelView.setText(contactType);
			mLabelEdit.setText(contactType);
		}
		mNumberView.setText(mItem.number);
		// Photo, label, save and cancel clicks all go to this activity's onClick, which tells them
		// apart by view id.
		mPhotoView.setOnClickListener(this);
		mLabelView.setOnClickListener(this);
		((Button) findViewById(R.id.save)).setOnClickListener(this);
		((Button) findViewById(R.id.cancel)).setOnClickListener(this);
	}

	@Override
	protected Dialog onCreateDialog(final int id) {
		Dialog dialog = null;
		switch (id) {
		case DIALOG_SELECT_LABEL:
			// The last entry of the system phone-type list opens the custom-label dialog instead
			// of being used as text; with 8 entries, which == 7 opens it. Only the label button is
			// updated here.
			final String[] labels = getResources().getStringArray(android.R.array.phoneTypes);
			dialog = new AlertDialog.Builder(this).setTitle(R.string.select_label).setItems(labels, new DialogInterface.OnClickListener() {

				@Override
				public void onClick(final DialogInterface dialog, final int which) {
					if (which == labels.length - 1) {
						showDialog(DIALOG_CUSTOM_LABEL);
					} else {
						mLabelView.setText(labels[which]);
					}
				}
			}).create();
			break;
		case DIALOG_CUSTOM_LABEL:
			// The text field is built together with the dialog, and showDialog builds each dialog
			// once and reuses it, so earlier input can still be there when the dialog opens again.
			final EditText labelView = new EditText(this);
			labelView.setInputType(InputType.TYPE_TEXT_FLAG_CAP_WORDS | InputType.TYPE_CLASS_TEXT);
			dialog = new AlertDialog.Builder(this).setTitle(R.string.custom_label).setView(labelView).setNegativeButton(android.R.string.cancel, null)
					.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {

						@Override
						public void onClick(final DialogInterface dialog, final int which) {
							mLabelView.setText(labelView.getText());
						}
					}).create();
			break;
		case DIALOG_DELETE:
			dialog = new AlertDialog.Builder(this).setTitle(R.string.delete).setMessage(R.string.delete_quickdial)
					.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {

						@Override
						public void onClick(final DialogInterface dialog, final int whichButton) {
							// Confirming deletes the entry; cancelling only closes the dialog.
							clearEntry();
						}
					}).setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {

						@Override
						public void onClick(final DialogInterface dialog, final int whichButton) {
						}
					}).create();
			break;
		default:
			dialog = super.onCreateDialog(id);
			break;
		}
		return dialog;
	}

	@Override
	public boolean onCreateOptionsMenu(final Menu menu) {
		getMenuInflater().inflate(R.menu.quick_dial_edit, menu);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onPrepareOptionsMenu(final Menu menu) {
		// The remove-photo item is visible only while a photo is set; this runs each time before
		// the menu is shown.
		menu.findItem(R.id.menu_remove_icon).setVisible(mPhoto != null);
		return super.onPrepareOptionsMenu(menu);
	}

	private void clearEntry() {
		// The photo file is deleted at once, and the caller clears the slot when it gets
		// RESULT_REMOVED.
		QuickDialUtil.removePhoto(this, mItem.getPhotoFile());
		setResult(RESULT_REMOVED);
		finish();
	}

	@Override
	public boolean onOptionsItemSelected(final MenuItem item) {
		boolean handled = true;
		final int id = item.getItemId();
		if (id == R.id.menu_contacts) {
			// The picked contact comes back through onActivityResult under REQUEST_CONTACT.
			startActivityForResult(new Intent(this, ContactListActivity.class).setAction(Intent.ACTION_PICK), REQUEST_CONTACT);
		} else if (id == R.id.menu_clear) {
			showDialog(DIALOG_DELETE);
		} else if (id == R.id.menu_remove_icon) {
			// Only the in-memory photo is dropped; the file is deleted when the entry is saved
			// with no photo.
			mPhotoView.setImageResource(NO_PHOTO_RESOURCE);
			mPhoto = null;
		} else {
			handled = super.onOptionsItemSelected(item);
		}
		return handled;
	}

	@Override
	public void onClick(final View view) {
		final int id = view.getId();
		if (id == R.id.photo) {
			try {
				// Asks the picker for a square crop of the photo dimension (aspect 1:1, size by
				// size pixels), returned inline in the result.
				int size = getResources().getDimensionPixelSize(R.dimen.photo);
				Intent intent = new Intent(Intent.ACTION_GET_CONTENT, null);
				intent.setType("image/*");
				intent.putExtra("crop", "true");
				intent.putExtra("aspectX", 1);
				intent.putExtra("aspectY", 1);
				intent.putExtra("outputX", size);
				intent.putExtra("outputY", size);
				intent.putExtra("return-data", true);
				startActivityForResult(intent, REQUEST_PHOTO);
			} catch (ActivityNotFoundException e) {
				// Reached when no installed app handles the image-picking intent.
				Toast.makeText(this, R.string.photo_picker, Toast.LENGTH_LONG).show();
			}
		} else if (id == R.id.label) {
			showDialog(DIALOG_SELECT_LABEL);
		} else if (id == R.id.save) {
			// Both fields are checked before stopping, so both errors can show at once.
			boolean error = false;
			if (mNameView.getText().length() == 0) {
				mNameView.setError(getString(R.string.invalid_name));
				error = true;
			}
			if (mNumberView.getText().length() == 0) {
				mNumberView.setError(getString(R.string.invalid_number));
				error = true;
			}
			if (!error) {
				// The photo file changes only on save, so cancelling leaves the stored photo as it
				// was.
				if (mPhoto != null) {
					QuickDialUtil.savePhoto(this, mPhoto, mItem.getPhotoFile());
				} else {
					QuickDialUtil.removePhoto(this, mItem.getPhotoFile());
				}
				mItem.name = mNameView.getText().toString();
				mItem.label = (Settings.quickDialDescriptionEditText ? mLabelEdit : mLabelView).getText().toString();
				mItem.number = mNumberView.getText().toString();
				// The item goes back under the same extra key it came in with, which the table
				// activity reads.
				setResult(RESULT_OK, new Intent().putExtra(INTENT_EXTRA_ITEM, mItem));
				finish();
			}
		} else if (id == R.id.cancel) {
			finish();
		}
	}
}
