/*
 * Drives the app as a JUnit test. It starts ApiServer on port 18080, builds LoginActivity through
 * its full setup lifecycle and draws the window's decor view into a bitmap written as a PNG. It
 * then walks the view tree, printing visible text. The server is stopped in finally, so a failure
 * while rendering or writing still frees the port.
 */
package com.selrovik;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.selrovik.stubs.ApiServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

/**
 * The app's start here: Robolectric is its host. Runs the API server stand-in on this machine,
 * launches LoginActivity, writes target/screen.png and prints the text on the screen.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws Exception {
        ApiServer server = ApiServer.start(18080);
        try {
            // setup() runs create, start, postCreate, resume and visible, so the window is
            // attached and laid out and the decor view has a real size for the bitmap.
            Activity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
            View screen = activity.getWindow().getDecorView();
            // The bitmap matches the decor view's measured size, and the class's NATIVE graphics
            // mode makes draw produce real pixels.
            Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
            screen.draw(new Canvas(bitmap));
            // try-with-resources closes the file even if compress throws; the target directory
            // must already exist, or the stream cannot be opened.
            try (FileOutputStream out = new FileOutputStream("target/screen.png")) {
                // PNG is lossless, so the quality value of 100 is ignored.
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("Screenshot: target/screen.png");
            printText(screen);
        } finally {
            server.stop();
        }
    }

    private static void printText(View view) {
        // Hidden views are skipped, and an empty TextView prints its hint in brackets, so an empty
        // phone field shows as its hint inside [ ].
        if (view instanceof TextView && view.isShown()) {
            TextView textView = (TextView) view;
            System.out.println(textView.getText().length() > 0 ? textView.getText() : "[" + textView.getHint() + "]");
        }
        // Children are visited by index, depth first, so text prints in view-tree order.
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printText(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
