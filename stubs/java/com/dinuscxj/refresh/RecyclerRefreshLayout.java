/*
 * Stand-in for com.dinuscxj:recyclerrefreshlayout (not served): a pull-to-refresh container. A downward drag that
 * starts at the top of its child and goes past a threshold starts refreshing and calls its listener.
 */
package com.dinuscxj.refresh;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

public class RecyclerRefreshLayout extends FrameLayout {

    private static final float TRIGGER_DISTANCE_DP = 64;
    private OnRefreshListener listener;
    private boolean refreshing;
    private float downY = -1;

    public RecyclerRefreshLayout(Context context) {
        super(context);
    }

    public RecyclerRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnRefreshListener(OnRefreshListener listener) {
        this.listener = listener;
    }

    /**
     * In this stub it only records the flag and draws nothing, whereas the library's setRefreshing
     * shows or hides its animated refresh indicator.
     */
    public void setRefreshing(boolean refreshing) {
        this.refreshing = refreshing;
    }

    public boolean isRefreshing() {
        return refreshing;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            downY = ev.getY();
        } else if (ev.getActionMasked() == MotionEvent.ACTION_MOVE && downY >= 0 && !childCanScrollUp()) {
            return ev.getY() - downY > 0;
        }
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (ev.getActionMasked() == MotionEvent.ACTION_UP && downY >= 0) {
            float pulled = (ev.getY() - downY) / getResources().getDisplayMetrics().density;
            downY = -1;
            if (pulled > TRIGGER_DISTANCE_DP && !refreshing) {
                refreshing = true;
                if (listener != null) {
                    listener.onRefresh();
                }
            }
        }
        return true;
    }

    private boolean childCanScrollUp() {
        View child = getChildCount() > 0 ? getChildAt(0) : null;
        return child != null && child.canScrollVertically(-1);
    }

    public interface OnRefreshListener {
        void onRefresh();
    }
}
