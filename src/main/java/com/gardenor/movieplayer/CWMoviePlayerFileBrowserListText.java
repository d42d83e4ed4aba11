/*
 * Browses video files folder by folder as a list screen embedded in a tab host parent, and hands
 * the chosen video back to that parent. Navigation state lives in folderCursor, a DirectoryCursor
 * over a media query; list clicks and header-button clicks move it, and updateHeaderButtons
 * redraws a breadcrumb of up to four buttons from its current path. onCreate restores the last
 * folder from a string preference, and onDestroy writes it back under the same key. Long-pressing
 * a video row offers favorite, delete (after a confirm dialog), property and detail actions.
 */
package com.gardenor.movieplayer;

import android.app.ListActivity;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Bundle;
import stubs.firmware.Environment;
import android.os.Handler;
import android.provider.MediaStore;
import android.util.Log;
import android.view.ContextMenu;
import android.view.ContextMenu.ContextMenuInfo;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.List;

/**
 * Its parent activity must be a CWMoviePlayerFileBrowserTabHost, because onCreate casts
 * getParent() to that type and stores results on it.
 */
public class CWMoviePlayerFileBrowserListText extends ListActivity implements OnClickListener {
	/**
	 * Set to this in onCreate; the context menu and options menu code read it.
	 */
	Context context = null;
	/**
	 * Holds the browsing position; every navigation step goes through it, and refreshList replaces
	 * it with a fresh cursor.
	 */
	protected DirectoryCursor folderCursor;
	/**
	 * Back-reference to the hosting tab activity; onCreate registers this screen on it as
	 * listTextActivity, and onDestroy clears that again.
	 */
	private CWMoviePlayerFileBrowserTabHost tabHost;
	
	private static List folderList;
	
	private String currentPath;
	/**
	 * Breadcrumb buttons: index 0 shows a home or back-arrow icon, and indexes 1 to 3 show folder
	 * names.
	 */
	Button[] headerButtons = new Button[4];
	/**
	 * Static, so it keeps the value read by the latest onCreate; updateHeaderButtons compares it
	 * with portrait to choose the header width.
	 */
	private static int orientation = Configuration.ORIENTATION_UNDEFINED;
	private FileBrowserAdapter folderAdapter;
	
	private Animation showAnimation;
	private Animation hideAnimation;
	
	private Handler mHandler = new Handler();
	
	private MessageToast infoDialog;
	
	/**
	 * Row id of the video waiting on the delete confirmation; -1 means none has been chosen since
	 * onCreate.
	 */
	long pendingId;
	private BroadcastReceiver screenReceiver = new TextScreenOnReceiver(this);
	
	private static final int MENU_ITEM_SEARCH_ID   = 0;
	
	/**
	 * These ids serve both as item ids in onCreateContextMenu and as the cases in
	 * onContextItemSelected, so the two must stay in step.
	 */
	private static final int CONTECT_MENU_ITEM_ADD_TO_FAVORITE = 0;
	private static final int CONTECT_MENU_ITEM_DELETE   = 1;
	private static final int CONTECT_MENU_ITEM_PROPERTY = 2;
	private static final int CONTECT_MENU_ITEM_DETAIL   = 3;
	
	/**
	 * Both are passed to the delete confirmation dialog, and both are built with this activity.
	 */
	private final DialogInterface.OnKeyListener keyListener = new TextKeyBlocker(this);
	private final DialogInterface.OnClickListener confirmListener = new TextConfirmDialogListener(this);
	
	/**
	 * Listens only for ACTION_SCREEN_ON; onStart calls this, and onStop unregisters the receiver
	 * again.
	 */
	private void registerScreenReceiver() {
		if (screenReceiver != null) {
			IntentFilter filter = new IntentFilter();
			filter.addAction(Intent.ACTION_SCREEN_ON);
			registerReceiver(screenReceiver, filter);
		}
	}
	
	private void unregisterScreenReceiver() {
        if (screenReceiver != null) {
            unregisterReceiver(screenReceiver);
        }
    }
	
	/**
	 * Passed to requestAudioFocus in onCreate and to abandonAudioFocus in onDestroy; the same
	 * instance must be used for both.
	 */
	private final AudioManager.OnAudioFocusChangeListener audioFocusListener = new AudioFocusLogListener(this);
	
	/**
	 * Removes the video row by id, passing the tab host's favorite manager along with it.
	 */
	final void deleteVideo(long videoId) {
        ContentResolver cr = this.getContentResolver();
        
        MovieUtils.getDataPath(cr, MovieUtils.imageContentUri, videoId);
        
        MovieUtils.deleteVideo(cr, MovieUtils.videoContentUri, videoId, tabHost.favoriteManager);
    }
	
	/**
	 * Rebuilds the breadcrumb from a path. Example: "/sdcard/Movies/Trip" becomes "/Movies/Trip",
	 * split gives ["", "Movies", "Trip"], and slot 0 is set to "/", so count is 3. Across every
	 * branch, the widths plus the -10 margins add up to screenWidth + 10. With bDelay true, the
	 * same widths go to a runnable posted 500 ms later instead of being set at once.
	 */
	void updateHeaderButtons(String strPath, boolean bDelay) {
		Resources res = getResources();
		int screenWidth;
		
		// In portrait the header leaves room for a fifth fixed-width button; any other value gives
		// a fixed 480.
		if(orientation == Configuration.ORIENTATION_PORTRAIT)
			screenWidth = 800 - res.getDimensionPixelSize(R.dimen.header_button5_width);
		else
			screenWidth = 480;
		
		int headerButton1Width = res.getDimensionPixelSize(R.dimen.header_button1_width);
		int headerButton2Width = res.getDimensionPixelSize(R.dimen.header_button2_width);
		int headerButton3Width = res.getDimensionPixelSize(R.dimen.header_button3_width);
		String[] strPaths = null;
		
		Log.d("CWMoviePlayerFileBrowserListText::setBrowserTitle", "path = " + strPath);
		
		if( strPath == null || strPath.length() == 0 )
			strPath = "/sdcard/";
		
		if(strPath.equals("/sdcard/")) {
			strPaths = new String[1];
			strPaths[0] = "/sdcard/";
		} 
		else {
			try{
				// Drops the first seven characters and keeps the slash after them. split drops
				// trailing empty strings, so "/sdcard/Movies/" gives only two segments. If the
				// remainder is nothing but slashes, split returns an empty array, the assignment
				// below throws and is caught, count becomes 0, and no branch runs.
				String str = strPath.substring("/sdcard/".length() - 1, strPath.length());
				Log.d("CWMoviePlayerFileBrowserListText::setBrowserTitle", "pathEdited = " + str);
				strPaths = str.split("/");
				strPaths[0] = "/";
				
			}catch(Exception e){
			}
		}
		
		int count = strPaths.length;

		for( int i = 0; i < count; i++ )
			Log.d("CWMoviePlayerFileBrowserListTextsetBrowserTitle", i + " = " + strPaths[i]);
		
		if( count == 1 )
		{
			Log.d("folder", "count == 1");
			setHeaderButtonVisibility(0, View.VISIBLE);
			setHeaderButtonVisibility(1, View.INVISIBLE);
			setHeaderButtonVisibility(2, View.INVISIBLE);
			setHeaderButtonVisibility(3, View.INVISIBLE);
			
			Drawable d = getResources().getDrawable(R.drawable.home_root_normal);
			headerButtons[0].setCompoundDrawablesWithIntrinsicBounds(d, null, null, null);
			
			// Width example: screenWidth + 10 for the lone button, since it has no negative margin
			// to make up.
			if(bDelay == true) {
				mHandler.postDelayed(new ListTextOneColumnWidthRunnable(this, screenWidth + 10), 500);
			}
			else
				headerButtons[0].setLayoutParams(new LinearLayout.LayoutParams(screenWidth + 10,LayoutParams.WRAP_CONTENT));
		}
		else if( count == 2 )
		{
			Log.d("folder", "count == 2");
			setHeaderButtonVisibility(0, View.VISIBLE);
			setHeaderButtonVisibility(1, View.VISIBLE);
			setHeaderButtonVisibility(2, View.INVISIBLE);
			setHeaderButtonVisibility(3, View.INVISIBLE);
			
			Drawable d = getResources().getDrawable(R.drawable.home_root_normal);
			headerButtons[0].setCompoundDrawablesWithIntrinsicBounds(d, null, null, null);
			headerButtons[1].setText(strPaths[1]);
			
			if(bDelay == true) {
				// Button 0 takes its fixed width; button 1 takes the rest plus 20, which covers
				// its -10 margin and the +10 the other branches also add.
				mHandler.postDelayed(new ListTextTwoColumnWidthRunnable(this, headerButton1Width , screenWidth - headerButton1Width + 20), 500);
			}
			else {
				headerButtons[0].setLayoutParams(new LinearLayout.LayoutParams(headerButton1Width,LayoutParams.WRAP_CONTENT));
				headerButtons[1].setLayoutParams(createHeaderLayoutParams(screenWidth - headerButton1Width + 20,LayoutParams.WRAP_CONTENT));
			}
		}
		else if( count == 3 )
		{
			Log.d("folder", "count == 3");
			setHeaderButtonVisibility(0, View.VISIBLE);
			setHeaderButtonVisibility(1, View.VISIBLE);
			setHeaderButtonVisibility(2, View.VISIBLE);
			setHeaderButtonVisibility(3, View.INVISIBLE);
			
			Drawable d = getResources().getDrawable(R.drawable.home_root_normal);
			headerButtons[0].setCompoundDrawablesWithIntrinsicBounds(d, null, null, null);
			headerButtons[1].setText(strPaths[1]);
			headerButtons[2].setText(strPaths[2]);
			
			if(bDelay == true) {
				mHandler.postDelayed(new ListTextThreeColumnWidthRunnable(this, headerButton1Width, headerButton2Width, screenWidth - headerButton1Width - headerButton2Width + 30), 500);
			}
			else {
				headerButtons[0].setLayoutParams(new LinearLayout.LayoutParams(headerButton1Width,LayoutParams.WRAP_CONTENT));
				headerButtons[1].setLayoutParams(createHeaderLayoutParams(headerButton2Width,LayoutParams.WRAP_CONTENT));
				headerButtons[2].setLayoutParams(createHeaderLayoutParams(screenWidth - headerButton1Width - headerButton2Width + 30,LayoutParams.WRAP_CONTENT));
			}
		}
		else if( count == 4 )
		{
			setHeaderButtonVisibility(0, View.VISIBLE);
			setHeaderButtonVisibility(1, View.VISIBLE);
			setHeaderButtonVisibility(2, View.VISIBLE);
			setHeaderButtonVisibility(3, View.VISIBLE);
			
			Drawable d = getResources().getDrawable(R.drawable.home_root_normal);
			headerButtons[0].setCompoundDrawablesWithIntrinsicBounds(d, null, null, null);
			headerButtons[1].setText(strPaths[1]);
			headerButtons[2].setText(strPaths[2]);
			headerButtons[3].setText(strPaths[3]);
			
			if(bDelay == true) {
				mHandler.postDelayed(new ListTextFourColumnWidthRunnable(this, headerButton1Width, headerButton2Width, headerButton3Width, screenWidth - headerButton1Width - headerButton2Width - headerButton3Width + 40), 500);
			}
			else {
				headerButtons[0].setLayoutParams(new LinearLayout.LayoutParams(headerButton1Width,LayoutParams.WRAP_CONTENT));
				headerButtons[1].setLayoutParams(createHeaderLayoutParams(headerButton2Width,LayoutParams.WRAP_CONTENT));
				headerButtons[2].setLayoutParams(createHeaderLayoutParams(headerButton3Width,LayoutParams.WRAP_CONTENT));
				headerButtons[3].setLayoutParams(createHeaderLayoutParams(screenWidth - headerButton1Width - headerButton2Width - headerButton3Width + 40,LayoutParams.WRAP_CONTENT));
			}
		}
		else if( count > 4 )
		{
			setHeaderButtonVisibility(0, View.VISIBLE);
			setHeaderButtonVisibility(1, View.VISIBLE);
			setHeaderButtonVisibility(2, View.VISIBLE);
			setHeaderButtonVisibility(3, View.VISIBLE);
            
			Drawable d = getResources().getDrawable(R.drawable.arrow_left);
			headerButtons[0].setCompoundDrawablesWithIntrinsicBounds(d, null, null, null);
			
			headerButtons[1].setText(strPaths[count - 3]);
			headerButtons[2].setText(strPaths[count - 2]);
			headerButtons[3].setText(strPaths[count - 1]);
			
			if(bDelay == true) {
				mHandler.postDelayed(new ListTextFourColumnWidthRunnable(this, headerButton1Width, headerButton2Width, headerButton3Width, screenWidth - headerButton1Width - headerButton2Width - headerButton3Width + 40), 500);
			}
			else {
				headerButtons[0].setLayoutParams(new LinearLayout.LayoutParams(headerButton1Width,LayoutParams.WRAP_CONTENT));
				headerButtons[1].setLayoutParams(createHeaderLayoutParams(headerButton2Width,LayoutParams.WRAP_CONTENT));
				headerButtons[2].setLayoutParams(createHeaderLayoutParams(headerButton3Width,LayoutParams.WRAP_CONTENT));
				headerButtons[3].setLayoutParams(createHeaderLayoutParams(screenWidth - headerButton1Width - headerButton2Width - headerButton3Width + 40,LayoutParams.WRAP_CONTENT));
			}
		}
	}

	/**
	 * Clears queued handler messages whose what is 0; onListItemClick calls it before navigating.
	 */
	private void cancelPendingUpdate() {
		mHandler.removeMessages(0);
    }

	/**
	 * Gives buttons 1 to 3 a -10 left margin, so each overlaps its left neighbour by 10 pixels;
	 * button 0 gets plain params with no margin.
	 */
	final LayoutParams createHeaderLayoutParams(int width, int height) {
        ViewGroup.MarginLayoutParams params = new ViewGroup.MarginLayoutParams(new LayoutParams(width, height));
        params.setMargins(-10, 0, 0, 0);
        return new LinearLayout.LayoutParams(params);
    }

	/**
	 * Acts only when the visibility actually changes, so repeated header refreshes do not replay
	 * the animations; values other than VISIBLE and INVISIBLE are ignored.
	 */
	private void setHeaderButtonVisibility(int buttonId, int visible) {
		Log.d("setHeaderFolderButtonVisibility", "id = " + buttonId + " visibility = " + visible);
		
		if( headerButtons[buttonId].getVisibility() != visible )
		{
			if( visible == View.VISIBLE )
			{
				headerButtons[buttonId].startAnimation(showAnimation);
				headerButtons[buttonId].setVisibility(View.VISIBLE);
			}
			else if( visible == View.INVISIBLE )
			{
				headerButtons[buttonId].startAnimation(hideAnimation);
				headerButtons[buttonId].setVisibility(View.INVISIBLE);
			}
		}
	}

	// Create Folder Cursor
	private DirectoryCursor createFolderCursor(String path) {
		// Queries with a null prefix; DirectoryCursor then arranges the rows into folders using
		// the DATA column, starting from path.
		Cursor c = MovieUtils.queryByDataPrefix(this, null);
		
		DirectoryCursor dc = new DirectoryCursor(c, MediaStore.Video.Media.DATA, path, true);
		dc.registerDataSetObserver(new FolderBrowserObserver(this));
		
		if( dc != null ) {
			// A managed cursor follows the activity lifecycle, so the activity deactivates and
			// requeries it automatically.
			startManagingCursor(dc);
		}

		return dc;
	}
	
	/**
	 * Redraws rows after the existing cursor has moved; unlike refreshList, it does not query
	 * again.
	 */
	protected void refreshListView() {
		getListView().invalidateViews();
		getListView().startLayoutAnimation();
	}
	
	/**
	 * Closes the old cursor, builds a new one rooted at currentPath, and swaps it into the
	 * adapter.
	 */
	public void refreshList() {
		Log.d("CWMoviePlayerFileBrowserListText::refreshList", "enter");
		
		if( folderCursor != null ) {
			folderCursor.close();
		}
		
		folderCursor = createFolderCursor(currentPath);

		Log.d("CWMoviePlayerFileBrowserListText::refreshList", "mFolderCursor.getCount() = " + folderCursor.getCount());
		
		if( folderCursor != null ) {
			folderAdapter.changeCursor(folderCursor);
			getListView().invalidateViews();	
		}
	}
		
	@Override
	public void onClick(View v) {
		List pathSegments = folderCursor.getPathSegments();
		int count = 0;
		
		if( pathSegments != null ) {
			count = pathSegments.size();
			switch( v.getId() )
			{
				case R.id.header_button_folder_1 : {
					if( count != 1 ) {
						if( count == 2 )
							folderCursor.goBack();
						else if( count == 3 ) {
							folderCursor.goBack();
							folderCursor.goBack();
						}
						else {
							folderCursor.goBack();
							folderCursor.goBack();
							folderCursor.goBack();
						}
					}
					break;
				}
	
				case R.id.header_button_folder_2 : {
					if( count != 2 ) {
						if (count == 3)
							folderCursor.goBack();
						else {
							folderCursor.goBack();
							folderCursor.goBack();
						}
					}
					break;
				}
	
				case R.id.header_button_folder_3 : {

					if( count != 3 )
						folderCursor.goBack();

					break;
				}
			}
			// The header is rebuilt from the cursor's new path with the delayed width update, and
			// the rows are redrawn.
			updateHeaderButtons(folderCursor.getPath(0), true);
			refreshListView();	
		}
	}
		
	@Override
	public boolean onContextItemSelected(MenuItem item) {
		boolean result = true;
		
		// The adapter row id is used as the video id in the media content URI.
		long id = ((AdapterView.AdapterContextMenuInfo) item.getMenuInfo()).id;
		
		switch (item.getItemId()) {
		
			case CONTECT_MENU_ITEM_ADD_TO_FAVORITE:
			{
			    int duration = 0;
			    Cursor c = null;
			    
			    try {
			        c = MovieUtils.queryVideoDetails(context, id);
	                if(c != null) {
	                    if(c.moveToFirst()) {
	                        // Column 4 being 0 means no duration is stored, so it is worked out
	                        // from the file path in column 1 and saved before the video is added.
	                        if(c.getInt(4)==0) {
	                            //no duration 
	                            duration = MovieUtils.getVideoDuration(c.getString(1));
	                            MovieUtils.updateDuration(context, id, duration);
	                        }
	                    }
	                }
			        
			    } catch (Exception ex){
			        Log.w("CWMoviePlayerFileBrowserListText", "Add to Favorite Exception = ex=" + ex);
			    } finally{
			        if(c != null) {
                        c.close();
                        c=null;
                    }
			    }
				
				// Runs even when the duration lookup above failed, because that exception is only
				// logged.
				tabHost.favoriteManager.addFromUri(MovieUtils.videoContentUri, id, 0);
				infoDialog.setIconType(MovieUtils.STATE_PAUSED, getResources().getText(R.string.added_to_favorite).toString());
				infoDialog.show();
				break;
			}
			case CONTECT_MENU_ITEM_DELETE:
			{
			    // Nothing is deleted here; the id is kept for confirmListener, which is built with
			    // this activity.
			    pendingId = id;
			    MovieUtils.showConfirmDialog(CWMoviePlayerFileBrowserListText.this, R.string.confirm_delete_title, R.string.confirm_delete, confirmListener, null, keyListener);
				break;
			}
			case CONTECT_MENU_ITEM_PROPERTY:
			{
 			    // Property and detail views are posted to the handler, so they run after this
 			    // callback returns.
 			    mHandler.post(new TextShowDialogRunnable(this, this, id));
				break;
			}
			case CONTECT_MENU_ITEM_DETAIL:
			{
			    mHandler.post(new TextUriActionRunnable(this, id, this));
				break;
			}
			default:
				result = super.onContextItemSelected(item);
		}
		
		return result;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		Log.d("CWMoviePlayerFileBrowserListText::onCreate", "enter");
		super.onCreate(savedInstanceState);
		context = this;
		setContentView(R.layout.cw_layout_folder_listtext);
		MovieUtils.requestAudioFocus(context, audioFocusListener);
		
		headerButtons[0] = (Button) this.findViewById(R.id.header_button_folder_1);
		headerButtons[0] .setOnClickListener(this);
		headerButtons[1] = (Button) this.findViewById(R.id.header_button_folder_2);
		headerButtons[1].setOnClickListener(this);
		headerButtons[2] = (Button) this.findViewById(R.id.header_button_folder_3);
		headerButtons[2].setOnClickListener(this);
		headerButtons[3] = (Button) this.findViewById(R.id.header_button_folder_4);
		headerButtons[3].setOnClickListener(this);
		
		showAnimation = AnimationUtils.loadAnimation(this, R.anim.header_button_show);
		hideAnimation = AnimationUtils.loadAnimation(this, R.anim.header_button_hide);

		orientation = ((WindowManager)getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getOrientation();

		tabHost = (CWMoviePlayerFileBrowserTabHost) this.getParent();
		tabHost.listTextActivity = this;
		folderList = new ArrayList();
		
		registerForContextMenu(getListView());
		// String concatenation turns the storage directory into a path string, which becomes the
		// root of the cursor.
		currentPath = "" + Environment.getNandStorageDirectory();
		folderCursor = createFolderCursor(currentPath);
		folderAdapter = new FileBrowserAdapter(
				this,
				this,
				R.layout.cw_layout_folder_listtext_item,
				folderCursor,
				new String[] { MediaStore.Video.Media.DATA },
				new int[] { R.id.tv_videolistitem });
		
		// The key ends in "/" and must match the key onDestroy writes. A stored value shorter than
		// "/sdcard/" falls back to "/sdcard/".
		String videoListPathName = MovieUtils.getStringPreference(this, "com.gardenor.movieplayer.lastest_folder_path_folder_browser/", "/sdcard/");
		Log.i("CWMoviePlayerFileBrowserListText", ">>DEF_PREF_LASTEST_FOLDER_PATH_FOLDER_BROWSER=>>folder=" + videoListPathName);
		if (videoListPathName.length()<"/sdcard/".length()) {
			videoListPathName = "/sdcard/";
		}
		
		folderCursor.navigateTo(videoListPathName); 
		
		setListAdapter(folderAdapter);
		
		infoDialog = new MessageToast(this);
		pendingId = -1;
	}
	
	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);
		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo)menuInfo;
		
		// The menu is built only for rows where isFolder is false. Those are the rows
		// onListItemClick returns as videos; rows where isFolder is true are opened like folders.
		if( !folderCursor.isFolder(info.position) ) {
			
			// The row view's tag must be set, because toString is called on it for the menu title.
			menu.setHeaderTitle(info.targetView.getTag().toString());
			menu.add(0, CONTECT_MENU_ITEM_ADD_TO_FAVORITE, 0, R.string.add_to_favorite);
			menu.add(0, CONTECT_MENU_ITEM_DELETE, 0, R.string.str_delete);
			menu.add(0, CONTECT_MENU_ITEM_PROPERTY, 0, R.string.album_info);
			menu.add(0, CONTECT_MENU_ITEM_DETAIL, 0, R.string.detail_info);
		}
	}
	
	@Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        // The only options item is search, whose state onPrepareOptionsMenu refreshes each time
        // the menu opens.
        menu.add(0, MENU_ITEM_SEARCH_ID   , 1, android.R.string.search_go).setIcon(R.drawable.searchicon);
        
        return true;
    }
	
	@Override
	public void onDestroy() {
		Log.i("CWMoviePlayerFileBrowserListText::onDestroy", "enter");
		super.onDestroy();
		
		//save lastest folder name  
		String videoListPathName = folderCursor.getPath(0); 

		MovieUtils.putStringPreference(this, "com.gardenor.movieplayer.lastest_folder_path_folder_browser/", videoListPathName);
		
		tabHost.listTextActivity = null;
		((AudioManager)getSystemService(Context.AUDIO_SERVICE)).abandonAudioFocus(audioFocusListener);
	}
	
	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		Log.i("onListItemClick", "Click pos:" + position + ", id:" + id);
		Log.i("CWMoviePlayerFileBrowserListText", "getListView().getCount() = " + getListView().getCount());
		

		position -= getListView().getHeaderViewsCount();
		Log.i("CWMoviePlayerFileBrowserListText", "position = " + position);
		cancelPendingUpdate();
		
		if(position < 0) {
			folderCursor.goBack();
			refreshListView();
			
			updateHeaderButtons(folderCursor.getPath(0), true);
		}
		else if( folderCursor.isFolder(position) )
		{
			// Opening a folder updates the header without delay, while going back uses the 500 ms
			// delayed width update.
			folderCursor.openItem(position);
			refreshListView();
		
			updateHeaderButtons(folderCursor.getPath(0), false);
		}
		else
		{
			Intent startCategoryVideoList = null;
			// In pick mode the result is the video's content URI, with a thumbnail bitmap under
			// "data" only when the caller asked for return-data and a thumbnail exists.
			if (tabHost.isPickMode()) {
				Bundle extras = tabHost.getIntent().getExtras();
				Uri uri = ContentUris.withAppendedId(MovieUtils.videoContentUri, id);

				Intent intent = new Intent(null, uri);
				
				if (extras != null && extras.getBoolean("return-data")) {
					Bitmap bitmap = MovieUtils.getVideoThumbnail(this, id);
					if (bitmap != null) {
					    intent.putExtra("data", bitmap);
					}
				}
				tabHost.setResult(RESULT_OK, intent);
			}
			else {
				startCategoryVideoList = new Intent();
				startCategoryVideoList.putExtra("com.gardenor.movieplayer.category_kind", 0);
				startCategoryVideoList.putExtra("com.gardenor.movieplayer.category_name", folderCursor.getPath(position));
				// Reads column 0 from the cursor's current row as the video id.
				startCategoryVideoList.putExtra("com.gardenor.movieplayer.video_id", folderCursor.getLong(0));
				tabHost.setResult(RESULT_OK, startCategoryVideoList); 
			}	
			finish();
		}
	}
  
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        super.onOptionsItemSelected(item);
        switch (item.getItemId()) {
	        case MENU_ITEM_SEARCH_ID:
	            onSearchRequested();
	            break;
        }
        return true;
    }
    
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
    	super.onPrepareOptionsMenu(menu);
    	MenuItem item = menu.findItem(MENU_ITEM_SEARCH_ID);
        // Search is enabled only while some storage is ready.
        item.setEnabled(MovieUtils.isAnyStorageReady(context));
        return true;
    }

	@Override
	public void onResume() {
		Log.d("CWMoviePlayerFileBrowserListText::onResume", "enter");
		super.onResume();
		
		updateHeaderButtons(folderCursor.getPath(0), true);
		
		// Records category kind 0, the same value onListItemClick puts in its result intent.
		MovieUtils.putIntPreference(this, "com.gardenor.movieplayer.category_kind", 0);
	}
	
	@Override
	protected void onStart() {
        super.onStart();
        
        // Other players are paused each time this screen becomes visible, before the screen-on
        // receiver is registered.
        MovieUtils.pauseOtherPlayers(this);
        
        this.registerScreenReceiver();
    }
	
	@Override
    protected void onStop()
	{
        // The receiver is kept, so the next onStart registers it again.
        this.unregisterScreenReceiver();
        super.onStop();
    }
	
	/**
	 * The extension is the text after the last '.', upper-cased, so "clip.mp4" gives MP4. A name
	 * with no dot is treated whole as the extension ("movie" gives UNKNOWN), and a trailing dot
	 * fails the length check and gives UNKNOWN.
	 */
	public enumVideoType getVideoType(String fileName) {

		int nStartPos = fileName.lastIndexOf('.') + 1;
		
		if( nStartPos >= 0 && nStartPos + 1 <= fileName.length() ) {
		
			String strExt = fileName.substring(nStartPos, fileName.length()).toUpperCase();
			
			Log.d("CWMoviePlayerFileBrowserListText", "strExt = " + strExt);
			// find video type

			if( strExt == "" )
				return enumVideoType.UNKNOWN;
			else if( strExt.compareTo("3GP") == 0 )
				return enumVideoType._3GP;
			else if( strExt.compareTo("ASF") == 0 )
				return enumVideoType.ASF;
			else if( strExt.compareTo("AVI") == 0 )
				return enumVideoType.AVI;
			else if( strExt.compareTo("DMB") == 0 )
				return enumVideoType.DMB;
			else if( strExt.compareTo("MKV") == 0 )
				return enumVideoType.MKV;
			else if( strExt.compareTo("MOV") == 0 )
				return enumVideoType.MOV;
			else if( strExt.compareTo("MP4") == 0 )
				return enumVideoType.MP4;
			else if( strExt.compareTo("MPG") == 0 )
				return enumVideoType.MPG;
			else if( strExt.compareTo("MS") == 0 )
				return enumVideoType.MS;
			else if( strExt.compareTo("MTV") == 0 )
				return enumVideoType.MTV;
			else if( strExt.compareTo("NED") == 0 )
				return enumVideoType.NED;
			else if( strExt.compareTo("OGM") == 0 )
				return enumVideoType.OGM;
			else if( strExt.compareTo("RMVD") == 0 )
				return enumVideoType.RMVD;
			else if( strExt.compareTo("TS") == 0 )
				return enumVideoType.TS;
			else if( strExt.compareTo("VOB") == 0 )	
				return enumVideoType.VOB;
			else if( strExt.compareTo("WMV") == 0 )
				return enumVideoType.WMV;
			else
				return enumVideoType.UNKNOWN;
		}
		else {

			return enumVideoType.UNKNOWN;
		}
	}

	/**
	 * Names no listed extension maps to fall into UNKNOWN.
	 */
	public enum enumVideoType {_3GP, ASF, AVI, DMB, MKV, MOV, MP4, MPG, MS, MTV, NED, OGM, RMVD, TS, VOB, WMV, UNKNOWN}

}
