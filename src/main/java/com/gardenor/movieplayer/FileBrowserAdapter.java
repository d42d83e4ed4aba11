/*
 * List adapter for a file browser driven by a DirectoryCursor. newView inflates the row and stores
 * a ViewHolder as its tag, and bindView reads that tag to fill the title with the entry's name and
 * choose an icon. The current-folder entry gets an up icon when its name equals the last segment
 * of the SD card storage path, and a plain folder icon otherwise. Files get an icon from the
 * owning screen's getVideoType. When the cursor content changes, the owning screen's header
 * buttons are refreshed from its folder cursor.
 */
package com.gardenor.movieplayer;

import android.content.Context;
import android.database.Cursor;
import stubs.firmware.Environment;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.SimpleCursorAdapter;
import android.widget.TextView;

class FileBrowserAdapter extends SimpleCursorAdapter {
    
    /**
     * Owning list screen; it supplies the folder cursor, the header update and the video type
     * lookup.
     */
    final CWMoviePlayerFileBrowserListText listText;
    
    private long      lastId    = -1;
    
    public FileBrowserAdapter(CWMoviePlayerFileBrowserListText fileBrowserListText, Context context, int layout, Cursor cursor, String from[], int to[]) {
        // SimpleCursorAdapter maps the from columns to the to views and inflates layout in
        // super.newView.
        super(context, layout, cursor, from, to);
        
        listText = fileBrowserListText;
    }
    
    /**
     * A requery moves the cursor up from a folder that lost its last video; the header follows it.
     */
    @Override
    protected void onContentChanged() {
        super.onContentChanged();
        // Runs after the superclass has handled the change and passes folderCursor.getPath(0) with
        // true.
        listText.updateHeaderButtons(listText.folderCursor.getPath(0), true);
    }
    
    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        
        // The tag is set in newView; a view without it fails on the next use of vh.
        ViewHolder vh = (ViewHolder) view.getTag();
        // The adapter's cursor must be a DirectoryCursor, or this cast throws ClassCastException.
        DirectoryCursor folderCursor = (DirectoryCursor) cursor;
        
        String name = folderCursor.getName();
        
        vh.titleView.setText(name);
        
        if (folderCursor.isCurrentFolder()) {
            
            String currentDirectory = Environment.getSdcardStorageDirectory().getPath();
            
            // Takes the text after the last slash; for example, /mnt/sdcard gives sdcard. A path
            // with no slash gives the whole string, since lastIndexOf returns -1.
            String directoryName = currentDirectory.substring(currentDirectory.lastIndexOf("/") + 1);
            
            // A failure while choosing the icon is logged and the icon is left as it was, which on
            // a recycled row is the previous row's icon.
            try {
                if (folderCursor.getName().equals(directoryName)) {
                    vh.iconView.setImageResource(R.drawable.folder_icon_up);
                } else {
                    vh.iconView.setImageResource(R.drawable.folder_icon);
                }
            } catch (Exception exception) {
                Log.w("CWMoviePlayerFileBrowserListText", "bindView=Exception ex=" + exception);
            }
            
        } else {
            
            // not a directory
            CWMoviePlayerFileBrowserListText.enumVideoType videoType = listText.getVideoType(name);
            
            if (videoType == CWMoviePlayerFileBrowserListText.enumVideoType._3GP) {
                
                Log.d("CWMoviePlayerFileBrowserListText", "videoType = 0");
                vh.iconView.setImageResource(R.drawable.file_icon_3gp);
                
            } else if (videoType == CWMoviePlayerFileBrowserListText.enumVideoType.ASF) {
                
                Log.d("CWMoviePlayerFileBrowserListText", "videoType = 1");
                vh.iconView.setImageResource(R.drawable.file_icon_asf);
                
            } else if (videoType == CWMoviePlayerFileBrowserListText.enumVideoType.AVI) {
                
                Log.d("CWMoviePlayerFileBrowserListText", "videoType = 2");
                vh.iconView.setImageResource(R.drawable.file_icon_avi);
                
            } else if (videoType == CWMoviePlayerFileBrowserListText.enumVideoType.DMB) {
                
                Log.d("CWMoviePlayerFileBrowserListText", "videoType = 3");
                vh.iconView.setImageResource(R.drawable.file_icon_dmb);
                
            } else if (videoType == CWMoviePlayerFileBrowserListText.enumVideoType.MKV) {
                
                Log.d("CWMoviePlayerFileBrowserListText", "videoType = 4");
                vh.iconView.setImageResource(R.drawable.file_icon_mkv);
                
            } else if (videoType == CWMoviePlayerFileBrowserListText.enumVideoType.MOV) {
                
                Log.d("CWMoviePlayerFileBrowserListText", "videoType = 5");
                vh.iconView.setImageResource(R.drawable.file_icon_mov);
                
            } else if (videoType == CWMoviePlayerFileBrowserListText.enumVideoType.MP4) {
                
                Log.d("CWMoviePlayerFileBrowserListText", "videoType = 6");
                vh.iconView.setImageResource(R.drawable.file_icon_mp4);
                
            } else if (videoType == CWMoviePlayerFileBrowserListText.enumVideoType.MPG) {
                
                Log.d("CWMoviePlayerFileBrowserListText", "videoType = 7");
                vh.iconView.setImageResource(R.drawable.file_icon_mpg);
                
            } else if (videoType == CWMoviePlayerFileBrowserListText.enumVideoType.MS) {
                
                Log.d("CWMoviePlayerFileBrowserListText", "videoType = 8");
                vh.iconView.setImageResource(R.drawable.file_icon_ms);
                
            } else if (videoType == CWMoviePlayerFileBrowserListText.enumVideoType.MTV) {
                
                Log.d("CWMoviePlayerFileBrowserListText", "videoType = 9");
                vh.iconView.setImageResource(R.drawable.file_icon_mtv);
                
            } else if (videoType == CWMoviePlayerFileBrowserListText.enumVideoType.NED) {
                
                Log.d("CWMoviePlayerFileBrowserListText", "videoType = 10");
                vh.iconView.setImageResource(R.drawable.file_icon_ned);
                
            } else if (videoType == CWMoviePlayerFileBrowserListText.enumVideoType.OGM) {
                
                Log.d("CWMoviePlayerFileBrowserListText", "videoType = 11");
                vh.iconView.setImageResource(R.drawable.file_icon_ogm);
                
            } else if (videoType == CWMoviePlayerFileBrowserListText.enumVideoType.RMVD) {
                
                Log.d("CWMoviePlayerFileBrowserListText", "videoType = 12");
                vh.iconView.setImageResource(R.drawable.file_icon_rmvd);
                
            } else if (videoType == CWMoviePlayerFileBrowserListText.enumVideoType.TS) {
                
                Log.d("CWMoviePlayerFileBrowserListText", "videoType = 13");
                vh.iconView.setImageResource(R.drawable.file_icon_ts);
                
            } else if (videoType == CWMoviePlayerFileBrowserListText.enumVideoType.VOB) {
                
                Log.d("CWMoviePlayerFileBrowserListText", "videoType = 14");
                vh.iconView.setImageResource(R.drawable.file_icon_vob);
                
            } else if (videoType == CWMoviePlayerFileBrowserListText.enumVideoType.WMV) {
                
                Log.d("CWMoviePlayerFileBrowserListText", "videoType = 15");
                vh.iconView.setImageResource(R.drawable.file_icon_wmv);
                
            } else {
                
                // Unrecognized types, including a null result, use the same icon as AVI.
                Log.d("CWMoviePlayerFileBrowserListText", "videoType = unknown");
                vh.iconView.setImageResource(R.drawable.file_icon_avi);
            }
            
            long fileId = cursor.getInt(0);
        }
    }
    
    @Override
    public View newView(Context context, Cursor cursor, android.view.ViewGroup viewgroup) {
        
        // Inflates the layout passed to the constructor.
        View view = super.newView(context, cursor, viewgroup);
        
        // Built once per new row view and kept as its tag, so bindView reuses the looked-up views
        // instead of searching the row again.
        ViewHolder vh = new ViewHolder(this);
        
        vh.titleView = (TextView) view.findViewById(R.id.music_list_text_1); // first line text
        
        vh.iconView = (ImageView) view.findViewById(R.id.music_list_album_image); // file or folder icon
        
        view.setTag(vh);
        
        return view;
    }
}
