/*
 * Robolectric tests of the main menu. Each test runs the local update server from Start.serve and
 * launches MainMenu through Start.launch. The tests then check the button fonts, the play-mode
 * popup and the back key, the update check and the download of new songs, the answer when nothing
 * is new, and the three-day update schedule. Update work runs off the main thread, so await
 * alternates real sleeps with runs of the main looper.
 */
package com.elberen.tebaknada.ui;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.View;
import android.widget.Button;

import com.elberen.tebaknada.R;
import com.elberen.tebaknada.Start;
import com.elberen.tebaknada.utils.Cons;
import com.elberen.tebaknada.utils.DbOperation;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.function.BooleanSupplier;

import updateserver.UpdateServer;

@RunWith(RobolectricTestRunner.class)
public class MainMenuTest {

	/**
	 * Started before each test and stopped after it, so that every launch finds the server that
	 * Start.serve pointed Cons at.
	 */
	private UpdateServer server;

	@Before
	public void serve() throws Exception {
		server = Start.serve();
	}

	@After
	public void stop() {
		server.stop();
	}

	@Test
	public void launcherStartsMainMenuWithItsFontAndThePopupHidden() throws Exception {
		MainMenu main = (MainMenu) Start.launch();
		assertNotNull(main.tf);
		for (int id : new int[] { R.id.btn_play, R.id.btn_highscore, R.id.btn_mode_judul, R.id.btn_mode_artis, R.id.btn_mode_mix }) {
			// assertSame requires the very same Typeface object on each button, not merely an
			// equal one.
			assertSame(main.tf, ((Button) main.findViewById(id)).getTypeface());
		}
		assertTrue(main.findViewById(R.id.btn_update).isShown());
		assertEquals(View.GONE, main.popup_playmode.getVisibility());
	}

	@Test
	public void playOpensTheModePopupAndBackClosesIt() throws Exception {
		MainMenu main = (MainMenu) Start.launch();
		main.findViewById(R.id.btn_play).performClick();
		assertTrue(main.popup_playmode.isShown());
		// While the popup is open, the buttons behind it take no clicks; back must make them
		// clickable again.
		assertFalse(main.findViewById(R.id.btn_play).isClickable());
		assertFalse(main.findViewById(R.id.btn_highscore).isClickable());

		main.onBackPressed();
		// The popup reaches GONE only after looper time passes, so a second is run before
		// checking.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertEquals(View.GONE, main.popup_playmode.getVisibility());
		assertTrue(main.findViewById(R.id.btn_play).isClickable());
		assertTrue(main.findViewById(R.id.btn_highscore).isClickable());
		assertFalse(main.isFinishing());

		// with the popup closed, back leaves the app (the shipped settings have ads on)
		assertTrue(Cons.ads_active);
		main.onBackPressed();
		assertTrue(main.isFinishing());
	}

	@Test
	public void updateBringsTheNewSongsAndTheirClips() throws Exception {
		MainMenu main = (MainMenu) Start.launch();
		File dodol = new File(Cons.dodol_path);
		main.findViewById(R.id.btn_update).performClick();
		// The check first shows a ProgressDialog; once the latest dialog is something else, the
		// answer is up. The message counts the four songs above the seed's last id 8, which the
		// download below brings as ids 9 to 12.
		await(() -> !(ShadowDialog.getLatestDialog() instanceof ProgressDialog));
		assertEquals("4 Lagu baru tersedia untuk di-download. Update sekarang?",
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());

		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// The wait needs both the new rows (largest _id 12) and the last clip unzipped into the
		// clip folder.
		await(() -> maxId(main) == 12 && new File(dodol, "lagu_12.mp3").exists());
		DbOperation DB = new DbOperation(main);
		DB.open();
		for (int i = 9; i <= 12; i++) {
			// each new song is asked by a round and its clip lies where the round opens it
			ArrayList<String> others = new ArrayList<String>();
			for (int j = 1; j <= 12; j++) {
				if (j != i) others.add(String.valueOf(j));
			}
			// With the other eleven ids excluded, getQuestion can only return song i. q[1] is its
			// name, so the clip must lie at Cons.dodol_path/name.mp3.
			String[] q = DB.getQuestion(others);
			assertEquals(String.valueOf(i), q[0]);
			assertTrue(new File(Cons.dodol_path + "/" + q[1] + ".mp3").length() > 0);
		}
		DB.close();
	}

	@Test
	public void updateWithNothingNewSaysSo() throws Exception {
		MainMenu main = (MainMenu) Start.launch();
		DbOperation DB = new DbOperation(main);
		DB.open();
		// Song 12 is the highest the server offers, so once it is stored the server finds nothing
		// above the max id. It then answers with response_code 404, which the app shows as a
		// toast.
		DB.insertSong(new String[] { "12", "lagu_12", "a", "A", "B", "C", "D", "a", "E", "F", "G", "H" });
		DB.close();
		main.findViewById(R.id.btn_update).performClick();
		await(() -> ShadowToast.getTextOfLatestToast() != null);
		assertEquals("Tidak tersedia update untuk saat ini.", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void launchChecksForUpdatesEveryThreeDays() throws Exception {
		// In seconds, the unit of the stored update_schedule, which a first launch sets to this
		// time or later.
		long now = System.currentTimeMillis() / 1000L;
		Start.launch();
		SharedPreferences pref = RuntimeEnvironment.getApplication().getSharedPreferences("data", Context.MODE_PRIVATE);
		long first = pref.getLong("update_schedule", 0);
		assertTrue(first >= now);
		assertTrue(ShadowDialog.getShownDialogs().isEmpty());

		// 259200 s is three days. At 100 s short of that, the launch neither checks nor moves the
		// schedule. At exactly three days, it shows the check's ProgressDialog and moves the
		// schedule up to now.
		pref.edit().putLong("update_schedule", first - 259100).commit();
		Start.launch();
		assertTrue(ShadowDialog.getShownDialogs().isEmpty());
		assertEquals(first - 259100, pref.getLong("update_schedule", 0));

		pref.edit().putLong("update_schedule", first - 259200).commit();
		Start.launch();
		assertTrue(ShadowDialog.getShownDialogs().get(0) instanceof ProgressDialog);
		assertTrue(pref.getLong("update_schedule", 0) >= first);
	}

	private static int maxId(MainMenu main) {
		DbOperation DB = new DbOperation(main);
		DB.open();
		int max = DB.getMaxId();
		DB.close();
		return max;
	}

	/** Lets background work and the main looper run until done holds (10 s at most). */
	static void await(BooleanSupplier done) throws InterruptedException {
		// Each pass sleeps 50 ms so background threads get real time, then idles the main looper
		// so that what they posted runs. 200 passes give the 10 s limit.
		for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertTrue(done.getAsBoolean());
	}
}
