/*
 * Checks that Favorites lists what was bookmarked elsewhere and follows later changes, whether
 * they are made from its own rows or while it is hidden. Favourites are set through the same
 * background updates the catalogue uses. Each change is waited for by polling the listed ids.
 */
package com.welvibex.eTool.fragment;

import static org.junit.Assert.assertEquals;

import android.widget.ListView;

import com.welvibex.eTool.EToolActivity;
import com.welvibex.eTool.EToolApplication;
import com.welvibex.eTool.R;
import com.welvibex.eTool.TestSupport;
import com.welvibex.eTool.database.DataBaseManager;
import com.welvibex.eTool.model.AbstractModel;
import com.welvibex.eTool.model.DocumentModel;
import com.welvibex.eTool.model.RangeModel;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class FavoriteFragmentTest {

	@BeforeClass
	public static void startBackend() {
		TestSupport.startBackend();
	}

	@Test
	public void favouritesFollowTheCatalogueAndTheirOwnBookmarks() {
		TestSupport.awaitSync();
		DataBaseManager db = EToolApplication.getDBManager();
		RangeModel range = db.getDataRangeController().getRange("R1");
		DocumentModel document = db.getDataDocumentController().getDocumentByRange("R2").get(0);
		// As the catalogue's bookmarks do
		range.setFavorite(true);
		// Both writes run in the background, and the ids poll below waits for them.
		db.getDataRangeController().updateFavoriteRangeInBackground(range);
		document.setFavorite(true);
		db.getDataDocumentController().updateFavoriteDocumentInBackground(document);
		EToolActivity activity = Robolectric.buildActivity(EToolActivity.class).setup().get();
		activity.getSlidingMenu().getMenu().findViewById(R.id.menuBar_favorite_item).performClick();
		ShadowLooper.idleMainLooper();
		ListView list = (ListView) activity.getCurrentFragment().getView().findViewById(R.id.fragmentListContent);
		// The document comes before the range, and D3 is the first of R2's documents.
		TestSupport.idleUntil(() -> ids(list).equals(Arrays.asList("D3", "R1")));

		// Un-favourited in Favorites
		list.getAdapter().getView(1, null, list).findViewById(R.id.document_favorite_iv).performClick();
		// Position 1 counts header rows too; only R1 is left, so that position held D3's row.
		TestSupport.idleUntil(() -> ids(list).equals(Arrays.asList("R1")));

		// Un-favourited in the catalogue while Favorites is hidden
		activity.getSlidingMenu().getMenu().findViewById(R.id.menuBar_catalog_item).performClick();
		// R1 is un-favourited while the catalogue is shown, and the list must be empty when
		// Favorites comes back.
		range.setFavorite(false);
		db.getDataRangeController().updateFavoriteRangeInBackground(range);
		activity.getSlidingMenu().getMenu().findViewById(R.id.menuBar_favorite_item).performClick();
		TestSupport.idleUntil(() -> ids(list).isEmpty());
		assertEquals(Collections.emptyList(), ids(list));
	}

	/** Ids of the models listed, headers left out. */
	private static List<String> ids(ListView list) {
		// Items that are not an AbstractModel are skipped, so list positions and ids differ by the
		// headers.
		List<String> ids = new ArrayList<String>();
		for (int i = 0; i < list.getCount(); i++) {
			if (list.getItemAtPosition(i) instanceof AbstractModel) {
				ids.add(((AbstractModel) list.getItemAtPosition(i)).getId());
			}
		}
		return ids;
	}
}
