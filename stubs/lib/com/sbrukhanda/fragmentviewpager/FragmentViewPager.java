// Stands in for com.sbrukhanda.fragmentviewpager.FragmentViewPager (library not served): a
// support-library ViewPager whose swiping can be switched off.
package com.sbrukhanda.fragmentviewpager;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

public class FragmentViewPager extends ViewPager {

    private boolean pagingEnabled = true;

    /** Whether the pager is in sight, as its fragment last said. */
    private boolean pagerVisible;

    public FragmentViewPager(Context context) {
        super(context);
    }

    public FragmentViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** When false, touches no longer move the pages; setCurrentItem still does. */
    public void setPagingEnabled(boolean enabled) {
        pagingEnabled = enabled;
    }

    /**
     * The pager came into sight. The library hands this on to pages that listen for their
     * visibility; no page of this app listens, so only the state is kept.
     */
    public void notifyPagerVisible() {
        pagerVisible = true;
    }

    /** The pager went out of sight. */
    public void notifyPagerInvisible() {
        pagerVisible = false;
    }

    /**
     * The pages are made at once, not at the first layout: the app looks its pages' views up
     * right after setting the adapter.
     */
    @Override
    public void setAdapter(PagerAdapter adapter) {
        super.setAdapter(adapter);
        if (adapter == null) return;
        try {
            java.lang.reflect.Method populate = ViewPager.class.getDeclaredMethod("populate");
            populate.setAccessible(true);
            populate.invoke(this);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return pagingEnabled && super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        return pagingEnabled && super.onTouchEvent(ev);
    }
}
