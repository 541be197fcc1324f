/*
 * Shows the details of one ringtone, picked by a key passed in the launch intent, and lets the
 * user preview, download, play, delete, share or set it. onCreate fills the header from the intent
 * extras and starts a RingtoneDetailTask. Its callbacks store the fetched Ringtone in the adapter
 * and may start a ThumbnailTask, whose callbacks mark the data finished and show the footer. The
 * adapter is kept across configuration changes only once that data is finished, so a restart can
 * skip the fetch. Playback goes through the application-wide player, whose MediaPlayerWrapper
 * callbacks switch the preview and play buttons back and forth.
 */
package com.sollelio.ringtone;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ListActivity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Browser;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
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

import com.sollelio.ringtone.data.Constants;
import com.sollelio.ringtone.task.AnimViewHelper;
import com.sollelio.ringtone.task.DownloadTask;
import com.sollelio.ringtone.task.MediaPlayerWrapper;
import com.sollelio.ringtone.task.Ringtone;
import com.sollelio.ringtone.task.RingtoneDetailTask;
import com.sollelio.ringtone.task.ThumbnailTask;
import com.sollelio.ringtone.task.WoraraHelper;
import com.sollelio.ringtone.utils.FileCacheMan;

/**
 * Listens to three sources: the detail fetch (RDT_ callbacks), the thumbnail fetch (TT_ callbacks)
 * and the shared media player (MPW_ callbacks), all of which update the same views and adapter.
 */
public class RingtoneDetailActivity extends ListActivity 
implements RingtoneDetailTask.Listener, ThumbnailTask.Listener
		, MediaPlayerWrapper.Listener{
	/**
	 * Intent extra keys written by startActivity and read back through getIntent().getExtras()
	 * throughout the activity; both sides must use the same keys.
	 */
	private final static String P_RINGTONEKEY = "rtkey";
	private final static String P_TITLE = "title";
	private final static String P_ARTIST ="artist";
	private final static String P_RATING = "rating";
	private final static String P_IMAGEURL = "iurl";
	
	private MyAdapter 	mAdapter = null;
	private View 		mContentView = null;
	private View 		mLoadingProgBar = null;
	private View 		mHeaderView = null;
	private Button 		mStopPreviewBtn = null;
	private Button 		mPreviewBtn = null;
	private Button 		mPlayBtn = null;
	private Button 		mStopBtn = null;
	private ImageButton mInfoBtn = null;
	private AnimViewHelper mFooter = null;
	private Bitmap 		mThumbNail = null;
	
	private RingtoneDetailTask mTask = null;
	
	/**
	 * Request code passed to DownloadActivity and matched in onActivityResult.
	 */
	private static final int GET_CODE = 0;
	
	/**
	 * Dialog ids for showDialog/onCreateDialog; they must differ from each other, which is why the
	 * second adds one to the first.
	 */
	private static final int DIALOG_SETRINGTONE = Menu.FIRST;
	
	private static final int RING_CONNECTING = Menu.FIRST+1;
	
	/**
	 * Set each time onCreateDialog builds the connecting dialog; removeDialog is used, so a new
	 * instance is made on every preview.
	 */
	ProgressDialog mProgressDialog;
	
	/**
	 * Packs every value this screen needs into extras, so the extras bundle is never null when
	 * launched through here. The rating is read later as a value out of 100.
	 */
	static public void startActivity(Context ctx, String key
			, String title, String artist, int rating, String imgURL){
		Intent i = new Intent(ctx, RingtoneDetailActivity.class);
		i.putExtra(P_RINGTONEKEY, key);
		i.putExtra(P_TITLE, title);
		i.putExtra(P_ARTIST, artist);
		i.putExtra(P_RATING, rating);
		i.putExtra(P_IMAGEURL, imgURL);
		ctx.startActivity(i); 
	}//startActivity()
	
	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.ringtone_detail);
        
        AdsView.createAdWhirl(this);
        
        // The header is added before the adapter is set further down, which older list views
        // require. It is not selectable (false) and takes list position 0.
        mHeaderView = LayoutInflater.from(this).inflate(R.layout.ringtone_detail_header, null);
        getListView().addHeaderView(mHeaderView, null, false);
        
        mContentView =  findViewById(R.id.ContentView);
        mLoadingProgBar =  findViewById(R.id.LoadingProg);
        mLoadingProgBar.setVisibility(View.GONE);
        mFooter = new AnimViewHelper(findViewById(R.id.Footer), this);
        // The footer stays hidden until the ringtone data and thumbnail are ready, or until a
        // failed fetch finds the file already downloaded.
        mFooter.hideFooterNoAnim();
        
        // The rating is scaled from 0..100 to 0..5 stars, for example 80 / 100.0 * 5.0 = 4.0
        // stars.
        Bundle b = getIntent().getExtras();
        ((TextView)findViewById(R.id.Title)).setText(b.getString(P_TITLE));
        ((RatingBar)findViewById(R.id.Rating)).setRating( b.getInt(P_RATING) / 100.0f * 5.0f);
        ((TextView)findViewById(R.id.Artist)).setText(b.getString(P_ARTIST));
        // With no image URL the thumbnail is decoded from the locally stored file for this key;
        // otherwise it comes from the image cache. Either way it may be null, which later makes
        // RDT_OnRingtoneReady fetch it.
        String thumbNailURL = b.getString(P_IMAGEURL);
        if( thumbNailURL == null){
        	mThumbNail = BitmapFactory.decodeFile(Constants.get_ThumbnailPath(b.getString(P_RINGTONEKEY)));
        }else{
        	mThumbNail = FileCacheMan.getImageCache(thumbNailURL);
        }
        if( mThumbNail != null)
        	((ImageView)findViewById(R.id.Thumbnail)).setImageBitmap(mThumbNail);
        
        Button backBtn = (Button)findViewById(R.id.BackBtn);
        backBtn.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				finish();
			}});
        
        mInfoBtn = (ImageButton)findViewById(R.id.InfoBtn);
        // Hidden until the data is complete, because its listener reads mAdapter.mRingtone.
        // TT_OnFinished later replaces this listener with one that opens a different artist page.
        mInfoBtn.setVisibility(View.GONE);
       
        mInfoBtn.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View view) {
				if( mAdapter != null){
					Ringtone rt = mAdapter.mRingtone;
					String url = "http://info.example/wiki/"+rt.mArtist;
					
					Intent myIntent = new Intent(Intent.ACTION_VIEW);
					myIntent.setFlags(0);  
					myIntent.setData(Uri.parse(url));
					startActivity(myIntent);
				}//if
			}});
        
        // An adapter is retained only when bFinished was set, which happens after mRingtone was
        // filled, so on restore the ringtone and its bitmap can be used directly and no task is
        // started. mTask then stays null.
        mAdapter = (MyAdapter)getLastNonConfigurationInstance();
        if( mAdapter == null){
        	mAdapter = new MyAdapter(this);
        	getListView().setAdapter(mAdapter);
        	// Hidden until updateRingtoneInfo makes it visible once the fetched ringtone arrives.
        	mContentView.setVisibility(View.INVISIBLE);
        	mTask = new RingtoneDetailTask(this);
        	mTask.execute(getIntent().getExtras().getString(P_RINGTONEKEY));
        }else{
        	// The retained adapter still points at the old activity instance; it is re-pointed so
        	// getView inflates with the current one.
        	mAdapter.mActivity = this;
        	getListView().setAdapter(mAdapter);
        	updateRingtoneInfo();
        	((ImageView)findViewById(R.id.Thumbnail)).setImageBitmap(mAdapter.mRingtone.mBmp);
        	mFooter.showFooter();
        	mInfoBtn.setVisibility(View.VISIBLE);
        }
        
        mPreviewBtn = (Button)findViewById(R.id.PreviewBtn);
        mPreviewBtn.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
				showDialog(RING_CONNECTING);
				// Playback from the remote link is started off the UI thread. The connecting
				// dialog opened above is removed by MPW_OnPlaystart, or here when play fails.
				new Thread(){
					@Override
					public void run() {
						// Stays false if play throws, so an exception is handled the same way as a
						// failed start: the dialog is removed and a network error toast is shown.
						boolean bPlaying = false;
						try{
							bPlaying = ((RingtoneApp)getApplication()).
							mPlayer.play(RingtoneDetailActivity.this, 
									mAdapter.mRingtone.mLink);
						}catch(Exception e){}
						if( !bPlaying){
							runOnUiThread(new Runnable(){
								@Override
								public void run() {
									removeDialog(RING_CONNECTING);
									Toast.makeText(RingtoneDetailActivity.this, getResources().getString(R.string.ERR_NETWORK), Toast.LENGTH_SHORT).show();
								}});
						}
					}}.start();
			}});
        // Shown only while a preview plays; MPW_OnPlaystart reveals it, and this handler or the
        // MPW_OnError/MPW_OnPlayOver callbacks hide it again.
        mStopPreviewBtn = (Button)findViewById(R.id.StopPreview);
        mStopPreviewBtn.setVisibility(View.GONE);
        mStopPreviewBtn.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
				((RingtoneApp)getApplication()).
				mPlayer.stop();
				mPreviewBtn.setVisibility(View.VISIBLE);
				mStopPreviewBtn.setVisibility(View.GONE);
			}});
        
        ImageButton deleteBtn = (ImageButton)findViewById(R.id.DeleteBtn);
        deleteBtn.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View arg0) {
				// Removes the ringtone's media entry and the downloaded file for this key, then
				// closes the screen.
				String key = getIntent().getExtras().getString(P_RINGTONEKEY);
				Ringtone.deleteRingtone(getContentResolver()
						, key, DownloadTask.getDestFile(key).getAbsolutePath());
				finish();
			}});
        
        Button  downloadBtn  = (Button)findViewById(R.id.DownloadBtn);
        downloadBtn.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
				// Passes the fetched data on, so it needs mAdapter.mRingtone to be set; the result
				// comes back to onActivityResult under GET_CODE.
				DownloadActivity.startActivity(RingtoneDetailActivity.this,
						GET_CODE,
						mAdapter.mRingtone.mKey,
						mAdapter.mRingtone.mLink,
						mAdapter.mRingtone.mTitle,
						mAdapter.mRingtone.mArtist,
						mAdapter.mRingtone.mRating,
						mAdapter.mRingtone.mBmp);
			}});
        
        mPlayBtn = (Button)findViewById(R.id.PlayBtn);
        mPlayBtn.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
				// Plays the downloaded local file. Unlike preview, the buttons are swapped at once
				// instead of waiting for MPW_OnPlaystart.
				String key = getIntent().getExtras().getString(P_RINGTONEKEY);
				String path = DownloadTask.getDestFile(key).getAbsolutePath();
				mPlayBtn.setVisibility(View.GONE);
				mStopBtn.setVisibility(View.VISIBLE);
				((RingtoneApp)getApplication()).
				mPlayer.play(RingtoneDetailActivity.this,  path);
			}});
        mStopBtn = (Button)findViewById(R.id.StopBtn);
        mStopBtn.setVisibility(View.GONE);
        mStopBtn.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
				((RingtoneApp)getApplication()).mPlayer.stop();
				mPlayBtn.setVisibility(View.VISIBLE);
				mStopBtn.setVisibility(View.GONE);
			}});
        
        Button setBtn = (Button)findViewById(R.id.SetBtn);
        setBtn.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
				// Opens the list built in onCreateDialog, whose three items pick ringtone,
				// notification or alarm.
				showDialog(DIALOG_SETRINGTONE);
			}});
        
        Button assignBtn = (Button)findViewById(R.id.AssignBtn);
        assignBtn.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
				// Registers the downloaded file as a ringtone and, only if that gives a URI, hands
				// it to the contact picker.
				String key = getIntent().getExtras().getString(P_RINGTONEKEY);
				String path = DownloadTask.getDestFile(key).getAbsolutePath();
				
				Uri uri = Ringtone.insertRingtone(getContentResolver(), 
						path, getIntent().getExtras().getString(P_TITLE));
				if( uri != null)
					ChooseContactActivity.startActivity(RingtoneDetailActivity.this, uri);
			}});
        
        
        Button shareBtn = (Button)findViewById(R.id.ShareBtn);
        shareBtn.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
				// The link is built from the ringtone key and given to the system share helper as
				// plain text.
				String url = "http://tones.example/mobile/show/"+
					getIntent().getExtras().getString(P_RINGTONEKEY);
				Log.e("Ringtone share", "url : " + url);
				Browser.sendString(RingtoneDetailActivity.this, url);
			}});
       
        // Exactly one of the two panels is visible: the set/play panel if the file for this key is
        // already downloaded, otherwise the download panel. onActivityResult switches them after a
        // successful download.
        if( DownloadTask.isRingtoneExists(getIntent().getExtras().getString(P_RINGTONEKEY))){
        	findViewById(R.id.DownloadPanel).setVisibility(View.GONE);
        	findViewById(R.id.SetPanel).setVisibility(View.VISIBLE);
        }else{
        	findViewById(R.id.DownloadPanel).setVisibility(View.VISIBLE);
        	findViewById(R.id.SetPanel).setVisibility(View.GONE);
        }
    }
	
	
	@Override
	public Object onRetainNonConfigurationInstance() {
		// Returning null when data is incomplete makes the next instance start a fresh fetch
		// instead of reusing a half-filled adapter.
		return (mAdapter != null && mAdapter.bFinished) ?  mAdapter : null;
	}//onRetainNonConfigurationInstance
	
	@Override
	protected void onDestroy() {
		// Clearing mAdapter makes any task callback that arrives after destruction skip its work,
		// since each one checks for null. Retention has already been asked for before this point,
		// so the retained adapter is not affected.
		getListView().setAdapter(null);
		mAdapter = null;
		((RingtoneApp)getApplication()).
		mPlayer.unbind();
		super.onDestroy();
	}//onDestroy()
	
	
	/**
	 * Static, so it holds no hidden reference to an activity; the only link is mActivity, which
	 * onCreate re-points after a restart.
	 */
	static class MyAdapter extends BaseAdapter{
		/**
		 * True only while the ringtone and its thumbnail are complete; TT_OnBegin clears it, so a
		 * rotation during the thumbnail fetch does not retain the adapter.
		 */
		boolean bFinished = false;
		
		private Ringtone   mRingtone = null;
		private RingtoneDetailActivity mActivity = null;
		
		public MyAdapter(RingtoneDetailActivity activity){
			mActivity = activity;
		}//MyAdapter()
		
		@Override
		public int getCount() {
			// Always three fixed rows: more by author, more by artist, more from category.
			return 3;
		}//getCount()

		@Override
		public String getItem(int position) {
			// Before the ringtone arrives the labels have an empty suffix, for example "More by ".
			// Any other position gives null.
			switch(position){
				case 0:
					return "More by "+((mRingtone == null) ? "" : mRingtone.mAuthor);
				case 1:
					return "More by "+((mRingtone == null) ? "" : mRingtone.mArtist);
				case 2:
					return "More from "+((mRingtone == null) ? "" : mRingtone.mCategory);
			}//switch
			return null;
		}//getItem()

		@Override
		public long getItemId(int position) {
			return position;
		}//getItemId()

		class ViewHolder{
			TextView mTVText;
		}//class;ViewHolder
		
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View   view = convertView;
			// A row is inflated only when no recycled view is offered; its TextView is cached in
			// the tag, so recycled rows skip findViewById.
			if( view == null){
				view = LayoutInflater.from(mActivity).inflate(R.layout.ringtone_detail_item, 
						parent, false);
				ViewHolder vh = new ViewHolder();
				vh.mTVText = (TextView)view.findViewById(R.id.Text);
				view.setTag(vh);
			}//if
			ViewHolder vh = (ViewHolder)view.getTag();
			vh.mTVText.setText(getItem(position));
			return view;
		}//getView()
	}//class; MyAdapter
	
	
	// Position 0 is the header view, so list items start at 1.
	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		switch(position){
			// List position 1 is adapter row 0 (author), 2 is row 1 (artist) and 3 is row 2
			// (category). Each opens a ringtone list titled with that value, and a null field
			// means nothing happens.
			case 1:
				try{
					if( mAdapter != null && mAdapter.mRingtone != null && mAdapter.mRingtone.mAuthor!= null){
						String author = mAdapter.mRingtone.mAuthor;
	 					String reqURL = WoraraHelper.getByAuthor(author);
	 					RingtoneListActivity.startActivity(this
	 							, author
	 							, reqURL
	 							, true);
					}//if
				}catch(Exception e){
				}//try
				break;
			case 2:
				try{
					if( mAdapter != null && mAdapter.mRingtone != null && mAdapter.mRingtone.mArtist != null){
						String artist= mAdapter.mRingtone.mArtist;
	 					String reqURL = WoraraHelper.getByArtistURL(artist);
	 					RingtoneListActivity.startActivity(this
	 							, artist
	 							, reqURL
	 							, true);
					}//if
				}catch(Exception e){
				}//try
				break;
			case 3:
				try{
					if( mAdapter != null && mAdapter.mRingtone != null && mAdapter.mRingtone.mCategory != null){
						String categoryName = mAdapter.mRingtone.mCategory;
	 					String reqURL = WoraraHelper.getCategoryURL(categoryName);
	 					RingtoneListActivity.startActivity(this
	 							, categoryName
	 							, reqURL
	 							, true);
					}//if
				}catch(Exception e){
				}//try
				break;
		}//switch
	}//onListItemClick()
	
	
	@Override
	public void RDT_OnBegin() {
		// Shows the spinner and hides the footer while the detail fetch runs.
		mLoadingProgBar.setVisibility(View.VISIBLE);
		mFooter.hideFooter();
	}//RDT_OnBegin()

	@Override
	public void RDT_OnFinished(boolean bError) {
		mLoadingProgBar.setVisibility(View.GONE);
		// On a failed fetch the footer and info button are still shown if the file is already on
		// the device, so the local actions stay usable. Otherwise they stay hidden.
		if( bError && DownloadTask.isRingtoneExists(getIntent().getExtras().getString(P_RINGTONEKEY))){
			mFooter.showFooter();
			mInfoBtn.setVisibility(View.VISIBLE);
		}//if
	}//RDT_OnFinished()

	@Override
	public void RDT_OnRingtoneReady(Ringtone rt) {
		// mAdapter is null once the activity is destroyed, so a late result is dropped.
		if( mAdapter != null){
			mAdapter.mRingtone = rt;
			mAdapter.notifyDataSetChanged();
			updateRingtoneInfo();
			// With no thumbnail found in onCreate, row 0 of a ThumbnailTask fetches it and
			// bFinished is set in TT_OnFinished. Otherwise the local bitmap is attached and the
			// data counts as finished right away.
			if( mThumbNail == null){
				ThumbnailTask task = new ThumbnailTask(this);
				task.execute(rt, 0);
			}else{
				mAdapter.mRingtone.mBmp = mThumbNail;
				if(mAdapter != null)
					mAdapter.bFinished = true;
				mFooter.showFooter();
				mLoadingProgBar.setVisibility(View.GONE);
			}//if
		}//if
	}//RDT_OnRingtoneReady()

	/**
	 * Requires mAdapter.mRingtone to be non-null; both callers run only after it was set. The size
	 * gets a KB suffix, for example 250 becomes "250KB".
	 */
	private void updateRingtoneInfo(){
		Ringtone rt = mAdapter.mRingtone;
		mContentView.setVisibility(View.VISIBLE);
		((TextView)mHeaderView.findViewById(R.id.Author)).setText(rt.mAuthor);
		((TextView)mHeaderView.findViewById(R.id.Category)).setText(rt.mCategory);
		((TextView)mHeaderView.findViewById(R.id.Downloads)).setText(""+rt.mDownloads);
		((TextView)mHeaderView.findViewById(R.id.Size)).setText(rt.mSize+"KB");
		((TextView)mHeaderView.findViewById(R.id.Date)).setText(rt.mDate);
	}//updateRingtoneInfo()
	
	
	@Override
	public void TT_OnBegin() {
		// Marks the data as unfinished while the thumbnail loads, so the adapter is not retained
		// in between.
		if( mAdapter != null)
			mAdapter.bFinished = false;
		mLoadingProgBar.setVisibility(View.VISIBLE);
	}//TT_OnBegin()

	@Override
	public void TT_OnFinished(boolean bError) {
		// Only a successful thumbnail fetch completes the data; on error the footer stays hidden
		// and only the spinner is cleared.
		if( !bError){
			if( mAdapter != null)
				mAdapter.bFinished = true;
			mFooter.showFooter();
			mInfoBtn.setVisibility(View.VISIBLE);
			// Replaces the listener set in onCreate; from here on the info button opens the artist
			// page built from the fetched artist name.
			mInfoBtn.setOnClickListener(new View.OnClickListener(){
				@Override
				public void onClick(View view) {
					Ringtone rt = mAdapter.mRingtone;
					String url = "http://tones.example/mobile/artist/"+rt.mArtist;
					
					Intent myIntent = new Intent(Intent.ACTION_VIEW);
					myIntent.setFlags(0);  
					myIntent.setData(Uri.parse(url));
					startActivity(myIntent);
				}});
		}//if
		mLoadingProgBar.setVisibility(View.GONE);
	}//TT_OnFinished()

	@Override
	public void TT_OnThumbnailReady(int pos, Ringtone rt) {
		// The bitmap is copied into the adapter's ringtone so a retained adapter can restore the
		// thumbnail in onCreate.
		if( mAdapter != null){
			((ImageView)findViewById(R.id.Thumbnail)).setImageBitmap(rt.mBmp);
			mAdapter.mRingtone.mBmp = rt.mBmp;
		}//if
	}//TT_OnThumbnailReady()

	@Override
	public void MPW_OnError() {
		// On error both button pairs are reset to their idle state, since the shared player may
		// have been running either a preview or the local file.
		mStopPreviewBtn.setVisibility(View.GONE);
		mPreviewBtn.setVisibility(View.VISIBLE);
		mStopBtn.setVisibility(View.GONE);
		mPlayBtn.setVisibility(View.VISIBLE);
	}//MPW_OnError()

	@Override
	public void MPW_OnPlayOver() {
		mStopPreviewBtn.setVisibility(View.GONE);
		mPreviewBtn.setVisibility(View.VISIBLE);
		mStopBtn.setVisibility(View.GONE);
		mPlayBtn.setVisibility(View.VISIBLE);
	}//MPW_OnPlayOver()
	
	@Override
	public void MPW_OnPlaystart() {
		Log.e("Ringtone Detail", "start play . ");
		// Closes the connecting dialog opened by the preview click. removeDialog discards it, so
		// the next preview builds a new one.
		removeDialog(RING_CONNECTING);
		mPreviewBtn.setVisibility(View.GONE);
		mStopPreviewBtn.setVisibility(View.VISIBLE);
	}//MPW_OnPlaystart()
	
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only a successful download switches to the set panel. The detail JSON from this screen's
		// fetch is then cached under the key, which is skipped when mTask is null after a restored
		// adapter.
		if( requestCode == GET_CODE && resultCode == RESULT_OK){
			findViewById(R.id.DownloadPanel).setVisibility(View.GONE);
        	findViewById(R.id.SetPanel).setVisibility(View.VISIBLE);
        	if( mTask != null){
        		String rtData = mTask.getJSonResp();
        		if( rtData != null){
        			FileCacheMan.putStringCache(getIntent().getExtras().getString(P_RINGTONEKEY)
        					, rtData);
        		}//if
        	}//if
		}//if
	}//onActivityResult()

	@Override
	protected Dialog onCreateDialog(int id) {
        // Called once per dialog id until the dialog is removed, so the set-as list is built once
        // and reused.
        switch (id) {
            case DIALOG_SETRINGTONE:
                return new AlertDialog.Builder(RingtoneDetailActivity.this)
                    .setTitle("Set as")
                    .setItems(R.array.SET_RINGTONE_LIST, new DialogInterface.OnClickListener() {
                        @Override
						public void onClick(DialogInterface dialog, int which) {
                        	switch(which){
	                        	case 0:
	                        		try{
	                        			String key = getIntent().getExtras().getString(P_RINGTONEKEY);
	                        			String path = DownloadTask.getDestFile(key).getAbsolutePath();
	                        			
	                        			Log.e("Ringtone detail", "key : "+key+" path"+path);
	                        			
	                        			Uri uri = Ringtone.insertRingtone(getContentResolver()
	                        					, path
	                        					, getIntent().getExtras().getString(P_TITLE));
	                        			if( uri != null){
	                        				// Registers the downloaded file as a media entry and
	                        				// makes it the system default ringtone. If no URI is
	                        				// returned, neither the default nor the toast changes,
	                        				// and any exception ends the step without a message.
	                        				RingtoneManager.setActualDefaultRingtoneUri(RingtoneDetailActivity.this,
	                        						RingtoneManager.TYPE_RINGTONE,
	                        						uri);
	                        				Toast.makeText(RingtoneDetailActivity.this, 
	                        						getIntent().getExtras().getString(P_TITLE)
	                        						+" set as ringtone", Toast.LENGTH_SHORT)
	                        						.show();
	                        			}//if
	                        		}catch(Exception e){}
	                        	break;
	                        	case 1:
	                        		try{
	                        			String key = getIntent().getExtras().getString(P_RINGTONEKEY);
	                        			String path = DownloadTask.getDestFile(key).getAbsolutePath();
	                        			
	                        			// Same steps as the ringtone case, but with a notification
	                        			// entry and the default notification sound.
	                        			Uri uri = Ringtone.insertNotification(getContentResolver()
	                        					, path
	                        					, getIntent().getExtras().getString(P_TITLE));
	                        			if( uri != null){
	                        				RingtoneManager.setActualDefaultRingtoneUri(RingtoneDetailActivity.this,
	                        						RingtoneManager.TYPE_NOTIFICATION,
	                        						uri);
	                        				Toast.makeText(RingtoneDetailActivity.this, 
	                        						getIntent().getExtras().getString(P_TITLE)
	                        						+" set as notification sound", Toast.LENGTH_SHORT)
	                        						.show();
	                        			}//if
	                        		}catch(Exception e){}
	                        	break;
	                        	case 2:
	                        		try{
	                        			String key = getIntent().getExtras().getString(P_RINGTONEKEY);
	                        			String path = DownloadTask.getDestFile(key).getAbsolutePath();
	                        			
	                        			// Same steps again, with an alarm entry and the default
	                        			// alarm sound.
	                        			Uri uri = Ringtone.insertAlarm(getContentResolver()
	                        					, path
	                        					, getIntent().getExtras().getString(P_TITLE));
	                        			if( uri != null){
	                        				RingtoneManager.setActualDefaultRingtoneUri(RingtoneDetailActivity.this,
	                        						RingtoneManager.TYPE_ALARM,
	                        						uri);
	                        				Toast.makeText(RingtoneDetailActivity.this, 
	                        						getIntent().getExtras().getString(P_TITLE)
	                        						+" set as alarm sound", Toast.LENGTH_SHORT)
	                        						.show();
	                        			}//if
	                        		}catch(Exception e){}
	                        	break;
                        	}//switch
                        }
                    }).create();
            case RING_CONNECTING:
                // Cancelable, so the user can dismiss it while the background play call is still
                // connecting.
                mProgressDialog = new ProgressDialog(this);
                mProgressDialog.setMessage("Please wait while connecting...");
                mProgressDialog.setIndeterminate(true);
                mProgressDialog.setCancelable(true);
                return mProgressDialog;
        }//switch
            
        // Any other id has no dialog.
        return null;
	}//onCreateDialog()
	
}//class;RingtoneDetailActivity
