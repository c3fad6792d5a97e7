/*
 * Builds one bottom tab from a TabInfo, showing its title with its icon drawn above the text, and
 * toggles a red dot when a matching RedDotEvent is posted. Registration on the event bus follows
 * window attachment, so only attached views receive events.
 */
package im.fenqi.qumanfen.ui.main;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.squareup.otto.Subscribe;

import im.fenqi.qumanfen.App;
import im.fenqi.qumanfen.R;
import im.fenqi.qumanfen.event.RedDotEvent;

/**
 * One bottom-tab cell. While attached to a window it is registered on the app event bus to toggle
 * its red dot.
 */
@SuppressLint("ViewConstructor")
public class TabItemView extends RelativeLayout {

	MainTabs.TabInfo tabInfo;
	ImageView dotRedView;

	public TabItemView(Context context, MainTabs.TabInfo tabInfo) {
		super(context);
		this.tabInfo = tabInfo;
		initView(context);
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		App.getEventBus().register(this);
	}

	/**
	 * Unregistering before the superclass call keeps the bus from holding or calling a detached
	 * view.
	 */
	@Override
	protected void onDetachedFromWindow() {
		App.getEventBus().unregister(this);
		super.onDetachedFromWindow();
	}
	
	private void initView(Context context){
		inflate(context, R.layout.item_tab_view, this);
		TextView btn = findViewById(R.id.tab_btn);
		btn.setText(tabInfo.title);
		Drawable draw = context.getResources().getDrawable(tabInfo.iconRes);
		// setCompoundDrawables uses the drawable's bounds as given, so they are set to the
		// intrinsic size first; with empty bounds the icon would not show.
		draw.setBounds(0, 0,draw.getIntrinsicWidth(),draw.getIntrinsicHeight());
		btn.setCompoundDrawables(null,draw,null,null);

		dotRedView = findViewById(R.id.dot_red);
	}

	@Subscribe
	public void showRedDot(RedDotEvent event){
		// Matches on the displayed title, not the tag, so the event's place must equal the title
		// string exactly.
		if (tabInfo.title.equals(event.getPlace())) {
			dotRedView.setVisibility(event.isShow() ? VISIBLE : GONE);
		}
	}
	
}
