package com.velbetec.speechtrainer.sp_new_client;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.Service;
import android.content.ContentProvider;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Looper;
import android.os.SystemClock;
import android.text.Spanned;
import android.text.style.URLSpan;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.TextView;
import android.widget.VideoView;

import com.google.android.gms.common.GoogleApiAvailability;
import com.velbetec.speechtrainer.TrainerApplication;

import asr.stub.RecognizerStandIn;
import lms.stub.LmsStub;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Deque;
import java.util.HashSet;
import java.util.List;
import java.util.Properties;
import java.util.Set;
import java.util.WeakHashMap;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaPlayer.MediaInfo;
import org.robolectric.shadows.ShadowVideoView;
import org.robolectric.shadows.util.DataSource;

/**
 * Runs the app the way a phone would, on this machine's stand-in servers, and plays a script of a
 * person's actions, one a line: {@code tap <view id name> [list item]}, {@code type <view id name> <text>},
 * {@code touch <view id name> [item] [fingers]} (a finger tap on the view, a list's row or the
 * item-th clickable view inside it; several fingers at once with {@code fingers}),
 * {@code link <web view id name> [n]} (the first link of the n-th such web view on the screen),
 * {@code back}, {@code sleep <seconds>} (the app runs that long, timers and all),
 * {@code wait [seconds]} (until the app is quiet: nothing due on the main thread, no AsyncTask
 * running; 30 s at most by default), {@code show}; {@code #} starts a comment. After each
 * {@code show} it prints the screen's activity and visible texts and saves a PNG in the build
 * directory. It follows the activities the app starts and finishes.
 * Not a default surefire test name; run it by name:
 * {@code mvn -q test -Dtest=StartApp -Dsurefire.failIfNoSpecifiedTests=false -Dscript=src/test/resources/start-example.txt}
 * ({@code -Dlog=true} also prints the app's log).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@LazyApplication(LazyApplication.LazyLoad.ON)
@Config(shadows = StartApp.PlayServices.class)
public class StartApp {

    private static LmsStub lms;

    private final Deque<ActivityController<? extends Activity>> screens = new ArrayDeque<>();
    private Application app;
    private File outDir;
    /**
     * A listener in the set has had its video played, so each video plays once. Weak keys let
     * listeners of discarded views drop out.
     */
    private final Set<MediaPlayer.OnPreparedListener> played = Collections.newSetFromMap(new WeakHashMap<>());
    private int shown;

    @Test
    public void run() throws Exception {
        standIn();
        RecognizerStandIn recognizer = null;
        try {
            // The recognizer is reached at the app's own SIP port; the address comes from the setting.
            recognizer = RecognizerStandIn.start(8060);
        } catch (Exception e) {
            // Without the recognizer, the run goes on, and only speech recognition has nothing to
            // answer it.
            System.out.println("StartApp: no recognizer stand-in (" + e + ")");
        }
        if (Boolean.getBoolean("log")) {
            ShadowLog.stream = System.out;
        } else {
            // Unclosed cursors would otherwise be reported with a stack trace each.
            dalvik.system.CloseGuard.setEnabled(false);
        }
        System.out.println("StartApp: LMS stand-in at " + lms.getBaseUrl());
        phoneMedia();
        // The settings are on the device before the app starts, as a phone keeps them.
        storeSettings("settings_lms_server_address_key", lms.getBaseUrl(),
                "settings_sip_server_address_key", "127.0.0.1");
        // The runner loads the application lazily, so it is created here, after the settings are
        // on disk.
        app = RuntimeEnvironment.getApplication();
        // storeSettings writes keys as given; if the resource's value differed, the app would
        // never read the stored address.
        if (!"settings_lms_server_address_key".equals(app.getString(R.string.settings_lms_server_address_key))) {
            throw new IllegalStateException("The LMS setting's key is not the one stored");
        }
        installProviders();
        startServices(app);
        outDir = buildDirectory();
        // The launcher intent's activity becomes the first screen.
        open(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
        settle(Duration.ofSeconds(5));
        try (BufferedReader script = new BufferedReader(openScript())) {
            String line;
            while ((line = script.readLine()) != null) {
                line = line.trim();
                if (line.isEmpty() || line.startsWith("#")) {
                    continue;
                }
                System.out.println("StartApp> " + line);
                // Splits into at most three parts, so the text of "type" may hold spaces and
                // touch's item and fingers stay together in words[2].
                act(line.split("\\s+", 3));
                // Every action can start or finish activities, so the screen stack is brought up
                // to date after each one.
                followStartedActivities();
            }
            String user = TrainerApplication.getSpeechEngine().getUsername();
            System.out.println("StartApp: the LMS stand-in holds push registration id " + lms.getRegistrationId(user) + " for " + user);
        } finally {
            if (recognizer != null) {
                recognizer.close();
            }
        }
    }

    /**
     * The LMS stand-in, one for all the app's starts in this JVM: the app keeps the LMS address it
     * first met in singletons (SpWebService's trainer_rest endpoint), as one process would. It
     * listens on port 8080, where the app's resources look for the remote strings.
     */
    public static synchronized LmsStub standIn() throws IOException {
        if (lms == null) {
            lms = LmsStub.start(8080);
            lms.setLanguages("en", "es", "de", "fr");
            lms.addPlan(1, "premium_monthly", "Premium", "4.99", "USD", "Every unit of every category", "1");
            ExampleCatalog.addTo(lms);
        }
        return lms;
    }

    /**
     * Creates the services the app has started, as a phone does, and answers the app's binds to
     * them with their binders from then on; the download service's first bind, made while the app
     * was created, is made again.
     */
    @SuppressWarnings("unchecked")
    public static void startServices(Application app) throws Exception {
        Intent started;
        // Services can start others while being created, so the loop runs until none is left.
        while ((started = shadowOf(app).getNextStartedService()) != null) {
            Service service = Robolectric.buildService(
                    (Class<? extends Service>) Class.forName(started.getComponent().getClassName()), started)
                    .create().startCommand(0, 1).get();
            // From here on, binds with this intent get the service's binder.
            shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(started, started.getComponent(),
                    service.onBind(started));
        }
        ((TrainerApplication) app).bindDownloadService();
    }

    /** Creates the content providers of the manifest, as a phone does when it starts the app. */
    private void installProviders() throws Exception {
        // Without GET_PROVIDERS, info.providers is null.
        PackageInfo info = app.getPackageManager().getPackageInfo(app.getPackageName(), PackageManager.GET_PROVIDERS);
        for (ProviderInfo provider : info.providers) {
            // create(provider) hands over the manifest entry, authority included.
            Robolectric.buildContentProvider(Class.forName(provider.name).asSubclass(ContentProvider.class)).create(provider);
        }
    }

    /**
     * Writes the app's default preferences (key, value, ...) where the app will read them; called
     * before the application is created (the runner loads it lazily). Each key must be the value of
     * the string resource of the same name.
     */
    public static void storeSettings(String... keysAndValues) throws Exception {
        String packageName = R.class.getPackage().getName();
        File prefs = RuntimeEnvironment.getTempDirectory().createIfNotExists(packageName + "-dataDir")
                .resolve("shared_prefs").resolve(packageName + "_preferences.xml").toFile();
        prefs.getParentFile().mkdirs();
        StringBuilder xml = new StringBuilder("<?xml version='1.0' encoding='utf-8' standalone='yes' ?>\n<map>\n");
        // Every value is stored as a string and written unescaped, so values must not contain "<"
        // or "&". An odd count throws at the last key.
        for (int i = 0; i < keysAndValues.length; i += 2) {
            xml.append("    <string name=\"").append(keysAndValues[i]).append("\">").append(keysAndValues[i + 1])
                    .append("</string>\n");
        }
        try (FileOutputStream out = new FileOutputStream(prefs)) {
            out.write(xml.append("</map>\n").toString().getBytes(StandardCharsets.UTF_8));
        }
    }

    private void act(String[] words) throws Exception {
        switch (words[0]) {
            case "tap": {
                View view = find(words[1]);
                if (words.length > 2 && view instanceof AdapterView) {
                    AdapterView<?> list = (AdapterView<?>) view;
                    int position = Integer.parseInt(words[2]);
                    // getChildAt counts only the visible rows, hence the offset. For example,
                    // position 5 with first visible position 3 is child 2. A row that is off
                    // screen gives null.
                    View item = list.getChildAt(position - list.getFirstVisiblePosition());
                    list.performItemClick(item, position, list.getItemIdAtPosition(position));
                } else {
                    view.performClick();
                }
                settle(Duration.ofMillis(500));
                break;
            }
            case "touch": {
                // touch <id name> [item] [fingers]: a finger tap (or several fingers at once) on the
                // view, on the item-th row of a list, or on the item-th clickable view inside it.
                View view = find(words[1]);
                String[] more = words.length > 2 ? words[2].split("\\s+") : new String[0];
                if (more.length > 0) {
                    // For a list, the item is a row position, offset as for tap. For any other
                    // view, it is the index of a clickable view inside it.
                    view = view instanceof AdapterView
                            ? ((ViewGroup) view).getChildAt(Integer.parseInt(more[0]) - ((AdapterView<?>) view).getFirstVisiblePosition())
                            : clickable(view, new int[] {Integer.parseInt(more[0])});
                }
                touch(view, more.length > 1 ? Integer.parseInt(more[1]) : 1);
                settle(Duration.ofMillis(500));
                break;
            }
            case "link": {
                // link <web view id name> [n]: a finger on the first link of the n-th (from 0) such
                // web view on the screen; the app's web view client decides where it leads.
                View first = find(words[1]);
                List<View> views = new ArrayList<>();
                collect(first.getRootView(), first.getId(), views);
                // Counts from 0 among the views with this id in the same window.
                WebView web = (WebView) views.get(words.length > 2 ? Integer.parseInt(words[2]) : 0);
                Matcher href = Pattern.compile("<a [^>]*href=['\"]([^'\"]+)").matcher(page(web));
                if (!href.find()) {
                    throw new IllegalStateException("No link in " + words[1]);
                }
                // true means the app's client handled the link itself; only otherwise does the web
                // view load it.
                if (!shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, href.group(1))) {
                    web.loadUrl(href.group(1));
                }
                settle(Duration.ofMillis(500));
                break;
            }
            case "type":
                ((TextView) find(words[1])).setText(words.length > 2 ? words[2] : "");
                settle(Duration.ofMillis(200));
                break;
            case "back":
                // A showing dialog takes the back press first, as on a phone.
                Dialog dialog = ShadowDialog.getLatestDialog();
                if (dialog != null && dialog.isShowing()) {
                    dialog.onBackPressed();
                } else {
                    screens.peek().get().onBackPressed();
                }
                settle(Duration.ofMillis(500));
                break;
            case "wait":
                // For example, "wait 2.5" settles for at most 2500 ms.
                settle(Duration.ofMillis((long) (1000 * (words.length > 1 ? Double.parseDouble(words[1]) : 30))));
                break;
            case "show":
                show();
                break;
            case "sleep":
                // sleep <seconds>: the app runs that long even when it looks quiet (timers, count-ups).
                for (long end = System.currentTimeMillis() + (long) (1000 * Double.parseDouble(words[1]));
                        System.currentTimeMillis() < end; followStartedActivities()) {
                    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
                    Thread.sleep(50);
                    playVideos();
                }
                break;
            default:
                throw new IllegalArgumentException("Unknown action: " + words[0]);
        }
    }

    /**
     * Runs the main looper in step with the clock until the app is quiet (nothing due on the main
     * thread, no AsyncTask running) or the time is up.
     */
    private void settle(Duration most) throws InterruptedException {
        ThreadPoolExecutor pool = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
        long end = System.currentTimeMillis() + most.toMillis();
        int quiet = 0;
        // Quiet means 20 checks in a row, about 1 s, with no AsyncTask running or queued and
        // nothing due on the main looper. One busy check starts the count again.
        while (System.currentTimeMillis() < end && quiet < 20) {
            // idleFor moves the looper's clock on by 50 ms. The sleep keeps real time in step for
            // threads that use it.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(50);
            playVideos();
            boolean busy = pool.getActiveCount() > 0 || !pool.getQueue().isEmpty()
                    || !shadowOf(Looper.getMainLooper()).isIdle();
            quiet = busy ? 0 : quiet + 1;
            followStartedActivities();
        }
    }

    /**
     * The phone's media player and microphone: the app's own sounds play for an hour (the quiz's
     * tick loops), any other media (a unit's audio and videos) for 800 ms; the microphone hears
     * silence and hands it over as fast as it is heard.
     */
    public static void phoneMedia() throws IllegalAccessException {
        Set<DataSource> sounds = new HashSet<>();
        for (Field sound : R.raw.class.getFields()) {
            sounds.add(DataSource.toDataSource("android.resource://" + R.class.getPackage().getName() + "/" + sound.getInt(null)));
        }
        // 3_600_000 ms is one hour.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new MediaInfo(sounds.contains(source) ? 3_600_000 : 800, 0));
        ShadowAudioRecord.setSourceProvider(record -> new ShadowAudioRecord.AudioRecordSource() {
            @Override
            public int readInShortArray(short[] samples, int offset, int size, boolean blocking) {
                Arrays.fill(samples, offset, offset + size, (short) 0);
                try {
                    // Sleeps as long as the samples would last. For example, 1600 samples at 16000
                    // Hz mono take 100 ms.
                    Thread.sleep(1000L * size / (record.getSampleRate() * record.getChannelCount()));
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                }
                return size;
            }
        });
    }

    /** The phone's Google Play services, there as on phones: the app's check of them answers 0 (success). */
    @Implements(GoogleApiAvailability.class)
    public static class PlayServices {
        @Implementation
        protected int isGooglePlayServicesAvailable(Context context) {
            // 0 is ConnectionResult.SUCCESS.
            return 0;
        }
    }

    /**
     * Plays the video views of the screen that were given a video, as a phone's video view does:
     * prepared, then complete after the video's length.
     */
    private void playVideos() {
        if (!screens.isEmpty()) {
            playVideos(screens.peek().get().getWindow().getDecorView());
        }
    }

    private void playVideos(View view) {
        if (view instanceof VideoView) {
            ShadowVideoView video = shadowOf((VideoView) view);
            // Only views that have both a listener and a URI are played. add returns false for a
            // video already played.
            if (video.getOnPreparedListener() != null && video.getVideoURIString() != null
                    && played.add(video.getOnPreparedListener())) {
                // The duration comes from phoneMedia's provider: 800 ms for a unit's video.
                MediaPlayer player = MediaPlayer.create(app, Uri.parse(video.getVideoURIString()));
                video.getOnPreparedListener().onPrepared(player);
                // Posted on the main looper, so completion runs once settle or sleep advances its
                // clock past the duration.
                view.postDelayed(() -> {
                    if (video.getOnCompletionListener() != null) {
                        video.getOnCompletionListener().onCompletion(player);
                    }
                }, player.getDuration());
            }
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                playVideos(((ViewGroup) view).getChildAt(i));
            }
        }
    }

    /** Moves to the activities the app started, and back from the ones it finished. */
    private boolean followStartedActivities() {
        boolean moved = false;
        Intent next;
        while ((next = shadowOf(app).getNextStartedActivity()) != null) {
            open(next);
            moved = true;
        }
        // Finishing screens are destroyed from the top, and the one uncovered is resumed.
        while (!screens.isEmpty() && screens.peek().get().isFinishing()) {
            screens.pop().pause().stop().destroy();
            if (!screens.isEmpty()) {
                // The screen below was paused and stopped when it was covered, so it is restarted.
                screens.peek().restart().resume();
            }
            moved = true;
        }
        return moved;
    }

    @SuppressWarnings("unchecked")
    private void open(Intent intent) {
        // An intent with no component goes to another app. It is only logged; no screen is opened.
        if (intent.getComponent() == null) {
            // Another app's screen (mail, browser): what the app hands it, and the file it attaches.
            System.out.println("StartApp: the app asks another app: " + intent.getAction() + " " + intent.getExtras());
            Uri attached = intent.getParcelableExtra(Intent.EXTRA_STREAM);
            if (attached != null) {
                String read;
                try {
                    read = app.getContentResolver().openInputStream(attached).readAllBytes().length + " bytes";
                } catch (Exception e) {
                    read = "cannot be read: " + e;
                }
                System.out.println("StartApp:   attached " + attached + ": " + read);
            }
            return;
        }
        try {
            Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
            if ((intent.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0) {
                clearTop(type);
            }
            // A screen that is already finishing is left for followStartedActivities to destroy.
            if (!screens.isEmpty() && !screens.peek().get().isFinishing()) {
                screens.peek().pause().stop();
            }
            // setup() takes the activity through create, start and resume and makes it visible.
            screens.push(Robolectric.buildActivity(type, intent).setup());
            System.out.println("StartApp: started " + type.getName());
        } catch (ClassNotFoundException e) {
            System.out.println("StartApp: the app started " + intent.getComponent().getClassName() + ", which is not in the build");
        }
    }

    /** CLEAR_TOP: the screens above an earlier one of the same activity close, and so does that one. */
    private void clearTop(Class<? extends Activity> type) {
        // Screens are cleared only if the activity's class is already on the stack.
        boolean below = false;
        for (ActivityController<? extends Activity> screen : screens) {
            below |= screen.get().getClass() == type;
        }
        while (below && !screens.isEmpty()) {
            ActivityController<? extends Activity> top = screens.pop();
            // Stops after closing the matching screen itself. With C on top of B on top of A,
            // clearing for B closes C and B and keeps A.
            below = top.get().getClass() != type;
            top.get().finish();
            top.pause().stop().destroy();
        }
    }

    /** Fingers down on the view's centre, then up, as the touch screen reports them. */
    public static void touch(View view, int fingers) {
        MotionEvent.PointerProperties[] properties = new MotionEvent.PointerProperties[fingers];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[fingers];
        for (int i = 0; i < fingers; i++) {
            properties[i] = new MotionEvent.PointerProperties();
            properties[i].id = i;
            coords[i] = new MotionEvent.PointerCoords();
            // Each finger sits 1 px to the right of the last, so no two share a position.
            coords[i].x = view.getWidth() / 2f + i;
            coords[i].y = view.getHeight() / 2f;
        }
        long time = SystemClock.uptimeMillis();
        // All fingers go down in one ACTION_DOWN and up in one ACTION_UP, with no
        // ACTION_POINTER_DOWN or ACTION_POINTER_UP in between.
        view.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, fingers, properties, coords, 0, 0, 1, 1, 0, 0, 0, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(time, time + 50, MotionEvent.ACTION_UP, fingers, properties, coords, 0, 0, 1, 1, 0, 0, 0, 0));
    }

    /** The n-th (from 0) clickable view inside the group, depth first. */
    private static View clickable(View view, int[] n) {
        // The counter is an array so the count carries through the recursion. It drops only for
        // clickable views, and a clickable group counts before its children.
        if (view.isClickable() && n[0]-- == 0) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = clickable(((ViewGroup) view).getChildAt(i), n);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private View find(String idName) {
        // An unknown name gives id 0, which finds no view and ends in the exception below.
        int id = app.getResources().getIdentifier(idName, "id", app.getPackageName());
        Dialog dialog = ShadowDialog.getLatestDialog();
        View view = null;
        if (dialog != null && dialog.isShowing()) {
            view = dialog.getWindow().getDecorView().findViewById(id);
        }
        if (view == null && !screens.isEmpty()) {
            view = screens.peek().get().getWindow().getDecorView().findViewById(id);
        }
        if (view == null) {
            throw new IllegalStateException("No view with id " + idName + " on the screen");
        }
        return view;
    }

    private void show() throws Exception {
        Activity activity = screens.peek().get();
        View decor = activity.getWindow().getDecorView();
        shown++;
        System.out.println("StartApp: screen " + shown + ": " + activity.getClass().getName());
        printTexts(decor, "  ");
        // createBitmap rejects a width or height of 0, so an unmeasured view still gets a 1×1
        // bitmap.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, decor.getWidth()), Math.max(1, decor.getHeight()), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        decor.draw(canvas);
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            View dialogDecor = dialog.getWindow().getDecorView();
            System.out.println("  dialog:");
            printTexts(dialogDecor, "    ");
            // The dialog is drawn centred over the screen, as a phone shows it.
            canvas.translate((decor.getWidth() - dialogDecor.getWidth()) / 2f, (decor.getHeight() - dialogDecor.getHeight()) / 2f);
            dialogDecor.draw(canvas);
        }
        // Files are numbered in the order of show, for example "start-3-<activity>.png".
        File png = new File(outDir, "start-" + shown + "-" + activity.getClass().getSimpleName() + ".png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("StartApp: saved " + png.getAbsolutePath());
    }

    private static void printTexts(View view, String indent) {
        // Hidden and off-screen views are skipped. Web views are printed even when they report no
        // visible area.
        if (view.getVisibility() != View.VISIBLE || !view.getGlobalVisibleRect(new Rect()) && !(view instanceof WebView)) {
            return;
        }
        // Resource ids are above 0xffffff; ids from View.generateViewId are not and have no entry
        // name.
        String id = view.getId() > 0xffffff ? view.getResources().getResourceEntryName(view.getId()) + " " : "";
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            CharSequence text = ((TextView) view).getText();
            System.out.println(indent + id + view.getClass().getSimpleName() + ": \"" + text + "\"");
            for (URLSpan link : text instanceof Spanned ? ((Spanned) text).getSpans(0, text.length(), URLSpan.class) : new URLSpan[0]) {
                System.out.println(indent + "  link \"" + text.subSequence(((Spanned) text).getSpanStart(link),
                        ((Spanned) text).getSpanEnd(link)) + "\" to " + link.getURL());
            }
        }
        if (view instanceof WebView) {
            // The page as a phone's web view shows it: its text, without the markup.
            String url = shadowOf((WebView) view).getLastLoadedUrl();
            System.out.println(indent + id + "WebView: " + (url != null ? url + " " : "") + "\""
                    + page((WebView) view).replaceAll("<[^>]*>", " ").replaceAll("\\s+", " ").trim() + "\"");
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                printTexts(group.getChildAt(i), indent);
            }
        }
    }

    /** The web view's page: the data it was given, or the app's asset that its address names. */
    private static String page(WebView web) {
        String url = shadowOf(web).getLastLoadedUrl();
        if (url != null && url.startsWith("file:///android_asset/")) {
            try (InputStream in = web.getContext().getAssets().open(url.substring("file:///android_asset/".length()))) {
                return new String(in.readAllBytes(), StandardCharsets.UTF_8);
            } catch (IOException e) {
                return "(no page: " + e + ")";
            }
        }
        // A page that is neither an asset nor loaded as data prints as empty.
        return shadowOf(web).getLastLoadDataWithBaseURL() != null ? shadowOf(web).getLastLoadDataWithBaseURL().data : "";
    }

    private static void collect(View view, int id, List<View> found) {
        if (view.getId() == id) {
            found.add(view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), id, found);
            }
        }
    }

    private Reader openScript() throws Exception {
        String script = System.getProperty("script");
        if (script != null && !script.isEmpty()) {
            return new FileReader(script, StandardCharsets.UTF_8);
        }
        // Without -Dscript, the example script on the test classpath is used.
        return new InputStreamReader(StartApp.class.getResourceAsStream("/start-example.txt"), StandardCharsets.UTF_8);
    }

    /** The build directory, where Robolectric's test configuration says the resources are. */
    private static File buildDirectory() throws Exception {
        Properties config = new Properties();
        try (InputStream in = StartApp.class.getResourceAsStream("/com/android/tools/test_config.properties")) {
            config.load(in);
        }
        // The PNGs are saved next to the resource APK named there.
        return new File(config.getProperty("android_resource_apk")).getParentFile();
    }
}
