/*
 * Robolectric tests of the title, artist and mix rounds and of the high-score screen. Each screen
 * is reached through MainMenu's play popup, as a user would reach it. Round fields such as timer,
 * score and scorehash are set by hand to force each case. Buttons are compared with the song's row
 * read straight from songs.db, and stored scores are read through DbOperationUser. After each test
 * the round is taken through its end, and every MediaPlayer it made must be released.
 */
package com.elberen.tebaknada.ui;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.RectF;
import android.media.MediaPlayer;
import android.os.Looper;
import android.util.Base64;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import com.elberen.tebaknada.R;
import com.elberen.tebaknada.Start;
import com.elberen.tebaknada.utils.Cons;
import com.elberen.tebaknada.utils.DbOperationUser;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class RoundsTest {

	/**
	 * Kept so that end() can pause, stop and destroy the round; it is null when a test has already
	 * ended the round itself.
	 */
	private ActivityController<? extends Activity> round;
	/**
	 * Filled by the create listener set in start(), after the menu is up, so it holds only the
	 * round's players.
	 */
	private final List<MediaPlayer> players = new ArrayList<MediaPlayer>();

	@After
	public void end() {
		if (round != null) {
			round.pause().stop().destroy();
			// every player that the round made, for clips and for sounds, is released by its end
			for (MediaPlayer p : players) {
				assertEquals(ShadowMediaPlayer.State.END, shadowOf(p).getState());
			}
		}
	}

	@Test
	public void rightTitleAnswerScoresAddsTimeAndMovesToAnotherSong() throws Exception {
		PlayGuessTitle a = start(R.id.btn_mode_judul);
		// a fresh install holds each seed song's clip where the round opens it, and plays it
		for (int i = 1; i <= 8; i++) {
			assertTrue(new File(Cons.dodol_path + "/lagu_0" + i + ".mp3").length() > 0);
		}
		assertTrue(a.MP.isPlaying());
		assertQuestion(a, "l");
		String first = a.curName;
		a.t.cancel();
		// Timer and elapsed time are set by hand so that the score and the time gain can be
		// computed exactly.
		a.timer = 60;
		a.time_elapsed = 4;
		button(a, a.correct_answer).performClick();
		assertEquals(125, a.score); // 100 + 1 answer in 4 s * 100
		assertEquals("Score : 125", ((TextView) a.findViewById(R.id.tv_score)).getText().toString());
		assertEquals(60 + Cons.plus_second1, a.timer);
		// Two seconds of looper time let the round load the next song, which must differ from the
		// first.
		idle(2);
		assertNotEquals(first, a.curName);
		assertQuestion(a, "l");

		// a score whose hash was changed earns nothing more
		a.t.cancel();
		a.scorehash = "MTI1";
		button(a, a.correct_answer).performClick();
		assertEquals(125, a.score);
	}

	@Test
	public void wrongAnswerEndsTheRoundAndStoresOnlyABetterScore() throws Exception {
		PlayGuessTitle a = start(R.id.btn_mode_judul);
		a.score = 250;
		a.scorehash = hash(250);
		// Both helps are used up, so the restart showing them again can be seen.
		a.help_50 = 0;
		a.help_pass = 0;
		wrongAnswer(a);
		assertEquals("Jawaban Kamu Salah. Main lagi?", ((TextView) a.findViewById(R.id.tv_popup)).getText().toString());
		// Index 1 holds the title score's hash.
		assertEquals(hash(250), highScore()[1]);

		// "Ya" starts afresh, with 90 seconds and the helps back
		a.findViewById(R.id.btn_tryagain_yes).performClick();
		assertEquals(View.GONE, a.findViewById(R.id.popup_layout).getVisibility());
		// At least 89 rather than 90, because one second may tick between the restart and this
		// check.
		assertTrue(a.timer >= 89);
		assertEquals(0, a.score);
		assertEquals(View.VISIBLE, a.findViewById(R.id.ibtn_help_50).getVisibility());
		assertEquals(View.VISIBLE, a.findViewById(R.id.ibtn_help_pass).getVisibility());

		// 200 is below the stored 250, so the title high score keeps 250.
		a.score = 200;
		a.scorehash = hash(200);
		wrongAnswer(a);
		assertEquals("250", highScore()[0]);
	}

	@Test
	public void countdownRunningOutEndsTheRound() throws Exception {
		PlayGuessTitle a = start(R.id.btn_mode_judul);
		// With the timer at zero, the round ends at its next tick. The 1.5 s real sleep gives the
		// timer thread time to tick, and idle(0) runs what it posted.
		a.timer = 0;
		Thread.sleep(1500);
		idle(0);
		assertTrue(a.findViewById(R.id.popup_layout).isShown());
		assertEquals("GAME OVER. Waktumu telah habis. Main lagi?", ((TextView) a.findViewById(R.id.tv_popup)).getText().toString());
	}

	@Test
	public void givingUpStopsTheCountdownAndSavesNothing() throws Exception {
		PlayGuessTitle a = start(R.id.btn_mode_judul);
		a.score = 500;
		a.scorehash = hash(500);
		a.onBackPressed();
		// Back asks before leaving; its positive button gives up the round.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle(0);
		assertTrue(a.isFinishing());
		// The round is ended here, and round is cleared so that @After does not end it twice. The
		// countdown is then run out to show that a given-up round stores nothing: index 0 stays
		// "0".
		end();
		round = null;
		a.timer = 0;
		Thread.sleep(1500);
		idle(0);
		assertEquals("0", highScore()[0]);
	}

	@Test
	public void fiftyFiftyBlanksTwoWrongOptionsAndPassKeepsTheTime() throws Exception {
		PlayGuessTitle a = start(R.id.btn_mode_judul);
		// the three help words show whole in the row on the 320 dp screen
		for (int id : new int[] { R.id.ibtn_help_repeat, R.id.ibtn_help_50, R.id.ibtn_help_pass }) {
			ImageButton help = a.findViewById(id);
			RectF word = new RectF(help.getDrawable().getBounds());
			help.getImageMatrix().mapRect(word);
			assertTrue(word.left >= 0 && word.right <= help.getWidth() - help.getPaddingLeft() - help.getPaddingRight());
			assertTrue(help.getRight() <= ((View) help.getParent()).getWidth());
		}
		String right = button(a, a.correct_answer).getText().toString();
		a.findViewById(R.id.ibtn_help_50).performClick();
		String blanked = "";
		// Collects, in a to d order, the letters whose button text was emptied.
		for (String l : new String[] { "a", "b", "c", "d" }) {
			blanked += button(a, l).getText().length() == 0 ? l : "";
		}
		// Indexed by the right letter: a right a blanks b and d, b blanks a and c, and c or d
		// blanks a and b. The right answer's text stays as it was.
		assertEquals(new String[] { "bd", "ac", "ab", "ab" }["abcd".indexOf(a.correct_answer)], blanked);
		assertEquals(right, button(a, a.correct_answer).getText().toString());

		a.t.cancel();
		a.timer = 50;
		String first = a.curName;
		a.findViewById(R.id.ibtn_help_pass).performClick();
		assertNotEquals(first, a.curName);
		// 49 allows one tick between setting the timer to 50 and this check.
		assertTrue(a.timer == 50 || a.timer == 49);
		// Pass and 50:50 are each gone after one use, while replay stays.
		assertEquals(View.INVISIBLE, a.findViewById(R.id.ibtn_help_pass).getVisibility());
		assertEquals(View.INVISIBLE, a.findViewById(R.id.ibtn_help_50).getVisibility());
		assertEquals(View.VISIBLE, a.findViewById(R.id.ibtn_help_repeat).getVisibility());
	}

	@Test
	public void replayHidesItsButtonUntilTheClipEnds() throws Exception {
		PlayGuessTitle a = start(R.id.btn_mode_judul);
		View replay = a.findViewById(R.id.ibtn_help_repeat);
		replay.performClick();
		assertEquals(View.INVISIBLE, replay.getVisibility());
		assertFalse(replay.isClickable());
		// Start.launch gives every clip a length of 1 s, so 2 s of looper time passes the clip's
		// end and brings the replay button back.
		idle(2);
		assertEquals(View.VISIBLE, replay.getVisibility());
		assertTrue(replay.isClickable());
	}

	@Test
	public void artistRoundAsksArtistsAndStoresTheArtistScore() throws Exception {
		PlayGuessArtist a = start(R.id.btn_mode_artis);
		assertQuestion(a, "a");
		a.score = 300;
		a.scorehash = hash(300);
		wrongAnswer(a);
		// Artist is level 2, so only indexes 2 and 3 change; the title and mix pairs stay "0" and
		// null.
		assertArrayEquals(new String[] { "0", null, "300", hash(300), "0", null }, highScore());
	}

	@Test
	public void mixRoundShowsTheKindOfEachQuestionAndStoresTheMixScore() throws Exception {
		PlayGuessMix a = start(R.id.btn_mode_mix);
		for (int i = 0; i < 6; i++) {
			assertQuestion(a, a.indi_artist.getVisibility() == View.VISIBLE ? "a" : "l");
			a.t.cancel();
			a.time_elapsed++; // at least one tick, whatever the timer thread has done
			// btn_layer_1 lists the answer buttons in a to d order, so the index of the right
			// letter picks the right button.
			a.findViewById(a.btn_layer_1["abcd".indexOf(a.correct_answer)]).performClick();
			idle(2);
		}
		a.t.cancel();
		// One past the right index, wrapping from d (3) to a (0), is always a wrong button, which
		// ends the round.
		a.findViewById(a.btn_layer_1[("abcd".indexOf(a.correct_answer) + 1) % 4]).performClick();
		idle(2);
		// Six right answers must together have given more than 600.
		assertTrue(a.score > 600);
		assertArrayEquals(new String[] { "0", null, "0", null, String.valueOf(a.score), hash(a.score) }, highScore());
	}

	@Test
	public void highScoreScreenShowsOnlyScoresWithTheirHash() throws Exception {
		DbOperationUser DBU = new DbOperationUser(RuntimeEnvironment.getApplication());
		DBU.open();
		DBU.updateScore(1, 300, hash(300));
		// Score 200 is stored with the hash of 201, so the screen shows 0 for artist. Title and
		// mix, whose hashes match, show their scores.
		DBU.updateScore(2, 200, hash(201));
		DBU.updateScore(3, 150, hash(150));
		DBU.close();
		HighScore h = start(R.id.btn_highscore);
		assertEquals("300", ((TextView) h.findViewById(R.id.tv_score_title)).getText().toString());
		assertEquals("0", ((TextView) h.findViewById(R.id.tv_score_artist)).getText().toString());
		assertEquals("150", ((TextView) h.findViewById(R.id.tv_score_mix)).getText().toString());
	}

	/** Starts the screen that this MainMenu button (or mode button) opens. */
	@SuppressWarnings("unchecked")
	private <T extends Activity> T start(int button) throws Exception {
		MainMenu main = (MainMenu) Start.launch();
		main.findViewById(R.id.btn_play).performClick();
		main.findViewById(button).performClick();
		// Set after the menu is up, so that players made by MainMenu are not collected.
		ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
		// Robolectric records the activity that MainMenu starts without running it, so the test
		// builds it from that intent and runs its setup.
		Intent i = shadowOf(main).getNextStartedActivity();
		round = Robolectric.buildActivity(Class.forName(i.getComponent().getClassName()).asSubclass(Activity.class), i).setup();
		return (T) round.get();
	}

	private static Button button(Activity a, String letter) {
		return (Button) a.findViewById(new int[] { R.id.btn_answer_a, R.id.btn_answer_b, R.id.btn_answer_c, R.id.btn_answer_d }["abcd".indexOf(letter)]);
	}

	private static void wrongAnswer(Activity a) {
		String right = a instanceof PlayGuessMix ? ((PlayGuessMix) a).correct_answer : ((PlayGuessTitle) a).correct_answer;
		// b when the right letter is a, and a otherwise, so the click is always wrong.
		button(a, right.equals("a") ? "b" : "a").performClick();
		idle(2);
		assertTrue(a.findViewById(R.id.popup_layout).isShown());
	}

	/**
	 * Only the indicator of the kind shows, and the four buttons and the right letter are the title
	 * ("l") or artist ("a") columns of the song being played.
	 */
	private static void assertQuestion(Activity a, String kind) {
		assertEquals(kind.equals("l") ? View.VISIBLE : View.INVISIBLE, a.findViewById(R.id.indi_title).getVisibility());
		assertEquals(kind.equals("a") ? View.VISIBLE : View.INVISIBLE, a.findViewById(R.id.indi_artist).getVisibility());
		String name = a instanceof PlayGuessMix ? ((PlayGuessMix) a).curName : ((PlayGuessTitle) a).curName;
		String right = a instanceof PlayGuessMix ? ((PlayGuessMix) a).correct_answer : ((PlayGuessTitle) a).correct_answer;
		SQLiteDatabase db = SQLiteDatabase.openDatabase(a.getDatabasePath("songs.db").getPath(), null, SQLiteDatabase.OPEN_READONLY);
		// kind prefixes the column names: "l" reads lanswer and la to ld, and "a" reads aanswer
		// and aa to ad.
		Cursor cur = db.rawQuery("SELECT " + kind + "answer, " + kind + "a, " + kind + "b, " + kind + "c, " + kind + "d FROM songs WHERE name = ?", new String[] { name });
		cur.moveToFirst();
		assertEquals(cur.getString(0), right);
		for (String l : new String[] { "a", "b", "c", "d" }) {
			assertEquals(cur.getString(1 + "abcd".indexOf(l)), button(a, l).getText().toString());
		}
		cur.close();
		db.close();
	}

	/**
	 * Six strings: the score and then its hash, for the title, artist and mix levels in turn.
	 */
	private static String[] highScore() {
		DbOperationUser DBU = new DbOperationUser(RuntimeEnvironment.getApplication());
		DBU.open();
		String[] s = DBU.getHighScore();
		DBU.close();
		return s;
	}

	private static String hash(int score) {
		// Flags 0 is Base64.DEFAULT, applied to the decimal digits of the score.
		return new String(Base64.encode(String.valueOf(score).getBytes(), 0));
	}

	private static void idle(int seconds) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
	}
}
