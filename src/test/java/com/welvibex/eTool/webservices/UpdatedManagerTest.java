/*
 * Checks UpdatedManager's sync by reading the SQLite tables directly. After the start sync, every
 * catalogue and link table holds the backend's rows and the stored search date is today. After the
 * database and search date are rewound, a second sync applies only the later change. With one
 * service address pointed at a closed port, the search date stays unchanged. The helpers share the
 * eToolPreferences file and its searchDate key, which the sync reads and writes. rows sorts every
 * query on its first column so list comparisons are stable.
 */
package com.welvibex.eTool.webservices;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.database.Cursor;

import com.welvibex.eTool.EToolApplication;
import com.welvibex.eTool.TestSupport;
import com.welvibex.eTool.database.DataBaseHelper;
import com.welvibex.eTool.database.DataBaseHelper.ACTION_DATABASE;
import com.welvibex.eTool.database.DataBaseManager;
import com.welvibex.eTool.model.BusinessModel;
import com.welvibex.eTool.model.FamilyModel;
import com.welvibex.eTool.model.RangeModel;
import com.welvibex.eTool.webservices.update.UpdatesEvolutions;

import java.io.IOException;
import java.net.ServerSocket;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

/**
 * The sync against the stand-in backend (stubs/backend/data): the start sync loads it all, a sync
 * since a date between the first load and its dated change (2014-03-15) applies only that change.
 */
@RunWith(RobolectricTestRunner.class)
public class UpdatedManagerTest {

	@BeforeClass
	public static void startBackend() {
		TestSupport.startBackend();
	}

	@Test
	public void startSyncLoadsTheBackendCatalogue() {
		TestSupport.awaitSync();

		assertEquals(Arrays.asList("B1:Building automation", "B2:Industrial automation"),
				rows("SELECT ID || ':' || NAME FROM BUSINESS"));
		assertEquals(Arrays.asList("F1", "F2", "F3"), rows("SELECT ID FROM FUNCTIONS"));
		assertEquals(Arrays.asList("FA1", "FA2", "FA3", "FA4"), rows("SELECT ID FROM FAMILIES"));
		assertEquals(Arrays.asList("R1", "R2", "R3", "R4", "R5"), rows("SELECT ID FROM RANGES"));
		assertEquals(Arrays.asList("D1", "D2", "D3", "D4", "D5"), rows("SELECT ID FROM DOCUMENTS"));
		// a title that the parser gets in chunks, around its "&amp;"
		assertEquals(Arrays.asList("Contactors & thermal relays catalogue"),
				rows("SELECT TITLE FROM DOCUMENTS WHERE ID = 'D5'"));
		assertEquals(Arrays.asList("B1:F1", "B1:F2", "B2:F3"),
				rows("SELECT BUSINESS_ID || ':' || FUNCTION_ID FROM FUNCTIONS_BY_BUSINESS"));
		assertEquals(Arrays.asList("F1:FA1", "F1:FA2", "F2:FA3", "F3:FA4"),
				rows("SELECT FUNCTION_ID || ':' || FAMILY_ID FROM FAMILIES_BY_FUNCTIONS"));
		assertEquals(Arrays.asList("FA1:R1", "FA2:R2", "FA3:R3", "FA4:R4", "FA4:R5"),
				rows("SELECT FAMILY_ID || ':' || RANGE_ID FROM RANGES_BY_FAMILIES"));
		// D5 is linked to both R4 and R5, so five documents give six link rows.
		assertEquals(Arrays.asList("R1:D1", "R1:D2", "R2:D3", "R3:D4", "R4:D5", "R5:D5"),
				rows("SELECT RANGE_ID || ':' || DOCUMENT_ID FROM DOCUMENTS_BY_RANGES"));
		assertEquals(Arrays.asList("K4-09", "K4-12"), rows("SELECT ID FROM PRODUCTS WHERE RANGE_ID = 'R4'"));
		// The start sync stores today as the next since date, in the same yyyy-MM-dd form that
		// setSearchDate writes.
		assertEquals(new SimpleDateFormat("yyyy-MM-dd").format(new Date()), searchDate());
	}

	@Test
	public void laterSyncAppliesOnlyTheDatedChange() {
		TestSupport.awaitSync();
		// back to the first load: B2 under its old name, family FA5 with its range R6
		DataBaseManager db = EToolApplication.getDBManager();
		// These writes recreate rows that the dated change must undo. B2's old name must be
		// replaced through an UPDATE. FA5, its link to F3 and range R6 must all disappear, which
		// only DELETE items from the sync can do.
		db.getDataBusinessController().addOrUpdateBusiness(
				Collections.singletonList(new BusinessModel("B2", "Industrial control")), ACTION_DATABASE.ACTION_UPDATE);
		db.getDataFamilyController().addOrUpdateFamilies(
				Collections.singletonList(new FamilyModel("FA5", "Soft starters")), ACTION_DATABASE.ACTION_ADD);
		db.getDataFunctionController().addFamilyAndFunctionsRelation("F3", Collections.singletonList("FA5"));
		db.getDataRangeController().addManyRange(new ArrayList<>(Collections.singletonList(new RangeModel("R6"))));
		db.getDataFamilyController().addFamilyAndRangesRelation("FA5", Collections.singletonList("R6"));
		// 2013-06-01 falls before the 2014-03-15 change, so the backend reports that change and
		// leaves earlier rows out.
		setSearchDate("2013-06-01");
		// one sync per process in the app: this second one starts from empty range evolutions and
		// leaves none behind
		UpdatesEvolutions.INSTANCE = null;
		new UpdatedManager().getUpdateWithBSL();
		// Cleared again afterwards so the range evolutions this sync collected do not reach the
		// next test's sync.
		UpdatesEvolutions.INSTANCE = null;

		assertEquals(Arrays.asList("B1:Building automation", "B2:Industrial automation"),
				rows("SELECT ID || ':' || NAME FROM BUSINESS"));
		assertEquals(Arrays.asList("FA1", "FA2", "FA3", "FA4"), rows("SELECT ID FROM FAMILIES"));
		assertEquals(Arrays.asList("F1:FA1", "F1:FA2", "F2:FA3", "F3:FA4"),
				rows("SELECT FUNCTION_ID || ':' || FAMILY_ID FROM FAMILIES_BY_FUNCTIONS"));
		assertEquals(Arrays.asList("R1", "R2", "R3", "R4", "R5"), rows("SELECT ID FROM RANGES"));
		assertEquals(Arrays.asList("FA1:R1", "FA2:R2", "FA3:R3", "FA4:R4", "FA4:R5"),
				rows("SELECT FAMILY_ID || ':' || RANGE_ID FROM RANGES_BY_FAMILIES"));
		assertEquals(Arrays.asList("B1:F1", "B1:F2", "B2:F3"),
				rows("SELECT BUSINESS_ID || ':' || FUNCTION_ID FROM FUNCTIONS_BY_BUSINESS"));
		// The document links stay at six: the dated change touches no document.
		assertEquals(6, rows("SELECT DOCUMENT_ID FROM DOCUMENTS_BY_RANGES").size());
	}

	@Test
	public void syncWithAFailedFetchKeepsItsSinceDate() throws IOException {
		TestSupport.awaitSync();
		EToolApplication.getDBManager().getDataBusinessController().addOrUpdateBusiness(
				Collections.singletonList(new BusinessModel("B2", "Industrial control")), ACTION_DATABASE.ACTION_UPDATE);
		setSearchDate("2013-06-01");
		String closedPort;
		// Binding port 0 picks a free port, and closing the socket frees it again, so requests to
		// that address are refused.
		try (ServerSocket socket = new ServerSocket(0)) {
			closedPort = "http://localhost:" + socket.getLocalPort() + "/";
		}

		// B2's detail can't be fetched: it is left as it was
		syncWith("urlCollecteDataWebService", closedPort);
		assertEquals(Arrays.asList("B1:Building automation", "B2:Industrial control"),
				rows("SELECT ID || ':' || NAME FROM BUSINESS"));
		// A failed fetch leaves the since date as it was, so the next sync asks again from
		// 2013-06-01.
		assertEquals("2013-06-01", searchDate());

		// the documents' pages can't be fetched, after the categories landed
		syncWith("urlUpdateDocument", closedPort);
		// Here the category step has already applied B2's new name before the document step fails.
		// The since date still stays put, so partial results do not move it forward.
		assertEquals(Arrays.asList("B1:Building automation", "B2:Industrial automation"),
				rows("SELECT ID || ':' || NAME FROM BUSINESS"));
		assertEquals("2013-06-01", searchDate());
	}

	/** A sync whose one service address is replaced, from empty range evolutions. */
	private static void syncWith(String urlField, String url) {
		UpdatesEvolutions.INSTANCE = null;
		UpdatedManager manager = new UpdatedManager();
		// ReflectionHelpers sets the private field by its name, so urlField must match a field of
		// UpdatedManager or the call fails.
		ReflectionHelpers.setField(manager, urlField, url);
		manager.getUpdateWithBSL();
		UpdatesEvolutions.INSTANCE = null;
	}

	private static void setSearchDate(String date) {
		// commit writes synchronously, so the date is stored before the sync that follows reads
		// it.
		EToolApplication.getContext().getSharedPreferences("eToolPreferences", Context.MODE_PRIVATE).edit()
				.putString("searchDate", date).commit();
	}

	private static String searchDate() {
		return EToolApplication.getContext().getSharedPreferences("eToolPreferences", Context.MODE_PRIVATE)
				.getString("searchDate", null);
	}

	private static List<String> rows(String sql) {
		List<String> rows = new ArrayList<>();
		// ORDER BY 1 is appended to every query, so the SQL passed in must not carry its own ORDER
		// BY. The cursor is closed once all rows have been read.
		Cursor cursor = DataBaseHelper.instance().getReadableDatabase().rawQuery(sql + " ORDER BY 1", null);
		while (cursor.moveToNext()) {
			rows.add(cursor.getString(0));
		}
		cursor.close();
		return rows;
	}
}
