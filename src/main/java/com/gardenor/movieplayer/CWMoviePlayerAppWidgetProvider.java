/*
 * Builds and pushes the home-screen widget that shows the last played video. applyCurrentInfo
 * writes file name, date, time and progress percentage into string preferences. notifyUpdate reads
 * them back, together with the stored video id, to fill the widget's text and thumbnail. Every
 * push attaches a click intent that opens CWMoviePlayerPlayback. onUpdate first pushes a layout
 * carrying only that intent, then calls updateWidget once per id, and each call rebuilds every
 * widget of this provider through notifyUpdate.
 */
package com.gardenor.movieplayer;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.provider.MediaStore;
import android.util.Log;
import android.widget.RemoteViews;

import java.util.Calendar;

public class CWMoviePlayerAppWidgetProvider extends AppWidgetProvider
{
    /**
     * Set only by getInstance. The constructor leaves it alone, so instances the framework creates
     * to deliver widget broadcasts are separate from this one.
     */
    private static CWMoviePlayerAppWidgetProvider instance;
    /**
     * Used to look up this provider's widget ids, to update all its widgets when no id array is
     * given, and as the component enabled in onEnabled and onDisabled.
     */
    static final ComponentName componentName = new ComponentName("com.gardenor.movieplayer", "com.gardenor.movieplayer.CWMoviePlayerAppWidgetProvider");
    private static BitmapFactory.Options decodeOptions = null;

    public CWMoviePlayerAppWidgetProvider()
    {
    }

    /**
     * Request code 0 and no flags mean repeated calls resolve to the same PendingIntent for this
     * playback intent.
     */
    private void setPlaybackClickIntent(Context context, RemoteViews remoteviews, boolean flag)
    {
        PendingIntent pendingintent = PendingIntent.getActivity(context, 0, new Intent(context, CWMoviePlayerPlayback.class), 0);
        remoteviews.setOnClickPendingIntent(0x7f060004, pendingintent);
    }

    /**
     * Pushes a fresh layout with only the click intent set, so taps work even before notifyUpdate
     * fills in text and image.
     */
    private void updateWidgets(Context context, int appWidgetIds[])
    {
        RemoteViews remoteviews = new RemoteViews(context.getPackageName(), 0x7f030000);
        setPlaybackClickIntent(context, remoteviews, false);
        pushViews(context, appWidgetIds, remoteviews);
    }

    /**
     * A null id array updates every widget of componentName instead.
     */
    private void pushViews(Context context, int appWidgetIds[], RemoteViews remoteviews)
    {
        AppWidgetManager appwidgetmanager = AppWidgetManager.getInstance(context);
        if(appWidgetIds != null)
            appwidgetmanager.updateAppWidget(appWidgetIds, remoteviews);
        else
            appwidgetmanager.updateAppWidget(componentName, remoteviews);
    }

    /**
     * Synchronized so that two concurrent first calls cannot create two instances.
     */
    static synchronized CWMoviePlayerAppWidgetProvider getInstance()
    {
        if(instance == null)
            instance = new CWMoviePlayerAppWidgetProvider();
        return instance;
    }

    /**
     * videoId is matched against column 0 of the video query, and position is measured against
     * column 3. loadThumbnail goes to notifyUpdate and decides whether a thumbnail is loaded. Any
     * exception is logged, and the widget is then left unrefreshed.
     */
    public void applyCurrentInfo(Context context, long videoId, int position, boolean loadThumbnail)
    {
        // Date and time come from the device clock at the moment of the call, not from the video.
        Calendar calendar = Calendar.getInstance();
        String amPm;
        if(calendar.get(Calendar.AM_PM) == Calendar.AM)
            amPm = "AM";
        else
            amPm = "PM";
        int year = calendar.get(Calendar.YEAR);
        // reduce the year to its last two digits
        int thousands = year / 1000;
        int belowThousands = year - thousands * 1000;
        int hundreds = belowThousands / 100;
        int twoDigitYear = year - (thousands * 1000 + hundreds * 100);
        // Worked example: year 2124 gives thousands=2, belowThousands=124, hundreds=1 and
        // twoDigitYear=24. Month index 4, day 7 then give "24.05.07".
        String date = String.format("%02d.%02d.%02d",
            twoDigitYear, 1 + calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
        // HOUR_OF_DAY is the 24-hour value, so 14:05 formats as "PM 14:05" with the prefix chosen
        // above.
        int hour = calendar.get(Calendar.HOUR_OF_DAY);
        int minute = calendar.get(Calendar.MINUTE);
        String time = String.format("%s %02d:%02d", amPm, hour, minute);
        // Closed in the finally block whether a match is found, no match is found, or an exception
        // occurs.
        Cursor cursor = MovieUtils.queryAllVideos(context);
        try {
            boolean found = false;
            if(cursor != null)
            {
                // The cursor starts before its first row, so each moveToNext lands on the row the
                // loop counts. The cursor is left positioned on the match.
                for(int row = 0; row < cursor.getCount(); row++)
                {
                    cursor.moveToNext();
                    // The int from column 0 is widened to long for the comparison with videoId.
                    if(cursor.getInt(0) == videoId)
                    {
                        found = true;
                        break;
                    }
                }
            }
            String path;
            int duration;
            if(found)
            {
                // The matched row's column 3 value is the divisor for the percentage.
                duration = cursor.getInt(3);
                path = cursor.getString(1);
            } else
            {
                path = "";
                duration = 0;
            }
            // Worked example: position=30000 and duration=120000 give 25. A position past duration
            // gives 100, and an unmatched video or zero total gives 0.
            int percent;
            if(duration > 0)
                if(duration >= position)
                    percent = (position * 100) / duration;
                else
                    percent = 100;
            else
                percent = 0;
            // Clamps negative results, which come from a negative position or from position*100
            // overflowing int when position exceeds 21474836.
            if(percent < 0)
                percent = 0;
            String percentText = "" + percent;

            String fileName = MovieUtils.getFileName(path);
            // These four keys are exactly the ones notifyUpdate reads back.
            MovieUtils.putStringPreference(context, "com.gardenor.movieplayer.video_last_played_filename", fileName);
            MovieUtils.putStringPreference(context, "com.gardenor.movieplayer.video_last_played_date", date);
            MovieUtils.putStringPreference(context, "com.gardenor.movieplayer.video_last_played_time", time);
            MovieUtils.putStringPreference(context, "com.gardenor.movieplayer.video_last_played_progress_per", percentText);
            Log.i("CWMoviePlayerUtil", "DEF_PREF_VIDEO_LAST_PLAYED_FILENAME saved = " + fileName);
            Log.i("CWMoviePlayerUtil", "DEF_PREF_VIDEO_LAST_PLAYED_DATE saved = " + date);
            Log.i("CWMoviePlayerUtil", "DEF_PREF_VIDEO_LAST_PLAYED_TIME saved = " + time);
            Log.i("CWMoviePlayerUtil", "DEF_PREF_VIDEO_LAST_PLAYED_PROGRESS_PER saved = " + percentText);
            // Called only after all four preferences are written, so the refresh sees the new
            // values.
            notifyUpdate(context, loadThumbnail);
        }
        catch(Exception exception)
        {
            // An exception anywhere above also skips notifyUpdate, so the widget keeps its
            // previous content.
            Log.w("CWMoviePlayerAppWidgetProvider", ">>applyCurrentInfo>>EXception =ex=" + exception);
        }
        finally
        {
            if(cursor != null)
                cursor.close();
        }
    }

    /**
     * The id is only logged. notifyUpdate(true) rebuilds every widget of this provider, so calling
     * this once per id repeats the same full refresh.
     */
    void updateWidget(Context context, AppWidgetManager appwidgetmanager, int appWidgetId)
    {
        Log.d("CWMoviePlayerAppWidgetProvider", "updateAppWidget appWidgetId=" + appWidgetId);
        notifyUpdate(context, true);
    }

    /**
     * Rebuilds all widgets from stored preferences. With loadThumbnail false, or with no stored
     * video id, the 3x3 placeholder image is shown.
     */
    void notifyUpdate(Context context, boolean loadThumbnail)
    {
        Log.i("CWMoviePlayerAppWidgetProvider", "notifyUpdate called");
        if(context == null)
        {
            Log.e("CWMoviePlayerAppWidgetProvider", "::notifyUpdate context is null ");
        } else
        {
            Log.i("CWMoviePlayerAppWidgetProvider", "::notifyUpdate context is valid ");
            // Ids are looked up by componentName, so every placed widget is refreshed, not only
            // those named in the current broadcast.
            int appWidgetIds[] = AppWidgetManager.getInstance(context).getAppWidgetIds(componentName);
            AppWidgetManager appwidgetmanager = AppWidgetManager.getInstance(context);
            if(appwidgetmanager != null)
            {
                RemoteViews remoteviews = new RemoteViews(context.getPackageName(), 0x7f030000);
                if(remoteviews != null)
                {
                    // -1 means no video is stored. Any value above -1, together with
                    // loadThumbnail, allows a thumbnail load.
                    long videoId = MovieUtils.getLongPreference(context, "com.gardenor.movieplayer.video_id", -1L);
                    Log.i("CWMoviePlayerAppWidgetProvider::notifyUpdate", "video_id = " + videoId);
                    Bitmap bitmap = null;
                    if(videoId > -1L && loadThumbnail)
                    {
                        try
                        {
                            // A saved capture takes priority over the MediaStore thumbnail.
                            String capturePath = "/data/data/com.gardenor.movieplayer/video_recent_capture.bin";
                            if(MovieUtils.fileExists(capturePath))
                            {
                                // scale the last captured frame so it covers the 275x100 thumbnail area
                                Bitmap capture = MovieUtils.loadBitmap(capturePath);
                                float width = capture.getWidth();
                                float height = capture.getHeight();
                                // Worked example: a 1100x200 capture gives widthScale=0.25 and
                                // heightScale=0.5. The larger factor, 0.5, gives 550x100, so
                                // neither side falls below 275x100.
                                float widthScale = 275F / width;
                                float heightScale = 100F / height;
                                float scale;
                                if(widthScale > heightScale)
                                    scale = widthScale;
                                else
                                    scale = heightScale;
                                Matrix matrix = new Matrix();
                                matrix.postScale(scale, scale);
                                // The same factor is applied on both axes, so the capture keeps
                                // its aspect ratio.
                                bitmap = Bitmap.createBitmap(capture, 0, 0, (int)width, (int)height, matrix, true);
                            } else
                            {
                                // Without a saved capture, the MediaStore MICRO_KIND thumbnail
                                // of the stored video id is used.
                                bitmap = MediaStore.Video.Thumbnails.getThumbnail(context.getContentResolver(), videoId, MediaStore.Video.Thumbnails.MICRO_KIND, null);
                            }
                        } catch (Exception e) {
                            // A failure while loading or scaling leaves bitmap null, so the
                            // placeholder below is used.
                            Log.w("CWMoviePlayerAppWidgetProvider", "ex=>" + e);
                            e.printStackTrace();
                        }
                    }
                    if(bitmap != null)
                    {
                        Log.i("CWMoviePlayerAppWidgetProvider", "getThumbnail success");
                        remoteviews.setBitmap(0x7f060003, "setImageBitmap", bitmap);
                    } else
                    {
                        // Setting a 3x3 bitmap replaces any earlier image, so a previous thumbnail
                        // does not remain on the widget.
                        Bitmap blank = Bitmap.createBitmap(3, 3, Bitmap.Config.RGB_565);
                        remoteviews.setBitmap(0x7f060003, "setImageBitmap", blank);
                        Log.w("CWMoviePlayerAppWidgetProvider", "getThumbnail fail");
                    }
                    String fileName = MovieUtils.getStringPreference(context, "com.gardenor.movieplayer.video_last_played_filename", null);
                    String date = MovieUtils.getStringPreference(context, "com.gardenor.movieplayer.video_last_played_date", null);
                    String time = MovieUtils.getStringPreference(context, "com.gardenor.movieplayer.video_last_played_time", null);
                    String percent = MovieUtils.getStringPreference(context, "com.gardenor.movieplayer.video_last_played_progress_per", null);
                    // Stored values are shown only if all four strings exist and a video id is
                    // stored. Otherwise the fixed labels "File", "Date", "Time" and "Percent" are
                    // shown.
                    if(fileName != null && date != null && time != null && percent != null && videoId >= 0L)
                    {
                        // throws if the stored percentage is not a number
                        Integer.parseInt(percent);
                        // The parse result is discarded. A NumberFormatException from it is not
                        // caught inside notifyUpdate and skips every updateAppWidget call below.
                        String shortName = MovieUtils.truncateFileName(fileName, 20);
                        // A stored "25", for example, is displayed as "25%".
                        percent = percent + "%";
                        Log.i("CWMoviePlayerAppWidgetProvider", "DEF_PREF_VIDEO_LAST_PLAYED_FILENAME loaded = " + fileName);
                        Log.i("CWMoviePlayerAppWidgetProvider", "DEF_PREF_VIDEO_LAST_PLAYED_DATE loaded = " + date);
                        Log.i("CWMoviePlayerAppWidgetProvider", "DEF_PREF_VIDEO_LAST_PLAYED_TIME loaded= " + time);
                        Log.i("CWMoviePlayerAppWidgetProvider", "DEF_PREF_VIDEO_LAST_PLAYED_PROGRESS_PER loaded= " + percent);
                        // The shortened name (at most 20 as passed to truncateFileName) is
                        // displayed, while the full name was logged above.
                        fileName = shortName;
                    } else
                    {
                        percent = new String("Percent");
                        time = new String("Time");
                        date = new String("Date");
                        fileName = new String("File");
                    }
                    remoteviews.setTextViewText(0x7f060005, fileName);
                    remoteviews.setTextViewText(0x7f060007, date);
                    remoteviews.setTextViewText(0x7f060008, time);
                    remoteviews.setTextViewText(0x7f060006, percent);
                    // Every widget receives the same RemoteViews, and the click intent is set
                    // again before each update.
                    if(appWidgetIds != null)
                    {
                        Log.i("CWMoviePlayerAppWidgetProvider", "mAppWidgetIds is not null");
                        int i = 0;
                        int j = appWidgetIds.length;
                        while(i < j) 
                        {
                            int appWidgetId = appWidgetIds[i];
                            Log.i("CWMoviePlayerAppWidgetProvider", "mAppWidgetIds[" + i + "] = " + appWidgetId);
                            setPlaybackClickIntent(context, remoteviews, true);
                            appwidgetmanager.updateAppWidget(appWidgetId, remoteviews);
                            i++;
                        }
                    } else
                    {
                        // With no id array, the update goes through componentName to all of this
                        // provider's widgets.
                        Log.i("CWMoviePlayerAppWidgetProvider", "mAppWidgetIds is null");
                        setPlaybackClickIntent(context, remoteviews, true);
                        appwidgetmanager.updateAppWidget(componentName, remoteviews);
                    }
                }
            }
        }
    }

    @Override
    public void onDeleted(Context context, int appWidgetIds[])
    {
        Log.d("CWMoviePlayerAppWidgetProvider", "onDeleted");
    }

    @Override
    public void onDisabled(Context context)
    {
        Log.d("CWMoviePlayerAppWidgetProvider", "onDisabled");
        // onEnabled makes the identical call.
        context.getPackageManager().setComponentEnabledSetting(componentName, PackageManager.COMPONENT_ENABLED_STATE_ENABLED, PackageManager.DONT_KILL_APP);
    }

    @Override
    public void onEnabled(Context context)
    {
        Log.d("CWMoviePlayerAppWidgetProvider", "onEnabled");
        // DONT_KILL_APP keeps the app process running while the component state changes.
        context.getPackageManager().setComponentEnabledSetting(componentName, PackageManager.COMPONENT_ENABLED_STATE_ENABLED, PackageManager.DONT_KILL_APP);
    }

    @Override
    public void onUpdate(Context context, AppWidgetManager appwidgetmanager, int appWidgetIds[])
    {
        Log.d("CWMoviePlayerAppWidgetProvider", "onUpdate");
        // The bare layout with the click intent goes out first, and the updateWidget calls then
        // perform the full refresh.
        updateWidgets(context, appWidgetIds);
        // appWidgetIds must be non-null here, because its length is read directly.
        int i = appWidgetIds.length;
        for(int j = 0; j < i; j++)
        {
            int appWidgetId = appWidgetIds[j];
            updateWidget(context, appwidgetmanager, appWidgetId);
        }

    }

}
