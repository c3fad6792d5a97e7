/*
 * Converts the dp spacing to pixels once, at construction, and gives every item the same offsets
 * whatever its position.
 */
package im.fenqi.qumanfen.view;

import android.content.Context;
import android.graphics.Rect;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Spacing of grid items, in dp: half the horizontal spacing on each side of an item (so
 * neighbours are the full spacing apart) and the vertical spacing below each item.
 */
public class SpacingItemDecoration extends RecyclerView.ItemDecoration {

    private final int halfHorizontal;
    private final int vertical;

    public SpacingItemDecoration(Context context, int horizontalDp, int verticalDp) {
        float density = context.getResources().getDisplayMetrics().density;
        // The half is rounded, not the whole. For example, 5 dp at density 1.5 is 7.5 px; half is
        // 3.75, which rounds to 4, so neighbours end up 8 px apart.
        this.halfHorizontal = Math.round(horizontalDp * density / 2);
        this.vertical = Math.round(verticalDp * density);
    }

    @Override
    public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent,
                               @NonNull RecyclerView.State state) {
        // Items in the first and last columns also get half spacing on their outer edge, and the
        // last row still gets bottom spacing.
        outRect.set(halfHorizontal, 0, halfHorizontal, vertical);
    }
}
