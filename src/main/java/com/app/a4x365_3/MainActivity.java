/*
 * Shows a bundled HTML page in a WebView and, on each load, pushes into it a day number derived
 * from a start date and an offset stored in the "datum" preferences. onCreate reads those
 * preferences, computes the number, resets it when it passes 365, and wires page-load injection,
 * tap gestures for the overlay menu, and three buttons. vynulovat rewrites the stored start date,
 * offset and counting flag, and the fields the injection reads. The "teraz" button round-trips
 * through JavaScript into MyJavaScriptInterface, which reads a number from the page and calls
 * vynulovat with it.
 */
package com.app.a4x365_3;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import org.joda.time.Days;
import org.joda.time.LocalDate;

public class MainActivity extends AppCompatActivity {
    Context context;
    String startString;
    SharedPreferences preferences;
    String pocetString;
    SharedPreferences.Editor editor;
    /**
     * Offset added to the day count, persisted as "pokracovanie"; it is set from the page's
     * current number minus one.
     */
    int pokracovanie;
    /**
     * When false, onPageFinished skips the injection; persisted so it survives restarts.
     */
    boolean pocitanie;
    LocalDate start;
    LocalDate now;

    String url = "file:///android_asset/4x365-3.rok.html";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        context = this;
        preferences = getSharedPreferences("datum", Context.MODE_PRIVATE);
        // A missing key means first launch; today is then saved as the start, so the count begins
        // at 1.
        startString = preferences.getString("zaciatok", null);
        pokracovanie = preferences.getInt("pokracovanie", 0);
        pocitanie = preferences.getBoolean("pocitanie", true);
        now = LocalDate.now();
        if (startString == null) {
            startString = now.toString();
            editor = preferences.edit();
            editor.putString("zaciatok", startString);
            // commit writes synchronously, so the start date is on disk before the count is
            // computed.
            editor.commit();

        }
        start = new LocalDate(startString);
        Days days = Days.daysBetween(start, now);
        // Inclusive count plus offset: a start 10 days ago with offset 4 gives 10 + 1 + 4 = 15.
        int dni = days.getDays() + 1 + pokracovanie;
        Log.i("dni",String.valueOf(dni));
        Log.i("teraz",now.toString());
        pocetString = String.valueOf(dni);
        // Past 365 the stored start becomes today with offset 0, leaving pocetString at "1".
        if(dni > 365) vynulovat(0);


        final WebView webView = findViewById(R.id.webView);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setDomStorageEnabled(true);
        webView.getSettings().setUseWideViewPort(true);
        webView.getSettings().setLoadWithOverviewMode(true);
        webView.setWebViewClient(new WebViewClient() {

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                // The same value is written to the 'demo' and 'myRange' elements, then
                // autoClickBtn4 is clicked.
                if (pocitanie) {
                    String script = "javascript:document.getElementById('demo').value='" + pocetString
                            + "';document.getElementById('myRange').value='" + pocetString
                            + "';document.getElementById('autoClickBtn4').click()";
                    view.loadUrl("javascript:" + script);
                }
            }
        });

        webView.setWebChromeClient(new WebChromeClient());
        // Exposes processContent to page scripts as window.INTERFACE, which the "teraz" button
        // relies on.
        webView.addJavascriptInterface(new MyJavaScriptInterface(), "INTERFACE");
        webView.loadUrl(url);


        //menu
        final RelativeLayout menu = findViewById(R.id.menu);

        final GestureDetector gestureDetector = new GestureDetector(this, new GestureDetector.SimpleOnGestureListener() {

            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                // A single tap only hides the menu; showing it needs a double tap.
                if (menu.getVisibility() == View.VISIBLE)
                    menu.setVisibility(View.INVISIBLE);
                return true;
            }
            @Override
            public boolean onDoubleTap(MotionEvent e) {
                if (menu.getVisibility() == View.INVISIBLE)
                    menu.setVisibility(View.VISIBLE);
                else
                    menu.setVisibility(View.INVISIBLE);
                return true;
            }

        });

        View.OnTouchListener gestureListener = new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Returning the detector's result lets touches it does not consume reach the
                // WebView.
                return gestureDetector.onTouchEvent(event);
            }
        };

        // Establish listeners
        webView.setOnTouchListener(gestureListener);

        //Buttons
        Button zaciatok = findViewById(R.id.zaciactok);
        zaciatok.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v){
                Toast.makeText(context, "Počíta od 1. modlitby", Toast.LENGTH_SHORT).show();
                // Resets to offset 0 before building the script, so the page receives "1".
                vynulovat(0);
                String script = "javascript:document.getElementById('demo').value='" + pocetString
                        + "';document.getElementById('myRange').value='" + pocetString +"';document.getElementById('autoClickBtn4').click()";
                webView.loadUrl("javascript:" + script);
            }
        });
        Button teraz = findViewById(R.id.teraz);
        teraz.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v){
                Toast.makeText(context, "Pokračuje od tejto modlitby", Toast.LENGTH_SHORT).show();
                // Sends the text of the first DIV inside the 'num' element to processContent,
                // which stores the new offset.
                webView.loadUrl("javascript:window.INTERFACE.processContent(document.getElementById('num').getElementsByTagName('DIV')[0].innerText)");
            }
        });
        Button vypnut = findViewById(R.id.vypnut);
        vypnut.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v){
                Toast.makeText(context, "Počítanie je vypnuté",Toast.LENGTH_SHORT).show();
                // Affects later page loads; the page already shown keeps its current value.
                pocitanie = false;
                editor = preferences.edit();
                editor.putBoolean("pocitanie", pocitanie);
                editor.commit();
            }
        });

    }

    // Restarts counting from today, keeping the given offset
    public void vynulovat(int i){
        // Uses the now captured in onCreate, not a fresh date.
        pocitanie=true;
        startString = now.toString();
        editor = preferences.edit();
        editor.putString("zaciatok", startString);
        editor.putInt("pokracovanie", i);
        editor.putBoolean("pocitanie", pocitanie);
        editor.commit();
        start = new LocalDate(startString);
        Days days = Days.daysBetween(start, now);
        // start equals now here, so this is always 1; the offset i is stored and only added by the
        // next onCreate calculation.
        int dni = days.getDays() + 1;
        pocetString = String.valueOf(dni);

    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }
    class MyJavaScriptInterface {
        @JavascriptInterface
        public void processContent(String aContent) {
            // JavascriptInterface methods run on a WebView background thread rather than the UI
            // thread.
            String digits = "";
            Log.i("cislovtexte",aContent);
            for(int i=0; i<aContent.length(); i++){
                if(Character.isDigit(aContent.charAt(i)))
                    digits += aContent.charAt(i);
            }
            // Joins every digit in the text, so "Modlitba 12" yields 12; text with no digits makes
            // parseInt throw NumberFormatException.
            final int cislo = Integer.parseInt(digits);
            Log.i("cislo", String.valueOf(cislo));
            // Offset 11 for page number 12 makes the next launch on the same day compute 0 + 1 +
            // 11 = 12.
            vynulovat(cislo-1);
        }
    }
}
