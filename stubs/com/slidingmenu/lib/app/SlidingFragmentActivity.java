/*
 * Stand-in for the sliding-menu library's fragment activity (see SlidingMenu). The content view and
 * the menu both live in a SlidingMenu that is the window's content, so findViewById and
 * android:onClick reach the menu's items.
 */
package com.slidingmenu.lib.app;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;

import com.slidingmenu.lib.SlidingMenu;

public class SlidingFragmentActivity extends FragmentActivity {

	private SlidingMenu slidingMenu;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		slidingMenu = new SlidingMenu(this);
	}

	@Override
	public void setContentView(int layoutResID) {
		setContentView(getLayoutInflater().inflate(layoutResID, slidingMenu, false));
	}

	@Override
	public void setContentView(View view) {
		slidingMenu.setContent(view);
		super.setContentView(slidingMenu);
	}

	/**
	 * Replaces the menu: the last view set wins.
	 */
	public void setBehindContentView(int layoutResID) {
		// Nothing here checks that menu and content were both set; the library throws
		// IllegalStateException after onCreate if either is missing.
		slidingMenu.setMenu(getLayoutInflater().inflate(layoutResID, slidingMenu, false));
	}

	/**
	 * The action bar never slides in this stand-in; only the content moves over.
	 */
	public void setSlidingActionBarEnabled(boolean slidingActionBarEnabled) {
	}

	public SlidingMenu getSlidingMenu() {
		return slidingMenu;
	}

	public void toggle() {
		slidingMenu.toggle();
	}

	public void showMenu() {
		slidingMenu.showMenu();
	}
}
