/*
 * Shows category names loaded by a CategoryTask, adding each name to the list as the task reports
 * it. Tapping a name opens a RingtoneListActivity with that category's URL. The adapter keeps the
 * names and is retained across rotation once the load has ended, with its activity reference reset
 * in onCreate. Destroying the screen cancels a running task and detaches the adapter.
 */
package com.sollelio.ringtone;

import android.app.ListActivity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.sollelio.ringtone.task.CategoryTask;
import com.sollelio.ringtone.task.WoraraHelper;

import java.util.LinkedList;
import java.util.List;

public class CategoryActivity extends ListActivity implements CategoryTask.Listener {

	private MyAdapter mAdapter = null;
	private CategoryTask mTask = null;
	
	private View mLoadingProgBar = null;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.category);
		
		 AdsView.createAdWhirl(this);
		
		mLoadingProgBar = findViewById(R.id.LoadingProg);
		mLoadingProgBar.setVisibility(View.GONE);	// default gone
				
		// A retained adapter already holds the names, so no new query is started.
		mAdapter = (MyAdapter)getLastNonConfigurationInstance();
		if (mAdapter == null) {
			mAdapter = new MyAdapter(this);
			getListView().setAdapter(mAdapter);
			
			mTask = new CategoryTask(this);
			mTask.execute(WoraraHelper.getCategoryListURL());
		} else {
			mAdapter.mActivity = this;
			getListView().setAdapter(mAdapter);
		}
		
		Button backBtn = (Button)findViewById(R.id.BackBtn);
        backBtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				finish();
			}
		});	
	}
	
	@Override
	public Object onRetainNonConfigurationInstance() {
		// Retained only once the load has ended; a rotation mid-load starts a new query instead.
		return (mTask == null) ? mAdapter : null;
	}
	
	@Override
	public void onDestroy() {
		// Once mAdapter is null, late CT_OnUpdate calls skip the add.
		if (mTask != null) {
			mTask.cancel(true);
			mTask = null;
		}
		getListView().setAdapter(null);
		mAdapter = null;
		super.onDestroy();
	}
	
	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		String categoryName = mAdapter.getItem(position);
		String reqURL = WoraraHelper.getCategoryURL(categoryName);
		RingtoneListActivity.startActivity(this, categoryName, reqURL, false);
	}
	
	/** CategoryTask.Listener */
	public void CT_OnBegin() {
		mLoadingProgBar.setVisibility(View.VISIBLE);
	}
	
	public void CT_OnFinished(boolean bError) {
		mLoadingProgBar.setVisibility(View.GONE);
		// Clearing mTask here lets onRetainNonConfigurationInstance keep the adapter, even after
		// an error.
		mTask = null;
	}
	
	public void CT_OnUpdate(String categoryName) {
		if (mAdapter != null) mAdapter.add(categoryName);
	}
	
	protected static class MyAdapter extends BaseAdapter {

		private List<String> mCategoryList = new LinkedList<String>();
		private CategoryActivity mActivity = null;
		
		public MyAdapter(CategoryActivity activity) {
			mActivity = activity;
		}

		public int getCount() {
			return mCategoryList.size();
		}

		/**
		 * Out-of-range positions give null rather than an exception.
		 */
		public String getItem(int pos) {
			String name = null;
			try {
				name = mCategoryList.get(pos);
			} catch (Exception e) {
				name = null;
			}
			return name;
		}

		public long getItemId(int pos) {
			return pos;
		}

		/**
		 * Inflates a row only when none is recycled; the holder avoids repeated view lookups.
		 */
		public View getView(int pos, View convertView, ViewGroup parent) {
			View view = convertView;
			if (convertView == null) {
				view = LayoutInflater.from(mActivity).inflate(R.layout.category_item, parent, false);
				ViewHolder vh = new ViewHolder();
				vh.mTVText = (TextView)view.findViewById(R.id.Text);
				view.setTag(vh);
			}
			ViewHolder vh = (ViewHolder)view.getTag();
			String categoryName = getItem(pos);
			if (categoryName != null) {
				vh.mTVText.setText(categoryName);
			}
			
			return view;
		}
		
		public void add(String categoryName) {
			mCategoryList.add(categoryName);
			notifyDataSetChanged();
		}
		
		class ViewHolder {
			TextView mTVText;
		}
	}
}
