package com.prirotix.glcameramix.utils;

import android.view.View;

public final class UiUtils {

    private UiUtils() {
    }

    /** Full-screen flags: navigation and status bars hidden, shown again only transiently on a swipe. */
    public static int getHideBottomSystemUiFlag() {
        return View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_FULLSCREEN
                | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
    }

    /** Hides the navigation bar on {@code decorView} and hides it again whenever it comes back. */
    public static void setSystemUiFlagHideNavigation(final View decorView) {
        decorView.setSystemUiVisibility(getHideBottomSystemUiFlag());
        decorView.setOnSystemUiVisibilityChangeListener(new View.OnSystemUiVisibilityChangeListener() {
            @Override
            public void onSystemUiVisibilityChange(int visibility) {
                if ((visibility & View.SYSTEM_UI_FLAG_HIDE_NAVIGATION) == 0) {
                    decorView.setSystemUiVisibility(getHideBottomSystemUiFlag());
                }
            }
        });
    }
}
