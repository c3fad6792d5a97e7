/*
 * Reports each time a RecyclerView's scroll state returns to idle, once watch() has attached the
 * scroll listener. Nothing happens before that call.
 */
package im.fenqi.qumanfen.view;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Calls back each time the list comes to rest after a scroll.
 */
public class ScrollWatcher {

    public interface OnScrollStopListener {
        void onScrollStop(RecyclerView recyclerView);
    }

    private final OnScrollStopListener listener;
    private final RecyclerView recyclerView;

    public ScrollWatcher(OnScrollStopListener listener, RecyclerView recyclerView) {
        this.listener = listener;
        this.recyclerView = recyclerView;
    }

    public void watch() {
        // Each call adds another listener that is never removed, so calling watch() twice delivers
        // two callbacks for every stop.
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView rv, int newState) {
                // The state becomes idle after a drag, a fling or a programmatic smooth scroll
                // alike. The callback receives the list passed in with the event.
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    listener.onScrollStop(rv);
                }
            }
        });
    }
}
