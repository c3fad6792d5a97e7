/*
 * Holds the process-wide list of bottom tabs and the selected index. getInstance builds the list
 * lazily, with a home tab and a me tab, using double-checked locking on the volatile field. clear
 * drops the instance, so the next getInstance rebuilds the list and resets the position to 0.
 */
package im.fenqi.qumanfen.ui.main;

import android.content.Context;
import android.os.Bundle;

import im.fenqi.qumanfen.R;
import im.fenqi.qumanfen.account.AccountManager;
import im.fenqi.qumanfen.ui.cash.JdEntryFragment;
import im.fenqi.qumanfen.ui.mypage.MyFragment;

import java.util.ArrayList;

public class MainTabs {
	private static volatile MainTabs instance;
	private ArrayList<TabInfo> tabs;
	private int currentPosition;

	private MainTabs(String userTag){
		tabs = new ArrayList<>();
		tabs.add(new TabInfo("首页","home", R.drawable.tab_home, JdEntryFragment.class.getName(),JdEntryFragment.build()));
		tabs.add(new TabInfo("我的","me", R.drawable.tab_me, MyFragment.class.getName(),null));
	}

	public static MainTabs getInstance(){
		if(instance == null){
			synchronized (MainTabs.class){
				if(instance == null){
					instance = new MainTabs(AccountManager.userTag());
				}
			}
		}
		return instance;
	}

	/**
	 * 清空tab，使其下次使用时重新创建.
	 */
	public static void clear(){
		instance = null;
	}

	public TabItemView getTabItemView(Context context,int pos){
		return new TabItemView(context,tabs.get(pos));
	}

	/**
	 * Linear search by tag; an unknown tag returns 0, the first tab, rather than a not-found
	 * value.
	 */
	public int getIndexByTag(String tag){
		for (int i = 0; i < tabs.size(); i++) {
			if(tabs.get(i).tag.equals(tag)){
				return i;
			}
		}
		return 0;
	}

	/**
	 * Clamps out-of-range positions to the ends, e.g. -3 gives tab 0 and 5 gives the last tab, so
	 * a non-empty list never throws an index exception here.
	 */
	public TabInfo getTab(int pos){
		if(pos < 0){
			pos = 0;
		}else if(pos >= tabs.size()){
			pos = tabs.size()-1;
		}
		return tabs.get(pos);
	}

	/**
	 * Not range-checked; getCurrentTab clamps it through getTab.
	 */
	public void setCurrentPosition(int position) {
		currentPosition = position;
	}
	
	public TabInfo getCurrentTab() {
		return getTab(currentPosition);
	}

	public int size(){
		return tabs.size();
	}

	public static class TabInfo{
		public String title;
		public String tag;
		public int iconRes;
		public String fragmentClassName;
		public Bundle args;

		public TabInfo(String title,String tag,int iconRes,String fragmentClassName,Bundle args){
			this.title = title;
			this.tag = tag;
			this.iconRes = iconRes;
			this.fragmentClassName = fragmentClassName;
			this.args = args;
		}
	}
}
