/*
 * Walks the catalogue from the function list down to a range, then checks the range's picture
 * download, its bookmarks and its product list. The fragment's root is a StackLayout whose
 * children are the columns: functions, then families and ranges, then a range's documents or
 * products. Every step that loads in the background is waited for with idleUntil before its
 * asserts run.
 */
package com.welvibex.eTool.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.dorberel.widget.stacklayout.StackLayout;
import com.welvibex.eTool.EToolActivity;
import com.welvibex.eTool.EToolApplication;
import com.welvibex.eTool.R;
import com.welvibex.eTool.TestSupport;
import com.welvibex.eTool.database.DataBaseManager;
import com.welvibex.eTool.model.DocumentModel;
import com.welvibex.eTool.model.ProductModel;
import com.welvibex.eTool.webservices.DownloadedDrawable;
import com.welvibex.eTool.webservices.SoapBitmapDownloaderTask;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CatalogFragmentTest {

	@BeforeClass
	public static void startBackend() {
		TestSupport.startBackend();
	}

	@Test
	public void browsesFromFunctionsToARangeAndSavesFavourites() {
		TestSupport.awaitSync();
		DataBaseManager db = EToolApplication.getDBManager();
		EToolActivity activity = Robolectric.buildActivity(EToolActivity.class).setup().get();
		// The cast holds because the catalogue fragment's root view is the StackLayout.
		StackLayout stack = (StackLayout) activity.getCurrentFragment().getView();

		// The first function's families and ranges open by themselves
		TestSupport.idleUntil(() -> stack.getChildCount() == 2 && list(stack, 1).getCount() > 0);
		ListView functions = list(stack, 0);
		assertEquals(Arrays.asList("Building automation", "Access control", "Lighting", "Industrial automation",
				"Motor control"), rows(functions));
		assertEquals(Arrays.asList("Card readers", "Card reader C3"), rows(list(stack, 1)));

		View accessControl = stack.getChildAt(1);
		// Position 2 is Lighting, so the second column is replaced by a new view rather than
		// refilled.
		functions.performItemClick(null, 2, 0);
		TestSupport.idleUntil(() -> list(stack, 1).getCount() > 0);
		assertEquals(2, stack.getChildCount());
		assertNotSame(accessControl, stack.getChildAt(1));
		assertEquals(Arrays.asList("Dimmers", "Rotary dimmer D2", "Switches", "Wall switch S1"), rows(list(stack, 1)));

		// Position 3 of Dimmers, Rotary dimmer D2, Switches, Wall switch S1 is the Wall switch S1
		// range, which opens a third column.
		list(stack, 1).performItemClick(null, 3, 0);
		TestSupport.idleUntil(() -> stack.getChildCount() == 3 && list(stack, 2).getCount() == 2);
		View range = stack.getChildAt(2);
		ListView content = list(stack, 2);
		assertEquals("Wall switch S1", ((TextView) range.findViewById(R.id.itemTextView1)).getText().toString());
		assertEquals("Switches", ((TextView) range.findViewById(R.id.rangeTitle)).getText().toString());
		ImageView picture = (ImageView) range.findViewById(R.id.rangeDetailViewImage);
		// The placeholder drawable is swapped once the download ends, and the picture is then kept
		// under images in the files directory.
		TestSupport.idleUntil(() -> !(picture.getDrawable() instanceof DownloadedDrawable));
		assertTrue(new File(activity.getFilesDir(), "images/pic_r1" + SoapBitmapDownloaderTask.imageExtension).exists());

		range.findViewById(R.id.rangeFavoriteButton).performClick();
		DocumentModel document = (DocumentModel) content.getItemAtPosition(0);
		View row = content.getAdapter().getView(0, null, content);
		row.findViewById(R.id.document_favorite_iv).performClick();
		// Both favourites are written in the background, so the test waits until the database
		// shows each one before it checks the icons.
		TestSupport.idleUntil(() -> db.getDataRangeController().getRange("R1").isFavorite()
				&& isFavoriteInDb(db, document.getId()));
		assertEquals(R.drawable.icon_bookmark_big_active, resId(range.findViewById(R.id.rangeFavoriteButton)));
		assertEquals(R.drawable.icon_bookmark_small_active, resId(row.findViewById(R.id.document_favorite_iv)));

		// The products button swaps the same content list to the range's two products, the first
		// being S1-100.
		range.findViewById(R.id.productsButton).performClick();
		assertEquals(2, content.getCount());
		assertEquals("S1-100", ((ProductModel) content.getItemAtPosition(0)).getId());
	}

	/**
	 * The column index picks the list id: 0 for functions, 1 for families and ranges, 2 for
	 * content. An index above 2 throws ArrayIndexOutOfBoundsException.
	 */
	private static ListView list(StackLayout stack, int index) {
		int[] ids = { R.id.itemListView, R.id.itemFamilyRangeListView, R.id.documentsOrProductsContentView };
		return (ListView) stack.getChildAt(index).findViewById(ids[index]);
	}

	/** The text each row of a catalogue list shows. */
	private static List<String> rows(ListView list) {
		List<String> texts = new ArrayList<String>();
		for (int i = 0; i < list.getCount(); i++) {
			View row = list.getAdapter().getView(i, null, list);
			View text = row.findViewById(R.id.itemTextView);
			// Rows without itemTextView show their text in itemTitleTextView.
			texts.add(((TextView) (text != null ? text : row.findViewById(R.id.itemTitleTextView))).getText().toString());
		}
		return texts;
	}

	/**
	 * Scans R1's stored documents; an id that is not found counts as not favourite.
	 */
	private static boolean isFavoriteInDb(DataBaseManager db, String documentId) {
		for (DocumentModel document : db.getDataDocumentController().getDocumentByRange("R1")) {
			if (document.getId().equals(documentId)) {
				return document.isFavorite();
			}
		}
		return false;
	}

	/**
	 * Gives the resource id that the shown drawable was created from.
	 */
	private static int resId(View imageView) {
		return shadowOf(((ImageView) imageView).getDrawable()).getCreatedFromResId();
	}
}
