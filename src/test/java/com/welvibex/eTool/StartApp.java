/*
 * Prints the app's first screen as text: the menu's visible labels, the current fragment's class,
 * and then each row of the first list in the fragment container. It waits until that list exists
 * and has rows, so the output shows loaded data. Enabled rows are indented four spaces and the
 * others two.
 */
package com.welvibex.eTool;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/**
 * The README's start command (mvn -q test -Dtest=StartApp): starts the stand-in backend, then the
 * app in Robolectric (EToolApplication, its start sync, then EToolActivity) and prints what the
 * first screen shows. Its name keeps it out of the plain test run.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

	@Test
	public void start() {
		TestSupport.startBackend();
		TestSupport.awaitSync();
		EToolActivity activity = Robolectric.buildActivity(EToolActivity.class).setup().get();
		// Both parts of the condition look the list up again, since the container's views may
		// change between polls.
		TestSupport.idleUntil(() -> firstList(activity.findViewById(R.id.fragmentContainer)) != null
				&& firstList(activity.findViewById(R.id.fragmentContainer)).getAdapter().getCount() > 0);

		StringBuilder screen = new StringBuilder("\nMenu (shown: " + activity.getSlidingMenu().isMenuShowing() + ")\n");
		for (String text : texts(activity.getSlidingMenu().getMenu(), new ArrayList<String>()))
			screen.append("  ").append(text).append('\n');
		screen.append(activity.getCurrentFragment().getClass().getSimpleName()).append('\n');
		ListView list = firstList(activity.findViewById(R.id.fragmentContainer));
		ListAdapter adapter = list.getAdapter();
		for (int i = 0; i < adapter.getCount(); i++)
			screen.append(adapter.isEnabled(i) ? "    " : "  ")
					.append(String.join(" ", texts(adapter.getView(i, null, list), new ArrayList<String>()))).append('\n');
		System.out.print(screen);
	}

	/**
	 * Searches depth-first in child order and returns the first ListView, the view itself
	 * included, or null when there is none.
	 */
	private static ListView firstList(View view) {
		if (view instanceof ListView)
			return (ListView) view;
		if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				ListView list = firstList(((ViewGroup) view).getChildAt(i));
				if (list != null)
					return list;
			}
		return null;
	}

	/**
	 * Appends to out depth-first and returns it. Only the view's own visibility is checked, so a
	 * visible TextView inside a hidden parent still counts; empty texts are skipped.
	 */
	private static List<String> texts(View view, List<String> out) {
		if (view instanceof TextView && view.getVisibility() == View.VISIBLE && ((TextView) view).length() > 0)
			out.add(((TextView) view).getText().toString());
		if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
				texts(((ViewGroup) view).getChildAt(i), out);
		return out;
	}
}
