/*
 * Launches the app under Robolectric against StandInServer and reports what is on screen once it
 * settles. start sets app.base.url to the server and sets up EnterActivity. For 3 s of main-looper
 * time it then follows each activity the app starts, so `activity` ends as the last one opened.
 * That page's views, and any dialog still showing, are printed by the recursive print walk and
 * drawn into start.png.
 */
package host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;

import com.tencent.qcloud.tuicore.ui.enter.EnterActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import server.StandInServer;

/**
 * The host's part of "start the app": the stand-in server, then the launcher activity as a phone
 * starts it, run until the app settles; prints the texts and buttons shown and saves a PNG.
 * Run: mvn test -Dtest=LaunchAppTest (not part of the test suite).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class LaunchAppTest {

    @Test
    public void start() throws Exception {
        System.setProperty("app.base.url", StandInServer.start());
        Application app = RuntimeEnvironment.getApplication();
        Activity activity = Robolectric.buildActivity(EnterActivity.class).setup().get();
        // follow the pages the app opens, giving it 3 s of its own time to settle
        for (int i = 0; i < 30; i++) {
            // 30 passes of 100 ms give 3 s of looper time; the brief real sleep lets other threads
            // post their results before the next idle.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(10);
            // Takes one recorded intent per pass; only explicit intents work, as an implicit one
            // has no component and getComponent() gives null.
            Intent next = shadowOf(app).getNextStartedActivity();
            if (next != null) {
                Class<? extends Activity> cls = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
                activity = Robolectric.buildActivity(cls, next).setup().get();
            }
        }
        Dialog dialog = ShadowDialog.getLatestDialog();
        // A dialog that was shown and then dismissed is still the latest, so it is dropped here.
        if (dialog != null && !dialog.isShowing()) dialog = null;

        System.out.println("== " + activity.getClass().getSimpleName() + (dialog != null ? " + dialog" : ""));
        print(activity.getWindow().getDecorView());
        if (dialog != null) {
            System.out.println("-- dialog");
            print(dialog.getWindow().getDecorView());
        }

        View decor = activity.getWindow().getDecorView();
        // 360 × 640 dp at xhdpi (2 px per dp) makes a 720 × 1280 px screen.
        Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        decor.draw(canvas);
        if (dialog != null) {
            canvas.drawColor(Color.argb(0x80, 0, 0, 0));
            View d = dialog.getWindow().getDecorView();
            canvas.save();
            // Centers the dialog: a 600 px dialog on the 720 px page moves (720 − 600) / 2 = 60 px
            // right.
            canvas.translate((decor.getWidth() - d.getWidth()) / 2f, (decor.getHeight() - d.getHeight()) / 2f);
            d.draw(canvas);
            canvas.restore();
        }
        File out = new File(System.getProperty("screenshot.dir", "target/screenshots"), "start.png");
        out.getParentFile().mkdirs();
        try (FileOutputStream os = new FileOutputStream(out)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, os);
        }
        System.out.println("screenshot: " + out.getAbsolutePath());
    }

    private static void print(View view) {
        // INVISIBLE and GONE both return here, so a hidden container hides its whole subtree.
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView) {
            CharSequence text = ((TextView) view).getText();
            if (text != null && text.length() > 0) {
                // Clickable text and any Button print in brackets, e.g. [OK].
                boolean button = view instanceof Button || view.hasOnClickListeners();
                System.out.println((button ? "[" + text + "]" : text.toString()));
            }
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) print(group.getChildAt(i));
        }
    }
}
