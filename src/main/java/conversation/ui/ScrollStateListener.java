package conversation.ui;

import android.os.Handler;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Reports whether the list can no longer scroll up, shows its last item,
 * or is away from its last item.
 */
public class ScrollStateListener extends RecyclerView.OnScrollListener {

    interface ScrollCallback {
        void onScrolledToTop();

        void onScrolledDown();

        void onScrolledUp();
    }

    private final Handler handler;
    private final ScrollCallback callback;
    /**
     * Set after onScrolled dispatches and cleared on any scroll-state change. While it is set and
     * the list is moving, further onScrolled calls are dropped, so a drag dispatches at its start
     * and again once idle.
     */
    private boolean scrollPending = false;

    public ScrollStateListener(Handler handler, ScrollCallback callback) {
        this.handler = handler;
        this.callback = callback;
    }

    /**
     * The bottom check uses the last child laid out. With no layout manager, no children, or an
     * unknown position, the list counts as at the bottom. For example, with 20 items, a last
     * visible position of 19 means at the bottom and 17 means scrolled up. A list that fits on
     * screen reports both top and bottom. Callbacks are posted, so they run after the current
     * scroll callback returns.
     */
    private void dispatchScrollEvents(final RecyclerView rv) {
        boolean isOnBottomRow = true;
        final RecyclerView.LayoutManager lm = rv.getLayoutManager();

        if (lm != null) {
            int totalItemCount = lm.getItemCount();
            int childCount = lm.getChildCount();
            if (childCount > 0) {
                View child = lm.getChildAt(childCount - 1);
                if (child != null) {
                    int lastVisibleItem = lm.getPosition(child);
                    if (lastVisibleItem != RecyclerView.NO_POSITION && totalItemCount != lastVisibleItem + 1) {
                        // we have not reached the last item in the view
                        isOnBottomRow = false;
                    }
                }
            }
        }

        // -1 asks whether the list can still scroll up
        if (!rv.canScrollVertically(-1)) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    callback.onScrolledToTop();
                }
            });
        }

        if (isOnBottomRow) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    callback.onScrolledDown();
                }
            });
        }

        if (!isOnBottomRow) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    callback.onScrolledUp();
                }
            });
        }
    }

    @Override
    public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
        scrollPending = false;
        if (newState == 0) {
            // Dispatch scroll events to the listener if there is no scrolling happening
            dispatchScrollEvents(recyclerView);
        }
    }

    @Override
    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        if (scrollPending && recyclerView.getScrollState() != 0) {
            // If any scrolling gestures are fired before the scroll state returns to SCROLL_STATE_IDLE
            // ignore the extra events received here
            return;
        }
        scrollPending = true;
        dispatchScrollEvents(recyclerView);
    }

}
