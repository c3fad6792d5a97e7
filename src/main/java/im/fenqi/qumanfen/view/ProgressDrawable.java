/*
 * A circular progress drawable with the library's default size preset applied at construction.
 */
package im.fenqi.qumanfen.view;

import android.content.Context;
import android.view.View;

import androidx.swiperefreshlayout.widget.CircularProgressDrawable;

/**
 * The spinning ring of the waiting dialog (the ring of the pull-to-refresh spinner). Set its
 * colors, then start() it; it redraws through the view that shows it.
 */
public class ProgressDrawable extends CircularProgressDrawable {

    public ProgressDrawable(Context context, View parent) {
        super(context);
        // DEFAULT selects the normal preset, not LARGE, for the ring radius, stroke width and
        // arrow size.
        setStyle(DEFAULT);
    }
}
