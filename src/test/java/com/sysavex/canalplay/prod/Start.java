package com.sysavex.canalplay.prod;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import androidx.test.platform.app.InstrumentationRegistry;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.junit.runners.model.InitializationError;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.pluginapi.config.GlobalConfigProvider;
import org.robolectric.shadows.ShadowLog;

import backend.BackendServer;

/**
 * Starts the program in its host, as the README says: App from the manifest, the backend stand-in,
 * the launcher activity (the TV one with -Dtv=true), then each activity that it starts, until the
 * screen settles. Prints the activity and the texts that show, and saves a picture under target/;
 * -Dlog=true prints the program's log too.
 * Not a test: run it with `mvn test -Dtest=Start`.
 */
@RunWith(Start.Host.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = HostRevealShadow.class)
public class Start {

    @Test
    public void start() throws Exception {
        // The same property is read again by Host, which picks the device before App starts; both
        // must agree.
        boolean tv = Boolean.getBoolean("tv");
        if (Boolean.getBoolean("log")) {
            // Sends the program's Log output to the console. Without -Dlog=true it is not printed.
            ShadowLog.stream = System.out;
        }
        // A TV has no touch screen: the remote's D-pad moves the focus.
        InstrumentationRegistry.getInstrumentation().setInTouchMode(!tv);
        // The backend starts before the launcher is resolved, and the finally block stops it even
        // when a launch or the picture fails.
        BackendServer.start();
        try {
            Intent main = new Intent(Intent.ACTION_MAIN)
                    .addCategory(tv ? Intent.CATEGORY_LEANBACK_LAUNCHER : Intent.CATEGORY_LAUNCHER)
                    .setPackage(RuntimeEnvironment.getApplication().getPackageName());
            // Only this app's package is searched. get(0) throws if the manifest declares no
            // launcher of that category, and takes the first when there are several.
            List<ResolveInfo> found = RuntimeEnvironment.getApplication().getPackageManager().queryIntentActivities(main, 0);
            main.setClassName(RuntimeEnvironment.getApplication(), found.get(0).activityInfo.name);
            // Runs 100 rounds. Each settle sleeps 50 ms, so this waits at least 5 s of real time.
            Activity activity = run(main, 100);
            System.out.println("Activity: " + activity.getClass().getName());
            View root = activity.getWindow().getDecorView();
            for (String text : texts(root, new ArrayList<String>())) System.out.println("  " + text);
            // createBitmap refuses a zero width or height, so a root that has no size yet still
            // gets a 1x1 picture.
            Bitmap picture = Bitmap.createBitmap(Math.max(root.getWidth(), 1), Math.max(root.getHeight(), 1), Bitmap.Config.ARGB_8888);
            root.draw(new Canvas(picture));
            // The path is relative to the working directory, which is the project root under
            // Maven.
            File file = new File("target", tv ? "start-tv.png" : "start-phone.png");
            try (FileOutputStream out = new FileOutputStream(file)) {
                picture.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("Picture: " + file.getAbsolutePath());
        } finally {
            BackendServer.stop();
        }
    }

    /** The device, set before App starts: with -Dtv=true a TV (960x540 dp at xhdpi: 1920x1080 pixels), else a phone. */
    public static class Host extends RobolectricTestRunner {
        public Host(Class<?> test) throws InitializationError {
            // The qualifiers are bound in the runner's constructor so they hold before App is
            // created. At xhdpi, 960x540 dp is 1920x1080 px.
            super(test, defaultInjector().bind(GlobalConfigProvider.class, () -> new Config.Builder()
                    .setQualifiers(Boolean.getBoolean("tv") ? "w960dp-h540dp-land-television-xhdpi" : "w411dp-h891dp-port").build()).build());
        }
    }

    /** The activities that the last run launched, in order. */
    private static final List<Activity> launched = new ArrayList<>();

    /** Launches the activity, then runs the looper for the given rounds, following each activity started. */
    public static Activity run(Intent intent, int rounds) throws Exception {
        // Cleared on each run, so top() and launched() only see what this run launched.
        launched.clear();
        Activity activity = launch(intent);
        for (int i = 0; i < rounds; i++) {
            settle();
            // the host hands the last started first: what the round started is launched in the order it was started
            List<Intent> started = new ArrayList<>();
            // The host returns the newest first, so inserting at index 0 restores start order. If
            // A then B is started, we get B, A, and the list becomes A, B.
            for (Intent next; (next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null; ) started.add(0, next);
            // Intents with no component, that is implicit ones, are skipped, because launch needs
            // a class name.
            for (Intent next : started) if (next.getComponent() != null) activity = launch(next);
        }
        // This is the last activity launched, even if it is finishing. top() skips finishing ones.
        return activity;
    }

    private static Activity launch(Intent intent) throws ClassNotFoundException {
        // Throws NullPointerException for an intent without a component.
        System.out.println("Starting " + intent.getComponent().getClassName());
        Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        // setup() takes the activity through create, start, post-create, resume and visible before
        // it is recorded.
        Activity activity = Robolectric.buildActivity(type, intent).setup().get();
        launched.add(activity);
        return activity;
    }

    /** The screen on top: the last one that the last run launched and that is not finishing. */
    public static Activity top() {
        for (int i = launched.size() - 1; i >= 0; i--) {
            if (!launched.get(i).isFinishing()) return launched.get(i);
        }
        // Returns null when nothing was launched or every launched activity is finishing.
        return null;
    }

    /** The last activity of the given type that the last run launched. */
    public static <T extends Activity> T launched(Class<T> type) {
        for (int i = launched.size() - 1; i >= 0; i--) {
            if (type.isInstance(launched.get(i))) return type.cast(launched.get(i));
        }
        return null;
    }

    /** Runs the main looper, its clock moving on, while the program's background work answers. */
    public static void settle() throws InterruptedException {
        shadowOf(Looper.getMainLooper()).idle();
        // The real sleep lets background threads, such as the backend's answers, post to the main
        // looper. idleFor then moves the looper clock 100 ms, so delayed posts due within that
        // time run.
        Thread.sleep(50);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    /** The texts that show under the view, in layout order. */
    public static List<String> texts(View view, List<String> texts) {
        // A view that is INVISIBLE or GONE hides its whole subtree, so its children are not read.
        if (view.getVisibility() != View.VISIBLE) return texts;
        // Empty texts are left out, so the list holds only what shows.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) texts(group.getChildAt(i), texts);
        }
        return texts;
    }
}
