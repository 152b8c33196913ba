/*
 * Shows account providers read from a remote XML feed, above a fixed header row that opens a blank
 * SIP account form. QueryTask downloads and parses the feed in the background into a ProviderList,
 * and stores the parsed tree in Data.preconfiguredProvidersTree. It then hands the list to
 * ProviderAdapter, which binds titles and fetches icons through the list's own thread pool. Across
 * configuration changes the running task or the finished list is retained and picked up again in
 * onCreate. Choosing any row opens the settings form activity and finishes this one.
 */
package cz.dorvezo.softphone;

import android.app.Dialog;
import android.app.ListActivity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import cz.dorvezo.ali.xml.Tree;
import cz.dorvezo.config.Data;
import cz.dorvezo.forms.gui.FormActivityBase;
import cz.dorvezo.settings.Settings;
import cz.dorvezo.util.Util;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public final class ProviderListActivity extends ListActivity {
	public static final String CREATE_PROVIDERS_ACTIVITY = "CreateProvidersActivity";

	/**
	 * The icon is null, a URL until its image arrives, or the decoded Bitmap afterwards; bindView
	 * throws on any other type.
	 */
	static final class ProviderItem {
		public String title;
		public Object icon;

		private ProviderItem() {}
	}

	static final class ProviderList extends ArrayList<ProviderItem> {
		private static final long serialVersionUID = 5512728157918228351L;

		/**
		 * The loader fills bitmap on a pool thread and then posts the listener to mHandler, so
		 * run() reads bitmap on the handler's thread.
		 */
		public static abstract class OnIconLoadedListener implements Runnable {
			public Bitmap bitmap;
		}

		Handler mHandler;
		float mDensity;
		private ThreadPoolExecutor mThreadPoolExecutor;

		private ProviderList() {}

		/**
		 * Must run on a thread with a looper before any loadIcon call, because the no-argument
		 * Handler binds to the calling thread; setData calls it from the UI thread.
		 */
		public void initIconLoader(float density) {
			LinkedBlockingQueue<Runnable> queue = new LinkedBlockingQueue<Runnable>(16);
			ThreadFactory threadFactory = new ThreadFactory() {
				@Override public Thread newThread(Runnable r) {
					Thread t = new Thread(r);
					t.setPriority(Thread.MIN_PRIORITY + 1);
					return t;
				}
			};
			// When 4 threads are busy and 16 loads wait, the oldest waiting load is dropped, and
			// its row keeps its spinner until it is bound again. A pool made before ends.
			if (mThreadPoolExecutor != null) mThreadPoolExecutor.shutdown();
			// Two core threads stay alive; the two extra ones end after 5 idle seconds.
			mThreadPoolExecutor = new ThreadPoolExecutor(2, 4, 5, TimeUnit.SECONDS, queue, threadFactory, new ThreadPoolExecutor.DiscardOldestPolicy());
			mHandler = new Handler();
			mDensity = density;
		}

		/**
		 * An open or decode failure is silent: the listener never runs, so the row keeps its
		 * spinner.
		 */
		public void loadIcon(final URL url, final OnIconLoadedListener onIconLoadedListener) {
			mThreadPoolExecutor.execute(new Runnable() {
				@Override public void run() {
					InputStream is;
					try {
						is = url.openStream();
					} catch(IOException e) {
						return;
					}
					Bitmap bitmap = BitmapFactory.decodeStream(is);
					try {
						is.close();
					} catch(IOException e) { }
					if(bitmap != null) {
						// On a screen of density 2.0 this marks the bitmap as 320 dpi, matching
						// the screen, so it draws at its own pixel size instead of being scaled.
						bitmap.setDensity((int)(mDensity * DisplayMetrics.DENSITY_DEFAULT));
						onIconLoadedListener.bitmap = bitmap;
						mHandler.postAtTime(onIconLoadedListener, SystemClock.uptimeMillis() + 1);
					}
				}
			});
		}
	}

	static final class ProviderAdapter extends BaseAdapter {
		static final class ViewHolder {
			public ProgressBar loading;
			public ImageView icon;
			public TextView title;

			private ViewHolder() {}
		}

		/**
		 * Caches the child lookups in the view's tag, so a recycled row skips findViewById.
		 */
		private static ViewHolder getViewHolder(View view) {
			ViewHolder viewHolder = (ViewHolder)view.getTag();
			if(viewHolder == null) {
				viewHolder = new ViewHolder();
				viewHolder.loading = (ProgressBar)view.findViewById(R.id.loading);
				viewHolder.icon = (ImageView)view.findViewById(R.id.icon);
				viewHolder.title = (TextView)view.findViewById(R.id.title);
				view.setTag(viewHolder);
			}
			return viewHolder;
		}

		private final LayoutInflater mLayoutInflater;
		private final WindowManager mWindowManager;
		private int mLayout;
		private ProviderList mList;

		public ProviderAdapter(Context context, int layout) {
			mWindowManager = (WindowManager)context.getSystemService(WINDOW_SERVICE);
			mLayoutInflater = (LayoutInflater)context.getSystemService(LAYOUT_INFLATER_SERVICE);
			mLayout = layout;
		}

		public ProviderList getData() {
			return mList;
		}

		/**
		 * Restarts the icon loader with a new pool and handler, so a list retained across a
		 * rotation posts to the new activity's thread.
		 */
		public void setData(ProviderList list) {
			DisplayMetrics metrics = new DisplayMetrics();
			mWindowManager.getDefaultDisplay().getMetrics(metrics);

			mList = list;
			mList.initIconLoader(metrics.density);
			notifyDataSetChanged();
		}

		@Override public int getCount() {
			return mList != null? mList.size() : 0;
		}

		@Override public Object getItem(int position) {
			return mList.get(position);
		}

		@Override public long getItemId(int position) {
			return position;
		}

		@Override public View getView(int position, View convertView, ViewGroup parent) {
			final ProviderItem item = mList.get(position);
			if(convertView == null) {
				convertView = newView(parent, item);
			}
			bindView(convertView, item);
			return convertView;
		}

		private View newView(ViewGroup parent, ProviderItem item) {
			return mLayoutInflater.inflate(mLayout, parent, false);
		}

		private void bindView(View view, final ProviderItem item) {
			final ViewHolder viewHolder = getViewHolder(view);
			// Tagging the icon view with the item lets a late icon tell whether this row has since
			// been rebound to another item.
			viewHolder.icon.setTag(item);
			if(item.icon == null) {
				viewHolder.icon.setVisibility(View.GONE);
				viewHolder.loading.setVisibility(View.GONE);
			} else if(item.icon instanceof Bitmap) {
				viewHolder.icon.setImageBitmap((Bitmap)item.icon);
				viewHolder.icon.setVisibility(View.VISIBLE);
				viewHolder.loading.setVisibility(View.GONE);
			} else if(item.icon instanceof URL) {
				viewHolder.icon.setVisibility(View.GONE);
				viewHolder.loading.setVisibility(View.VISIBLE);
				// Every bind while the icon is still a URL queues another download.
				mList.loadIcon((URL)item.icon, new ProviderList.OnIconLoadedListener() {
					@Override public void run() {
						// If the row now shows another item, the bitmap is dropped and this item
						// keeps its URL, so it is fetched again when next shown.
						if(viewHolder.icon.getTag() == item) {
							item.icon = bitmap;
							// Rebinding takes the Bitmap branch, which shows the image and hides
							// the spinner.
							bindView((View)viewHolder.icon.getParent(), item);
						}
					}
				});
			} else {
				throw new ClassCastException("Invalid icon type");
			}
			viewHolder.title.setText(item.title);
		}
	}

	private View mLoading;
	private ListView mListView;
	private QueryTask mQueryTask;
	private ProviderAdapter mAdapter;

	/**
	 * Returns the task while it still runs, otherwise the adapter's list; after a failed load that
	 * list is null, so the next onCreate starts a fresh query.
	 */
	@Override public Object onRetainNonConfigurationInstance() {
		return mQueryTask != null && mQueryTask.getStatus() != AsyncTask.Status.FINISHED? mQueryTask : mAdapter.getData();
	}

	@Override protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		LayoutInflater layoutInflater = (LayoutInflater)getSystemService(LAYOUT_INFLATER_SERVICE);
		setContentView(R.layout.provider_list);
		mListView = getListView();

		// The header takes ListView position 0, so a click at 0 means a blank account and provider
		// rows start at 1.
		View view = layoutInflater.inflate(R.layout.provider_item, mListView, false);
		view.findViewById(R.id.loading).setVisibility(View.GONE);
		((ImageView)view.findViewById(R.id.icon)).setImageResource(R.drawable.generic);
		((TextView)view.findViewById(R.id.title)).setText(R.string.new_sip_account);
		mListView.addHeaderView(view, null, true);

		mAdapter = new ProviderAdapter(this, R.layout.provider_item);
		Object retained = getLastNonConfigurationInstance();
		if(retained == null) {
			try {
				mQueryTask = new QueryTask(this);
				mQueryTask.execute(new URL("https://providers.softphone.example/api/accounts"));
			} catch(MalformedURLException e) {
				// Without a usable feed URL, it falls straight back to the blank account form.
				startNewAccountActivity(0);
				e.printStackTrace();
				return;
			}
		} else if(retained instanceof QueryTask) {
			mQueryTask = (QueryTask)retained;
			mQueryTask.attach(this);
		} else if(retained instanceof ProviderList) {
			mAdapter.setData((ProviderList)retained);
		} else {
			throw new ClassCastException("Invalid retained type");
		}

		// The loading footer appears only while a task exists, new or retained; onPostExecute
		// removes it.
		if(mQueryTask != null) {
			mLoading = layoutInflater.inflate(R.layout.provider_item, mListView, false);
			mLoading.findViewById(R.id.icon).setVisibility(View.GONE);
			((TextView)mLoading.findViewById(R.id.title)).setText(R.string.loading_account_types);
			mListView.addFooterView(mLoading, null, false);
		}

		setListAdapter(mAdapter);
	}

	/**
	 * Detaching keeps the task from touching a destroyed activity. It is cancelled only when the
	 * activity is really finishing, not on rotation, since the task is retained then.
	 */
	@Override protected void onDestroy() {
		super.onDestroy();
		if(mQueryTask != null) {
			mQueryTask.detach();
			if(isFinishing()) {
				mQueryTask.cancel(false);
			}
		}
	}

	@Override protected void onListItemClick(ListView listView, View view, int position, long id) {
		startNewAccountActivity(position);
	}

	/**
	 * Index 0 opens the local new-account plist. Any other index is the clicked ListView position,
	 * header included, so the first provider is sent as 1.
	 */
	private void startNewAccountActivity(int newAccountIndex) {
		Intent intent = new Intent(this, Settings.formActivity);
		if(newAccountIndex == 0) {
			intent.putExtra(FormActivityBase.INTENT_EXTRA_PATH, Settings.NEW_ACCOUNT_PLIST_FILE);
			intent.putExtra(FormActivityBase.INTENT_EXTRA_PLIST_FILE, true);
		} else {
			intent.putExtra(FormActivityBase.INTENT_EXTRA_PATH, "https://providers.softphone.example/api/accounts");
			intent.putExtra(FormActivityBase.INTENT_EXTRA_PROVIDER_INDEX, newAccountIndex);
			intent.putExtra(FormActivityBase.INTENT_EXTRA_PLIST_FILE, false);
			intent.putExtra(FormActivityBase.INTENT_EXTRA_NEW_ONLY, true);
		}
		FormActivityBase.requestClear();
		startActivity(intent);
		finish();
	}

	private static final class QueryTask extends AsyncTask<URL, Void, ProviderList> {
		private ProviderListActivity mActivity;

		public QueryTask(ProviderListActivity activity) {
			attach(activity);
		}

		public void attach(ProviderListActivity activity) {
			mActivity = activity;
		}

		public void detach() {
			mActivity = null;
		}

		/**
		 * Joins the response lines into one string without separators, parses it, and turns each
		 * "account" element into an item. Any IOException returns null, which onPostExecute
		 * reports in a dialog.
		 */
		@Override protected ProviderList doInBackground(URL... params) {
			if(params.length != 1) {
				return null;
			}

			ProviderList list = new ProviderList();
			Data.preconfiguredProvidersTree = new Tree();
			BufferedReader reader = null;
			try {
				reader = new BufferedReader(new InputStreamReader(params[0].openStream()));
				StringBuffer buf = new StringBuffer();
				String line;
				while((line = reader.readLine()) != null) {
					buf.append(line);
				}
				reader.close();

				Data.preconfiguredProvidersTree.load(buf.toString());
				for(Tree child : Data.preconfiguredProvidersTree.getChildren()) {
					String name = child.getName();
					if(name.equals("account")) {
						ProviderItem item = new ProviderItem();

						for(Tree tag : child.getChildren()) {
							name = tag.getName();
							if(name.equals("icon")) {
								try {
									item.icon = new URL(tag.getData());
								} catch(MalformedURLException e) { }
							} else if(name.equals("title")) {
								// An account is listed only once a title tag is seen; an icon tag
								// that comes after the title still fills the same item.
								list.add(item);
								item.title = tag.getData();
							}

							if(item.title != null && item.icon != null) {
								// Stops scanning an account's tags once both title and icon are
								// known.
								break;
							}
						}

						// Cancellation is checked after each account; a cancelled task's result
						// does not reach onPostExecute, because AsyncTask calls onCancelled
						// instead.
						if(isCancelled()) {
							break;
						}
					}
				}
			} catch(IOException e) {
				Util.close(reader);
				return null;
			}
			return list;
		}

		@Override protected void onPostExecute(ProviderList result) {
			// Skips all UI work when detached or finishing, so a result arriving then is dropped.
			if(mActivity != null && !mActivity.isFinishing()) {
				mActivity.mListView.removeFooterView(mActivity.mLoading);
				if(result != null) {
					mActivity.mAdapter.setData(result);
				} else {
					Dialog dialog = new Dialog(mActivity);
					dialog.setTitle(R.string.can_not_read_providers);
					dialog.show();
				}
			}
		}
	}
}
