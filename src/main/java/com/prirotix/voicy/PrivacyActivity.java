/*
 * Shows a web page whose URL arrives in the launching intent's "LOAD" extra, in a WebView with
 * JavaScript, DOM storage, content access and zoom controls enabled. onResume reports a "Privacy
 * Activity" screen view to the analytics tracker and switches to fullscreen.
 */
package com.prirotix.voicy;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.prirotix.R;
import com.prirotix.voicy.AppUtils.Application;
import com.facebook.ads.AdView;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

public class PrivacyActivity extends Activity {
    String strPrivacy;
    WebView webPrivacy;
    AdView adViewBanner;
    Tracker mTracker;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.privacy_activity);

        if (Build.VERSION.SDK_INT >= 19) {
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                    | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
        }
        // Obtain the analytics tracker.
        mTracker = ((Application) getApplication()).getDefaultTracker();

        Intent intent = getIntent();
        // The URL comes from whichever screen starts this activity; it is logged and then loaded
        // as given.
        String data = intent.getStringExtra("LOAD");
        Log.d("URL>>>>", data);
        webPrivacy = (WebView) findViewById(R.id.web_privacy);
        webPrivacy.getSettings().setJavaScriptEnabled(true);
        webPrivacy.getSettings().setDomStorageEnabled(true);
        webPrivacy.getSettings().setSupportZoom(true);
        webPrivacy.getSettings().setAllowContentAccess(true);
        webPrivacy.getSettings().setBuiltInZoomControls(true);
        // A plain WebViewClient makes links open inside this WebView rather than in an external
        // browser.
        webPrivacy.setWebViewClient(new WebViewClient());
        webPrivacy.loadUrl(data);
    }

    @Override
    protected void onResume() {
        super.onResume();
        mTracker.setScreenName("Privacy Activity");
        mTracker.send(new HitBuilders.ScreenViewBuilder().build());
        // This replaces the layout flags set in onCreate with FULLSCREEN each time the activity
        // resumes.
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_FULLSCREEN);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

    }

}
