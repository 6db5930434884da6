/*
 * Extends ViewPager with a scalable scroll speed and an optional vertical mode. During
 * construction, reflection replaces ViewPager's private scroller with one that multiplies each
 * scroll's duration by the factor given to setScrollDurationFactor. If reflection throws, the
 * exception is printed and the pager keeps its own scroller. In vertical mode, touch coordinates
 * are mapped across axes before ViewPager handles them, so a vertical drag pages the way a
 * horizontal one would. A page transformer then cancels the sideways slide and moves each page
 * vertically instead.
 */
package com.prirotix.voicy;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Interpolator;
import android.widget.Scroller;

import androidx.viewpager.widget.ViewPager;

import java.lang.reflect.Field;

/**
 * The swipe player's ViewPager: swipes sideways, or up and down after setSwipeOrientation(1), and scrolls to the
 * next page at the speed set with setScrollDurationFactor.
 */
public class CustomViewPager extends ViewPager {

    public static final int HORIZONTAL = 0;
    public static final int VERTICAL = 1;

    private int swipeOrientation = HORIZONTAL;
    /**
     * Stays null if the reflection lookup fails before the replacement scroller is built.
     */
    private ScrollerCustomDuration mScroller;

    public CustomViewPager(Context context) {
        super(context);
        setScroller();
    }

    public CustomViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        setScroller();
    }

    public void setSwipeOrientation(int swipeOrientation) {
        this.swipeOrientation = swipeOrientation;
        // The reverse-drawing flag true is passed together with the vertical transformer.
        if (swipeOrientation == VERTICAL) {
            // the pages slide up and down instead of sideways
            setPageTransformer(true, new VerticalPageTransformer());
            setOverScrollMode(OVER_SCROLL_NEVER);
        } else {
            // Switching back removes the transformer, so pages slide sideways again.
            setPageTransformer(false, null);
        }
    }

    public void setScrollDurationFactor(double scrollFactor) {
        // The null check covers the case where the scroller could not be replaced.
        if (mScroller != null) {
            mScroller.setScrollDurationFactor(scrollFactor);
        }
    }

    // ViewPager keeps its Scroller private: replace it with one whose duration can be scaled
    private void setScroller() {
        try {
            Field scroller = ViewPager.class.getDeclaredField("mScroller");
            scroller.setAccessible(true);
            // The interpolator is static, which is why it is read with get(null); reusing it keeps
            // ViewPager's easing and changes only the duration.
            Field interpolator = ViewPager.class.getDeclaredField("sInterpolator");
            interpolator.setAccessible(true);
            mScroller = new ScrollerCustomDuration(getContext(), (Interpolator) interpolator.get(null));
            scroller.set(this, mScroller);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // a vertical swipe is handed to ViewPager as a horizontal one
    private MotionEvent swapXY(MotionEvent ev) {
        float width = getWidth();
        float height = getHeight();
        // Each coordinate is scaled by its share of the other axis. Example on a 1080 x 1920
        // pager: touch (270, 1440) becomes newX = 1440 / 1920 * 1080 = 810 and newY = 270 / 1080 *
        // 1920 = 480.
        float newX = (ev.getY() / height) * width;
        float newY = (ev.getX() / width) * height;
        // setLocation changes the event in place, so the caller's event itself is altered.
        ev.setLocation(newX, newY);
        return ev;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (swipeOrientation == VERTICAL) {
            boolean intercepted = super.onInterceptTouchEvent(swapXY(ev));
            // Applying the mapping twice returns the original point, so this call restores the
            // event's real coordinates after interception.
            swapXY(ev);
            return intercepted;
        }
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (swipeOrientation == VERTICAL) {
            return super.onTouchEvent(swapXY(ev));
        }
        return super.onTouchEvent(ev);
    }

    private static class VerticalPageTransformer implements ViewPager.PageTransformer {

        @Override
        public void transformPage(View view, float position) {
            // Pages more than one page width away are hidden.
            if (position < -1) {
                view.setAlpha(0);
            } else if (position <= 1) {
                view.setAlpha(1);
                // undo the sideways slide and slide the page vertically instead
                view.setTranslationX(view.getWidth() * -position);
                view.setTranslationY(position * view.getHeight());
            } else {
                view.setAlpha(0);
            }
        }
    }

    private static class ScrollerCustomDuration extends Scroller {

        /**
         * A factor of 1 keeps ViewPager's own durations; 2 doubles them.
         */
        private double mScrollFactor = 1;

        ScrollerCustomDuration(Context context, Interpolator interpolator) {
            super(context, interpolator);
        }

        void setScrollDurationFactor(double scrollFactor) {
            mScrollFactor = scrollFactor;
        }

        @Override
        public void startScroll(int startX, int startY, int dx, int dy, int duration) {
            // Example: with a factor of 2.0, a requested 600 ms scroll runs for 1200 ms; the int
            // cast drops any fraction.
            super.startScroll(startX, startY, dx, dy, (int) (duration * mScrollFactor));
        }
    }
}
