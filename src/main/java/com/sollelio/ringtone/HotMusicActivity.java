/*
 * Shows a list of popular songs streamed in by a HotMusicTask, loads each row's thumbnail with its
 * own ThumbnailTask, and opens a ringtone search for the tapped artist and title. Rows arrive one
 * at a time through HMT_OnReady into the adapter, and finished thumbnails are pushed straight into
 * the visible row. The adapter, with its rows and bitmaps, survives a rotation only once loading
 * has finished; otherwise the new instance starts a fresh fetch. Pending thumbnail tasks are
 * tracked by row position, so a repeat request cancels the older one and onDestroy can cancel them
 * all.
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
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.sollelio.ringtone.task.HotMusicTask;
import com.sollelio.ringtone.task.Ringtone;
import com.sollelio.ringtone.task.ThumbnailTask;
import com.sollelio.ringtone.task.WoraraHelper;

import java.util.Collections;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;

public class HotMusicActivity extends ListActivity implements HotMusicTask.Listener, ThumbnailTask.Listener {
    private MyAdapter mAdapter = null;
	private View		      mLoadingProgBar = null;
	private HotMusicTask mTask = null;
	/**
	 * Maps a row position to its pending ThumbnailTask; an entry is removed when its thumbnail
	 * arrives.
	 */
	private HashMap<Integer, ThumbnailTask >	mTaskTBs = new HashMap<Integer, ThumbnailTask >( 6 );
	
    /** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.hotmusic);
       
        AdsView.createAdWhirl( this );
        
        mLoadingProgBar = findViewById( R.id.LoadingProg );
		mLoadingProgBar.setVisibility( View.GONE );
        
		// A retained adapter already holds the full list, so no fetch is started. Only its
		// activity reference is repointed, because getView creates thumbnail tasks with it as
		// listener and records them in its mTaskTBs.
		mAdapter = (MyAdapter)getLastNonConfigurationInstance();
		if ( mAdapter == null ) {
			mAdapter = new MyAdapter( this );
	        setListAdapter( mAdapter );
	        
	        mTask = new HotMusicTask( this );
	        mTask.execute( WoraraHelper.getHotMusicURL() );
		} else {
			mAdapter.mActivity = this;
			setListAdapter( mAdapter );
		}
		
        Button backBtn = (Button)findViewById( R.id.BackBtn );
        backBtn.setOnClickListener( new View.OnClickListener() {
			
			public void onClick(View v) {
				HotMusicActivity.this.finish();
			}
		} );
        
    }
    
    @Override
    public Object onRetainNonConfigurationInstance() {
    	// Returns null while loading or after a failed load, so a rotation at that point discards
    	// the partial rows and fetches again.
    	return ( mAdapter != null  && mAdapter.bFinished == true  ) ? mAdapter : null;
    }
    
    @Override
    public void onDestroy() {
    	if ( mTask != null ) {
    		mTask.cancel( true );
    		mTask = null;
    	}
    	
    	// Cancels every pending thumbnail task before clearing the map; detaching the adapter
    	// afterwards stops further getView calls from starting new ones.
    	Enumeration< Integer > enu      = Collections.enumeration( mTaskTBs.keySet() );
    	
    	while ( enu.hasMoreElements() ) {
    		mTaskTBs.get( enu.nextElement() ).cancel( true );
    	}
    	
    	mTaskTBs.clear();
    	
    	getListView().setAdapter(null);
    	mAdapter = null;
    	super.onDestroy();
    }
    
    @Override
    protected void onListItemClick( ListView l, View v, int position, long id ) {
		// getItem returns null for an out-of-range position instead of throwing.
		Ringtone rt = mAdapter.getItem( position );
		if ( rt != null ) {
			RingtoneListActivity.startActivity( this, rt.mTitle, WoraraHelper.getByArtistAndTitleURL( rt.mArtist, rt.mTitle ), false );
		}
    }

	public void HMT_OnBegin() {
		mLoadingProgBar.setVisibility( View.VISIBLE );
		if ( mAdapter != null ) {
			// Marked unfinished so a rotation during the fetch does not keep the partial adapter.
			mAdapter.bFinished = false;
		}
	}

	public void HMT_OnFinished( boolean bError ) {
		mLoadingProgBar.setVisibility( View.GONE );	
		mTask = null;
		if ( bError ) {
			// On error bFinished stays false, so the adapter is not retained.
			Toast.makeText( this, getResources().getString( R.string.ERR_NETWORK ), Toast.LENGTH_SHORT ).show();
		} else {
			if ( mAdapter != null ) {
				mAdapter.notifyDataSetChanged();
				mAdapter.bFinished = true;
			}
		}
	}

	public void HMT_OnReady( Ringtone rt ) {		
		if ( mAdapter != null ) {
			mAdapter.add( rt );
		}
	}

	// Thumbnail Task Listener
	public void TT_OnBegin() {
		mLoadingProgBar.setVisibility( View.VISIBLE );        
	}

	public void TT_OnFinished(boolean bError) {
		mLoadingProgBar.setVisibility( View.GONE );        
	}

	public void TT_OnThumbnailReady( int pos, Ringtone rt ) {
        ListView lv = getListView();
        
        int	firstPos	= lv.getFirstVisiblePosition();
        int childCnt = lv.getChildCount();
        
        // Only a row currently on screen is updated, at child index pos minus the first visible
        // position; for example, first 10 and pos 12 use child 2. The bitmap is read from rt.mBmp,
        // the same field getView uses when the row is bound again.
        if (  pos >= firstPos
            && pos < firstPos + childCnt ) {
            View childView = lv.getChildAt( pos - firstPos );
        
            MyAdapter.ViewHolder vh = (MyAdapter.ViewHolder)childView.getTag();
        
            vh.mIVThumbnail.setImageBitmap( rt.mBmp );
        }
        
        // The entry is dropped whether or not the row was visible.
        mTaskTBs.remove( pos );
	}

    private static class MyAdapter extends BaseAdapter {
    	private List< Ringtone > mRingtones = new LinkedList< Ringtone >();
    	
        // mActivity will be changed between configuration 
    	private HotMusicActivity		mActivity = null;
    	/**
    	 * True only after a successful full load; decides whether the adapter is retained across a
    	 * rotation.
    	 */
    	boolean bFinished = false;
    	
        public MyAdapter( HotMusicActivity activity ) {
        	mActivity = activity;
        }
          
        public int getCount() {
            return mRingtones.size();
        }
    
        public Ringtone getItem(int position) {
        	Ringtone rt;
        	try {
        		rt = mRingtones.get( position );
        	} catch ( Exception e ) {
        		rt = null;
        	}
        	return rt;
            
        }
    
        public long getItemId(int position) {
            return position;
        }
        
        public View getView(int position, View convertView, ViewGroup parent) {
            View	v	= convertView;
            
            if ( v == null ) {
                v = LayoutInflater.from(mActivity).inflate(R.layout.hotmusic_item, parent, false );                
                
                ViewHolder	vh	= new ViewHolder();
                vh.mTVArtist   = (TextView)v.findViewById( R.id.Artist );
                vh.mTVSong     = (TextView)v.findViewById( R.id.Title );
                vh.mIVThumbnail  = (ImageView)v.findViewById( R.id.Thumbnail );
                
                v.setTag( vh );  
         	}
            
            ViewHolder	vh = (ViewHolder)v.getTag();
            
            Ringtone rt = getItem( position );
            
            if ( rt != null ) {
                
                vh.mTVSong.setText( rt.mTitle );
                vh.mTVArtist.setText( rt.mArtist );
            
                // A row without a bitmap shows the default image and starts a thumbnail task keyed
                // by its position. put returns any task already pending for that position, and
                // that task is cancelled, so rebinding the same row keeps a single request.
                if ( rt.mBmp != null ) {
	           	     vh.mIVThumbnail.setImageBitmap( rt.mBmp );
                } else  {
	           	    vh.mIVThumbnail.setImageResource( R.drawable.default_thumbnail );
		           		
	           	    Integer		it = position;
	           		ThumbnailTask    t  = new ThumbnailTask( mActivity );
	           		t.execute( rt, it );
	           		ThumbnailTask    old = mActivity.mTaskTBs.put( it, t );
	           		if ( old != null ) {
	           			old.cancel( true );
	           		}
                }
            }
                
            return v;
        }        

        public void add( Ringtone rt ) {
        	// Each added ringtone refreshes the list at once, so rows appear as HMT_OnReady
        	// delivers them.
        	mRingtones.add( rt );
        	notifyDataSetChanged();
        }
        
        private class ViewHolder {
            TextView mTVArtist;
            TextView mTVSong;
            ImageView mIVThumbnail;
        }
    }
}
