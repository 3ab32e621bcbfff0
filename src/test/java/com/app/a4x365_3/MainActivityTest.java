/*
 * Robolectric tests that drive MainActivity through its WebView and buttons, and check the "datum"
 * preferences it keeps. Each test seeds the preferences, builds the activity, and calls the
 * client's onPageFinished by hand, because Robolectric's shadow WebView never finishes a load on
 * its own; it then reads the URL the activity loads next. That URL is the script built by count,
 * so the tests pin how the shown count follows from "zaciatok" and "pokracovanie", how taps toggle
 * the menu, and how each button changes the stored state.
 */
package com.app.a4x365_3;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;

import org.joda.time.LocalDate;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowWebView;

import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    /**
     * The same preferences file the activity reads, so tests can seed it before launch and inspect
     * it afterwards.
     */
    private final SharedPreferences datum =
            RuntimeEnvironment.getApplication().getSharedPreferences("datum", Context.MODE_PRIVATE);
    /**
     * ISO date text, the same form the tests compare with the stored "zaciatok".
     */
    private final String today = LocalDate.now().toString();
    private MainActivity activity;

    private ShadowWebView launch() {
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        return shadowOf((WebView) activity.findViewById(R.id.webView));
    }

    /** Completes the page load as a real WebView does and returns what the page got then. */
    private String loadPage() {
        ShadowWebView page = launch();
        // Without this call no count script is loaded; the last URL after it is what the activity
        // sent in response to the finished page.
        page.getWebViewClient().onPageFinished(activity.findViewById(R.id.webView), page.getLastLoadedUrl());
        return page.getLastLoadedUrl();
    }

    private static String count(int n) {
        // Expected script for count n: it puts n into both 'demo' and 'myRange', then clicks
        // 'autoClickBtn4'.
        return "javascript:javascript:document.getElementById('demo').value='" + n
                + "';document.getElementById('myRange').value='" + n
                + "';document.getElementById('autoClickBtn4').click()";
    }

    private void startedDaysAgo(int days, int offset) {
        // commit writes synchronously, so the values are in place before the activity is built and
        // reads them.
        datum.edit().putString("zaciatok", LocalDate.now().minusDays(days).toString())
                .putInt("pokracovanie", offset).commit();
    }

    @Test
    public void firstLaunchStoresTodayAndSendsCountOne() {
        assertEquals(count(1), loadPage());
        assertEquals(today, datum.getString("zaciatok", null));
    }

    @Test
    public void countAddsDaysSinceStartAndOffset() {
        startedDaysAgo(1, 10);
        // One elapsed day, plus offset 10, plus one for the start day gives 12.
        assertEquals(count(12), loadPage());
    }

    @Test
    public void countOverAYearRestartsTodayAtOne() {
        // A start 365 days back makes the activity restart: count 1, today stored, offset cleared
        // to 0.
        startedDaysAgo(365, 0);
        assertEquals(count(1), loadPage());
        assertEquals(today, datum.getString("zaciatok", null));
        assertEquals(0, datum.getInt("pokracovanie", -1));
    }

    private void tap(View view, long at) {
        view.dispatchTouchEvent(MotionEvent.obtain(at, at, MotionEvent.ACTION_DOWN, 10, 10, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(at, at + 10, MotionEvent.ACTION_UP, 10, 10, 0));
    }

    private void doubleTap(View view) {
        long at = SystemClock.uptimeMillis();
        tap(view, at);
        tap(view, at + 100);
        // Runs the delayed gesture callbacks, so the single-tap or double-tap outcome is settled
        // before the test asserts.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
    }

    @Test
    public void doubleTapTogglesMenuAndSingleTapHidesIt() {
        launch();
        View webView = activity.findViewById(R.id.webView), menu = activity.findViewById(R.id.menu);
        doubleTap(webView);
        // The menu starts visible, so the first double tap hides it.
        assertEquals(View.INVISIBLE, menu.getVisibility());
        doubleTap(webView);
        assertEquals(View.VISIBLE, menu.getVisibility());
        tap(webView, SystemClock.uptimeMillis());
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertEquals(View.INVISIBLE, menu.getVisibility());
    }

    @Test
    public void zaciatokRestartsFromFirstPrayer() {
        startedDaysAgo(5, 20);
        datum.edit().putBoolean("pocitanie", false).commit();
        ShadowWebView page = launch();
        activity.findViewById(R.id.zaciactok).performClick();
        assertEquals(count(1), page.getLastLoadedUrl());
        assertEquals(today, datum.getString("zaciatok", null));
        assertEquals(0, datum.getInt("pokracovanie", -1));
        assertTrue(datum.getBoolean("pocitanie", false));
    }

    @Test
    public void terazContinuesFromShownPrayer() {
        startedDaysAgo(5, 0);
        ShadowWebView page = launch();
        activity.findViewById(R.id.teraz).performClick();
        assertEquals("javascript:window.INTERFACE.processContent(document.getElementById('num')"
                + ".getElementsByTagName('DIV')[0].innerText)", page.getLastLoadedUrl());
        ((MainActivity.MyJavaScriptInterface) page.getJavascriptInterface("INTERFACE")).processContent("Deň 12.");
        assertEquals(11, datum.getInt("pokracovanie", -1));
        assertEquals(today, datum.getString("zaciatok", null));
        assertEquals(count(12), loadPage());
    }

    @Test
    public void vypnutStopsSendingCount() {
        launch();
        activity.findViewById(R.id.vypnut).performClick();
        assertFalse(datum.getBoolean("pocitanie", true));
        // With counting off, finishing the load sends no script, so the asset page stays the last
        // URL.
        assertEquals("file:///android_asset/4x365-3.rok.html", loadPage());
    }
}
