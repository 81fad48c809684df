package com.almemex.mobile;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.view.View;
import android.widget.ListView;

import com.almemex.mobile.model.AppMenu;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

/**
 * The README's start command: launches Main against the stand-in server, lets the drawer menu and
 * the home screen load, prints the screen's texts and writes target/main-screen.png. Not part of
 * the test run (its name matches none of surefire's test patterns).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LaunchApp extends AppCase {

    @Test
    public void launch() throws Exception {
        // Native graphics look up their JNI classes on the first thread that decodes a picture; when
        // that is one of ImageLoader's threads, racing the others, the JVM may abort. Decode one here first.
        BitmapFactory.decodeFile("stubs/server/files/n1.png");
        final Main main = Robolectric.buildActivity(Main.class).setup().get();
        final ListView drawer = (ListView) main.findViewById(R.id.drawer);
        waitFor(() -> drawer.getAdapter().getCount() > 1 && texts(main.findViewById(R.id.content_frame)).size() > 4);
        StringBuilder menu = new StringBuilder("Drawer menu:");
        for (int i = 0; i < drawer.getAdapter().getCount(); i++) {
            Object item = drawer.getAdapter().getItem(i);
            menu.append(' ').append(item instanceof AppMenu.MenuItem ? ((AppMenu.MenuItem) item).title : "|");
        }
        System.out.println(menu);
        System.out.println("Home: " + texts(main.findViewById(R.id.content_frame)));
        View root = main.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream("target/main-screen.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screen: target/main-screen.png");
    }
}
