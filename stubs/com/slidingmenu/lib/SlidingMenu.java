/*
 * Stand-in for the sliding-menu library (com.slidingmenu.lib), which no registry serves here. It
 * keeps only what the app calls: a menu ("behind" view) laid beside the content in the activity's
 * window, shown and hidden by toggle() and showMenu(), with its width and shadow. There is no
 * swiping: the menu moves only through those calls.
 */
package com.slidingmenu.lib;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

public class SlidingMenu extends LinearLayout {

	public static final int TOUCHMODE_NONE = 2;

	private final FrameLayout behind;
	private final View shadow;
	private final FrameLayout above;
	private View menu;

	public SlidingMenu(Context context) {
		super(context);
		setOrientation(HORIZONTAL);
		behind = new FrameLayout(context);
		shadow = new View(context);
		above = new FrameLayout(context);
		addView(behind, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
		addView(shadow, new LayoutParams(0, LayoutParams.MATCH_PARENT));
		addView(above, new LayoutParams(0, LayoutParams.MATCH_PARENT, 1f));
		setMenuShowing(false);
	}

	public void setContent(View content) {
		above.removeAllViews();
		above.addView(content, new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
	}

	public void setMenu(View view) {
		behind.removeAllViews();
		menu = view;
		behind.addView(view, new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
	}

	public View getMenu() {
		return menu;
	}

	public void setBehindWidthRes(int resId) {
		behind.getLayoutParams().width = getResources().getDimensionPixelSize(resId);
		behind.requestLayout();
	}

	public void setShadowWidthRes(int resId) {
		shadow.getLayoutParams().width = getResources().getDimensionPixelSize(resId);
		shadow.requestLayout();
	}

	public void setShadowDrawable(int resId) {
		shadow.setBackgroundResource(resId);
	}

	/**
	 * Only TOUCHMODE_NONE is used, and this stand-in has no touch handling to turn off.
	 */
	public void setTouchModeAbove(int mode) {
	}

	/**
	 * Ignored here, whereas the library sets the touch mode for the menu.
	 */
	public void setTouchModeBehind(int mode) {
	}

	public boolean isMenuShowing() {
		return behind.getVisibility() == VISIBLE;
	}

	public void showMenu() {
		setMenuShowing(true);
	}

	public void toggle() {
		setMenuShowing(!isMenuShowing());
	}

	private void setMenuShowing(boolean showing) {
		// The menu is hidden with GONE, so the content widens at once with no animation; the
		// library instead slides the content over the menu.
		behind.setVisibility(showing ? VISIBLE : GONE);
		shadow.setVisibility(showing ? VISIBLE : GONE);
	}
}
