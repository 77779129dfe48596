package com.welvibex.eTool;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.graphics.drawable.Drawable;
import android.support.v4.app.FragmentManager;
import android.view.View;

import com.welvibex.eTool.fragment.CatalogFragment;
import com.welvibex.eTool.fragment.ConsultedFaqFragment;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class EToolActivityTest {

	/**
	 * The backend is started once per class, before any test builds an activity.
	 */
	@BeforeClass
	public static void startBackend() {
		TestSupport.startBackend();
	}

	@Test
	public void startShowsCatalogueWithMenuOpen() {
		// Waiting for the start sync first means the first screen is not built while the sync is
		// still writing.
		TestSupport.awaitSync();
		EToolActivity activity = Robolectric.buildActivity(EToolActivity.class).setup().get();
		ShadowLooper.idleMainLooper();

		assertTrue(activity.getCurrentFragment() instanceof CatalogFragment);
		assertTrue(activity.getCurrentFragment().isVisible());
		assertTrue(activity.getSlidingMenu().isMenuShowing());
		assertEquals(activity.getString(R.string.elementCatalog),
				((android.widget.TextView) activity.findViewById(R.id.menuBar_catalog_item)).getText().toString());

		// a section with no screen leaves the catalogue shown
		activity.selectSettings(activity.findViewById(R.id.menuBar_catalog_item));
		ShadowLooper.idleMainLooper();
		assertTrue(activity.getCurrentFragment().isVisible());
	}

	@Test
	public void recreationKeepsOnlyTheDefaultSectionShown() {
		TestSupport.awaitSync();
		ActivityController<EToolActivity> controller = Robolectric.buildActivity(EToolActivity.class).setup();
		// Favorites shown again after Search was added last
		for (int item : new int[] { R.id.menuBar_favorite_item, R.id.menuBar_search_item, R.id.menuBar_favorite_item }) {
			// Each click's fragment change runs before the next click, so Search is shown between
			// the two Favorites clicks.
			controller.get().findViewById(item).performClick();
			ShadowLooper.idleMainLooper();
		}
		// After recreation the catalogue is current again, and the Favorites fragment, still found
		// by its id-string tag, is hidden.
		controller.recreate();
		ShadowLooper.idleMainLooper();

		FragmentManager fragments = controller.get().getSupportFragmentManager();
		assertTrue(controller.get().getCurrentFragment() instanceof CatalogFragment);
		assertTrue(fragments.findFragmentByTag(Integer.toString(R.id.fragmentMyFavorites)).isHidden());
	}

	@Test
	public void connectivityChangeTurnsActionBarBackground() {
		TestSupport.awaitSync();
		EToolActivity activity = Robolectric.buildActivity(EToolActivity.class).setup().get();
		assertEquals(R.drawable.sde_actionbar, actionBarBackground(activity));

		ConnectivityManager connectivityManager = (ConnectivityManager) activity
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// The shadow's active network is set to a disconnected Wi-Fi one before the broadcast, so
		// anything that reads it on receipt sees no connection.
		shadowOf(connectivityManager).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(
				NetworkInfo.DetailedState.DISCONNECTED, ConnectivityManager.TYPE_WIFI, 0, true,
				NetworkInfo.State.DISCONNECTED));
		activity.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		ShadowLooper.idleMainLooper();

		assertEquals(R.drawable.sde_actionbar_disconnected, actionBarBackground(activity));
		// While offline, the FAQ entry is expected to open ConsultedFaqFragment.
		activity.findViewById(R.id.menuBar_faq_item).performClick();
		ShadowLooper.idleMainLooper();
		assertTrue(activity.getCurrentFragment() instanceof ConsultedFaqFragment);
	}

	/**
	 * Returns the resource id of the drawable the action bar container holds. The container is
	 * found by the platform's action_bar_container id, and the id is read through Robolectric's
	 * drawable shadow.
	 */
	private static int actionBarBackground(EToolActivity activity) {
		int id = Resources.getSystem().getIdentifier("action_bar_container", "id", "android");
		View container = activity.getWindow().getDecorView().findViewById(id);
		// The container draws its primary background through a wrapper; mBackground is the one set.
		Drawable background = ReflectionHelpers.getField(container, "mBackground");
		return shadowOf(background).getCreatedFromResId();
	}
}
