/*
 * Robolectric tests of DbOperation and DbOperationUser against databases newly made from the seed
 * of 8 songs. They cover random questions with excluded ids, a song insert and its showed count,
 * and where each level's score and hash are stored.
 */
package com.elberen.tebaknada.utils;

import static org.junit.Assert.*;

import android.app.Application;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class DbOperationTest {

	private final Application app = RuntimeEnvironment.getApplication();

	@Before
	public void clipFolder() {
		// Cons.dodol_path is static, and creating songs.db copies the seed clips into it, so it
		// must point into the app's files folder before the first open.
		Cons.dodol_path = new File(app.getFilesDir(), "dodol").getPath();
	}

	@Test
	public void randomQuestionSkipsTheGivenIdsUntilNoneIsLeft() {
		DbOperation DB = new DbOperation(app);
		DB.open();
		// With ids 1 to 7 excluded, only song 8 is left. Each array is id, name, right letter,
		// then the four title or artist options.
		ArrayList<String> ids = new ArrayList<String>(Arrays.asList("1", "2", "3", "4", "5", "6", "7"));
		assertArrayEquals(new String[] { "8", "lagu_08", "d", "Kembang Desa", "Bintang Kertas", "Senja di Pelabuhan", "Menanti Fajar" },
				DB.getQuestion(ids));
		assertArrayEquals(new String[] { "8", "lagu_08", "d", "Sahabat Malam", "Nada Pelangi", "Arunika", "Gita Nusantara" },
				DB.getQuestionArtist(ids));
		ids.add("8");
		assertNull(DB.getQuestion(ids));
		assertNull(DB.getQuestionArtist(ids));
		// An empty exclusion list still yields a song.
		assertNotNull(DB.getQuestion(new ArrayList<String>()));
		assertNotNull(DB.getQuestionArtist(new ArrayList<String>()));
		DB.close();
	}

	@Test
	public void insertedSongStartsAtTheLowestShowedCount() {
		DbOperation DB = new DbOperation(app);
		DB.open();
		assertEquals(8, DB.getMaxId());
		for (int id = 1; id <= 8; id++) {
			// Song 5 is set to showed 2 and the rest to 3, so the new song starts at the lowest
			// count, 2.
			DB.updateShowed(id, id == 5 ? 2 : 3);
		}
		// The fields are in order id, name, lanswer, la to ld, aanswer, aa to ad. The quote in the
		// name must come back intact.
		DB.insertSong(new String[] { "9", "lagu_'09", "b", "A", "B", "C", "D", "c", "E", "F", "G", "H" });
		assertEquals(9, DB.getMaxId());
		DB.close();

		SQLiteDatabase db = SQLiteDatabase.openDatabase(app.getDatabasePath("songs.db").getPath(), null, SQLiteDatabase.OPEN_READONLY);
		Cursor cur = db.rawQuery("SELECT name, lanswer, ld, aanswer, ad, showed FROM songs WHERE _id = 9", null);
		cur.moveToFirst();
		assertEquals("lagu_'09 b D c H 2", cur.getString(0) + " " + cur.getString(1) + " " + cur.getString(2) + " "
				+ cur.getString(3) + " " + cur.getString(4) + " " + cur.getInt(5));
		cur.close();
		db.close();
	}

	@Test
	public void scoresGoToTheColumnsOfTheirLevel() {
		DbOperationUser DBU = new DbOperationUser(app);
		DBU.open();
		// A fresh user.db holds "0" and a null hash for each of the three levels.
		assertArrayEquals(new String[] { "0", null, "0", null, "0", null }, DBU.getHighScore());
		// Hashes are stored and returned exactly as passed.
		DBU.updateScore(1, 120, "MTIw\n");
		DBU.updateScore(2, 80, "ODA=\n");
		DBU.updateScore(3, 45, "NDU=\n");
		// There is no level 4, so the next check shows that nothing changed.
		DBU.updateScore(4, 999, "OTk5\n");
		assertArrayEquals(new String[] { "120", "MTIw\n", "80", "ODA=\n", "45", "NDU=\n" }, DBU.getHighScore());
		DBU.close();
	}
}
