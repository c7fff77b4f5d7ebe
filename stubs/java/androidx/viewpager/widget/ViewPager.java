// Stand-in for androidx.viewpager.widget.ViewPager (AndroidX, not served here): a small pager that
// shows one page of its adapter at a time. Each page's fragment is added to the pager (its id is the
// fragment container) once it is within the offscreen page limit of the current page, while the
// pager is attached to a window; a page change is reported to the listeners (f, added with a) as
// settling, scrolled, selected and idle. A horizontal drag of a page width's quarter turns the page
// (dragging, then the change, then idle).
package androidx.viewpager.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.List;

import mivevan.kh;
import mivevan.kr;

public class ViewPager extends FrameLayout {

    public static final int SCROLL_STATE_IDLE = 0;
    public static final int SCROLL_STATE_DRAGGING = 1;
    public static final int SCROLL_STATE_SETTLING = 2;

    /** OnPageChangeListener. */
    public interface f {
        void onPageScrolled(int position, float positionOffset, int positionOffsetPixels);

        void onPageSelected(int position);

        void onPageScrollStateChanged(int state);
    }

    private final List<f> listeners = new ArrayList<>();
    private kr adapter;
    private int currentItem;
    private int offscreenPageLimit = 1;
    private float dragStartX;
    private boolean dragging;

    public ViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** addOnPageChangeListener. */
    public void a(f listener) {
        listeners.add(listener);
    }

    public void setAdapter(kr adapter) {
        this.adapter = adapter;
        currentItem = 0;
        populate();
    }

    public kr getAdapter() {
        return adapter;
    }

    public int getCurrentItem() {
        return currentItem;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            dragStartX = event.getX();
            dragging = false;
        }
        return event.getActionMasked() == MotionEvent.ACTION_MOVE && Math.abs(event.getX() - dragStartX) > getWidth() / 20f;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (adapter == null) {
            return false;
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                dragStartX = event.getX();
                return true;
            case MotionEvent.ACTION_MOVE:
                if (!dragging) {
                    dragging = true;
                    dispatchScrollState(SCROLL_STATE_DRAGGING);
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                float distance = event.getX() - dragStartX;
                int target = Math.abs(distance) < getWidth() / 4f ? currentItem : currentItem + (distance < 0 ? 1 : -1);
                if (dragging && (target == currentItem || target < 0 || target >= adapter.getCount())) {
                    dispatchScrollState(SCROLL_STATE_IDLE);
                } else {
                    setCurrentItem(target);
                }
                dragging = false;
                return true;
            default:
                return false;
        }
    }

    private void dispatchScrollState(int state) {
        for (f listener : new ArrayList<>(listeners)) {
            listener.onPageScrollStateChanged(state);
        }
    }

    public void setCurrentItem(int item) {
        // An item out of range is ignored in this stub, whereas AndroidX's ViewPager clamps it to
        // the first or last page and moves there.
        if (adapter == null || item == currentItem || item < 0 || item >= adapter.getCount()) {
            return;
        }
        dispatchScrollState(SCROLL_STATE_SETTLING);
        currentItem = item;
        populate();
        for (f listener : new ArrayList<>(listeners)) {
            listener.onPageScrolled(item, 0f, 0);
            listener.onPageSelected(item);
        }
        dispatchScrollState(SCROLL_STATE_IDLE);
    }

    public void setOffscreenPageLimit(int limit) {
        offscreenPageLimit = Math.max(1, limit);
        populate();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        populate();
    }

    private void populate() {
        if (adapter == null || !isAttachedToWindow()) {
            return;
        }
        int first = Math.max(0, currentItem - offscreenPageLimit);
        int last = Math.min(adapter.getCount() - 1, currentItem + offscreenPageLimit);
        for (int i = first; i <= last; i++) {
            adapter.instantiateItem(this, i);
        }
        for (int i = 0; i < adapter.getCount(); i++) {
            kh fragment = adapter.getItem(i);
            if (fragment.isAdded()) {
                if (fragment.getView() != null) {
                    // This stub hides every page but the current one with GONE. AndroidX's
                    // ViewPager leaves page visibility alone and lays the pages out side by side,
                    // scrolling between them.
                    fragment.getView().setVisibility(i == currentItem ? View.VISIBLE : View.GONE);
                }
                fragment.setUserVisibleHint(i == currentItem);
            }
        }
    }
}
