/*
 * Shows the call history as a list in which consecutive records that group together are folded
 * into one expandable header row. A background QueryTask reads the records, and HistoryList turns
 * them into a flat list of single items, group headers and, for expanded groups, member rows.
 * HistoryAdapter owns that list and renders it. Contact names and photos are looked up per number
 * through an AsyncQueryHandler and cached in the adapter until the next pause or resume. On
 * resume, a stored history version decides whether to fetch changed records and patch them in.
 * Removals from the list are mirrored by deleting the returned record ids from CallHistory.
 */
package cz.dorvezo.softphone;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ListActivity;
import android.app.ProgressDialog;
import android.app.TabActivity;
import android.content.AsyncQueryHandler;
import android.content.ContentUris;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Parcelable;
import android.view.ContextMenu;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import cz.dorvezo.libsoftphone2.CallHistory;
import cz.dorvezo.provider.Contact;
import cz.dorvezo.service.SoftphoneApplication;
import cz.dorvezo.settings.Settings;
import cz.dorvezo.util.Util;

import java.io.Serializable;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Comparator;
import java.util.HashMap;

public final class HistoryListActivity extends ListActivity
{
  /**
   * Dialog ids passed to showDialog and resolved in onCreateDialog.
   */
  private static final int DELETE_DIALOG                  = 1000               ;
  private static final int DELETE_MISSED_DIALOG           = 1001               ;
  private static final int MENU_CALL_NUMBER               = Menu.FIRST         ;
  private static final int MENU_EDIT_NUMBER               = Menu.FIRST+1       ;
  private static final int MENU_VIEW_CONTACT              = Menu.FIRST+2       ;
  private static final int MENU_CREATE_CONTACT            = Menu.FIRST+3       ;
  private static final int MENU_REMOVE_HISTORY            = Menu.FIRST+4       ;
  /**
   * Token shared by every contact lookup, so onPause can cancel them together and onQueryComplete
   * can test whether any are still queued.
   */
  private static final int QUERY_TOKEN                    = 1                  ;
  private static final String ADAPTER_STATE_KEY           = "adapter"          ;
  private static final String LIST_STATE_KEY              = "list"             ;

  /**
   * Set in onDestroy; task and lookup callbacks check it so they leave a destroyed instance's
   * adapter alone.
   */
  private boolean mDestroyed;
  private HistoryAdapter mAdapter;
  private ListView mListView;
  private QueryHandler mQueryHandler;
  /**
   * CallHistory version at the last load. onResume fetches changed records only when the current
   * version is higher.
   */
  private long mHistoryVersion;
  /**
   * List scroll state from a restored bundle, applied once after the next full load completes and
   * then cleared.
   */
  private Parcelable mListState;

  @Override
  protected void onActivityResult(final int position, final int resultCode, final Intent data)
  {
    // The request code is the position of the clicked row (see onListItemClick), so position names
    // the row the detail screen was opened from.
    switch (resultCode)
    {
      // the detail screen asks for the record to be removed
      case HistoryDetailActivity.RESULT_REMOVED:
        // Recreated while the detail was open, the list may not be loaded yet: the detail's record
        // is removed by its id and the list loaded again.
        if (position >= mAdapter.getCount())
        {
          CallHistory.deleteRecord(data.getLongExtra(HistoryDetailActivity.INTENT_EXTRA_ID, 0));
          refreshAdapter();
          break;
        }
        // Only single items and member rows open the detail, so this yields one id. The list is
        // patched locally and only the stored record is deleted, without a reload.
        long[] ids = mAdapter.removeItem(position);
        for (long id : ids) CallHistory.deleteRecord(id);
        break;
    }
  }

  @Override
  protected void onSaveInstanceState(final Bundle state)
  {
    super.onSaveInstanceState(state);
    
    // Only group expansion flags are saved, not the records; the records are reloaded and the
    // flags reapplied by HistoryList.fill.
    state.putParcelable(LIST_STATE_KEY, mListView.onSaveInstanceState());
    state.putSerializable(ADAPTER_STATE_KEY, mAdapter.onSaveInstanceState());
  }
  
  @Override
  protected void onRestoreInstanceState(final Bundle state)
  {
    super.onRestoreInstanceState(state);
    
    Serializable adapter = state.getSerializable(ADAPTER_STATE_KEY);
    
    // A missing or unexpected value is skipped, and every group then loads collapsed.
    if (adapter instanceof Boolean[])
    {
      mAdapter.onRestoreInstanceState((Boolean[])adapter);
    }
    
    // Held until the load's onPostExecute, because the ListView cannot restore a position before
    // it has items.
    mListState = state.getParcelable(LIST_STATE_KEY);
  }

  @Override
  protected void onCreate(final Bundle savedInstanceState)
  {
    super.onCreate(savedInstanceState);

    // Opening the history clears the missed call notification.
    SoftphoneApplication.sInstance.mNotificationManager.cancel(SoftphoneApplication.MISSED_CALL_NOTIFICATION_ID);

    setContentView(R.layout.history_list);

    Util.setBackToCallView(this);
    
    mListView = getListView();
    // The activity itself builds the context menu in onCreateContextMenu.
    mListView.setOnCreateContextMenuListener(this);
    mQueryHandler = new QueryHandler(this);

    // Starts the first full load. The onResume that follows calls updateDataSet, but the version
    // stored here stops it from starting a second query unless history changed in between.
    refreshAdapter();
  }

  /**
   * Replaces the adapter with an empty one and starts a full reload; expansion state held by the
   * old adapter is lost.
   */
  private void refreshAdapter()
  {
    // the replaced adapter's loading dialog goes with it
    if (mAdapter != null) mAdapter.setLoading(this, false);
    mAdapter = new HistoryAdapter(this, R.layout.history_item);

    setListAdapter(mAdapter);
    // Recorded before the load starts, so changes made while it runs raise the version above this
    // value and are fetched on the next resume.
    mHistoryVersion = CallHistory.getVersion();
    
    new QueryTask(this).execute(QueryTask.TYPE_CHANGE);
  }
  
  /**
   * Runs on each resume. Contact info is dropped so names and photos are looked up again; then
   * either the changed records are fetched, or the rows are just redrawn, which restarts the
   * lookups.
   */
  private void updateDataSet()
  {
    mAdapter.clearContactInfo();

    long historyVersion = CallHistory.getVersion();
    if (mHistoryVersion < historyVersion)
    {
      mHistoryVersion = historyVersion;

      new QueryTask(this).execute(QueryTask.TYPE_UPDATE);
    }
    else
    {
      mAdapter.notifyDataSetChanged();
    }
  }

  @Override
  protected void onResume()
  {
    super.onResume();

    updateDataSet();
  }

  @Override
  protected void onPause()
  {
    super.onPause();

    // Pending lookups are dropped while their numbers stay marked LOADING in the cache. The cache
    // is therefore cleared too, so the next bind queries those numbers again.
    mQueryHandler.cancelOperation(QUERY_TOKEN);

    mAdapter.clearContactInfo();
  }

  @Override
  protected void onDestroy()
  {
    super.onDestroy();
    
    // The flag stops pending task and lookup callbacks from using this instance, so the loading
    // dialog is dismissed here instead of in onPostExecute.
    mDestroyed = true;
    mAdapter.setLoading(this, false);
  }

  @Override
  public boolean onCreateOptionsMenu(final Menu menu)
  {
    getMenuInflater().inflate(R.menu.history_list, menu);

    return super.onCreateOptionsMenu(menu);
  }

  private void deleteAllCalls()
  {
    // fill ignores null, so this just empties the list; the rows are cleared before the stored
    // records are deleted.
    mAdapter.changeData(null);
    
    CallHistory.deleteAllRecords();
  }
  
  private boolean deleteMissedCalls()
  {
    boolean r = CallHistory.deleteMissedRecords();
    // The list is rebuilt from storage rather than patched, since missed records may be members of
    // any group.
    refreshAdapter();
    
    return r;
  }

  @Override
  protected Dialog onCreateDialog(final int id)
  {
    Dialog dialog;

    switch (id)
    {
      case DELETE_DIALOG:
        dialog = new AlertDialog.Builder(this)
          .setTitle(R.string.delete_all)
          .setMessage(R.string.delete_all_calls)
          .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener()
          {
            @Override
            public void onClick(final DialogInterface alert, final int whichButton)
            {
              deleteAllCalls();
            }
          })
          .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener()
          {
            @Override
            public void onClick(final DialogInterface alert, final int whichButton)
            {
            }
          })
          .create();
        
        break;

      case DELETE_MISSED_DIALOG:
        dialog = new AlertDialog.Builder(this)
          .setTitle(R.string.delete_missed)
          .setMessage(R.string.delete_missed_calls)
          .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener()
          {
            @Override
            public void onClick(final DialogInterface alert, final int whichButton)
            {
              deleteMissedCalls();
            }
          })
          .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener()
          {
            @Override
            public void onClick(final DialogInterface alert, final int whichButton)
            {
            }
          })
          .create();
        
        break;

      default:
        dialog = super.onCreateDialog(id);
    }

    return dialog;
  }

  @Override
  public boolean onOptionsItemSelected(final MenuItem item)
  {
    boolean handled = true;

    if (item.getItemId() == R.id.menu_clear_history)
    {
      showDialog(DELETE_DIALOG);
    }
    else if (item.getItemId() == R.id.menu_clear_history_missed)
    {
      showDialog(DELETE_MISSED_DIALOG);
    }
    else
    {
      handled = super.onOptionsItemSelected(item);
    }

    return handled;
  }
  
  @Override
  public void onCreateContextMenu(final ContextMenu menu, final View view, final ContextMenu.ContextMenuInfo menuInfo)
  {
    AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo)menuInfo;
    // For a group header the menu acts on its first member, whose record and contact also supply
    // the header's display.
    HistoryItem item = (HistoryItem)mAdapter.getItem(info.position);

    if (item != null)
    {
      if (item.isGroup()) item = item.group.get(0);

      String name, number;
      Intent intent;

      // With a matched contact the menu offers to view it; otherwise it offers to create one
      // prefilled with the number.
      if (item.info != null)
      {
        name = item.info.name;
        number = item.info.number;
        intent = new Intent(this, ContactDetailActivity.class).setData(Contact.Utils.getLookupUri(item.info.id, item.info.key));
      }
      else
      {
        name = item.record.title;
        number = item.record.number;
        intent = new Intent(Contact.Insert.ACTION, Contact.CONTENT_URI).putExtra(Contact.Insert.PHONE, number);
      }

      menu.setHeaderTitle(name);
      menu.add(Menu.NONE, MENU_CALL_NUMBER, Menu.NONE, String.format(getString(R.string.call_number), number));

      if (item.info != null)
      {
        menu.add(Menu.NONE, MENU_VIEW_CONTACT, Menu.NONE, R.string.menu_view_contact).setIntent(intent);
      }
      else
      {
        menu.add(Menu.NONE, MENU_CREATE_CONTACT, Menu.NONE, R.string.menu_create_contact).setIntent(intent);
      }

      menu.add(Menu.NONE, MENU_REMOVE_HISTORY, Menu.NONE, R.string.menu_remove_history);
    }
  }

  @Override
  public boolean onContextItemSelected(final MenuItem item)
  {
    AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo)item.getMenuInfo();

    switch (item.getItemId())
    {
      case MENU_CALL_NUMBER:
        if (Util.canCall(true, this))
          Contact.call(this, ((HistoryAdapter.ViewHolder)info.targetView.getTag()).call.getTag());

        return true;
      case MENU_EDIT_NUMBER:
        return true;
      case MENU_REMOVE_HISTORY:
        // For a group header every member's record is deleted; the adapter rejoins neighbours that
        // can now form one group.
        long[] ids = mAdapter.removeItem(info.position);
        for (long id : ids) CallHistory.deleteRecord(id);
        return true;
    }

    return super.onContextItemSelected(item);
  }

  @Override
  protected void onListItemClick(final ListView l, final View v, final int position, final long id)
  {
    HistoryItem item = (HistoryItem)mAdapter.getItem(position);

    // Tapping a header expands or collapses it. Other rows open the detail screen with their
    // position as request code, so onActivityResult can find the row again.
    if (item.isGroup())
    {
      mAdapter.toggleGroup(position);
    }
    else
    {
      // id comes from getItemId, which is the record id for anything but a header.
      startActivityForResult(new Intent(this, HistoryDetailActivity.class).putExtra(HistoryDetailActivity.INTENT_EXTRA_ID, id), position);
    }
  }

  @Override
  public boolean onKeyDown(final int keyCode, final KeyEvent event)
  {
    boolean ret = true;

    switch (keyCode)
    {
      case KeyEvent.KEYCODE_BACK:
        // Back switches the parent tab host to tab index 2 instead of leaving. The cast holds only
        // while this activity is hosted in a TabActivity.
        TabActivity parent = (TabActivity)getParent();
        parent.getTabHost().setCurrentTab(2);
        break;
      case KeyEvent.KEYCODE_CALL:
        View view = mListView.getSelectedView();
        // Without focus or a selected row the call key gets default handling; otherwise it calls
        // the number tagged on that row's call button.
        if (!mListView.hasFocus() || view == null)
        {
          ret = super.onKeyDown(keyCode, event);
        }
        else if (Util.canCall(true, this))
        {
          Contact.call(this, ((HistoryAdapter.ViewHolder)view.getTag()).call.getTag());
        }
        break;
      default:
        ret = super.onKeyDown(keyCode, event);
    }

    return ret;
  }
  
  /**
   * Runs contact lookups on a worker thread and delivers each result on the main thread. The weak
   * reference lets a finished activity be collected while queries are still pending.
   */
  private static final class QueryHandler extends AsyncQueryHandler
  {
    private final WeakReference<HistoryListActivity> mActivityReference;

    public QueryHandler(final HistoryListActivity activity)
    {
      super(activity.getContentResolver());
      mActivityReference = new WeakReference<HistoryListActivity>(activity);
    }

    @Override
    protected Handler createHandler(final Looper looper)
    {
      // Lowers the worker thread's priority so lookups yield to UI work.
      looper.getThread().setPriority(Thread.MIN_PRIORITY);

      return super.createHandler(looper);
    }

    @Override
    protected void onQueryComplete(final int token, final Object cookie, final Cursor cursor)
    {
      if (cursor != null)
      {
        HistoryListActivity activity = mActivityReference.get();
        
        if (activity != null && !activity.mDestroyed && !activity.isFinishing())
        {
          // The cookie is the number that was looked up, which is the same key bindView uses in
          // the cache.
          String query = (String)cookie;
          
          if (cursor.moveToFirst())
          {
            int type = cursor.getInt(Contact.Phone.Lookup.TYPE_COLUMN_INDEX);
            String label = cursor.getString(Contact.Phone.Lookup.LABEL_COLUMN_INDEX);
  
            ContactInfo contactInfo = new ContactInfo();
            contactInfo.id = cursor.getLong(Contact.Phone.Lookup.ID_COLUMN_INDEX);
            // The lookup key column is read only when Contact.Utils.hasKey() is true; otherwise
            // key stays null.
            if (Contact.Utils.hasKey()) contactInfo.key = cursor.getString(Contact.Phone.Lookup.KEY_COLUMN_INDEX);
            contactInfo.name = cursor.getString(Contact.Phone.Lookup.NAME_COLUMN_INDEX);
            contactInfo.label = Contact.Utils.getPhoneLabel(activity, type, label).toString();
            contactInfo.number = cursor.getString(Contact.Phone.Lookup.NUMBER_COLUMN_INDEX);
  
            activity.mAdapter.setContactInfo(query, contactInfo);
          }
          else
          {
            // A miss is stored as REMOVED, so the number is not queried again and the row shows
            // the record's own title.
            activity.mAdapter.clearContactInfo(query);
          }
  
          // Redrawing waits for the last queued result, so a screenful of lookups causes one
          // refresh instead of one per row.
          if (!hasMessages(QUERY_TOKEN)) activity.mAdapter.notifyDataSetChanged();
        }
        
        // The cursor is closed even when the activity is gone and the result is discarded.
        cursor.close();
      }
    }
  }

  /**
   * Contact data for one number. LOADING and REMOVED are sentinels compared by identity: a query
   * is pending, or no contact matched.
   */
  private static final class ContactInfo
  {
    public long id;
    public String key;
    public String name;
    public String label;
    public String number;
    
    public static final ContactInfo LOADING = new ContactInfo();
    public static final ContactInfo REMOVED = new ContactInfo();
  }

  /**
   * One list entry in one of three roles: only record set is a single call, only group set is a
   * header, and both set is a member row shown under an expanded header. Member rows are the same
   * objects as the group's elements.
   */
  private static final class HistoryItem
  {
    public CallHistory.Record record;
    public ContactInfo info;
    public HistoryGroup group;
    
    public HistoryItem(final CallHistory.Record record)
    {
      this.record = record;
    }
    
    public HistoryItem(final HistoryGroup group)
    {
      this.group = group;
    }
    
    public boolean isGroup()
    {
      return group != null && record == null;
    }
    
    public boolean isChild()
    {
      return group != null && record != null;
    }
    
    /**
     * Replaces the record and, for a member, recomputes the group's missed and recording flags
     * from all members.
     */
    public void update(final CallHistory.Record record)
    {
      this.record = record;
      
      if (group != null) group.update();
    }
  }
  
  /**
   * Members of a group in list order. Every add sets the item's back link and folds its record
   * into the flags. missed stays true only while all members were missed, and recording is true if
   * any member has a recording. An empty group reports missed and no recording.
   */
  private static final class HistoryGroup extends ArrayList<HistoryItem>
  {
    private static final long serialVersionUID = 8701888554703993584L;

    public boolean missed = true;
    public boolean recording;
    
    public boolean expanded;

    public HistoryGroup(final int size)
    {
      super(size);
    }
    
    @Override
    public boolean add(final HistoryItem item)
    {
      add(size(), item);
      
      return true;
    }
    
    @Override
    public void add(final int index, final HistoryItem item)
    {
      super.add(index, item);
      
      // Flags only accumulate on add; a removal must recompute them from scratch, which remove
      // does.
      update(item.record);
      
      item.group = this;
    }

    @Override
    public boolean addAll(final Collection<? extends HistoryItem> collection)
    {
      return addAll(size(), collection);
    }
    
    @Override
    public boolean addAll(final int index, final Collection<? extends HistoryItem> collection)
    {
      boolean result = super.addAll(index, collection);
      
      for (HistoryItem item : collection)
      {
        update(item.record);
        item.group = this;
      }
      
      return result;
    }
    
    @Override
    public boolean remove(final Object object)
    {
      boolean result = super.remove(object);
      
      update();
      
      return result;
    }
    
    /**
     * Recomputes the flags starting from the empty-group values.
     */
    public void update()
    {
      missed = true;
      recording = false;
      
      for (HistoryItem item : this)
      {
        update(item.record);
      }
    }
    
    private void update(final CallHistory.Record record)
    {
      missed &= record.result == CallHistory.Result.Type.missed;
      recording |= record.recording != null;
    }
  }

  /**
   * The flat sequence the adapter shows: single items, group headers and, right after an expanded
   * header, that group's member rows.
   */
  private static final class HistoryList extends ArrayList<HistoryItem>
  {
    private static final long serialVersionUID = 6316872371343794367L;
    
    public HistoryList()
    {
    }
    
    public HistoryList(final CallHistory.Record[] records)
    {
      fill(records, null);
    }
    
    /**
     * Builds the list in two passes over records, skipping null entries. expanded holds saved
     * per-group flags, or null to leave all groups collapsed.
     */
    public void fill(final CallHistory.Record[] records, final Boolean[] expanded)
    {
      if (records != null)
      {
        CallHistory.Record prev = null;
        
        // count[k] is the length of the k-th run of records that each group with the previous
        // non-null record, and n ends as the number of runs. For records A, B, C, D where B groups
        // with A, C with B, and D with neither, count becomes [3, 1, 0, 0] and n is 2. The first
        // record must not group with null, as count[n-1] would then index -1.
        int[] count = new int[records.length];
        int n = 0;
        
        for (CallHistory.Record record : records)
        {
          if (record != null)
          {
            if (record.group(prev))
            {
              count[n-1]++;
            }
            else
            {
              count[n++] = 1;
            }
            
            prev = record;
          }
        }

        ensureCapacity(n);
        
        n = 0;
        
        HistoryGroup group = null;
        
        int expandedIndex = 0;
        
        // expandedIndex starts at the saved flag count minus the number of groups, so the saved
        // flags line up with the last groups of the list. With 2 flags and 3 groups it starts at
        // -1: the first group gets no flag and stays collapsed, and the next two get flags 0 and
        // 1. The first zero count marks the end of the runs.
        if (expanded != null)
        {
          expandedIndex = expanded.length;
          
          for (int c : count)
          {
            if (c > 0)
            {
              if (c > 1) expandedIndex--;
            }
            else
            {
              break;
            }
          }
        }
        
        // A run of 1 becomes a single item. A longer run is gathered into a group; when its last
        // member arrives, the header is added, followed by the members if the group is expanded. n
        // advances once per run.
        for (CallHistory.Record record : records)
        {
          if (record != null)
          {
            HistoryItem item = new HistoryItem(record);
            
            if (count[n] == 1)
            {
              ++n;
              
              add(item);
            }
            else
            {
              if (group == null)
              {
                group = new HistoryGroup(count[n]);
                
                if (expanded != null)
                {
                  // An index outside the saved flags leaves the group collapsed, but it still
                  // advances so later groups stay aligned.
                  if (expandedIndex >= 0 && expandedIndex < expanded.length)
                  {
                    group.expanded = expanded[expandedIndex];
                  }
                  
                  ++expandedIndex;
                }
              }
              
              group.add(item);
              
              if (group.size() == count[n])
              {
                n++;
                
                add(new HistoryItem(group));
                
                if (group.expanded) addAll(group);
                
                group = null;
              }
            }
          }
        }
      }
    }
    
    /**
     * Merges prev, the entry just above position index, into the entry at index when their first
     * records group together, and returns true; the caller must then remove prev itself. If index
     * holds a group, prev's record or members go to the front of that group and, if it is
     * expanded, also into the list right after its header. If index holds a single item, it joins
     * prev's group or a new two-member group, and a header for that group replaces it.
     */
    public boolean join(final int index, final HistoryItem prev)
    {
      boolean result = false;
      
      HistoryItem next = get(index);
      
      if (next != null && prev != null)
      {
        CallHistory.Record nextRecord;
        CallHistory.Record prevRecord;
        
        if (next.isGroup()) nextRecord = next.group.get(0).record;
        else                nextRecord = next.record;

        if (prev.isGroup()) prevRecord = prev.group.get(0).record;
        else                prevRecord = prev.record;
        
        if (nextRecord.group(prevRecord))
        {
          if (next.isGroup())
          {
            if (prev.isGroup())
            {
              if (next.group.expanded) addAll(index+1, prev.group);
              next.group.addAll(0, prev.group);
            }
            else
            {
              if (next.group.expanded) add(index+1, prev);
              next.group.add(0, prev);
            }
          }
          else
          {
            HistoryGroup group;
            
            if (prev.isGroup())
            {
              group = prev.group;
            }
            else
            {
              group = new HistoryGroup(2);
              group.add(prev);
            }
            
            group.add(next);
            
            set(index, new HistoryItem(group));
          }
          
          result = true;
        }
      }
      
      return result;
    }
  }
  
  /**
   * Reads history records off the main thread and applies them to the current adapter. TYPE_CHANGE
   * replaces the whole list and TYPE_UPDATE patches in changed records. The loading dialog is
   * shown before the read and dismissed after it, if the activity is still alive.
   */
  private static final class QueryTask extends AsyncTask<Integer, Void, QueryTask.TaskResult> implements Comparator<CallHistory.Record>
  {
    private static final int TYPE_CHANGE     = 1;
    private static final int TYPE_UPDATE     = 2;
    
    private final WeakReference<HistoryListActivity> mActivityReference;
    
    public QueryTask(final HistoryListActivity activity)
    {
      mActivityReference = new WeakReference<HistoryListActivity>(activity);
    }
    
    /**
     * Orders newest first by date, with a null on either side comparing as equal. Changed records
     * are sorted this way so the newest ends up first when updateData prepends them.
     */
    @Override
    public int compare(final CallHistory.Record lhs, final CallHistory.Record rhs)
    {
      int result = 0;
      
      if (lhs != null && rhs != null) result = rhs.date > lhs.date ? 1 : (rhs.date < lhs.date ? -1 : 0);
      
      return result;
    }
    
    @Override
    protected QueryTask.TaskResult doInBackground(final Integer... param)
    {
      QueryTask.TaskResult result = null;
      
      // Exactly one type parameter is expected; anything else, or an unknown type, yields a null
      // result.
      if (param.length == 1)
      {
        result = new TaskResult(param[0]);
        
        switch (result.type)
        {
          case TYPE_CHANGE:
            result.records = CallHistory.getAllRecords();
            break;
          case TYPE_UPDATE:
            result.records = CallHistory.getChangedRecords();
            Arrays.sort(result.records, this);
            break;
          default:
            result = null;
        }
      }
      
      return result;
    }
    
    @Override
    protected void onPreExecute()
    {
      HistoryListActivity activity = mActivityReference.get();
      
      if (activity != null && !activity.mDestroyed && !activity.isFinishing())
      {
        activity.mAdapter.setLoading(activity, true);
      }
    }
    
    @Override
    protected void onPostExecute(final QueryTask.TaskResult result)
    {
      HistoryListActivity activity = mActivityReference.get();
      
      if (activity != null && !activity.mDestroyed && !activity.isFinishing())
      {
        activity.mAdapter.setLoading(activity, false);
        
        switch (result.type)
        {
          case TYPE_CHANGE:
            activity.mAdapter.changeData(result.records);

            // The saved scroll state is applied only now that the list has items, and once only.
            if (activity.mListState != null)
            {
              activity.mListView.onRestoreInstanceState(activity.mListState);
              activity.mListState = null;
            }
            break;
          case TYPE_UPDATE:
            activity.mAdapter.updateData(result.records);
            break;
        }
      }
    }
    
    private static final class TaskResult
    {
      public final int type;
      public CallHistory.Record[] records;
      
      public TaskResult(final int type)
      {
        this.type = type;
      }
    }
  }

  /**
   * Owns the flat HistoryList and a per-number contact cache. It binds rows, keeps the group
   * structure in sync on expand, collapse and removal, and shows the loading dialog.
   */
  private final class HistoryAdapter extends BaseAdapter implements View.OnClickListener
  {
    /**
     * Image states for the group indicator: an empty state when collapsed, state_expanded when
     * expanded.
     */
    private final int[] GROUP_STATE_COLLAPSED = { };
    private final int[] GROUP_STATE_EXPANDED  = { android.R.attr.state_expanded };
    
    /**
     * Headers and rows get separate view types, so a recycled view already has the count or result
     * field that newView made visible for its kind.
     */
    private static final int ITEM_TYPE_GROUP = 0;
    private static final int ITEM_TYPE_CHILD = 1;
    private static final int ITEM_TYPE_COUNT = 2;

    private ProgressDialog mLoading;
    
    private final HistoryList mList = new HistoryList();

    private final HashMap<String, ContactInfo> mInfo = new HashMap<String, ContactInfo>();
    
    private final Drawable mIconIncoming;
    private final Drawable mIconOutgoing;
    private final Drawable mIconForward;
    private final Drawable mIconMissed;
    private final Drawable mIconFailed;

    private final LayoutInflater mLayoutInflater;
    private final int mLayout;

    /**
     * Expansion flags from a restored bundle, held until the next changeData applies them once.
     */
    private Boolean[] mExpanded;
    
    public HistoryAdapter(final Context context, final int layout)
    {
      Resources r = context.getResources();
      
      mIconIncoming = r.getDrawable(R.drawable.ic_call_incoming);
      mIconOutgoing = r.getDrawable(R.drawable.ic_call_outgoing);
      mIconForward = r.getDrawable(R.drawable.ic_call_forward);
      mIconMissed = r.getDrawable(R.drawable.ic_call_missed);
      mIconFailed = r.getDrawable(R.drawable.ic_call_failed);

      mLayoutInflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
      mLayout = layout;
    }
    
    private final class ViewHolder
    {
      public TextView date;
      public TextView name;
      public TextView count;
      public TextView label;
      public TextView number;
      public TextView result;
      public ImageView recording;
      public ImageView call;
      public ImageView groupIcon;
      public ImageView typeArrowIcon;
    }
    
    /**
     * Looks up the child views once and caches them in the view's tag. The type icon's id comes
     * from Settings; when it equals R.id.icon, typeArrowIcon and groupIcon are the same view.
     */
    private ViewHolder getViewHolder(final View view)
    {
      ViewHolder holder = (ViewHolder)view.getTag();

      if (holder == null)
      {
        holder = new ViewHolder();
        holder.date = (TextView)view.findViewById(R.id.date);
        holder.name = (TextView)view.findViewById(R.id.name);
        holder.count = (TextView)view.findViewById(R.id.count);
        holder.label = (TextView)view.findViewById(R.id.label);
        holder.number = (TextView)view.findViewById(R.id.number);
        holder.result = (TextView)view.findViewById(R.id.result);
        holder.recording = (ImageView)view.findViewById(R.id.recording);
        holder.groupIcon = (ImageView)view.findViewById(R.id.icon);
        holder.typeArrowIcon = (ImageView)view.findViewById(Settings.historyListCallTypeImageResource);
        holder.call = (ImageView)view.findViewById(R.id.call);
        
        view.setTag(holder);
      }
      
      return holder;
    }
    
    /**
     * One flag per group header in list order, which is the order fill expects when restoring.
     */
    public Boolean[] onSaveInstanceState()
    {
      ArrayList<Boolean> expanded = new ArrayList<Boolean>();
      
      for (HistoryItem item : mList)
      {
        if (item.isGroup()) expanded.add(item.group.expanded);
      }
      
      return expanded.toArray(new Boolean[expanded.size()]);
    }
    
    public void onRestoreInstanceState(final Boolean[] expanded)
    {
      mExpanded = expanded;
      
      // items will be expanded automatically by mList.fill
      // because mExpanded is restored earlier than data
    }
    
    /**
     * Shows at most one cancelable indeterminate progress dialog. A show request while one exists
     * does nothing, and so does a hide with none shown.
     */
    public void setLoading(final Context context, final boolean loading)
    {
      if (loading)
      {
        if (context != null && mLoading == null)
        {
          mLoading = ProgressDialog.show(context, null, context.getString(R.string.loading), true, true);
        }
      }
      else
      {
        if (mLoading != null)
        {
          mLoading.dismiss();
          
          mLoading = null;
        }
      }
    }
    
    /**
     * Rebuilds the list; flags pending from a restore are used for this fill only.
     */
    public void changeData(final CallHistory.Record[] records)
    {
      mList.clear();
      mList.fill(records, mExpanded);
      mExpanded = null;
      
      notifyDataSetChanged();
    }
    
    /**
     * Records already in the list are updated in place and nulled out. The rest, sorted newest
     * first, form a new list placed before the current entries, and its last entry merges with the
     * current first entry when they group. The scroll position then moves down by the number of
     * added entries, so the rows on screen stay where they were.
     */
    public void updateData(final CallHistory.Record[] records)
    {
      for (int i = 0; i < records.length; i++)
      {
        CallHistory.Record record = records[i];

        if (record != null)
        {
          HistoryItem item = findItem(record.id);
          
          if (item != null)
          {
            item.update(record);
            
            records[i] = null;
          }
        }
      }
      
      HistoryList list = new HistoryList(records);
      
      // After a join the last new entry already lives inside mList's first entry, so it is dropped
      // from list.
      if (list.size() > 0 && mList.size() > 0 && mList.join(0, list.get(list.size()-1))) list.remove(list.size()-1);
      
      mList.addAll(0, list);
      
      notifyDataSetChanged();
      
      View view = mListView.getChildAt(0);
      
      int index = mListView.getFirstVisiblePosition();
      int top = 0;

      if (view != null) top = view.getTop();

      // For example, with 3 entries added while row 10 is first visible at offset -20, the
      // selection becomes row 13 at -20.
      mListView.setSelectionFromTop(list.size() + index, top);
    }
    
    /**
     * Searches headers' members and plain entries. Rows of expanded groups are also visited as
     * plain entries, since they carry a record.
     */
    private HistoryItem findItem(final long id)
    {
      HistoryItem result = null;
      
      for (HistoryItem item : mList)
      {
        if (item.isGroup())
        {
          for (HistoryItem child : item.group)
          {
            if (child.record.id == id)
            {
              result = child;
              break;
            }
          }
        }
        else
        {
          if (item.record.id == id)
          {
            result = item;
          }
        }
        
        if (result != null) break;
      }
      
      return result;
    }
    
    /**
     * Collapsing removes the member rows from the list by identity; expanding inserts them right
     * after the header.
     */
    public void toggleGroup(final int position)
    {
      HistoryItem header = mList.get(position);

      if (header.group.expanded)
      {
        mList.removeAll(header.group);
      }
      else
      {
        mList.addAll(position+1, header.group);
      }
      
      header.group.expanded ^= true;
      
      notifyDataSetChanged();
    }
    
    /**
     * Removes the entry at position while keeping groups consistent, and returns the ids of the
     * records it stood for; the caller deletes those from CallHistory.
     */
    public long[] removeItem(final int position)
    {
      HistoryItem item = mList.remove(position);
      
      long[] ids;
      
      if (item.isGroup())
      {
        ids = new long[item.group.size()];
        
        for (int i = 0; i < ids.length; i++) ids[i] = item.group.get(i).record.id;
        
        if (item.group.expanded) mList.removeAll(item.group);
        
        // After the header and its rows are gone, the items above and below are adjacent and may
        // now form one group. Join keeps the lower one, so the upper one is removed. A row of an
        // expanded group above stays in that group.
        if (position > 0 && position < mList.size() && !mList.get(position-1).isChild())
        {
          if (mList.join(position, mList.get(position-1))) mList.remove(position-1);
        }
      }
      else
      {
        ids = new long[] { item.record.id };
  
        if (item.isChild())
        {
          // Removing one of two members dissolves the group; members follow the header in group
          // order, so the header is at position-1-index. With the header at 5, a at 6 and b at 7,
          // removing b (index 1) removes row 5. a moves to 5 and, with its back link cleared,
          // becomes a single item. index ^ 1 picks the other member.
          if (item.group.size() == 2)
          {
            int index = item.group.indexOf(item);
            
            mList.remove(position-1-index);
            
            item = item.group.get(index ^ 1);
            item.group = null;
          }
          else
          {
            // A larger group just loses the member, and the header's count and flags follow on the
            // next redraw.
            item.group.remove(item);
          }
        }
        else
        {
          // A removed single item can leave two groupable neighbours adjacent; they are joined as
          // for a removed header.
          if (position > 0 && position < mList.size() && !mList.get(position-1).isChild())
          {
            if (mList.join(position, mList.get(position-1))) mList.remove(position-1);
          }
        }
      }
      
      notifyDataSetChanged();
      
      return ids;
    }
    
    @Override
    public boolean hasStableIds()
    {
      return true;
    }

    @Override
    public boolean isEmpty()
    {
      // While the loading dialog is up the list counts as non-empty, so the empty view does not
      // flash during a load.
      return mLoading == null && mList.isEmpty();
    }

    @Override
    public int getCount()
    {
      return mList.size();
    }

    @Override
    public Object getItem(final int position)
    {
      return mList.get(position);
    }

    /**
     * A header uses the negated id of its first member, which differs from that member's row id
     * unless the id is 0.
     */
    @Override
    public long getItemId(final int position)
    {
      HistoryItem item = mList.get(position);

      return item.isGroup() ? -item.group.get(0).record.id : item.record.id;
    }

    @Override
    public int getItemViewType(final int position)
    {
      HistoryItem item = mList.get(position);

      return item.isGroup() ? ITEM_TYPE_GROUP : ITEM_TYPE_CHILD;
    }
    
    @Override
    public int getViewTypeCount()
    {
      return ITEM_TYPE_COUNT;
    }

    @Override
    public View getView(final int position, final View view, final ViewGroup parent)
    {
      View result = view;
      
      HistoryItem item = mList.get(position);

      // A recycled view of the matching type is bound again; only when none is given is a new one
      // inflated.
      if (result == null) result = newView(parent, item);

      bindView(result, item);

      return result;
    }
    
    private View newView(final ViewGroup parent, final HistoryItem item)
    {
      View view = mLayoutInflater.inflate(mLayout, parent, false);
      
      ViewHolder holder = getViewHolder(view);
      
      if (item.isGroup())
      {
        view.findViewById(R.id.count).setVisibility(View.VISIBLE);
      }
      else
      {
        if (Settings.showHistoryListResult) view.findViewById(R.id.result).setVisibility(View.VISIBLE);
      }
      
      holder.call.setOnClickListener(this);
      
      return view;
    }
    
    private void bindView(final View view, HistoryItem item)
    {
      Context context = view.getContext();
      
      ViewHolder holder = getViewHolder(view);
      
      boolean isGroup = item.isGroup();

      // The name colour is reset on each bind, since missed entries change it and views are
      // recycled.
      holder.name.setTextColor(getResources().getColor(R.color.history_list_name));
      
      if (isGroup)
      {
        // A header is drawn from its first member's record and contact info; the group flags are
        // read through that member's back link.
        item = item.group.get(0);
        
        if (Settings.historyListBackgroundColorDT) view.setBackgroundResource(item.group.expanded ? R.color.history_list_lightgrey : R.drawable.list_child_background);
      }
      else
      {
        if (item.isChild())
        {
          view.setBackgroundResource(R.drawable.list_child_background);
        }
        else
        {
          view.setBackgroundResource(Settings.historyListBackgroundColorDT ? R.drawable.list_child_background : 0);
        }
      }

      // The cache key is the record's number. An unknown number is marked LOADING and queried with
      // the number as cookie. LOADING leaves item.info as it was, REMOVED clears it, and a cached
      // contact is attached to the item.
      ContactInfo contactInfo = mInfo.get(item.record.number);

      if (contactInfo == null)
      {
        mInfo.put(item.record.number, ContactInfo.LOADING);

        Contact.Phone.Lookup.startQuery(mQueryHandler, QUERY_TOKEN, item.record.number, item.record.number);
      }
      else if (contactInfo == ContactInfo.REMOVED)
      {
        item.info = null;
      }
      else if (contactInfo != ContactInfo.LOADING)
      {
        item.info = contactInfo;
      }

      if (item.info != null)
      {
        holder.name.setText(item.info.name);

        if (!Settings.showHistoryListTypeGroup && isGroup)
        {
          holder.label.setVisibility(View.GONE);
        }
        else
        {
          holder.label.setText(item.info.label);
          holder.label.setVisibility(View.VISIBLE);
        }

        if (Settings.showHistoryListNumber)
        {
          holder.number.setText(item.info.number);
          holder.number.setVisibility(View.VISIBLE);
        }
        else
        {
          holder.number.setVisibility(View.GONE);
        }
        
        holder.call.setTag(item.info.number);
        
        Bitmap photo = Contact.Utils.getPhoto(getContentResolver(), ContentUris.withAppendedId(Contact.CONTENT_URI, item.info.id));

        if (photo != null)
        {
          holder.call.setImageBitmap(photo);
        }
        else
        {
          holder.call.setImageResource(R.drawable.bitmap_history_list_no_photo);
        }
        
        holder.call.setBackgroundResource(Settings.historyContactBackground);
      }
      else
      {
        holder.name.setText(item.record.title);
        holder.label.setVisibility(View.GONE);
        holder.number.setVisibility(View.GONE);
        
        holder.call.setTag(item.record.number);
        holder.call.setImageResource(R.drawable.bitmap_history_list_no_contact);
        holder.call.setBackgroundResource(0);
      }
      
      holder.date.setText(item.record.getDateLabel(context));
      
      if (isGroup)
      {
        if (item.group.missed)
        {
          holder.name.setTextColor(getResources().getColor(R.color.history_list_name_missed));
        }
        
        holder.count.setText(String.format(getResources().getString(R.string.number_calls_formatter), item.group.size()));
        holder.recording.setVisibility(item.group.recording ? View.VISIBLE : View.INVISIBLE);
        holder.groupIcon.setImageState(item.group.expanded ? GROUP_STATE_EXPANDED : GROUP_STATE_COLLAPSED, true);
        
        // When the type icon has its own view, headers show the group indicator and rows show the
        // type arrow; with one shared view, that view stays visible and only its image changes.
        if (Settings.historyListCallTypeImageResource != R.id.icon)
        {
          holder.groupIcon.setVisibility(View.VISIBLE);
          holder.typeArrowIcon.setVisibility(View.INVISIBLE);
        }
      }
      else
      {
        if (Settings.historyListCallTypeImageResource != R.id.icon)
        {
          holder.groupIcon.setVisibility(View.INVISIBLE);
          holder.typeArrowIcon.setVisibility(View.VISIBLE);
        }
        
        holder.result.setText(item.record.getResultLabel(context));
        holder.recording.setVisibility(item.record.recording != null? View.VISIBLE : View.INVISIBLE);
        
        // Chooses the direction icon from the call result. error gets the missed icon only for
        // incoming calls.
        switch (item.record.result)
        {
          case accepted:
            holder.typeArrowIcon.setImageDrawable(mIconIncoming);
            break;
            
          case answered:
          case initiated:
            holder.typeArrowIcon.setImageDrawable(mIconOutgoing);
            break;
            
          case busy:
          case unanswered:
          case canceled:
            holder.typeArrowIcon.setImageDrawable(mIconFailed);
            break;
            
          case error:
            holder.typeArrowIcon.setImageDrawable(item.record.direction == CallHistory.Direction.Type.incoming ? mIconMissed : mIconFailed);
            break;
            
          case forwarded:
            holder.typeArrowIcon.setImageDrawable(mIconForward);
            break;
            
          // missed falls through to rejected, so it gets the missed icon as well as the missed
          // name colour.
          case missed:
            holder.name.setTextColor(getResources().getColor(R.color.history_list_name_missed));
            
          case rejected:
            holder.typeArrowIcon.setImageDrawable(mIconMissed);
            break;
        }
      }
    }

    /**
     * The call button's tag holds the number set in bindView.
     */
    @Override
    public void onClick(final View view)
    {
      if (Util.canCall(true, HistoryListActivity.this))
      {
        Contact.call(HistoryListActivity.this, view.getTag());
      }
    }

    public void setContactInfo(final String query, final ContactInfo contactInfo)
    {
      mInfo.put(query, contactInfo);
    }

    /**
     * Marks the number as having no contact, which bindView treats as settled rather than unknown.
     */
    public void clearContactInfo(final String query)
    {
      mInfo.put(query, ContactInfo.REMOVED);
    }

    /**
     * Clearing everything makes each number be looked up again on its next bind.
     */
    public void clearContactInfo()
    {
      mInfo.clear();
    }
  }
}
