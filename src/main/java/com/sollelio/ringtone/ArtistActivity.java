/*
 * Lists ringtones fetched page by page by a QueryTask and adds each row as its ringtone arrives.
 * Each row whose thumbnail is missing gets a ThumbnailTask keyed by list position. The adapter
 * holds the request URL, sort order, page index and rows, and survives rotation only after a query
 * has finished successfully. The page and order buttons cancel pending thumbnail tasks, empty the
 * adapter and start a new query, and they do this only while no query is running; QT_OnBegin hides
 * the controls and QT_OnFinished brings them back. At start the screen also counts launches in
 * preferences and may show a dialog promoting another app, read from a cached JSON feed that a
 * background thread refreshes.
 */
package com.sollelio.ringtone;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ListActivity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import com.sollelio.ringtone.task.AnimViewHelper;
import com.sollelio.ringtone.task.NetUtils;
import com.sollelio.ringtone.task.QueryTask;
import com.sollelio.ringtone.task.Ringtone;
import com.sollelio.ringtone.task.ThumbnailTask;
import com.sollelio.ringtone.task.WoraraHelper;

import java.io.DataOutputStream;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ArtistActivity extends ListActivity implements QueryTask.Listener, ThumbnailTask.Listener {

	/**
	 * Dialog id passed to showDialog and matched in onCreateDialog.
	 */
	private static final int NEWAPP_ALERT = 1;
	/**
	 * Intent extra keys written by startActivity; isSearch reads P_BSEARCH back.
	 */
	private static final String P_REQURL = "rurl";
	private static final String P_VIEWTITLE = "vtitle";
	private static final String P_BSEARCH = "bs";
	
	private MyAdapter mAdapter = null;
	
	private View mLoadingProgBar = null;
	/**
	 * Non-null while a query runs; every button handler starts a request only when it is null, and
	 * QT_OnFinished and onDestroy clear it.
	 */
	private QueryTask mTask = null;
	
	/**
	 * Thumbnail tasks keyed by adapter position, so a row redrawn before its image arrives cancels
	 * the earlier task for that row.
	 */
	private HashMap<Integer, ThumbnailTask> mTaskTBs = new HashMap<Integer, ThumbnailTask>(6);
	
	private AnimViewHelper mFooter = null;
	
	private ImageButton mOrderBtn = null;
	private TextView mTVPageNo = null;
	
	/**
	 * The flag marks the list as a search, which decides whether an order suffix is appended to
	 * requests and whether the order button is shown.
	 */
	public static void startActivity(Context ctx, String viewTitle, final String reqURL, final boolean bSearch) {
		Intent intent = new Intent(ctx, ArtistActivity.class);
		intent.putExtra(P_REQURL, reqURL);
		intent.putExtra(P_VIEWTITLE, viewTitle);
		intent.putExtra(P_BSEARCH, bSearch);
		ctx.startActivity(intent);
	}
	
	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.artist_list);
        
        AdsView.createAdWhirl(this);
       
        mLoadingProgBar = findViewById(R.id.LoadingProg);
        mLoadingProgBar.setVisibility(View.GONE);	// default gone
     
        mFooter = new AnimViewHelper(findViewById(R.id.BtnPanel), this);
        mFooter.hideFooterNoAnim();
        
        mOrderBtn = (ImageButton)findViewById(R.id.OrderBtn); 
	    mOrderBtn.setVisibility(View.GONE);
	    // Cycles the sort order and reloads the current page index with it; ignored while a query
	    // runs. The toast is built after nextOrderReqUrl, so it names the new order.
	    mOrderBtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				if (mTask == null) {
					Enumeration<Integer> enu = Collections.enumeration(mTaskTBs.keySet());
			    	while (enu.hasMoreElements()) {
			    		mTaskTBs.get(enu.nextElement()).cancel(true);
			    	}
			    	mTaskTBs.clear();	// clear tasks
			    	
					mAdapter.clear();		// clear the adapter			
					mAdapter.nextOrderReqUrl();
					mTask = new QueryTask(ArtistActivity.this);
					mTask.execute(WoraraHelper.getPage(mAdapter.getReqUrl(), mAdapter.nPage));
					
					Toast.makeText(ArtistActivity.this, mAdapter.getOrderText(), Toast.LENGTH_SHORT).show();
				}
			}
		});
	   
        // A retained adapter keeps its rows and page state but still points at the destroyed
        // activity, so mActivity is reset before use. It is retained only after a successful
        // query, so the footer can be shown at once.
        mAdapter = (MyAdapter)getLastNonConfigurationInstance();
        if (mAdapter == null) {
        	mAdapter = new MyAdapter(this);
        	setListAdapter(mAdapter);
        	// A fresh start loads a search URL for a fixed term, and this first request sends it
        	// raw, with no page or order suffix.
        	mAdapter.setReqURL(WoraraHelper.getSearchURL("NeYo"));
        	mTask = new QueryTask(this);
        	mTask.execute(mAdapter.mReqURL);
        } else {
        	mAdapter.mActivity = this;
        	setListAdapter(mAdapter);
        	mFooter.showFooter();
        	
        	// Only reached on a retained adapter.
            if (!isSearch()) {
            	mOrderBtn.setVisibility(View.VISIBLE);
            }
        }
		
        // Built before showDialog so onCreateDialog can read its title, description and URI.
        mAppFeed = new NewAppFeed(this);
        if (mAppFeed.mbShowDialog) {
        	showDialog(NEWAPP_ALERT);
        }
		
        TextView tvViewTitle = (TextView)findViewById(R.id.ViewTitle);
		tvViewTitle.setText("NeYo Ringtone");
		
        Button prevBtn = (Button)findViewById(R.id.PrePage);
        prevBtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// previousPage decrements nPage first, so the request uses the new index; mPageNo,
				// the shown number, changes afterwards and is displayed by QT_OnFinished.
				if (mTask == null && mAdapter.previousPage()) {
					Enumeration<Integer> enu = Collections.enumeration(mTaskTBs.keySet());
			    	while (enu.hasMoreElements()) {
			    		mTaskTBs.get(enu.nextElement()).cancel(true);
			    	}
					mAdapter.clear();		// clear the adapter
					mTask = new QueryTask(ArtistActivity.this);
					mTask.execute(WoraraHelper.getPage(mAdapter.getReqUrl(), mAdapter.nPage));					
					mAdapter.mPageNo--;
				}
			}
		});
        
        Button nextBtn = (Button)findViewById(R.id.NextPage);
        nextBtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				// nextPage refuses when the current page is short or the index is at its cap, and
				// in that case the list is left untouched.
				if (mTask == null && mAdapter.nextPage()) {
					Enumeration<Integer> enu = Collections.enumeration(mTaskTBs.keySet());
			    	while (enu.hasMoreElements()) {
			    		mTaskTBs.get(enu.nextElement()).cancel(true);
			    	}
			    	mTaskTBs.clear();	// clear tasks
			    	
					mAdapter.clear();		// clear the adapter
					
					mTask = new QueryTask(ArtistActivity.this);
					mTask.execute(WoraraHelper.getPage(mAdapter.getReqUrl(), mAdapter.nPage));
					
					mAdapter.mPageNo++;
				}		
			}
		});
	   
        mTVPageNo = (TextView)findViewById(R.id.PageNo);
        // Needs mTVPageNo, so it must come after the lookup above; a retained adapter shows the
        // page number it kept.
        mAdapter.updatePageNo();
	}
	
    @Override
    public Object onRetainNonConfigurationInstance() {
    	// bFinished is false from QT_OnBegin until a successful QT_OnFinished. A rotation mid-load
    	// or after an error therefore returns null, and onCreate starts a fresh query.
    	return (mAdapter!=null&&mAdapter.bFinished)?mAdapter:null;
    }
    
    @Override
	public void onDestroy() {
    	// With mAdapter set to null, later listener callbacks that check it skip their adapter
    	// updates.
    	if (mTask != null) {
    		mTask.cancel(true);
    		mTask = null;
    	}
    	Enumeration<Integer> enu = Collections.enumeration(mTaskTBs.keySet());
    	while (enu.hasMoreElements()) {
    		mTaskTBs.get(enu.nextElement()).cancel(true);
    	}
    	mTaskTBs.clear();
    	getListView().setAdapter(null);   	
    	mAdapter = null;
		super.onDestroy();
	}

	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		// getItem gives null for a position outside the list, so such a click opens nothing.
		Ringtone rt = mAdapter.getItem(position);
		if (rt != null) {
			RingtoneDetailActivity.startActivity(this, rt.mKey, rt.mTitle, rt.mArtist, rt.mRating, rt.mThumbnail);
		}
	}

	/** Implement QueryTask.Listener. */
	public void QT_OnBegin() {
		// Hiding the order button and footer during a load keeps the user from asking for another
		// page; mTask guards the handlers as well.
		mOrderBtn.setVisibility(View.GONE);
		mFooter.hideFooter();
		
		mLoadingProgBar.setVisibility(View.VISIBLE);
		if (mAdapter != null) {
			mAdapter.bFinished = false;
		}
	}

	/**
	 * Clearing mTask lets the buttons work again. On success the adapter is marked finished so it
	 * can be retained across rotation.
	 */
	public void QT_OnFinished(boolean bError) {
		mLoadingProgBar.setVisibility(View.GONE);
		mTask = null;
		
		if (!bError) {
			if (mAdapter != null) {
				mAdapter.notifyDataSetChanged();
				mAdapter.bFinished = true;
			}
		} else {
			Toast.makeText(this, getResources().getString(R.string.ERR_NETWORK), Toast.LENGTH_SHORT).show();
		}
		// The footer and order button come back after an error too, so the user can page back or
		// retry.
		if (mAdapter != null) {
			mFooter.showFooter();
			if (!isSearch()) {
				mOrderBtn.setVisibility(View.VISIBLE);
			}
			
			mAdapter.updatePageNo();
		}
	}

	/** A launcher start carries no extras and lists a search, so it is taken as one. */
	private boolean isSearch() {
		Bundle extras = getIntent().getExtras();
		// Any other start uses the flag the caller passed; a missing key reads as false.
		return extras == null || extras.getBoolean(P_BSEARCH);
	}

	/**
	 * Called once per ringtone as results arrive; add notifies the list, so rows appear while
	 * loading.
	 */
	public void QT_OnRingtoneReady(Ringtone rt) {
		if (mAdapter != null) mAdapter.add(rt);
	}
	
	/** Implement ThumbnailTask.Listener */
	public void TT_OnBegin() {
		// Thumbnail tasks share the progress bar used by the query.
		mLoadingProgBar.setVisibility(View.VISIBLE);
	}

	public void TT_OnFinished(boolean bError) {
		mLoadingProgBar.setVisibility(View.GONE);
	}

	/**
	 * Only a visible row is updated here; getView shows rt.mBmp whenever it is set. Example: first
	 * visible position 3 with 5 children covers positions 3 to 7, so position 5 maps to child 2.
	 */
	public void TT_OnThumbnailReady(int pos, Ringtone rt) {
		ListView listView = getListView();
		int firstPos = listView.getFirstVisiblePosition();
		int count = listView.getChildCount();
		
		if ((pos >= firstPos) && (pos < firstPos + count)) {
			View item = listView.getChildAt(pos - firstPos);
			MyAdapter.ViewHolder vh = (MyAdapter.ViewHolder)item.getTag();
			vh.mIVThumbnail.setImageBitmap(rt.mBmp);
		}
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.artist, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Items other than the downloads entry return false so the platform can handle them.
		boolean handled = false;
		switch (item.getItemId()) {
		 
		case R.id.menu_downloaded:
        {
        	Intent intentd = new Intent().setClass(this, MyDownloadActivity.class);
            startActivity(intentd);
            handled = true;
            break;
        }
		
		}
		return handled;
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back stops the player held by the application before the default key handling runs.
		if(keyCode == KeyEvent.KEYCODE_BACK)  // go back
	    {	
			((RingtoneApp)getApplication()).mPlayer.stop();
	    }
		return super.onKeyDown(keyCode, event);
	}
	
	private static class MyAdapter extends BaseAdapter {
		/**
		 * Query suffixes indexed by mCurrentOrder; the cases in getOrderText must follow the same
		 * order.
		 */
		static final String[] mOrderList = {"&order=download", "&order=rating", "&order=date"};
		/**
		 * Set after a successful query and cleared when one begins; decides whether the adapter is
		 * retained.
		 */
		boolean bFinished = false;
		
		List<Ringtone> mRingtones = new LinkedList<Ringtone>();
		private int mCurrentOrder = 0;	
		/**
		 * One-based page number shown to the user; nPage is the zero-based index passed to
		 * WoraraHelper.getPage.
		 */
		public int mPageNo = 1;
		
		private String mReqURL = null;
		/**
		 * Zero-based page index, kept between 0 and 99 by nextPage and previousPage.
		 */
		private int nPage = 0;
		
		/**
		 * Reset by onCreate when the adapter is retained, since the adapter outlives the activity
		 * that made it.
		 */
		private ArtistActivity mActivity = null;
		
		public MyAdapter(ArtistActivity activity) {
			mActivity = activity;
		}
		
		public void updatePageNo() {
			mActivity.mTVPageNo.setText(""+mPageNo);
		}
		
		public void setReqURL(String url) {
			this.mReqURL = url;
		}
		
        public String getReqUrl() {
        	// Search URLs are used as given; other lists get the current order appended.
        	if (mActivity.isSearch()) {
        		return mReqURL;
        	}
        	// Example: order index 1 appends "&order=rating" to the stored URL.
        	return mReqURL + mOrderList[mCurrentOrder];
        }
		
		/**
		 * Cycles 0, 1, 2 and back to 0, matching the three entries of mOrderList.
		 */
		public void nextOrderReqUrl() {
			mCurrentOrder += 1;
			if (mCurrentOrder > 2) mCurrentOrder = 0;
		}
		
		public String getOrderText() {
			String retval = "";
			switch(mCurrentOrder) {
			case 0:
				retval = mActivity.getString(R.string.ORDER_BY_DOWNLOADS);
				break;
			case 1:
				retval = mActivity.getString(R.string.ORDER_BY_RATING);
				break;
			case 2:
				retval = mActivity.getString(R.string.ORDER_BY_DATE);
				break;
			}
			return retval;
		}
		
		public int getCount() {
			return mRingtones.size();
		}

		/**
		 * Out-of-range positions give null instead of throwing, and callers check for it.
		 */
		public Ringtone getItem(int position) {
			Ringtone ringtone = null;
			try {
				ringtone = mRingtones.get(position);
			} catch (Exception e) {
				ringtone = null;
			}
			return ringtone;
		}

		public long getItemId(int position) {
			return position;
		}

		/**
		 * The holder is created once per inflated row and reused when the list recycles the view.
		 */
		public View getView(int position, View convertView, ViewGroup parent) {
			// new a view and set the data
			View view = convertView;
			if (view == null) {
				view = LayoutInflater.from(mActivity).inflate(R.layout.ringtone_list_item, parent, false);
				ViewHolder vh = new ViewHolder();
				vh.mTVTitle = (TextView)view.findViewById(R.id.Title);
				vh.mIVThumbnail = (ImageView)view.findViewById(R.id.Thumbnail);
				vh.mArtist = (TextView)view.findViewById(R.id.Artist);
				vh.mRating = (RatingBar)view.findViewById(R.id.Rating);
				view.setTag(vh);
			}
			
			ViewHolder vh = (ViewHolder)view.getTag();
			final Ringtone rt = getItem(position);
			
			if (rt != null) {				
				vh.mTVTitle.setText(rt.mTitle);
				if (rt.mBmp != null) {					
					vh.mIVThumbnail.setImageBitmap(rt.mBmp);					
				} else {
					vh.mIVThumbnail.setImageResource(R.drawable.default_thumbnail);					
					// Each uncached row starts a task keyed by position; a later task for the same
					// row replaces and cancels the earlier one in the map.
					Integer pos = position;
					ThumbnailTask thumbTask = new ThumbnailTask(mActivity);
					thumbTask.execute(rt, pos);
					
					ThumbnailTask old = mActivity.mTaskTBs.put(pos, thumbTask);
					if (old != null) {
						old.cancel(true);
					}
				}
				vh.mArtist.setText(rt.mArtist);
				// Scales mRating by 5/100 for the bar; for example, 80 gives 4.0 stars.
				vh.mRating.setRating(rt.mRating/100f * 5.0f);
			}
	
			return view;
		}
		
		public void add(Ringtone rt) {
			mRingtones.add(rt);
			notifyDataSetChanged();
		}
		
		/**
		 * Leaves nPage and mPageNo alone; callers adjust those themselves.
		 */
		public void clear() {
			mRingtones.clear();
			notifyDataSetChanged();
		}
		
		public boolean nextPage() {
			// Moves forward only from a full page of exactly ten rows and below index 99. Example:
			// 10 rows at index 0 move to index 1, while 7 rows or none return false.
			boolean retval = true;
				
			if ((mRingtones.size() % 10) != 0 || mRingtones.isEmpty()) {	// a partial page is the last one
				retval = false;
			} else {
				if(nPage == 99) {
					retval = false;
				} else {
					nPage++;
				}			
			}
			
			return retval;
		}
		
		public boolean previousPage() {
			boolean retval = true;
			// Stops at index 0, so the first page has no previous page.
			if (nPage == 0) {
				retval = false;
			} else {
				nPage--;
			}
		
			return retval;
		}
		
		private class ViewHolder {
			TextView mTVTitle;
			ImageView mIVThumbnail;
			TextView mArtist;
			RatingBar mRating;
		}
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		// Unknown ids give null.
		Dialog dialog = null;
		switch(id) {
		case NEWAPP_ALERT:
			dialog = new AlertDialog.Builder(ArtistActivity.this)
			.setTitle(mAppFeed.mTitle)
			.setMessage(mAppFeed.mDesc)
			.setPositiveButton("Install", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				try {
					// Install and Detail both open the feed's URI; if no viewer can be started,
					// the error is only logged.
					Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(mAppFeed.mUri));
					startActivity(intent);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			})
			.setNeutralButton("Detail", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				try {
					Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(mAppFeed.mUri));
					startActivity(intent);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			})
			.setNegativeButton("Later", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				
			}
			})
			.create();
			break;
		}
		return dialog;
	}

	/**
	 * Set in onCreate before showDialog and read by the dialog's buttons.
	 */
	NewAppFeed mAppFeed = null;
	private class NewAppFeed {
		private static final String feedsFile = "feeds";
		private static final String iconFile = "icon";
		
		private JSONArray mAppFeeds = null;
		public int mRunTimes = 0;
		public boolean mbShowDialog = false;
		public String mTitle;
		public String mDesc;
		public String mUri;
		public String mIcon;
		
		/**
		 * Each construction adds one to the stored launch count. The feed is checked only when the
		 * count read before the increment is a multiple of five, which means the first launch and
		 * every fifth one after it. The dialog is flagged only if readFeeds accepts the first
		 * entry.
		 */
		public NewAppFeed(ArtistActivity activity) {
			SharedPreferences settings = getSharedPreferences("Setting.com.sollelio.ringtone", MODE_PRIVATE);
			mRunTimes = settings.getInt("run_time", 0);
			SharedPreferences.Editor editor = settings.edit();
			editor.putInt("run_time", mRunTimes+1);
			editor.commit();
			Log.e("Ringtones ", "Feed runtime : "+mRunTimes);
			
			if(mRunTimes % 5 == 0) {
				if (readFeeds()) {
					if (mAppFeeds.length() > 0) {
						try {
							JSONObject appinfo = mAppFeeds.getJSONObject(0);
							if (!(appinfo.getString("show").equals("0"))) {									
								mTitle = appinfo.getString("name");
								mDesc = appinfo.getString("descript");
								mUri = appinfo.getString("uri");
								mbShowDialog = true;
								
								Log.e("Ringtones ", "Feedd show : true ");
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}
			}
			
			Thread thread = new Thread() {
				@Override
				public void run() {
					// refresh the cached feeds for a later start
					downloadFeeds();
				}
			};
			thread.start();
		}
		
		/**
		 * Overwrites the private feeds file with the downloaded text. A null result keeps the
		 * previous file, and errors are only logged.
		 */
		private void downloadFeeds() {
			try {
				String jsonFeed = NetUtils.loadString("https://feeds.example/mobile/feed/?app=Ringtone");
				if (jsonFeed != null) {
					DataOutputStream feeds = new DataOutputStream(openFileOutput(feedsFile, MODE_PRIVATE));
					feeds.write(jsonFeed.getBytes("UTF-8"));
					feeds.close();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		
		/**
		 * Reads the downloaded file, or the bundled feed if there is none. Returns true only when
		 * the first entry's show is not "0" and its uri does not end with an installed launcher
		 * app's package name. Read or parse errors return false.
		 */
		private boolean readFeeds() {
			boolean bNew = false;
			try {
				mAppFeeds = new JSONArray();
			} catch (Exception e) {
				e.printStackTrace();
			}
			
			InputStream feeds;
			try {
				feeds = openFileInput( feedsFile );
			} catch (FileNotFoundException e2) {
				// no downloaded feeds yet, fall back to the bundled one
				Log.e("Ringtones ", "readFeeds : 1 ");
				feeds = getResources().openRawResource(R.raw.feed);
			}
			StringBuilder builder;
			try {
				InputStreamReader reader = new InputStreamReader(feeds);
				char[] buf = new char[4096];
				builder = new StringBuilder(4096);
				int len;
				// read returns -1 at end of stream, which ends the loop.
				while((len = reader.read(buf)) > 0) {
					builder.append(buf, 0, len);
				}
			} catch (Exception e) {
				e.printStackTrace();
				return false;
			} finally {
				try {
					feeds.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			try {
				String json = builder.toString();
				mAppFeeds = new JSONArray(json);
				
				JSONObject appinfo = mAppFeeds.getJSONObject(0);										
				bNew = (appinfo.getString("show").equals("0")) ? false:(!hasAppName(appinfo.getString("uri")));
			} catch (JSONException e) {
				e.printStackTrace();
				bNew = false;
			}
			return bNew;
		}

		/**
		 * Scans the launcher activities and matches when the given string ends with one of their
		 * package names.
		 */
		private boolean hasAppName(String appname) {
			Intent mainIntent = new Intent(Intent.ACTION_MAIN, null);
			mainIntent.addCategory(Intent.CATEGORY_LAUNCHER);
			final PackageManager manager = getPackageManager();
			
			List<ResolveInfo> apps = manager.queryIntentActivities(mainIntent, 0);
			boolean found = false;		
			for (int i=0; i<apps.size(); i++) {
				ResolveInfo info = apps.get(i);
				if (appname.endsWith(info.activityInfo.applicationInfo.packageName)) {
					found = true;
					break;
				}
			}
			return found;
		}
	}
}
