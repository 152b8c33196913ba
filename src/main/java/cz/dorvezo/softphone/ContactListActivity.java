/*
 * Shows contacts that have a phone number in a sectioned list with a pinned section header, and
 * also acts as the entry point for several search and contact intents. onCreate dispatches on the
 * intent action: the view, create and dial actions act at once and usually finish without building
 * the list, while the pick, search and default paths load the list. The load goes through
 * QueryHandler, which hands the cursor and a letter index from getAlphabet to ContactAdapter. The
 * adapter postpones reloads while paused. The static sLastParentMode and sLastSearchResult let a
 * search started from a picking list pass its result back to that list.
 */
package cz.dorvezo.softphone;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ListActivity;
import android.app.ProgressDialog;
import android.app.SearchManager;
import android.app.TabActivity;
import android.content.AsyncQueryHandler;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcelable;
import android.telephony.PhoneNumberUtils;
import android.text.TextUtils;
import android.util.Log;
import android.view.ContextMenu;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import cz.dorvezo.components.PinnedHeaderListView;
import cz.dorvezo.components.SectionCursorAdapter;
import cz.dorvezo.provider.Contact;
import cz.dorvezo.util.Normalizer;
import cz.dorvezo.util.Util;

import java.lang.ref.WeakReference;

public final class ContactListActivity extends ListActivity {
    /**
     * Not static, because the last slot is filled per instance in onCreate. The *_COLUMN_INDEX
     * constants below must keep matching this column order.
     */
    private final String[] PROJECTION = new String[] {
        "_id", Contact.KEY, Contact.NAME, Contact.TYPE, Contact.LABEL,
        Contact.NUMBER, null // orderKey
    };
    private static final String SELECTION = Contact.SELECTION_HAS_PHONE_NUMER;

    private static final String LIST_STATE_KEY = "list";
    
    private static final String CALL = "call";
    
    /**
     * Both the first load and every reload use this token, and onQueryComplete does not check it.
     */
    private static final int QUERY_TOKEN = 1;
    private static final int DIALOG_DELETE_CONTACT = 1;
    
    private static final int MENU_CALL_CONTACT = Menu.FIRST;
    private static final int MENU_EDIT_CONTACT = Menu.FIRST + 1;
    private static final int MENU_DELETE_CONTACT = Menu.FIRST + 2;
    
    /**
     * MODE_DIALOG is set only by initView when a call dialog stays open. onCreate returns before
     * the list and adapter are built on that path, so the lifecycle methods skip list work in this
     * mode.
     */
    private static final int MODE_NORMAL = 1;
    private static final int MODE_SEARCH = 2;
    private static final int MODE_DIALOG = 3;
    private static final int MODE_PICK = 4;

    private static final int ID_COLUMN_INDEX = 0;
    private static final int KEY_COLUMN_INDEX = 1;
    private static final int NAME_COLUMN_INDEX = 2;
    private static final int TYPE_COLUMN_INDEX = 3;
    private static final int LABEL_COLUMN_INDEX = 4;
    private static final int NUMBER_COLUMN_INDEX = 5;
    private static final int ORDER_KEY_COLUMN_INDEX = 6;
    
    /**
     * Static so it outlives the instance. onSearchRequested records the mode of the list that
     * opens search, and the separate instance launched for the chosen result reads it in initView.
     */
    private static int sLastParentMode = MODE_NORMAL;
    /**
     * Written by the view instance when the searching list was picking. It is consumed and cleared
     * by the picking list's adapter in onResume.
     */
    private static Uri sLastSearchResult = null;
    
    private ContentResolver mContentResolver;
    private QueryHandler mQueryHandler;
    private ContactAdapter mAdapter;
    private PinnedHeaderListView mListView;

    /**
     * Covers the whole contact table by default. initSearch replaces it with the filter URI for
     * the query.
     */
    private Uri mCursorUri = Contact.CONTENT_URI;

    /**
     * Set when a row's context menu is built. The edit item and the delete dialog read it later.
     */
    private Uri mSelectedLookupUri;
    
    /**
     * Filled in onCreate from the run-time order key column, together with the last PROJECTION
     * slot.
     */
    private String ORDER;
    
    private int mMode = MODE_NORMAL;

    /**
     * Held from restore until the first query completes, because the list has no rows to restore
     * its position against before then. onQueryComplete applies it once and clears it.
     */
    private Parcelable mListState;
    
    /**
     * Lets QueryHandler drop results that arrive after the activity is gone.
     */
    private boolean mDestroyed;
    
    @Override protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // In dialog mode mListView was never set, so nothing is saved.
        if (mMode != MODE_DIALOG) outState.putParcelable(LIST_STATE_KEY, mListView.onSaveInstanceState());
    }
    
    @Override protected void onRestoreInstanceState(Bundle savedState) {
        super.onRestoreInstanceState(savedState);
        if (mMode != MODE_DIALOG) mListState = savedState.getParcelable(LIST_STATE_KEY);
    }
    
    private void initPick() {
        mMode = MODE_PICK;
    }
    
    /**
     * A call action places the call only for a non-empty query and then finishes. Any other action
     * switches to search mode with the query encoded into a filter URI; for example, "a b" is
     * appended as "a%20b".
     */
    private void initSearch(Intent intent) {
        final String query = intent.getStringExtra(SearchManager.QUERY);
        final String action = intent.getStringExtra(SearchManager.ACTION_MSG);
        
        if (CALL.equals(action)) {
            if (!TextUtils.isEmpty(query)) Contact.call(this, query);
            finish();
        } else {
            mMode = MODE_SEARCH;
            mCursorUri = Uri.withAppendedPath(Contact.CONTENT_FILTER_URI, Uri.encode(query));
        }
    }

    /**
     * With the call action, the call is placed either from the number in the intent or through
     * Contact.call with the intent's data, depending on Contact.Utils.hasPhone. Otherwise the
     * contact in the intent data opens in ContactDetailActivity, or is stored for a picking list.
     */
    private void initView(Intent intent) {
        final String action =  intent.getStringExtra(SearchManager.ACTION_MSG);
        
        if (CALL.equals(action)) {
        	if(Contact.Utils.hasPhone()) {
        		final String number = PhoneNumberUtils.getNumberFromIntent(intent, this);
                if (number != null) Contact.call(this, number);
        	} else {
        		if (Contact.call(this, intent.getData(), new DialogInterface.OnDismissListener() {
					public void onDismiss(DialogInterface dialog) {
						finish();
					}
		        })) {
		        	mMode = MODE_DIALOG;
		        }
        	}
        } else {
            Uri lookupUri = intent.getData();
            
            if(Contact.Utils.hasKey()) {
	            // The parsed value is discarded; parseLong serves only as a test. A numeric last
	            // segment is taken as an _ID and kept, and a non-numeric one is treated as a
	            // lookup key.
	            String key = lookupUri.getLastPathSegment();
	            try {
	        		Long.parseLong(key);
	            } catch (NumberFormatException e) {
	            	// Since we have a lookup uri instead of _ID uri we have to convert key to _ID.
	            	lookupUri = Contact.Utils.getLookupUri(0L, key);
	            	lookupUri = Contact.Utils.getLookupUri(getContentResolver(), lookupUri);
	            }
            }
            
            String intentAction = intent.getAction();
            
            // intentAction is non-null here, because onCreate called this method only after
            // matching it. Instead of opening details, the result is left for the picking list,
            // which returns it when its adapter resumes.
            if(intentAction.equals(Contact.Search.ACTION_VIEW)
            		&& 	sLastParentMode == MODE_PICK) {
            	// The picking activity returns this result when it resumes.
            	sLastSearchResult = lookupUri;
            	finish();
            	return;
            }
            
            startActivity(new Intent(this, ContactDetailActivity.class).setData(lookupUri));
        }
        
        // In dialog mode the activity stays alive until the dialog is dismissed, and the dismiss
        // listener then finishes it.
        if (mMode != MODE_DIALOG) finish();
    }

    /**
     * Opens the insert screen with the intent's number prefilled. The activity finishes either
     * way, and no number means nothing is opened.
     */
    private void initCreate(Intent intent) {
        final String number = PhoneNumberUtils.getNumberFromIntent(intent, this);
        if (number != null) startActivity(new Intent(Contact.Insert.ACTION, Contact.CONTENT_URI).putExtra(Contact.Insert.PHONE, number));
        finish();
    }
    
    private void initDial(Intent intent) {
        final String number = PhoneNumberUtils.getNumberFromIntent(intent, this);
        if (number != null) Contact.call(this, number);
        finish();
    }
    
    /**
     * Lets typed keys start a local search from the list.
     */
    private void initDefault() {
        setDefaultKeyMode(DEFAULT_KEYS_SEARCH_LOCAL);
    }
    
    /**
     * The pick, search and default paths fall through to build the list. The view, create and dial
     * paths return early, so mListView and mAdapter stay null for them.
     */
    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        final Intent intent = getIntent();
        
        final String action = intent.getAction();
        if (Intent.ACTION_PICK.equals(action)) {
            initPick();
        } else if (Intent.ACTION_SEARCH.equals(action)) {
            initSearch(intent);
        } else if (Contact.Search.ACTION_VIEW.equals(action)) {
            initView(intent);
            return;
        } else if (Contact.Search.ACTION_CREATE.equals(action)) {
            initCreate(intent);
            return;
        } else if (Contact.Search.ACTION_DIAL.equals(action)) {
            initDial(intent);
            return;
        } else {
            initDefault();
        }
        
        setContentView(R.layout.contact_list);
        
        Util.setBackToCallView(this);
        
        mListView = (PinnedHeaderListView) getListView();
        mListView.setPinnedHeaderView(R.layout.list_section);
        
        // Picking returns a row on tap, so rows get no context menu in that mode.
        if (mMode != MODE_PICK) mListView.setOnCreateContextMenuListener(this);
        
        // In search mode the empty view reports that no contact matched, rather than keeping its
        // layout text.
        if (mMode == MODE_SEARCH) ((TextView) findViewById(android.R.id.empty)).setText(R.string.no_matching_contacts);
        
        mContentResolver = getContentResolver();
        mQueryHandler = new QueryHandler(this);

        mAdapter = new ContactAdapter(this, R.layout.contact_item);
        setListAdapter(mAdapter);
        
        // The order key column is only known at run time, so its slot must be filled before the
        // first query and before getAlphabet runs. ORDER is derived from it; an order key column
        // named display_name gives "display_name COLLATE LOCALIZED ASC".
        PROJECTION[ORDER_KEY_COLUMN_INDEX] = Contact.Utils.getOrderKey(mContentResolver);
        ORDER = PROJECTION[ORDER_KEY_COLUMN_INDEX] + " COLLATE LOCALIZED ASC";

        // Runs asynchronously; the cursor arrives in QueryHandler.onQueryComplete.
        mQueryHandler.startQuery(QUERY_TOKEN, null, mCursorUri, PROJECTION, SELECTION, null, ORDER);
    }
    
    @Override protected void onResume() {
        super.onResume();

        if (mMode != MODE_DIALOG) mAdapter.onResume();
    }
    
    @Override protected void onPause() {
        super.onPause();

        if (mMode != MODE_DIALOG) mAdapter.onPause();
    }
    
    @Override protected void onStop() {
        super.onStop();
        
        // Closes the search UI when the search results list leaves the foreground.
        if (mMode == MODE_SEARCH) {
            final SearchManager searchManager = (SearchManager) getSystemService(Context.SEARCH_SERVICE);
            searchManager.stopSearch();
        }
    }
    
    @Override protected void onDestroy() {
        super.onDestroy();
        
        // Set before the cursor is released so that a late async result is closed rather than
        // bound to the adapter.
        mDestroyed = true;
        // closes the list's cursor
        if (mAdapter != null) mAdapter.changeCursor(null);
    }
    
    @Override protected Dialog onCreateDialog(int id) {
        final Dialog dialog;
        
        switch (id) {
            case DIALOG_DELETE_CONTACT:
                // On OK, the contact in mSelectedLookupUri at the moment of the press is deleted.
                // That is the row whose context menu opened the dialog.
                dialog = new AlertDialog.Builder(this).setTitle(R.string.delete).setMessage(R.string.alert_delete_contact)
                    .setIcon(android.R.drawable.ic_dialog_alert).setNegativeButton(android.R.string.cancel, null)
                    .setPositiveButton(
                        android.R.string.ok,
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton) {
                                mContentResolver.delete(mSelectedLookupUri, null, null);
                            }
                        }
                    )
                    .create();
                break;
            default:
                dialog = super.onCreateDialog(id);
        }
        
        return dialog;
    }
    
    @Override public boolean onCreateOptionsMenu(Menu menu) {
        boolean result;
        
        if (mMode == MODE_PICK) {
            result = super.onCreateOptionsMenu(menu);
        } else {
            final MenuInflater inflater = getMenuInflater();
            inflater.inflate(R.menu.contact_list, menu);
            
            if (mMode == MODE_SEARCH) menu.findItem(R.id.menu_search).setVisible(false);
            
            final PackageManager pm = getPackageManager();
            
            // The SIM import item is wired only when some activity resolves this explicit intent.
            final Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setType("vnd.android.cursor.item/sim-contact");
            intent.setClassName("com.android.phone", "com.android.phone.SimContacts");
            if (pm.queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY).isEmpty()) {
                // Disable the menu item if it would lead to a crash when selecting it.
                menu.findItem(R.id.menu_import_contacts).setVisible(false);
            } else {
                menu.findItem(R.id.menu_import_contacts).setIntent(intent);
            }
            
            result = super.onCreateOptionsMenu(menu);
        }
        
        return result;
    }
    
    @Override public boolean onOptionsItemSelected(MenuItem item) {
        boolean result;
        
        final int id = item.getItemId();
        if (id == R.id.menu_search) {
            result = onSearchRequested();
        } else if (id == R.id.menu_new_contact) {
            startActivity(new Intent(Contact.Insert.ACTION, Contact.CONTENT_URI));
            result = true;
        } else {
            result = super.onOptionsItemSelected(item);
        }
        
        return result;
    }

    /**
     * The adapter returns its cursor moved to the pressed position. The lookup key column is read
     * only when Contact.Utils.hasKey, so the URI may be built from the id alone with a null key.
     */
    @Override public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        final AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
        final Cursor cursor = (Cursor) mAdapter.getItem(info.position);
        
        if (cursor != null) {
        	String lookupKey = null;
        	if(Contact.Utils.hasKey()) {
        		lookupKey = cursor.getString(KEY_COLUMN_INDEX);
        	}
        	
            mSelectedLookupUri = Contact.Utils.getLookupUri(info.id, lookupKey);

            String callContactString;
            // With phone data, the row's number label is formatted into the call_number string.
            // Otherwise a generic call title is used.
            if(Contact.Utils.hasPhone()) {
	            final int type = cursor.getInt(TYPE_COLUMN_INDEX);
	            final String label = cursor.getString(LABEL_COLUMN_INDEX);
	            callContactString = String.format(getString(R.string.call_number), 
	            		Contact.Utils.getPhoneLabel(this, type, label).toString());
            } else {
            	callContactString = getString(R.string.menu_call_contact);
            }
            menu.setHeaderTitle(cursor.getString(NAME_COLUMN_INDEX));
            menu.add(0, MENU_CALL_CONTACT, 0, callContactString);
            menu.add(0, MENU_EDIT_CONTACT, 0, R.string.menu_edit_contact);
            menu.add(0, MENU_DELETE_CONTACT, 0, R.string.menu_delete_contact);
        }
    }
    
    @Override public boolean onContextItemSelected(MenuItem item) {
        boolean result;
        
        switch (item.getItemId()) {
            case MENU_CALL_CONTACT: {
                // The call target comes from the call view's tag set in bindView. That tag is the
                // row's number or its contact id, so the call uses what the row shows.
                AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
                if (!Util.canCall(true, this)) {
                    result = true;
                } else {
                    Contact.call(
                        this, ((ContactAdapter.ViewHolder) info.targetView.getTag()).call.getTag()
                    );
                    result = true;
                }
                
                break;
            }
            // Depends on mSelectedLookupUri having been set in onCreateContextMenu for this row.
            case MENU_EDIT_CONTACT:
                startActivity(new Intent(Intent.ACTION_EDIT, mSelectedLookupUri));
                result = true;
                break;
            case MENU_DELETE_CONTACT:
                showDialog(DIALOG_DELETE_CONTACT);
                result = true;
                break;
            default:
                result = super.onContextItemSelected(item);
        }
        
        return result;
    }

    /**
     * Builds the same lookup URI as the context menu. Picking returns it as the result, and every
     * other mode opens the detail screen.
     */
    @Override protected void onListItemClick(ListView l, View v, int position, long id) {
        final Cursor cursor = (Cursor) mAdapter.getItem(position);
                 
        if (cursor != null) {
        	String lookupKey = null;
        	if(Contact.Utils.hasKey()) {
        		lookupKey = cursor.getString(KEY_COLUMN_INDEX);
        	}
        	
            Uri lookupUri = Contact.Utils.getLookupUri(id, lookupKey);
            
            if (mMode == MODE_PICK) {
                setResult(RESULT_OK, new Intent().setData(lookupUri));
                finish();
            } else {
                startActivity(new Intent(this, ContactDetailActivity.class).setData(lookupUri));
            }
        }

    }
    
    /**
     * When hosted in a TabActivity, Back switches the parent to tab index 2 instead of closing.
     * The call key acts only if the list has focus and a selected row. Otherwise the missing break
     * lets it fall through to the default handling.
     */
    @Override public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean result;
        
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK: {
                final TabActivity parent = (TabActivity) getParent();
                
                if (parent == null) {
                    result = super.onKeyDown(keyCode, event);
                } else {
                    parent.getTabHost().setCurrentTab(2);
                    result = true;
                } 
                break;
            }
            case KeyEvent.KEYCODE_CALL: {
                final View selected = mListView.getSelectedView();
                
                if (mListView.hasFocus() && selected != null) {
                    if (!Util.canCall(true, this)) {
                        result = true;
                    } else {
                        Contact.call(this, ((ContactAdapter.ViewHolder) selected.getTag()).call.getTag());
                        result = true;
                    }
                    break;
                }
            }
            default:
                result = super.onKeyDown(keyCode, event);
        }
        
        return result;
    }

    @Override
    public boolean onSearchRequested() {
        // Records the mode so the instance opened for the chosen result knows whether to return it
        // to a picking list.
        sLastParentMode = mMode;
        return super.onSearchRequested();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // In pick mode, a successful result from a started activity is passed straight back to
        // this list's caller.
        if(mMode == MODE_PICK &&
           resultCode == RESULT_OK) {
            setResult(resultCode, data);
            finish();
        }
        else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * Queries the order key column synchronously over the address book index selection, sorted
     * like the list. The first character of each non-empty key is appended, upper-cased, when it
     * is a letter, and rows repeating a letter append it again. The result then goes through
     * Normalizer.removeAccents. For example, keys "anna", "Bob", "1x" and "alex" build " ABA". A
     * failed query is logged and returns null.
     */
    private String getAlphabet() {
            String[] projection = { PROJECTION[ORDER_KEY_COLUMN_INDEX] };
            
            String selection = Contact.Utils.getAddressBookIndexSelection(mContentResolver);
            
            Cursor alphabetCursor = null;
            try {
                    alphabetCursor = mContentResolver.query(
                            Contact.CONTENT_URI, projection, selection, null, ORDER);
            } catch (Exception e) {
                    Log.e("ContactListActivity", "private String getAlphabet() error");
            }
            
            if (alphabetCursor != null) {
                    // The string always starts with a space.
                    StringBuilder alphabetBuilder = new StringBuilder(" ");
                    while (alphabetCursor.moveToNext()) {
                            String orderKey = alphabetCursor.getString(0);
                            if (TextUtils.isEmpty(orderKey)) continue;
                            final char c = orderKey.charAt(0);
                            
                            if (Character.isLetter(c)) alphabetBuilder.append(Character.toUpperCase(c));
                    }
                    alphabetCursor.close();
                    String alphabet = alphabetBuilder.toString();
                    
                    alphabet = Normalizer.removeAccents(alphabet); //because we have also some accents
                    
                    return alphabet;
            } else {
                    return null;
            }
    }

    /**
     * Holds the activity only weakly, so a pending query does not keep a closed activity in
     * memory. Both callbacks check that the activity is still alive.
     */
    private static final class QueryHandler extends AsyncQueryHandler {
        private final WeakReference<ContactListActivity> mActivityReference;
        
        public QueryHandler(ContactListActivity activity) {
            super(activity.mContentResolver);
            mActivityReference = new WeakReference<ContactListActivity>(activity);
        }

        /**
         * Shows the loading dialog and starts the query only while the activity is alive.
         * Otherwise the call is silently dropped.
         */
        @Override public void startQuery(int token, Object cookie, Uri uri, String[] projection, String selection, String[] selectionArgs, String orderBy) {
            ContactListActivity activity = mActivityReference.get();
            
            if (activity != null && !activity.mDestroyed && !activity.isFinishing()) {
                activity.mAdapter.setLoading(activity, true);
                super.startQuery(token, cookie, uri, projection, selection, selectionArgs, orderBy);
            }
        }
        
        @Override protected void onQueryComplete(int token, Object cookie, Cursor cursor) {
            ContactListActivity activity = mActivityReference.get();
            
            // Binds the new cursor with a freshly computed alphabet. Any saved list position is
            // applied only on this first successful load.
            if (activity != null && !activity.mDestroyed && !activity.isFinishing()) {
                activity.mAdapter.setLoading(activity, false);
                
                activity.mAdapter.changeCursor(cursor, activity.getAlphabet());
                
                if (activity.mListState != null) {
                    activity.mListView.onRestoreInstanceState(activity.mListState);
                    activity.mListState = null;
                }
            } else if (cursor != null) {
                cursor.close();
            }
        }
    }
    
    /**
     * An inner class that reads the activity's mode, query handler, URI and projection directly.
     * It drives reloads, row binding and the pinned header.
     */
    private final class ContactAdapter extends SectionCursorAdapter implements View.OnClickListener, PinnedHeaderListView.PinnedHeaderAdapter {
        private boolean mPaused;
        private boolean mChanged;
        
        private ProgressDialog mLoading;
        
        public ContactAdapter(Context context, int layout) {
            super(context, layout, ORDER_KEY_COLUMN_INDEX);
        }
        
        /**
         * Does nothing on repeated calls: a second true while the dialog is showing is ignored.
         * The dialog is indeterminate and cancelable.
         */
        public void setLoading(Context context, boolean loading) {
            if (loading) {
                if (context != null && mLoading == null) {
                    mLoading = ProgressDialog.show(context, null, context.getString(R.string.loading), true, true);
                }
            } else if (mLoading != null) {
                mLoading.dismiss();
                mLoading = null;
            }
        }
        
        /**
         * A picking list that gets a stored search result returns it and finishes. Otherwise it
         * unpauses and replays a content change that was deferred during the pause.
         */
        public void onResume() {
            if (sLastSearchResult != null && mMode == MODE_PICK) {
                setResult(RESULT_OK, new Intent().setData(sLastSearchResult));
                sLastSearchResult = null;
                finish();
            } else {
                mPaused = false;

                if (mChanged) {
                    onContentChanged();
                    mChanged = false;
                }
            }
        }
        
        public void onPause() {
            mPaused = true;
            // Cleared so that only changes seen during this pause trigger the reload on resume.
            mChanged = false;
        }

        /**
         * A change while paused is only noted. While the loading dialog is up a query is already
         * running, so no second one is started.
         */
        @Override protected void onContentChanged() {
            if (mPaused) {
                mChanged = true;
            } else if (mLoading == null) {
                mQueryHandler.startQuery(QUERY_TOKEN, null, mCursorUri, PROJECTION, SELECTION, null, ORDER);
            }
        }
        
        
        @Override public boolean isEmpty() {
            // Reports non-empty while no cursor is bound yet, so the empty view does not flash
            // before the first result.
            return getCursor() != null && super.isEmpty();
        }

        /**
         * Caches a row's child views in the view's tag. The call image doubles as the contact
         * photo.
         */
        private final class ViewHolder extends SectionCursorAdapter.ViewHolder {
            public TextView name;
            public TextView label;
            public TextView number;
            public ImageView call;
        }
        
        /**
         * The base class fills its part of a new holder, and the holder is then stored in the view
         * tag so later binds skip the findViewById calls.
         */
        @Override protected ViewHolder getViewHolder(View view) {
            ViewHolder holder = (ViewHolder) view.getTag();
            
            if (holder == null) {
                holder = (ViewHolder) super.getViewHolder(view, new ViewHolder());
                holder.name = (TextView) view.findViewById(R.id.name);
                holder.label = (TextView) view.findViewById(R.id.label);
                holder.number = (TextView) view.findViewById(R.id.number);
                holder.call = (ImageView) view.findViewById(R.id.call);
                
                view.setTag(holder);
            }
            
            return holder;
        }
        
        @Override public View newView(Context context, Cursor cursor, ViewGroup parent) {
            final View view = super.newView(context, cursor, parent);
            final ViewHolder holder = getViewHolder(view);
            
            // Label and number appear only when phone data is available.
            if(Contact.Utils.hasPhone()) {
	            holder.label.setVisibility(View.VISIBLE);
	            holder.number.setVisibility(View.VISIBLE);
            }
            
            // Picking hides the call image. In the other modes a tap on it goes to this adapter's
            // onClick.
            if (mMode == MODE_PICK) {
                holder.call.setVisibility(View.GONE);
            } else {
                holder.call.setOnClickListener(this);
            }
            
            return view;
        }
        
        @Override public void bindView(View view, Context context, Cursor cursor) {
            ViewHolder holder = getViewHolder(view);
            
            holder.name.setText(cursor.getString(NAME_COLUMN_INDEX));
            
            if(Contact.Utils.hasPhone()) {
	            final int type = cursor.getInt(TYPE_COLUMN_INDEX);
	            final String label = cursor.getString(LABEL_COLUMN_INDEX);
	            final String number = cursor.getString(NUMBER_COLUMN_INDEX);
	            
	            holder.label.setText(Contact.Utils.getPhoneLabel(context, type, label));
	            holder.number.setText(number);
	            
	            // The tag is the number as a String with phone data, or the contact id as a Long
	            // without it. Contact.call receives whichever is stored.
	            holder.call.setTag(number);
            } else {
            	holder.call.setTag(cursor.getLong(ID_COLUMN_INDEX));
            }
            
            // The photo is loaded per bind by contact id, and a placeholder is shown when none
            // exists.
            long contactId = cursor.getLong(ID_COLUMN_INDEX);
            Uri contactUri = ContentUris.withAppendedId(Contact.CONTENT_URI, contactId);
            Bitmap bitmap = Contact.Utils.getPhoto(mContentResolver, contactUri);
            if (bitmap != null) {
                holder.call.setImageBitmap(bitmap);
            } else {
                holder.call.setImageResource(R.drawable.bitmap_contacts_list_no_photo);
            }
        }
        

        public void onClick(View v) {
            // Util.canCall may refuse, and then the tap is ignored.
            if (!Util.canCall(true, ContactListActivity.this)) return;
            
            Contact.call(ContactListActivity.this, v.getTag());
        }
        
        // 0 = hidden, 1 = visible, 2 = pushed up by the next section header
        public int getPinnedHeaderVisibility(int position) {
            // Returns 2 when position is the last row before the next section starts. For example,
            // with 10 rows where row 5 opens a new section, position 4 gives 5 - 1 = 4, which
            // equals position, so it returns 2. The last row always returns 1.
            int visibility = 1;

            final int count = getCount();
            
            if (count == 0) {
                visibility = 0;
            } else if (count == position + 1) {
                visibility = 1;
            } else {
                visibility = (position == getPositionForSection(getSectionForPosition(position + 1)) - 1) ? 2 : 1;
            }
            
            return visibility;
        }
        
        /**
         * On first use, the header TextView is cached in the header's tag and its original color
         * in the TextView's tag. The alpha then fades both the text and the background. For
         * example, alpha 128 on 0xFF336699 sets argb(128, 0x33, 0x66, 0x99), while 255 restores
         * the stored color.
         */
        public void configurePinnedHeader(View header, int position, int alpha) {
            TextView textView = (TextView) header.getTag();
    
            if (textView == null) {
                textView = (TextView) header.findViewById(R.id.header);
                textView.setTag(textView.getTextColors().getDefaultColor());
                header.setTag(textView);
            }
            
            textView.setText(getSections()[getSectionForPosition(position)].toString());
            if (alpha == 255) {
                textView.setTextColor((Integer) textView.getTag());
            } else {
                final int color = (Integer) textView.getTag();
                textView.setTextColor(Color.argb(alpha, Color.red(color), Color.green(color), Color.blue(color)));
            }
            
            textView.getBackground().setAlpha(alpha);
        }
    }
}
