/*
 * Lists ringtones for a request URL passed in the starting intent: a QueryTask fetches one page,
 * feeding each Ringtone to the inner adapter as it arrives, and each row without a bitmap starts
 * its own ThumbnailTask. The activity is the listener for both task types, so their callbacks
 * toggle the progress bar, the footer and the order button, and paint thumbnails into visible
 * rows. mTask is non-null only while a query runs, and the paging and order buttons do nothing
 * until it clears. Running thumbnail tasks are tracked in mTaskTBs by row position and cancelled
 * before a new page loads or the activity is destroyed.
 */
package com.sollelio.ringtone;

import android.app.ListActivity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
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
import com.sollelio.ringtone.task.QueryTask;
import com.sollelio.ringtone.task.Ringtone;
import com.sollelio.ringtone.task.ThumbnailTask;
import com.sollelio.ringtone.task.WoraraHelper;

import java.util.Collections;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;

public class RingtoneListActivity extends ListActivity
 									implements QueryTask.Listener,
 											   ThumbnailTask.Listener
{
	
	/**
	 * Intent extra keys; getReqUrl and the listener callbacks read P_BSEARCH again from the intent
	 * each time.
	 */
	private static final String P_REQURL     = "rurl";
	private static final String P_VIEWTITLE  = "vtitle";
	private static final String P_BSEARCH    = "bs";
	
	private MyAdapter           mAdapter     = null;
	private View                mLoadingProgBar = null;
	private QueryTask           mTask        = null;
	/**
	 * Row position to the thumbnail task loading that row, so earlier tasks can be cancelled;
	 * getView adds entries and the button handlers and onDestroy empty it.
	 */
	private HashMap <Integer, ThumbnailTask> mTaskTBs = new HashMap <Integer, ThumbnailTask> (6);  
	private AnimViewHelper      mFooter      = null;
	private ImageButton         mOrderBtn    = null;
	private TextView            mTVPageNo    = null;
	
	/**
	 * Packs the URL, title and search flag as extras; a search hides the order button and sends
	 * the URL with no order suffix.
	 */
	public static void startActivity(Context ctx, String viewTitle, String reqURL, boolean bSearch) {
		Intent intent = new Intent (ctx, RingtoneListActivity.class);
		intent.putExtra(P_REQURL, reqURL);
		intent.putExtra(P_VIEWTITLE, viewTitle);
		intent.putExtra(P_BSEARCH, bSearch);
		ctx.startActivity(intent);
	}
	
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.ringtone_list);
        AdsView.createAdWhirl(this);
        mLoadingProgBar = findViewById(R.id.LoadingProg);
        mLoadingProgBar.setVisibility(View.GONE);	
        mFooter = new AnimViewHelper (findViewById(R.id.BtnPanel),this);
        mFooter.hideFooterNoAnim();
        
        mOrderBtn = (ImageButton) findViewById(R.id.OrderBtn);
        mOrderBtn.setVisibility(View.GONE);
        mOrderBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mTask == null)
				{
					// cancel any currently running thumbnail tasks
					Enumeration <Integer>e = Collections.enumeration(mTaskTBs.keySet());
					while(e.hasMoreElements())
						mTaskTBs.get(e.nextElement()).cancel(true);
					mTaskTBs.clear();
					mAdapter.clear();
					mAdapter.nextOrderReqUrl();
					mTask = new QueryTask(RingtoneListActivity.this);
					mTask.execute(WoraraHelper.getPage(mAdapter.getReqUrl(), mAdapter.nPage));
					Toast.makeText(RingtoneListActivity.this, mAdapter.getOrderText(), Toast.LENGTH_SHORT).show();
				}
				
			}
		});
        
        Bundle extras = getIntent().getExtras();
       
        // An adapter comes back here only when onRetainNonConfigurationInstance kept a fully
        // loaded one, so a restored screen skips the query and reuses its items and page counters.
        mAdapter = (MyAdapter) getLastNonConfigurationInstance();
        if (mAdapter == null)
        {
        	mAdapter = new MyAdapter(this);
        	setListAdapter(mAdapter);
        	// Without extras no query starts and the method returns before the title and buttons
        	// are wired.
        	if (extras == null)
        		return;
        	mAdapter.setReqURL(extras.getString(P_REQURL));
        	mTask = new QueryTask(this);
        	mTask.execute(mAdapter.getReqUrl());
        } else
        {
        	// The retained adapter still points at the old activity, so it is re-pointed before
        	// use because updatePageNo and getReqUrl go through it.
        	mAdapter.mActivity = this;
        	setListAdapter(mAdapter);
        	mFooter.showFooter();
        	if(!extras.getBoolean(P_BSEARCH))
        		mOrderBtn.setVisibility(View.VISIBLE);
        }
        
        TextView tvTitle = (TextView) findViewById(R.id.ViewTitle);
        tvTitle.setText(extras.getString(P_VIEWTITLE));
        Button backBtn = (Button) findViewById(R.id.BackBtn);
        backBtn.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});    
        Button prevBtn = (Button) findViewById(R.id.PrePage);
        prevBtn.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				// previousPage has already lowered nPage when this runs, so the query asks for the
				// earlier page; mPageNo is the one-based number shown and is shown again in
				// QT_OnFinished.
				if (mTask == null && mAdapter.previousPage())
				{
					// cancel any currently running thumbnail tasks
					Enumeration <Integer>e = Collections.enumeration(mTaskTBs.keySet());
					while(e.hasMoreElements())
						mTaskTBs.get(e.nextElement()).cancel(true);
					mAdapter.clear();
					mTask = new QueryTask(RingtoneListActivity.this);
					mTask.execute(WoraraHelper.getPage(mAdapter.getReqUrl(), mAdapter.nPage));
					mAdapter.mPageNo--;
				}	
			}
		});
        Button nextBtn = (Button) findViewById(R.id.NextPage);
        nextBtn.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				// nextPage refuses when the current page looks like the last, leaving the list as
				// it is.
				if (mTask == null && mAdapter.nextPage())
				{
					// cancel any currently running thumbnail tasks
					Enumeration <Integer>e = Collections.enumeration(mTaskTBs.keySet());
					while(e.hasMoreElements())
						mTaskTBs.get(e.nextElement()).cancel(true);
					mTaskTBs.clear();
					mAdapter.clear();
					mTask = new QueryTask(RingtoneListActivity.this);
					mTask.execute(WoraraHelper.getPage(mAdapter.getReqUrl(), mAdapter.nPage));
					mAdapter.mPageNo++;
				}
			}
		});
        mTVPageNo = (TextView) findViewById(R.id.PageNo);
        mAdapter.updatePageNo();
    }
    
    @Override
    public Object onRetainNonConfigurationInstance() {
    	// Returning null while a query is still running makes the recreated activity start the
    	// query again rather than keep a partly filled list.
    	return (mAdapter != null && mAdapter.bFinished)? mAdapter : null;
    }
    
    @Override
    public void onDestroy() {
    	if (mTask != null) {
    		mTask.cancel(true);
    		mTask = null;
    	}
    	Enumeration <Integer>e = Collections.enumeration(mTaskTBs.keySet());
		while(e.hasMoreElements())
			mTaskTBs.get(e.nextElement()).cancel(true);
    	mTaskTBs.clear();
    	// Detaching the adapter before nulling mAdapter; callbacks that arrive later check
    	// mAdapter for null and do nothing.
    	getListView().setAdapter(null);
    	mAdapter = null;
    	
    	super.onDestroy();
    }
    
    @Override
    protected void onListItemClick(ListView l, View v, int position, long id) 
    {
    	// getItem yields null for a position outside the list, so the click is ignored then.
    	Ringtone rt = mAdapter.getItem(position);
    	if (rt != null)
    		RingtoneDetailActivity.startActivity(this, rt.mKey, rt.mTitle, rt.mArtist, rt.mRating, rt.mThumbnail);
    }

    // QueryTask's listener method
	@Override
	public void QT_OnBegin() {
		mOrderBtn.setVisibility(View.GONE);
		mFooter.hideFooter();
		mLoadingProgBar.setVisibility(View.VISIBLE);
		// Clearing bFinished here keeps a half-loaded adapter from being retained across a
		// configuration change.
		if (mAdapter != null)
		 	mAdapter.bFinished = false;
		
	}
	
	// QueryTask's listener method
	@Override
	public void QT_OnFinished(boolean bError) {
		mLoadingProgBar.setVisibility(View.GONE);
		// Clearing mTask first re-enables the paging and order buttons, whether or not the query
		// failed.
		mTask = null;
		if (!bError) {
			if (mAdapter != null) {
				mAdapter.notifyDataSetChanged();
				mAdapter.bFinished = true; // mark need not do load query next time
			}
		} else // error
			Toast.makeText(this,	getResources().getString(R.string.ERR_NETWORK), Toast.LENGTH_SHORT).show();
		// The footer and order button come back after an error too, so the user can page back or
		// retry.
		if (mAdapter != null) {
			mFooter.showFooter();
			if(!getIntent().getExtras().getBoolean(P_BSEARCH))
				mOrderBtn.setVisibility(View.VISIBLE);
			mAdapter.updatePageNo();
		}
	}

	// QueryTask's listener method
	@Override
	public void QT_OnRingtoneReady(Ringtone rt) {
		if (mAdapter != null)
			mAdapter.add(rt);
	}

	// ThumbnailTask's listener method
	@Override
	public void TT_OnBegin() {	
		mLoadingProgBar.setVisibility(View.VISIBLE);	
	}

	// ThumbnailTask's listener method
	@Override
	public void TT_OnFinished(boolean bError) {
		mLoadingProgBar.setVisibility(View.GONE);	
	}

	// ThumbnailTask's listener method
	@Override
	public void TT_OnThumbnailReady(int pos, Ringtone rt) {
		ListView listView = getListView();
		int firstPos = listView.getFirstVisiblePosition();
		int count = listView.getChildCount();
		// Only rows on screen have a child view; for example with first visible position 3 and pos
		// 5 the row is child 2, while a row off screen is left alone and getView shows rt.mBmp
		// when it is bound with a non-null bitmap.
		if (pos >= firstPos && pos < firstPos + count)
		{
			MyAdapter.ViewHolder vh = (MyAdapter.ViewHolder) listView.getChildAt(pos - firstPos).getTag();
			vh.mIVThumbnail.setImageBitmap(rt.mBmp);
		}
		
	}

	private static class MyAdapter extends BaseAdapter 
	{	
		/**
		 * Order suffixes appended to the request URL, indexed by mCurrentOrder; getOrderText maps
		 * the same index 0 to 2 to its toast text.
		 */
		static final String[] mOrderList = {"&order=download", "&order=rating", "&order=date"};
		/**
		 * True once a query finished without error; only then is the adapter retained across a
		 * configuration change.
		 */
		boolean               bFinished  = false;
		List <Ringtone>       mRingtones = new LinkedList <Ringtone> ();
		private int      mCurrentOrder   = 0;
		public int       mPageNo	= 1;
	    private String           mReqURL = null;
	    /**
	     * Zero-based page index passed to WoraraHelper.getPage, while mPageNo is the one-based
	     * number shown; paging changes both.
	     */
	    private int          nPage	    = 0;
		private RingtoneListActivity mActivity = null;
		public MyAdapter(RingtoneListActivity activity) {  
			mActivity = activity;
	    }
		
		public void updatePageNo() {
			mActivity.mTVPageNo.setText(""+mPageNo);
		}
		
		public void setReqURL(String url)
		{
			mReqURL = url;
		}
		
		public String getReqUrl()
		{
			// Search results use the URL unchanged, and other lists get the current order suffix
			// appended.
			if (mActivity.getIntent().getExtras().getBoolean(P_BSEARCH))
				return mReqURL;
			return mReqURL+mOrderList[mCurrentOrder];
		}
		
		/**
		 * Cycles the order index 0, 1, 2, back to 0; the caller then queries with the new suffix
		 * at the current nPage.
		 */
		public void nextOrderReqUrl() {
			mCurrentOrder ++;
			if (mCurrentOrder > 2)
				mCurrentOrder = 0;
		}
		
		public String getOrderText() {
			String retval = "";
			switch(mCurrentOrder)
			{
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
			
		@Override
		public int getCount() {
			return mRingtones.size();
		}

		@Override
		public Ringtone getItem(int position) {
			Ringtone ringtone = null;
			try {
				// Out-of-range positions are swallowed and return null, which onListItemClick and
				// getView check for.
				ringtone = mRingtones.get(position);
			} catch (Exception e) {

			}
			return ringtone;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			
			View view = convertView;
			// Views are inflated only when the list has none to recycle; the ViewHolder in the tag
			// saves repeated findViewById calls on reuse.
			if (view == null) {
				view = LayoutInflater.from(mActivity).inflate(R.layout.ringtone_list_item, parent, false);
				ViewHolder vh     = new ViewHolder();
				vh.mTVTitle       = (TextView)  view.findViewById(R.id.Title);
				vh.mIVThumbnail  = (ImageView) view.findViewById(R.id.Thumbnail);
				vh.mArtist        = (TextView)  view.findViewById(R.id.Artist);
				vh.mRating        = (RatingBar) view.findViewById(R.id.Rating);
				view.setTag(vh);
			} 
			
			ViewHolder vh = (ViewHolder) view.getTag();
			
			Ringtone rt = getItem (position);
			if (rt != null) {
				vh.mTVTitle.setText(rt.mTitle);		
				if (rt.mBmp != null)
					vh.mIVThumbnail.setImageBitmap(rt.mBmp);
				else {
					// The default image stands until TT_OnThumbnailReady paints the bitmap into
					// the row, if the row is still visible.
					vh.mIVThumbnail.setImageResource(R.drawable.default_thumbnail);
					// Thumbnail tasks are keyed by row position, so a later task for the same
					// position replaces and cancels the earlier entry in mTaskTBs.
					Integer pos = position;
					ThumbnailTask task = new ThumbnailTask(mActivity);
					task.execute(rt,pos);
					ThumbnailTask old = mActivity.mTaskTBs.put(pos, task);
					if (old != null)
						old.cancel(true);
				}
				vh.mArtist.setText(rt.mArtist);
				// Scales the rating to five stars, so a rating of 80 shows as 4.0 and 100 as 5.0.
				vh.mRating.setRating(rt.mRating / 100.0f * 5.0f);
			}
			return view;

		}

		public void add(Ringtone rt) {
			mRingtones.add(rt);
			// Each add notifies the list, so rows appear one by one as QueryTask reports them.
			notifyDataSetChanged();
		}
		
		public void clear() {
			mRingtones.clear();
			notifyDataSetChanged();
		}
		
		public boolean nextPage() {
			// A page with fewer than 10 items, or none, is taken as the last one, so forward paging
			// stops there; page index 99 is also a hard upper bound.
			if (mRingtones.size() % 10 != 0 || mRingtones.isEmpty() || nPage == 99)
				return false;
			// For example with 10 items on page index 2 the index becomes 3, while 7 items stop
			// paging since 7 % 10 is not 0.
			nPage++;
			return true;
		}
		
		public boolean previousPage() {
			// Page index 0 is the first page, so paging back stops there.
			if (nPage == 0)
				return false;
			else
				nPage--;
			return true;
		}

		private class ViewHolder{
			TextView  mTVTitle;
			ImageView mIVThumbnail;
			TextView  mArtist;
			RatingBar mRating;
		};
	}
}
