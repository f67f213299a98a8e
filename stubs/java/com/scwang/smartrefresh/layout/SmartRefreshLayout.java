// Stand-in for the SmartRefreshLayout library, written for this project
// (not the library's code). Only the members this app calls are provided.
package com.scwang.smartrefresh.layout;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;

import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

/**
 * A container for one scrolling child that starts a refresh when the user pulls
 * down while the child is already scrolled to its top.
 */
public class SmartRefreshLayout extends ViewGroup implements RefreshLayout {

    private final int touchSlop;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private OnRefreshListener refreshListener;
    private boolean refreshing;
    private boolean dragging;
    private boolean triggeredThisGesture;
    private float downY;

    private final Runnable finishRunnable = new Runnable() {
        @Override
        public void run() {
            refreshing = false;
        }
    };

    /**
     * Creates the layout from code.
     *
     * @param context the context
     */
    public SmartRefreshLayout(Context context) {
        this(context, null);
    }

    /**
     * Creates the layout from XML.
     *
     * @param context the context
     * @param attrs the XML attributes
     */
    public SmartRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    /** {@inheritDoc} */
    @Override
    public RefreshLayout setOnRefreshListener(OnRefreshListener listener) {
        this.refreshListener = listener;
        return this;
    }

    /** {@inheritDoc} */
    @Override
    public RefreshLayout finishRefresh(int delayed) {
        handler.removeCallbacks(finishRunnable);
        if (delayed <= 0) {
            refreshing = false;
        } else {
            // Posted on the main looper so it also runs while the view is detached.
            handler.postDelayed(finishRunnable, delayed);
        }
        return this;
    }

    private View content() {
        return getChildCount() > 0 ? getChildAt(0) : null;
    }

    private boolean contentCanScrollUp() {
        View child = content();
        return child != null && child.canScrollVertically(-1);
    }

    private int triggerDistance() {
        return Math.max(2 * touchSlop, 1);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        View child = content();
        int horizontalPadding = getPaddingLeft() + getPaddingRight();
        int verticalPadding = getPaddingTop() + getPaddingBottom();
        int wantedWidth = getSuggestedMinimumWidth();
        int wantedHeight = getSuggestedMinimumHeight();
        if (child != null && child.getVisibility() != GONE) {
            child.measure(
                    getChildMeasureSpec(widthMeasureSpec, horizontalPadding, LayoutParams.MATCH_PARENT),
                    getChildMeasureSpec(heightMeasureSpec, verticalPadding, LayoutParams.MATCH_PARENT));
            wantedWidth = Math.max(wantedWidth, child.getMeasuredWidth() + horizontalPadding);
            wantedHeight = Math.max(wantedHeight, child.getMeasuredHeight() + verticalPadding);
        }
        int width = resolveSize(wantedWidth, widthMeasureSpec);
        int height = resolveSize(wantedHeight, heightMeasureSpec);
        setMeasuredDimension(width, height);
        if (child != null && child.getVisibility() != GONE) {
            // Fill the space left inside the padding exactly.
            child.measure(
                    MeasureSpec.makeMeasureSpec(Math.max(0, width - horizontalPadding), MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(Math.max(0, height - verticalPadding), MeasureSpec.EXACTLY));
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        View child = content();
        if (child != null && child.getVisibility() != GONE) {
            child.layout(getPaddingLeft(), getPaddingTop(),
                    right - left - getPaddingRight(), bottom - top - getPaddingBottom());
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downY = ev.getY();
                dragging = false;
                triggeredThisGesture = false;
                return false;
            case MotionEvent.ACTION_MOVE:
                if (!refreshing && !dragging
                        && ev.getY() - downY > touchSlop && !contentCanScrollUp()) {
                    dragging = true;
                }
                return dragging;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                dragging = false;
                return false;
            default:
                return dragging;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // Nothing below took the gesture; keep receiving it.
                downY = ev.getY();
                dragging = false;
                triggeredThisGesture = false;
                return true;
            case MotionEvent.ACTION_MOVE:
                if (!dragging && ev.getY() - downY > touchSlop && !contentCanScrollUp()) {
                    dragging = true;
                }
                if (dragging) {
                    maybeStartRefresh(ev.getY() - downY);
                }
                return true;
            case MotionEvent.ACTION_UP:
                if (dragging) {
                    maybeStartRefresh(ev.getY() - downY);
                }
                dragging = false;
                return true;
            case MotionEvent.ACTION_CANCEL:
                dragging = false;
                return true;
            default:
                return true;
        }
    }

    private void maybeStartRefresh(float pulled) {
        if (pulled > triggerDistance() && !refreshing && !triggeredThisGesture) {
            refreshing = true;
            triggeredThisGesture = true;
            handler.removeCallbacks(finishRunnable);
            if (refreshListener != null) {
                refreshListener.onRefresh(this);
            }
        }
    }
}
