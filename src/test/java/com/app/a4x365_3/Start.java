/*
 * Starts MainActivity from a launcher intent, prints the URL loaded before and after a forced page
 * finish, and saves a PNG of the rendered screen. Native graphics mode makes the drawing produce
 * real pixels.
 */
package com.app.a4x365_3;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.webkit.WebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowWebView;

import java.io.FileOutputStream;

import static org.robolectric.Shadows.shadowOf;

/** Starts the app in Robolectric, its host here: mvn -q test -Dtest=Start */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {
    @Test
    public void start() throws Exception {
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, launcher).setup().get();
        WebView webView = activity.findViewById(R.id.webView);
        ShadowWebView page = shadowOf(webView);
        System.out.println(page.getLastLoadedUrl());
        // Robolectric never finishes the load by itself, so this triggers the activity's follow-up
        // script.
        page.getWebViewClient().onPageFinished(webView, page.getLastLoadedUrl());
        System.out.println(page.getLastLoadedUrl());
        View screen = activity.getWindow().getDecorView();
        // The size comes from the laid-out decor view; createBitmap rejects a zero width or
        // height.
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        // The path is relative to the working directory, so the target folder must already exist.
        try (FileOutputStream out = new FileOutputStream("target/screen.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
