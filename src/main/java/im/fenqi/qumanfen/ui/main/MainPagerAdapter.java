/*
 * Supplies the main screen's ViewPager with one fragment per MainTabs entry and forwards page
 * start and end, page events, re-login and refresh calls to those fragments. Fragments are looked
 * up through instantiateItem on the shared viewPager, which returns the fragment already attached
 * at a position or creates one through getItem. As the page change listener it also keeps the
 * current position in MainTabs in step with the pager.
 */
package im.fenqi.qumanfen.ui.main;

import android.content.Context;
import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import im.fenqi.module.js.JsCallbackListener;
import im.fenqi.module.js.model.LoginArgs;
import im.fenqi.qumanfen.fragment.BaseFragment;

public class MainPagerAdapter extends FragmentPagerAdapter implements ViewPager.OnPageChangeListener {

	private MainTabs tabs;
	private Context context;
	private ViewPager viewPager;

	public MainPagerAdapter(Context context, MainTabs tabs, ViewPager viewPager, FragmentManager fm) {
		super(fm);
		this.context = context;
		this.tabs = tabs;
		this.viewPager = viewPager;
	}

	@Override
	public int getCount() {
		return tabs.size();
	}

	@Override
	public Fragment getItem(int pos) {
		// Each fragment is created from its class name with the tab's args bundle, which is null
		// for a tab built without one.
		return Fragment.instantiate(context,tabs.getTab(pos).fragmentClassName,tabs.getTab(pos).args);
	}

	public void onMainPageStart(){
		getTabFragment(viewPager.getCurrentItem()).onPageStart();
	}

	public void onMainPageEnd(){
		getTabFragment(viewPager.getCurrentItem()).onPageEnd();
	}

	/**
	 * The cast means every tab's fragment class has to extend BaseFragment.
	 */
	public BaseFragment getTabFragment(int pos){
		return (BaseFragment) instantiateItem(viewPager,pos);
	}

	/**
	 * An unknown tag maps to position 0 and the jump is not animated; the returned position lets
	 * callers update their tab bar.
	 */
	public int setCurrentTab(String tag){
		int pos = tabs.getIndexByTag(tag);
		viewPager.setCurrentItem(pos,false);
		return pos;
	}

	/**
	 * 页面参数更新
	 * @param key
	 * @param value
	 */
	public void onPageEvent(int key,Bundle value){
		BaseFragment f = getTabFragment(viewPager.getCurrentItem());
		if (f != null){
			f.onPageEvent(key,value);
		}
	}

	/**
	 * Walks every tab, not only the visible one, so each page is created if needed and told about
	 * the new login.
	 */
	public void onReLogin(LoginArgs loginArgs){
		// notify every tab page
		for (int i = 0; i < getCount(); i++) {
			BaseFragment fragment = getTabFragment(i);
			fragment.onReLogin(loginArgs);
		}
	}

	public void refreshPageFragments() {
		for (int i = 0; i < getCount(); i++) {
			BaseFragment fragment = getTabFragment(i);
			if (fragment instanceof JsCallbackListener) {
				JsCallbackListener fragmentCallbackListener = (JsCallbackListener) fragment;
				// startRefresh runs before onRefresh on each fragment that implements
				// JsCallbackListener; other fragments are skipped.
				fragmentCallbackListener.startRefresh();
				fragmentCallbackListener.onRefresh();
			}
		}
	}

	// implement ViewPager.OnPageChangeListener

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		// nothing to do
	}

	@Override
	public void onPageSelected(int position) {
		// Records the position first so getCurrentTab reflects the new page, then sends event key
		// 1 with no bundle to that page.
		tabs.setCurrentPosition(position);
		// notify the selected page
		getTabFragment(position).onPageEvent(1, null);
	}

	@Override
	public void onPageScrollStateChanged(int state) {
		// nothing to do
	}
}
