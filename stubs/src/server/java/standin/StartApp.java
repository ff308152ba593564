/*
 * Starts the app against the stand-in servers (test code, not part of the app; not named *Test,
 * so surefire runs it only when asked: mvn test -Dtest=StartApp). It builds MainActivity, follows
 * the screen MainActivity opens instead (SetupActivity while no one is signed in), prints what
 * the screen shows (visible texts and button labels, an open dialog, the last toast) and, with
 * -Drobolectric.graphicsMode=NATIVE, saves a screenshot to target/screen.png.
 * -Dstandin.user=<seeded steam id or vanity name> starts signed in as that user.
 */
package standin;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import eu.solvator.pubgtrading.app.AppData;
import eu.solvator.pubgtrading.app.MainActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() throws Exception {
        StandInServers.start();
        String user = System.getProperty("standin.user");
        if (user != null && !user.isEmpty())
            AppData.GETTER.get().setLastSessionId(StandInServers.signIn(user));

        // An activity that finishes in onCreate goes no further, as on a device.
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).create();
        if (!main.get().isFinishing())
            main.start().postCreate(null).resume().visible();
        Activity activity = main.get();
        settle();
        // Follows what the first screen opened itself (SetupActivity while no one is signed in);
        // screens opened from the application context (NEW_TASK) are only named.
        List<Intent> started = new ArrayList<>();
        for (Intent i = shadowOf(activity).getNextStartedActivity(); i != null; i = shadowOf(activity).getNextStartedActivity())
            started.add(i);
        Intent next = null;
        for (Intent i : started)
            if (next == null && (i.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) == 0 && i.getComponent() != null)
                next = i;
        for (Intent i : started)
            if (i != next)
                System.out.println("=== also started: " + i);
        if (activity.isFinishing() && next != null) {
            Class<? extends Activity> screen = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
            activity = Robolectric.buildActivity(screen, next).setup().get();
            settle();
        }

        System.out.println("=== " + activity.getClass().getName() + (activity.getTitle() == null ? "" : " \"" + activity.getTitle() + "\""));
        print(activity.getWindow().getDecorView(), 1);
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            System.out.println("=== dialog");
            print(dialog.getWindow().getDecorView(), 1);
        }
        if (ShadowToast.getTextOfLatestToast() != null)
            System.out.println("=== toast: " + ShadowToast.getTextOfLatestToast());

        if ("NATIVE".equalsIgnoreCase(System.getProperty("robolectric.graphicsMode")))
            screenshot(activity.getWindow().getDecorView(), new File("target/screen.png"));
    }

    /** Runs what the main looper has queued while the app's network jobs come back. */
    private static void settle() throws InterruptedException {
        for (int i = 0; i < 30; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(100);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void print(View view, int depth) {
        if (view.getVisibility() != View.VISIBLE)
            return;
        if (view instanceof TextView) {
            CharSequence text = ((TextView) view).getText();
            if (text != null && text.toString().trim().length() > 0) {
                StringBuilder line = new StringBuilder();
                for (int i = 0; i < depth; i++)
                    line.append("  ");
                line.append(view instanceof Button ? "[button] " : "").append(text.toString().trim().replace("\n", " / "));
                System.out.println(line);
            }
        }
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
                print(((ViewGroup) view).getChildAt(i), depth + 1);
    }

    private static void screenshot(View root, File file) {
        try {
            if (root.getWidth() == 0 || root.getHeight() == 0) {
                DisplayMetrics dm = root.getResources().getDisplayMetrics();
                root.measure(View.MeasureSpec.makeMeasureSpec(dm.widthPixels, View.MeasureSpec.EXACTLY),
                        View.MeasureSpec.makeMeasureSpec(dm.heightPixels, View.MeasureSpec.EXACTLY));
                root.layout(0, 0, dm.widthPixels, dm.heightPixels);
            }
            Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
            root.draw(new Canvas(bitmap));
            file.getAbsoluteFile().getParentFile().mkdirs();
            FileOutputStream out = new FileOutputStream(file);
            try {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            } finally {
                out.close();
            }
            System.out.println("=== screenshot: " + file.getAbsolutePath());
        } catch (Throwable t) {
            System.out.println("=== no screenshot: " + t);
        }
    }
}
