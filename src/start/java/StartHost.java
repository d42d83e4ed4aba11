/*
 * Runs as a single Robolectric test. start() prepares folders and the media provider, picks a
 * launch path from the start.intent, start.video and start.query properties, and lets the main
 * looper run for two seconds. It then reports and renders the resulting screen. show and showTabs
 * return a decor view, or null, which printTexts, layOut and savePng walk on a fixed 800x480
 * frame. Output goes to standard out and to target/.
 */
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.SearchManager;
import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TabHost;
import android.widget.TextView;
import android.widget.Toast;
import com.gardenor.movieplayer.CWMoviePlayerAppWidgetProvider;
import com.gardenor.movieplayer.CWMoviePlayerFileBrowserFavorites;
import com.gardenor.movieplayer.CWMoviePlayerFileBrowserListText;
import com.gardenor.movieplayer.CWMoviePlayerFileBrowserListThumb;
import com.gardenor.movieplayer.CWMoviePlayerFileBrowserTabHost;
import com.gardenor.movieplayer.CWMoviePlayerPlayback;
import com.gardenor.movieplayer.CWMoviePlayerQueryBrowser;
import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;
import stubs.host.MediaProviderStandIn;

/**
 * The start: plays the host's part only. It makes the storage and app-data folders, registers the
 * media provider and lets it scan, delivers the intent named by -Dintent (MAIN, VIEW, PICK,
 * SEARCH, WIDGET), then prints the screen's visible texts and toasts and saves a PNG of it under
 * target/.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartHost {
    @Test
    public void start() throws Exception {
        // Both folders are made before anything else runs; mkdirs does nothing when they already
        // exist.
        new File("/sdcard").mkdirs();
        new File("/data/data/com.gardenor.movieplayer").mkdirs();
        MediaProviderStandIn.register();
        // The property read is start.intent, default MAIN. start.video is used only by VIEW, and
        // start.query only by SEARCH.
        String kind = System.getProperty("start.intent", "MAIN");
        String video = System.getProperty("start.video", "");
        Application app = RuntimeEnvironment.getApplication();
        View screen;
        switch (kind) {
            case "MAIN":
                // MAIN launches the playback activity as a launcher tap would, with the LAUNCHER
                // category.
                screen = show(Robolectric.buildActivity(CWMoviePlayerPlayback.class,
                        new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)));
                break;
            case "VIEW":
                screen = show(Robolectric.buildActivity(CWMoviePlayerPlayback.class,
                        new Intent(Intent.ACTION_VIEW).setDataAndType(Uri.fromFile(new File(video)), "video/*")));
                break;
            case "PICK":
                // PICK goes through showTabs because the tab host's Intent tabs must be built by
                // hand.
                screen = showTabs(new Intent(Intent.ACTION_PICK).setType("vnd.android.cursor.dir/video"));
                break;
            case "SEARCH":
                screen = show(Robolectric.buildActivity(CWMoviePlayerQueryBrowser.class,
                        new Intent(Intent.ACTION_SEARCH).putExtra(SearchManager.QUERY, System.getProperty("start.query", ""))));
                break;
            case "WIDGET":
                // WIDGET has the shadow manager create a widget for the provider with that layout
                // id and takes its view; no activity is involved.
                int id = shadowOf(AppWidgetManager.getInstance(app)).createWidget(CWMoviePlayerAppWidgetProvider.class, 0x7f030000);
                screen = shadowOf(AppWidgetManager.getInstance(app)).getViewFor(id);
                break;
            default:
                // Any other value stops the run before anything is shown. The match is
                // case-sensitive, so "main" fails.
                throw new IllegalArgumentException("intent must be MAIN, VIEW, PICK, SEARCH or WIDGET: " + kind);
        }
        // Two seconds of main-looper time let posted messages and delayed runnables fire before
        // the screen is read; anything delayed longer stays pending.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        System.out.println("=== " + kind + ": visible texts ===");
        if (screen != null) {
            // Measuring and laying out first gives the views sizes, so the saved image has
            // content.
            layOut(screen);
            printTexts(screen);
        }
        System.out.println("=== toasts ===");
        // Every toast shown since start is listed, not only the latest.
        for (Toast toast : shadowOf(app).getShownToasts()) {
            if (toast.getView() != null) {
                printTexts(toast.getView());
            } else {
                // A toast without a custom view prints the latest toast's text, so several
                // text-only toasts all print that same last text.
                System.out.println(ShadowToast.getTextOfLatestToast());
            }
        }
        if (screen != null) {
            savePng(screen, new File("target/start-" + kind.toLowerCase() + ".png"));
        }
    }

    /** Like the host, an activity that finishes in onCreate is not started. */
    private static View show(ActivityController<? extends Activity> controller) {
        // create runs onCreate alone. Only if that did not call finish do start, postCreate,
        // resume and visible follow, in the order the system uses.
        Activity activity = controller.create().get();
        if (!activity.isFinishing()) {
            controller.start().postCreate(null).resume().visible();
        }
        // Checked again because the activity can also finish during start or resume.
        if (activity.isFinishing()) {
            System.out.println("(the activity finished: it left no screen)");
            return null;
        }
        // The decor view is the window's root, so every part of the screen is reached from it.
        return activity.getWindow().getDecorView();
    }

    /** A TabActivity's Intent tabs aren't launched here: the current tab's child is built under the host. */
    private static View showTabs(Intent intent) {
        Activity host = Robolectric.buildActivity(CWMoviePlayerFileBrowserTabHost.class, intent).setup().get();
        // The tab the host selected from the intent picks the child: 1 builds
        // CWMoviePlayerFileBrowserListThumb, 2 CWMoviePlayerFileBrowserFavorites, any other value
        // CWMoviePlayerFileBrowserListText.
        int tab = ((TabHost) host.findViewById(android.R.id.tabhost)).getCurrentTab();
        Class<? extends Activity> child = tab == 1 ? CWMoviePlayerFileBrowserListThumb.class
                : tab == 2 ? CWMoviePlayerFileBrowserFavorites.class : CWMoviePlayerFileBrowserListText.class;
        ActivityController<? extends Activity> controller = Robolectric.buildActivity(child, intent);
        // The parent is set before setup, so the child's onCreate already sees the tab host as
        // getParent().
        shadowOf(controller.get()).setParent(host);
        Activity activity = controller.setup().get();
        // The child's own window is returned, not the host's, so the tab bar is not in the texts
        // or the image.
        return activity.getWindow().getDecorView();
    }

    private static void printTexts(View view) {
        // A view that is INVISIBLE or GONE is skipped with all its children, even children marked
        // visible.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // Empty TextViews print nothing; Buttons and EditTexts are TextView subclasses, so they
        // are included.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println(((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                printTexts(group.getChildAt(i));
            }
        }
    }

    private static void layOut(View view) {
        // EXACTLY specs force an 800x480 frame whatever the views request, matching the bitmap
        // savePng draws into.
        view.measure(View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 800, 480);
    }

    private static void savePng(View view, File file) throws Exception {
        Bitmap bitmap = Bitmap.createBitmap(800, 480, Bitmap.Config.ARGB_8888);
        // Opaque black background, so transparent areas come out black in the PNG.
        bitmap.eraseColor(0xff000000);
        view.draw(new android.graphics.Canvas(bitmap));
        // target/ is created if missing; getParentFile is not null because the path always names a
        // folder.
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so the quality value of 100 has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("screen saved: " + file.getPath());
    }
}
