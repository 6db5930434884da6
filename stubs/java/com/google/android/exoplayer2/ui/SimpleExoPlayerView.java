/* Stand-in for ui.SimpleExoPlayerView, which ExoPlayer 2.14.2 no longer has: its successor, 2.14.2's PlayerView. */
package com.google.android.exoplayer2.ui;

import android.content.Context;
import android.util.AttributeSet;

public class SimpleExoPlayerView extends PlayerView {

    public SimpleExoPlayerView(Context context) {
        super(context);
    }

    public SimpleExoPlayerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
