package com.norbero.xiuzhen;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.io.FileOutputStream;
import java.util.List;

/**
 * The app's start (not a test): Android's part is Robolectric's, which creates MyApplication from the manifest,
 * then MainActivity; the game's JS part calls each external interface given as name=message in -Djs, with
 * spaces between the calls. Prints what native sent to the runtime and to JS and each toast, and saves a
 * screenshot of the window as target/start.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    private int toasts;
    private int messages;

    @Test
    public void start() throws Exception {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        settle();
        for (String call : System.getProperty("js", "").trim().split("\\s+")) {
            if (call.contains("=")) {
                System.out.println("JS calls " + call);
                Js.call(activity, call.substring(0, call.indexOf('=')), call.substring(call.indexOf('=') + 1));
                settle();
            }
        }
        View window = activity.getWindow().getDecorView();
        Bitmap screenshot = Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888);
        window.draw(new Canvas(screenshot));
        try (FileOutputStream out = new FileOutputStream("target/start.png")) {
            screenshot.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    /**
     * Lets the main looper and network replies run for 3 s, printing what native sends and each toast.
     */
    private void settle() throws InterruptedException {
        for (int i = 0; i < 300; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
            List<String> received = Js.received();
            for (; messages < received.size(); messages++) {
                System.out.println("native: " + received.get(messages));
            }
            if (ShadowToast.shownToastCount() > toasts) {
                toasts = ShadowToast.shownToastCount();
                System.out.println("toast: " + ShadowToast.getTextOfLatestToast());
            }
        }
    }
}
