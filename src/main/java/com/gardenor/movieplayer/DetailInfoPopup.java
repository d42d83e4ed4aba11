/*
 * Builds an information dialog for one video. populate resolves the video's media id, then reads
 * path, date, size and duration from the media store through MovieUtils, and width, height and
 * audio stream count from VideoInfo. It then fills or hides the rows of one inflated layout and
 * wraps that layout in an AlertDialog. The id comes from the current MovieUtils URI when one
 * exists, otherwise from the constructor argument. When no valid id is found, no dialog is built
 * and dialogCreated stays false, so show() falls back to a toast while dismiss() and isShown() do
 * nothing.
 */
package com.gardenor.movieplayer;

import android.app.AlertDialog;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaMetadataRetriever;
import android.provider.MediaStore;
import android.text.format.Formatter;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Class containing information about a given piece of media. To use, create and call show().
 * Dismiss using dismiss().
 */
public class DetailInfoPopup {
    
    Context mContext;
    
    /**
     * Null until populate builds it; dialogCreated guards every use in dismiss, isShown and show.
     */
    private AlertDialog       dialog;
    private boolean           dialogCreated = false;
    
    /**
     * Inflated once per instance and edited in place by populate. No step makes a row visible
     * again, so a row hidden by one populate call stays hidden if populate runs again.
     */
    private View mView; 

    private BitmapFactory.Options decodeOptions = null;
    
    /**
     * Returns null for any index, so populate hides the artist row.
     */
    private String getArtist(int indexMetaData) {
        return null;
    }

    /**
     * Returns null for any index, so populate hides the album row.
     */
    private String getAlbum(int indexMetaData) {
        return null;
    }
    
    /**
     * Precondition: rowId must exist in infoView, since the found view is used without a null
     * check. GONE also removes the row's space from the layout.
     */
    private static void hideRow(View infoView, int rowId) {
        
        
        View row = infoView.findViewById(rowId);
        row.setVisibility(View.GONE);
        
    }
    
    /**
     * Sets text only and leaves visibility alone, so a row hidden earlier stays hidden even after
     * its text is set.
     */
    private static void setRowText(View infoView, String text, int rowId) {
        
        TextView tv = (TextView) infoView.findViewById(rowId);
        
        tv.setText(text);
    }
    
    /**
     * Everything is built here, so show() only displays the result. The videoId argument counts
     * only when MovieUtils has no current URI.
     */
    public DetailInfoPopup(Context context, long videoId, MediaMetadataRetriever meta) {
        
        mContext = context;
        
        mView = (LayoutInflater.from(context)).inflate(R.layout.media_info, null); // title view

        populate(videoId);
    }

    /**
     * Steps run in order: resolve the id, read media-store fields, read stream fields from
     * VideoInfo, then fill the rows. When an earlier lookup fails, later steps start from the null
     * and zero defaults.
     */
    public void populate(long videoId) {
        
        String filePath = null;
        
        // Defaults used when lookups fail. bitrate and imageCount are never set from a lookup, so
        // they stay 0 and only feed the log lines and the bit-rate check.
        int width = 0;
        int height =0;
        int duration = 0;
        long bitrate= 0;
        long imageCount =0;
        int audioStreamCount =0;
        
        // With a current URI the argument is replaced. A file URI is looked up by its filesystem
        // path; any other URI is parsed from MovieUtils.getFileName of its string.
        if (MovieUtils.hasCurrentUri() == true) 
        {       
            if (MovieUtils.isFileUri() == true)
            {
                Cursor cursor = null;
                try {
                    // A failed or empty lookup gives -1, so show() only displays the toast.
                    cursor = MovieUtils.queryByDataPath(mContext, MovieUtils.getCurrentUri().getPath());
                    
                    cursor.moveToFirst();
                    
                    videoId = cursor.getLong(0);
                    
                } catch (Exception exception) {                
                    videoId = -1;
                } finally {
                    
                    if(cursor != null)
                        cursor.close();
                }
            } else {
                String path = MovieUtils.getCurrentUri().toString();
                // The last segment must parse as a long. Otherwise the id is -1, and show() only
                // displays the not-opened toast.
                try {
                    // For example, a URI string ending in the segment 42 gives id 42.
                    videoId = Long.parseLong(MovieUtils.getFileName(path));
                } catch (NumberFormatException e) {
                    videoId = -1;
                }
            }     
        } 
        
        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
        // Any negative id, from the caller or from a failed lookup, skips the whole build, and the
        // builder made above is dropped.
        if (videoId < 0) {
            dialogCreated = false;
        }else {
            
            long    dateTaken = 0;
            long    fileSize  = 0;
            
            Cursor videoCursor  = null;
            
            try
            {
                // Columns are read by position (1 path, 2 date taken, 3 size, 4 duration), so
                // queryVideoDetails must return them in that order.
                videoCursor = MovieUtils.queryVideoDetails(mContext, videoId);
                
                if(videoCursor != null)
                {
                    if (videoCursor.moveToFirst())
                    {                        
                        filePath        = videoCursor.getString      (1);
                        dateTaken       = videoCursor.getLong        (2);
                        fileSize        = videoCursor.getLong        (3);
                        duration        = videoCursor.getInt         (4);
                        
                        Log.i("CWDetailInfoPopup", ">>filePath="             + filePath );
                        Log.i("CWDetailInfoPopup", ">>lBitRate=" +bitrate);
                        Log.i("CWDetailInfoPopup", ">>lFrameRate=" +imageCount);
                        Log.i("CWDetailInfoPopup", ">>iAudioType=" +0);
                        Log.i("CWDetailInfoPopup", ">>iAudioChannels=" +0);
                        Log.i("CWDetailInfoPopup", ">>iDurationMs=" +duration);
                        
                    } else {
                        // No matching row: keep the defaults, so the rows below are hidden or
                        // blank.
                        filePath    = null;
                        duration    = 0;
                        dateTaken   = 0;
                        fileSize    = 0;                   
                    } 
                }
            } catch (Exception e) {
                // A throw leaves whatever fields were read before it; filePath may still be null.
                Log.e("CWDetailInfoPopup::CWDetailInfoPopup()", "could not get cursor from database");
                
            } finally {
                
                if(videoCursor != null){
                 
                    videoCursor.close();
                }
            }
            
            boolean prepared = true;
            try 
            {
                // VideoInfo keeps static state. It is cleared in finally whenever prepared is true,
                // which includes a throw from prepareVideoInfo itself, since prepared starts true.
                prepared = VideoInfo.prepareVideoInfo(filePath);
                
                width   = VideoInfo.getVideoWidth();
                height  = VideoInfo.getVideoHeight();
                // The media-store duration wins. VideoInfo's duration is used only when the store
                // gave 0 or less.
                if (duration < 1) {
                    duration = VideoInfo.getDuration(); 
                }
                
                audioStreamCount= VideoInfo.getAudioStreamCount();
                
            } catch(Exception exception) {        
                // A failure in VideoInfo clears all four stream values, including a duration
                // already taken from the media store.
                width = 0;
                height = 0;
                duration = 0;
                audioStreamCount = 0;
            } finally {
                
                if(prepared == true) { 
                    VideoInfo.setVideoInfo(0, 0, 0, 0);
                }
            }    
            
            String name         = MovieUtils.getFileName(filePath);
            String baseName     = MovieUtils.getFileBaseName(name);
            String durationText = null;
            
            // A duration of 0 leaves durationText null, which hides the length row below.
            if (duration > 0) {            
                durationText = MovieUtils.formatTime(mContext, duration);
            } 
            
            // MICRO_KIND asks the media store for its smallest thumbnail for this id. A null
            // result shows the fallback drawable.
            Bitmap bitmap = MediaStore.Video.Thumbnails.getThumbnail(mContext.getContentResolver(), videoId, MediaStore.Video.Thumbnails.MICRO_KIND, null);
            
            ImageView mPlayImageView = (ImageView)mView.findViewById(R.id.video_preview);
           
            if (bitmap != null)
            {
                mPlayImageView.setImageBitmap(bitmap);
            } else {
                mPlayImageView.setImageResource(R.drawable.play_background_2);
            }
            
            String artist = getArtist     (0);
            
            // Null or empty hides the whole row; otherwise the text goes into the row's string
            // view.
            if(artist == null || artist.length() < 1) {
                hideRow(mView, R.id.play_details_artist_row);
            } else {
                
                setRowText(mView, artist, R.id.play_details_artist_string);
            }
            
            String album = getAlbum          (0);
            
            if(album == null || album.length() < 1) {
                hideRow(mView, R.id.play_details_album_row);
            } else {
                
                setRowText(mView, album, R.id.play_details_album_string);
            }
            
            int audioChannels = 0;
            
            // audioChannels is 0 here, so the row is hidden. The switch maps 1 to Mono, 2 to
            // Stereo and, for example, 6 to Ch.6.
            if (audioChannels < 1) {
                hideRow(mView, R.id.play_details_num_of_channel_row);
            } else {
                String audioChannelStr = null;
                
                switch (audioChannels) {
                    case 1:
                        audioChannelStr = "Mono";
                        break;
                    case 2:
                        audioChannelStr = "Stereo";
                        break;
                    default:
                        audioChannelStr = "Ch." + audioChannels;
                }
                
                setRowText(mView, audioChannelStr, R.id.play_details_num_of_channel_string);
            }
            
            try {
                // If getFileExtension returns null, toUpperCase throws a NullPointerException, and
                // the RuntimeException handler below fills the fallback rows instead.
                String ext = MovieUtils.getFileExtension(name).toUpperCase();
                
                if(ext == null || ext.length() < 1) {
                    hideRow(mView, R.id.play_details_format_type);
                } else {
                    
                    setRowText(mView, ext, R.id.play_details_format_type_string);
                }
                
                String audioStr = null;
                
                // A stream count of 0 leaves audioStr null and hides the audio row; a count of 2
                // shows 2.
                if (audioStreamCount > 0) {
                    audioStr = audioStreamCount + "";
                }
                
                if(audioStr == null || audioStr.length() < 1) {
                    hideRow(mView, R.id.play_details_num_of_audio);
                } else {    
                    setRowText(mView, audioStr, R.id.play_details_num_of_audio_string);
                }
                
                try {
                    if(durationText == null) {
                        hideRow(mView, R.id.play_details_length_row);
                    } else {
                        
                        setRowText(mView, durationText, R.id.play_details_length_string);
                    }
                } catch (NumberFormatException e1) {
                    hideRow(mView, R.id.play_details_length_row);
                }
                
                // The frame-interval row is hidden in every case.
                hideRow(mView, R.id.play_details_frame_interval_row);

                try {
                    // Bitrates under one million show whole kbps by integer division, so 640000
                    // gives 640 kbps. Larger ones show one decimal, so 2500000 gives 2.5 mbps.
                    // With bitrate still 0, the row is hidden.
                    if(bitrate < 1) {
                        hideRow(mView, R.id.play_details_bit_rate_row);
                    } else {
                        String bitrateStr = null;
                        
                        if (bitrate < 1000000) {
                            bitrateStr = String.format("%1$d kbps", bitrate / 1000);
                        } else {
                            bitrateStr = String.format("%.1f mbps", bitrate / 1000000.0);
                        }
                        setRowText(mView, bitrateStr, R.id.play_details_bit_rate_string);
                    }
                } catch (NumberFormatException e) {
                    hideRow(mView, R.id.play_details_bit_rate_row);
                }
            } catch (RuntimeException ex) {
                
                // Fallback when a row step throws: show what is known (base name, length), hide
                // the stream rows and mark the format as unknown. Rows filled before the throw
                // keep their text.
                if(baseName == null || baseName.length() < 1) {
                    hideRow(mView, R.id.play_details_file_name_string);
                } else {
                    
                    setRowText(mView, baseName, R.id.play_details_file_name_string);
                }
                
                if(durationText == null || durationText.length() < 1) {
                    hideRow(mView, R.id.play_details_length_row);
                } else {
                    
                    setRowText(mView, durationText, R.id.play_details_length_string);
                }
                
                hideRow(mView, R.id.play_details_num_of_audio);
                hideRow(mView, R.id.play_details_bit_rate_row);
                hideRow(mView, R.id.play_details_frame_interval_row);
                // Hidden here, and the resolution step below only sets text, so after this handler
                // the row stays hidden even for a known size.
                hideRow(mView, R.id.play_details_resolution_row);
                
                String ts = mContext.getResources().getString(R.string.temp_stop_info_unknown);
                
                setRowText(mView, ts, R.id.play_details_format_type_string);
                ex.printStackTrace();
            }
            
            // Both dimensions must be positive; for example, 1280 and 720 give 1280 x 720.
            if(width > 0 && height >0) {
                String  widthHeight = String.format("%d x %d", width, height);
                setRowText(mView, widthHeight, R.id.play_details_resolution_string);
            } else {
                hideRow(mView, R.id.play_details_resolution_row);
            }
            
            // The file name is set again here whether or not the handler above ran.
            setRowText(mView, baseName, R.id.play_details_file_name_string);
            
            // A negative size shows an empty string, while 0 is still passed to Formatter.
            String  fsize = fileSize < 0 ? "" : Formatter.formatFileSize(mContext, fileSize);
            setRowText(mView, fsize, R.id.play_details_file_size_string);
            
            // Date reads dateTaken as milliseconds since the epoch, and 0 hides the row.
            // SimpleDateFormat with no pattern uses the default pattern and locale.
            if(dateTaken == 0) {
                hideRow(mView, R.id.play_details_date_taken_row);
            } else {
                Date  date = new Date (dateTaken);
                SimpleDateFormat  formatter = new SimpleDateFormat ();
                String dateString = formatter.format(date);
                setRowText(mView, dateString, R.id.play_details_date_taken_string);
            }
            
            // The OK button and the cancel path (back press or outside touch) both get listeners
            // that hold this popup.
            builder.setNeutralButton(R.string.ok, new ResumeDialogClickListener (this));
            // onResume
            builder.setOnCancelListener(new ResumeDialogCancelListener(this));                
            
            builder.setIcon   (android.R.drawable.ic_dialog_info).
                            setTitle  (R.string.media_info).
                            setView   (mView);
            
            dialog = builder.create();
            
            // Set last, so the flag is true only once dialog holds a built AlertDialog.
            dialogCreated = true;
        }       
    }

    public void dismiss () 
    {
        // Does nothing when populate never built a dialog.
        if (dialogCreated)
        {
            dialog.dismiss();
        }
    }

    public boolean isShown()
    {
        if (dialogCreated)
        {
            return dialog.isShowing();
        } else {
            return false;
        }
    }
    
    public void show ()
    {
        // Without a built dialog, a long toast with the media_info_not_opened string is shown
        // instead.
        if (dialogCreated)
        {
            dialog.show();
        } else {
            String msg = mContext.getResources().getString(R.string.media_info_not_opened);
            Toast.makeText(mContext, msg, Toast.LENGTH_LONG).show();        
        } 
    }
}
