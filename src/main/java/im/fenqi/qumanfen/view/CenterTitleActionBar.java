/*
 * Hosts the action bar layout inflated into this AutoPaddingLayout and exposes its Toolbar and a
 * title text view; each constructor runs the superclass first and then initView, so both views are
 * looked up once per instance.
 */
package im.fenqi.qumanfen.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import im.fenqi.qumanfen.R;

public class CenterTitleActionBar extends AutoPaddingLayout {

    private Toolbar toolbar;
    private TextView titleView;

    public CenterTitleActionBar(Context context) {
        super(context);
        initView(context);
    }

    public CenterTitleActionBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public CenterTitleActionBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView(context);
    }

    private void initView(Context context) {
        LayoutInflater.from(context).inflate(R.layout.custom_actionbar, this, true);
        titleView = findViewById(R.id.title);
        toolbar = findViewById(R.id.toolbar);
    }


    public Toolbar getToolbar() {
        return toolbar;
    }

    /**
     * Resolves the resource text through the context and then follows the same comparison as a
     * direct title.
     */
    public void setTitle(int resId) {
        setTitle(getContext().getText(resId));
    }

    /**
     * A null title or one equal to the current text is ignored, so repeating the same title does
     * not replay the push-up animation; the text is set before the animation starts.
     */
    public void setTitle(CharSequence title) {
        if (titleView != null) {
            final String oldTitle = titleView.getText().toString();

            if (title != null && !title.equals(oldTitle)) {
                Animation animation = AnimationUtils.loadAnimation(getContext(), R.anim.push_up_in);
                titleView.setText(title);
                titleView.startAnimation(animation);
            }
        }
    }

    public String getTitle() {
        return titleView.getText().toString().trim();
    }

}
