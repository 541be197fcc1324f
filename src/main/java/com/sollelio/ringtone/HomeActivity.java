/*
 * Builds the home screen: a sectioned list of featured links, a short category list, an All
 * Categories link and a personal section, plus a keyword search box that opens a results list.
 * MyAdapter lays out the row positions and onListItemClick maps the same positions back to
 * screens, so both must agree on the section arithmetic. NewAppFeed counts launches in shared
 * preferences and, on some launches, reads a cached JSON feed to decide whether onCreate shows the
 * install dialog. It also refreshes that cache on a background thread. A SumTask started in every
 * onCreate reports a string that is appended to the window title.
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
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.sollelio.ringtone.task.NetUtils;
import com.sollelio.ringtone.task.SumTask;
import com.sollelio.ringtone.task.WoraraHelper;
import com.sollelio.ringtone.utils.SettingsHelper;

import java.io.DataOutputStream;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HomeActivity extends ListActivity implements SumTask.Listener {
    /**
     * Dialog id passed to showDialog in onCreate and matched in onCreateDialog.
     */
    private static final int NEWAPP_ALERT = 1;

    private MyAdapter   mAdapter    = null;
    private EditText    mKeywords   = null;


    /**
     * Handed to the next instance through onRetainNonConfigurationInstance, so a rotation reuses
     * it and neither bumps the launch counter nor re-reads the feed.
     */
    NewAppFeed          mAppFeed    = null;
    
    private SumTask     mSumTask    = null;
    
  
    /** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.home);
       
        AdsView.createAdWhirl( this ); 
        
        mAdapter = new MyAdapter( this );
        setListAdapter( mAdapter );
        
        ImageButton searchBtn = (ImageButton)findViewById( R.id.SearchBtn );
        mKeywords = (EditText)findViewById( R.id.Keyword );
        
        searchBtn.setOnClickListener( new View.OnClickListener() {
            public void onClick(View v) {
                String kw = mKeywords.getText().toString();
                
                // The emptiness test runs on the raw text, and the untrimmed text is what gets
                // saved as the last keyword; only the search URL is built from the trimmed form.
                if ( kw.length() > 0 ) {
                    SettingsHelper.putLastKeyword( HomeActivity.this, kw );
                    kw = kw.trim();
                    
                    // The soft keyboard is dismissed through the search field's window token
                    // before the results screen opens.
                    InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow( mKeywords.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                    
                    RingtoneListActivity.startActivity( HomeActivity.this, "Search Results", WoraraHelper.getSearchURL(kw), 
                            true);            
                }
            }
        } );
        
        // Non-null only when the activity is recreated after a configuration change; the alert is
        // requested only when a fresh NewAppFeed is built.
        mAppFeed =  (NewAppFeed)getLastNonConfigurationInstance();
        if ( mAppFeed == null ) {
            mAppFeed = new NewAppFeed( this );
            if ( mAppFeed.mbShowDialog ) {
                showDialog( NEWAPP_ALERT );
            }
        } 
        
        // Started on every creation, including after a rotation; its result arrives in
        // ST_OnShowSum.
        mSumTask = new SumTask( this, this );
        mSumTask.execute();
        // Prefills the search box with the keyword saved by the last search.
        mKeywords.setText( SettingsHelper.getLastKeyword(this) );
        
    }
    
    @Override
    public Object onRetainNonConfigurationInstance() {
        return mAppFeed;
    }
    
 

    /**
     * Positions follow MyAdapter's layout with F features and C short categories: 0 header, 1..F
     * features, F+1 header, F+2..F+1+C categories, F+2+C All Categories, F+3+C My Ringtones
     * header, F+4+C onward the personal list. Example with F=3, C=5: position 7 is category index
     * 7-(3+2)=2, position 10 opens CategoryActivity and position 12 opens MyDownloadActivity. Any
     * exception from a launch is swallowed.
     */
    @Override
    protected void onListItemClick(ListView l, View v, int position, long id) {
        
        try {
            if ( position < mAdapter.mFeatureList.length + 1 ) {
                // The label shown comes from FEATURE_LIST, but the target is chosen by fixed index
                // here, so reordering that array changes what each label opens.
                if (position == 1 ) {
                    startActivity( new Intent(this, HotMusicActivity.class ));
                } else if ( position == 2 ) {
                    // getPage with 0 builds the URL of the first page of the list.
                    String reqURL = WoraraHelper.getPage( WoraraHelper.getWeeklyTopDownload(), 0 );
                    RingtoneListActivity.startActivity( HomeActivity.this, "Weekly Top Downloads", reqURL, false );
                } else if ( position == 3 ) {
                    String reqURL = WoraraHelper.getPage( WoraraHelper.getLatestAdded(), 0 );
                    RingtoneListActivity.startActivity( HomeActivity.this, "Latest Added", 
                            reqURL, false );
                }
            } else if ( position < mAdapter.mCategoryList.length + 2 + mAdapter.mFeatureList.length ) {
                int pos = position - ( mAdapter.mFeatureList.length + 2 );
                String categoryName = mAdapter.mCategoryList[pos];
            
                String reqURL = WoraraHelper.getCategoryURL( categoryName );
                RingtoneListActivity.startActivity( HomeActivity.this, categoryName, reqURL, false );
            } else if ( position == mAdapter.mCategoryList.length + 2 + mAdapter.mFeatureList.length ) {
                Intent intent = new Intent( this, CategoryActivity.class );
                startActivity( intent );
            } else if ( position == mAdapter.mCategoryList.length + 4 + mAdapter.mFeatureList.length) {
                startActivity( new Intent(this, MyDownloadActivity.class ));
            } 
        } catch ( Exception e ) { }

    }
    
    /**
     * The activity calls this once per id and caches the built dialog, so the title and message
     * are read from mAppFeed only when the dialog is first created.
     */
    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog dialog;
        
        switch( id ) {
        case NEWAPP_ALERT:
            dialog = new AlertDialog.Builder(this)
            .setTitle(mAppFeed.mTitle)
            .setMessage(mAppFeed.mDesc)
            .setPositiveButton("Install", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int whichButton) {

                    try {
                        // Install and Detail both send the feed's uri to whichever app handles
                        // ACTION_VIEW; a parse failure or a missing handler is printed and
                        // ignored.
                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(mAppFeed.mUri) );
                        startActivity(intent);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            })
            .setNeutralButton("Detail", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int whichButton) {

                    try {
                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(mAppFeed.mUri) );
                        startActivity(intent);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
             })
            .setNegativeButton("Later", new DialogInterface.OnClickListener() {
                // Empty handler: the button only dismisses the dialog.
                public void onClick(DialogInterface dialog, int whichButton) {

                }
            })
            .create();
        break;
        default:
            dialog = null;
        break;
    }
        
        return dialog;
    }
    
    /**
     * Inner, non-static class so it can use the activity's preferences, private files, resources
     * and package manager.
     */
    private class NewAppFeed {
        /**
         * Launch count as read before this start's increment; 0 on the first launch.
         */
        public  int     mRunTimes       = 0; 
        
        /**
         * Set only when the feed's first entry is to be shown; onCreate reads it right after
         * construction.
         */
        public  boolean mbShowDialog    = false;
        public  String  mTitle;
        public  String  mDesc;
        public  String  mUri;
        public  String  mIcon;
        private JSONArray mAppFeeds = null;
        
        private final static String feedsFile = "feeds";
        private final static String iconFile = "icon";
        

        
        public NewAppFeed( HomeActivity activity ) {
            
            // Mode 0 is the private mode; the counter lives under the key run_time.
            SharedPreferences settings = getSharedPreferences("Setting.com.sollelio.ringtone", 0);
            
            mRunTimes = settings.getInt("run_time", 0);
            
            // write back 
            SharedPreferences.Editor editor = settings.edit();
            // The counter is written back before any feed work, so each construction counts one
            // launch even if reading the feed fails.
            editor.putInt("run_time", mRunTimes + 1 );
            editor.commit();
            
            Log.e( "Ringtones ", "Feed runtime : " + mRunTimes );
            // The feed is consulted only when the prior count is a multiple of 8, i.e. on the 1st,
            // 9th, 17th launch and so on.
            if ( mRunTimes % 8 == 0 )  {
                if ( readFeeds() ) {
                    if ( mAppFeeds.length() > 0 ) {
                        try {
                            JSONObject appinfo = mAppFeeds.getJSONObject( 0 ); 
                            // readFeeds returns true only for a first entry whose show is not "0",
                            // and this repeats that test before copying name, descript and uri.
                            if ( !appinfo.getString( "show" ).equals("0") ) {
                                mTitle     = appinfo.getString( "name" );
                                mDesc      = appinfo.getString( "descript" );
                                mUri       = appinfo.getString( "uri" );
                                
                                mbShowDialog = true;
                                Log.e( "Ringtones ", "Feedd show : true " );
                            }
                        } catch ( Exception e ) {
                            e.printStackTrace();
                        }
                    }
                }
            }

            // download feeds
            new Thread () {
                // Started after the read above, so a newly fetched feed is only seen on a later
                // qualifying launch; the download itself happens on every launch regardless of the
                // count.
                public void run () {
                  downloadFeeds(); 
                }
             }.start();

        }
        
        /**
         * Fetches the feed text and, when it is non-null, replaces the private file feeds with its
         * UTF-8 bytes; any failure leaves the previous file in place and is only printed. Runs on
         * the thread started by the constructor.
         */
        private void downloadFeeds() {
            try {
                String jsonFeed = NetUtils.loadString( "https://appfeed.example/mobile/getfeed/?app=Ringtone" );
                
                if ( jsonFeed != null ) {
                    DataOutputStream feeds = new DataOutputStream( openFileOutput( feedsFile, MODE_PRIVATE ) );
                    feeds.write( jsonFeed.getBytes( "UTF-8" ) );
                    feeds.close();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        
        /**
         * Reads the cached file, or the bundled raw feed when no file has been saved yet, and
         * parses it as a JSON array. Returns true only when entry 0 has a show other than "0" and
         * its uri does not name an installed launcher app. An empty array, a missing key or bad
         * JSON raises JSONException and gives false.
         */
        private boolean readFeeds() {
            try {
                // Reset to an empty array first, so a failed read leaves no feed from an earlier
                // call.
                mAppFeeds   = new JSONArray();
            } catch ( Exception e ) {
                e.printStackTrace();
            }
            
            InputStream     feeds;
            
            try {
                feeds = openFileInput( feedsFile );
            } catch ( FileNotFoundException fnfe ) {
                Log.e( "Ringtones ", "readFeeds : 1 " );
                feeds   = getResources().openRawResource(R.raw.feed);
            }
            
            StringBuilder sb;
            try {
                InputStreamReader r = new InputStreamReader( feeds );
            
                char buf[] = new char[4096];
                int len;
                sb = new StringBuilder(4096);
                
                // read returns -1 at end of stream; each pass appends a chunk of up to 4096 chars.
                while ( (len = r.read(buf) ) > 0 ) {
                    sb.append(buf, 0, len );
                }
            } catch  ( Exception e ) {
                e.printStackTrace();
                return false;
            } finally {
                // Closes whichever stream was opened, the saved file or the raw resource, on
                // success and on failure.
                try {
                    feeds.close();
                } catch ( Exception e ) {
                    e.printStackTrace();
                }
            }
                
            try {
                String json = sb.toString();
                    
                mAppFeeds   = new JSONArray( json );
                JSONObject appinfo = mAppFeeds.getJSONObject( 0 ); 
                return appinfo.getString( "show" ).equals("0") == false 
                        && hasAppName( appinfo.getString( "uri" ) ) == false;
                
            } catch  ( JSONException e ) {
                e.printStackTrace();
            }
            
            return false;
        }

        /**
         * Lists the launcher activities and reports whether the given text ends with any of their
         * package names. For example, a uri ending in a.b.c matches an installed package a.b.c. An
         * app with no launcher entry is never found.
         */
        private boolean hasAppName( String appname ) {
            Intent mainIntent = new Intent(Intent.ACTION_MAIN, null);
            mainIntent.addCategory( Intent.CATEGORY_LAUNCHER );
            
            PackageManager  manager = getPackageManager();                    
            
            List<ResolveInfo> apps = manager.queryIntentActivities(mainIntent, 0 );
            
            for ( int i = 0; i < apps.size(); ++i) {
                ResolveInfo info = apps.get(i);
                
                if ( appname.endsWith( info.activityInfo.applicationInfo.packageName ) ) {
                    return true;
                }
            }
            
            return false;
        }
    
    }
    
    
    /**
     * Lays out a flat list from three string arrays: a Featured, a Categories and a My Ringtones
     * header, plus a single All Categories link between the categories and the personal section.
     */
    private static class MyAdapter extends BaseAdapter {
        private String    []	mFeatureList    = null;
        private String	  []	mCategoryList    = null;
        private String    []  mMyList         = null;        
        private String    []  mAllCategoryItem = new String[] { "All Categories" };

        private HomeActivity  mActivity = null;
        
        public MyAdapter( HomeActivity activity ) {
            mActivity       = activity;
            mFeatureList    = mActivity.getResources().getStringArray( R.array.FEATURE_LIST );
            mCategoryList   = mActivity.getResources().getStringArray( R.array.CATEGORY_SHORT_LIST );
            mMyList         = mActivity.getResources().getStringArray( R.array.MY_LIST );
        }
          
        /**
         * Example with F=3, C=5, M=2: 3+2+5+1+1+2 = 14 rows, positions 0 to 13.
         */
        public int getCount() {
            //Feture header + Categories header 
            return mFeatureList.length + 2 + mCategoryList.length + mAllCategoryItem.length 
                    + 1 + mMyList.length;
        }
    
        /**
         * Items are the positions themselves; the activity resolves them against the arrays.
         */
        public Object getItem(int position) {
            return position;
        }
    
        public long getItemId(int position) {
            return position;
        }
        
        public View getView(int position, View convertView, ViewGroup parent) {

            View    v;
            
            // Row views are recycled, so every branch below sets the visibility of both the header
            // and the content part; the ViewHolder saves repeated findViewById calls.
            if ( convertView == null ) {
                v = LayoutInflater.from(mActivity).inflate(R.layout.home_list_item, parent, false );
                
                ViewHolder vh = new ViewHolder();
                vh.mTVHeader        = (TextView)v.findViewById( R.id.Header );
                vh.mContentView     = v.findViewById( R.id.ContentView );
                vh.mIconView        = (ImageView)v.findViewById( R.id.Icon );
                vh.mTVText          = (TextView)v.findViewById( R.id.Text ); 
                
                v.setTag( vh );
            } else {
                v = convertView;
            }

            ViewHolder vh = (ViewHolder)v.getTag();
            
            if ( position == 0 ) {
                // Features
                vh.mTVHeader.setVisibility(View.VISIBLE);
                vh.mContentView.setVisibility( View.GONE );
                vh.mTVHeader.setText( "Featured" );                
            } else if ( position == mFeatureList.length + 1 ) {
                // Categories
                vh.mTVHeader.setVisibility( View.VISIBLE );
                vh.mContentView.setVisibility( View.GONE );
                vh.mTVHeader.setText( "Categories" );
            } else if ( position == mFeatureList.length + 2 + mCategoryList.length ) {
                vh.mTVHeader.setVisibility( View.GONE );
                vh.mContentView.setVisibility( View.VISIBLE );
                // The icon is hidden and the text is styled as a link; the generic branch below
                // restores both, which a recycled row needs.
                vh.mIconView.setVisibility( View.GONE );
                vh.mTVText.setText( "All Categories" );
                vh.mTVText.setTextAppearance( mActivity, R.style.ListLinkItem );
            } else if ( position == mFeatureList.length + mCategoryList.length + 3 ) {
                // My Ringtones
                vh.mTVHeader.setVisibility( View.VISIBLE );
                vh.mContentView.setVisibility( View.GONE );
                vh.mTVHeader.setText( "My Ringtones" );
            } else {
                vh.mTVHeader.setVisibility( View.GONE );
                vh.mContentView.setVisibility( View.VISIBLE );

                vh.mIconView.setVisibility( View.VISIBLE );
                vh.mTVText.setTextAppearance( mActivity, R.style.ListSimpleItem );
                // Content positions below F+1 are features and those below F+2+C are categories;
                // the rest index MY_LIST from F+4+C. For example, with F=3 and C=5, position 12
                // shows MY_LIST[0].
                if ( position < mFeatureList.length + 1 ) {
                    vh.mTVText.setText( mFeatureList[ position - 1]);
                } else if ( position < mFeatureList.length + 1 + mCategoryList.length + 1 ) {
                    vh.mTVText.setText( mCategoryList[ position - 2 - mFeatureList.length ]);
                } else {
                    vh.mTVText.setText( mMyList[ position - 4  - mFeatureList.length - mCategoryList.length] );
                }
                
            }
            return v;
        }        

        @Override
        public boolean areAllItemsEnabled() {
            return false;
        }

        @Override
        public boolean isEnabled(int position) {
            // Headers at 0, F+1 and F+C+3 are not clickable; because areAllItemsEnabled returns
            // false, the list consults this method for each row.
            if ( position == 0 
                    || position == mFeatureList.length + 1
                    || position == mFeatureList.length + 1 + mCategoryList.length + 2 ) {
                return false;
            } 

            return true;
        }
        
        class ViewHolder {
            TextView mTVHeader;
            View mContentView;
            ImageView mIconView;
            TextView mTVText;
        }

    }



    /**
     * SumTask callback; for example, a sum string of 1234 yields the app name followed by (1234).
     */
    public void ST_OnShowSum(String sumStr) {
        setTitle( getString( R.string.app_name ) + " (" + sumStr + ")" );
    }
    
    @Override
    public boolean onKeyDown( int keyCode, KeyEvent event) {
        // Back stops the application-wide player before the key is passed on to the default
        // handling.
        if ( keyCode == KeyEvent.KEYCODE_BACK ) {
            ( (RingtoneApp)getApplication() ).
            mPlayer.stop();
        }        
        return super.onKeyDown(keyCode, event);
    }
}
