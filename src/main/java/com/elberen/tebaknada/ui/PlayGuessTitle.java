/*
 * Runs a timed quiz round: each question plays an audio clip from storage while the player picks
 * one of four answers before a shared countdown runs out. onCreate resets state and the screen,
 * then play starts a per-question Timer and loads a question through getQuestionData,
 * playQuestionData and playMusic. A right answer adds bonus seconds and points and starts the next
 * question once a sound ends. A wrong answer or an expired countdown leads to gameOver, which may
 * store the high score and shows the try-again popup. The countdown thread and the UI thread share
 * timer, score and the media player, and each play call expects the previous Timer to be cancelled
 * first.
 */
package com.elberen.tebaknada.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Typeface;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnCompletionListener;
import android.os.Bundle;
import android.util.Base64;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.elberen.tebaknada.R;
import com.elberen.tebaknada.utils.Animax;
import com.elberen.tebaknada.utils.Cons;
import com.elberen.tebaknada.utils.DbOperation;
import com.elberen.tebaknada.utils.DbOperationUser;

import java.io.FileInputStream;
import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

public class PlayGuessTitle extends Activity {

	/**
	 * Ids of questions shown in this game. playQuestionData adds to it, getQuestion receives it,
	 * and initVars and gameOver clear it.
	 */
	ArrayList<String> lastQID = new ArrayList<String>();
	public int score;
	public int song_no;
	/**
	 * Seconds left in the game. The timer thread decrements it and answer adds bonus time. Only
	 * initVars resets it, so passing a question keeps the remaining time.
	 */
	public int timer;
	public int help_repeat;
	public int help_50;
	public int help_pass;
	public int last_bonus;
	public int answered;
	/**
	 * Ticks counted since the game began, used as the divisor of the speed bonus in getScore.
	 */
	public int time_elapsed;
	/**
	 * Base64 text of score's decimal digits. getScore and validateScore only count a score whose
	 * hash matches.
	 */
	String scorehash;
	// The high-score level that gameOver stores to: 1 (title) here, getHighScore indexes 0 and 1.
	int level = 1;

	public String correct_answer;

	DbOperation DB;
	DbOperationUser DBU;

	MediaPlayer MP;

	Timer t;
	TimerTask task;
	AdView adView;

	Typeface tf;
	
	ImageView indi_artist;
	ImageView indi_title;

	/**
	 * Ids grouped by role so the typeface and enable/disable loops can treat each group together.
	 */
	public int[] tv_layer_1 = { R.id.tv_score, R.id.tv_timer };
	public int[] tv_layer_2 = { R.id.tv_popup };
	public int[] ibt_layer_1 = { R.id.ibtn_help_repeat, R.id.ibtn_help_50,
			R.id.ibtn_help_pass };
	public int[] btn_layer_1 = { R.id.btn_answer_a, R.id.btn_answer_b,
			R.id.btn_answer_c, R.id.btn_answer_d };
	public int[] btn_layer_2 = { R.id.btn_tryagain_yes, R.id.btn_tryagain_no };

	/**
	 * Clip name of the current question, kept so the replay button can reopen the same file.
	 */
	String curName = "";
	private FileInputStream fis;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.play_guess_title);

		DB = new DbOperation(getApplicationContext());
		DBU = new DbOperationUser(getApplicationContext());
		MP = new MediaPlayer();

		initVars();
		initUI();

		// The banner is built only when the Cons flag is on and is added to adsLayout at runtime.
		if (Cons.ads_active) {
			adView = new AdView(this);
			adView.setAdSize(AdSize.SMART_BANNER);
			adView.setAdUnitId(getResources().getString(R.string.admob_banner_code));

			LinearLayout layout = (LinearLayout) findViewById(R.id.adsLayout);
			layout.addView(adView);

			// The emulator and the two listed device ids receive test ads for this request.
			AdRequest adRequest = new AdRequest.Builder()
					.addTestDevice(AdRequest.DEVICE_ID_EMULATOR)
					.addTestDevice("7B83524F6D7602F658733357E352FE76")
					.addTestDevice("28D922405DB704B4D52CE09D04AFB12E").build();

			adView.loadAd(adRequest);
		}

		// The first question and its countdown start as soon as the screen is ready.
		play();
	}

	public void initVars() {

		// Initialize score and other necessary variables
		lastQID = new ArrayList<String>();
		score = 0;
		song_no = 0;
		timer = 90;
		help_repeat = 1;
		help_50 = 1;
		help_pass = 1;
		last_bonus = 0;
		answered = 0;
		time_elapsed = 0;
		// Hash of the starting score 0, so the check in the first getScore call matches.
		scorehash = new String(Base64.encode(String.valueOf(score).getBytes(), Base64.DEFAULT));

		// Try to/or open db operation
		DB.open();
		DB.close();

		DBU.open();
		DBU.close();

	}

	public void initUI() {

		// Set typeface
		tf = Typeface.createFromAsset(getAssets(), "fonts/cust.ttf");
		// Applies the custom font to the score, timer, popup, answer and try-again views.
		for (int i : tv_layer_1) {
			((TextView) findViewById(i)).setTypeface(tf);
		}

		for (int i : tv_layer_2) {
			((TextView) findViewById(i)).setTypeface(tf);
		}

		for (int i : btn_layer_1) {
			((Button) findViewById(i)).setTypeface(tf);
		}

		for (int i : btn_layer_2) {
			((Button) findViewById(i)).setTypeface(tf);
		}
		
		// Initialize imageview
		indi_artist = (ImageView) findViewById(R.id.indi_artist);
		indi_title = (ImageView) findViewById(R.id.indi_title);
		
		// Set imageview visible
		indi_title.setVisibility(View.VISIBLE);
		indi_artist.setVisibility(View.INVISIBLE);

		// Set score
		((TextView) findViewById(R.id.tv_score)).setText("Score : 0");
	}

	public void play() {

		// enable buttons
		enableButton(btn_layer_1);
		enableIButton(ibt_layer_1);

		// show help items
		for (int i : ibt_layer_1) {
			findViewById(i).setVisibility(View.VISIBLE);
			findViewById(i).setClickable(true);
		}

		// disable help items if they already used up
		if (help_50 < 1) {
			findViewById(R.id.ibtn_help_50)
					.setVisibility(View.INVISIBLE);
			findViewById(R.id.ibtn_help_50).setClickable(false);
		}

		if (help_pass < 1) {
			findViewById(R.id.ibtn_help_pass)
					.setVisibility(View.INVISIBLE);
			findViewById(R.id.ibtn_help_pass)
					.setClickable(false);
		}

		// play timer
		t = new Timer();
		task = new TimerTask() {
			@Override
			public void run() {
				if (timer > 0) {
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							TextView tv_timer = (TextView) findViewById(R.id.tv_timer);

							// Example: timer 75 gives min 1 and sec 15, shown as "01:15"; timer 5
							// shows "00:05".
							int min = timer / 60;
							int sec = timer % 60;

							// set timer background based on current
							// timer
							if (timer < 15) {

								tv_timer.setBackgroundResource(R.drawable.timer);

							} else if (timer < 30) {

								tv_timer.setBackgroundResource(R.drawable.timer_1);

							} else {

								tv_timer.setBackgroundResource(R.drawable.timer_2);
							}

							String second = String.valueOf(sec);

							if (sec < 10) {
								second = "0" + String.valueOf(sec);
							}

							tv_timer.setText("0" + String.valueOf(min) + ":"
									+ second);

							// set timer animation
							Animax.bigsmall(tv_timer);
						}
					});

					// Locks on the activity, as answer does for its bonus, so the decrement and
					// the bonus addition cannot interleave.
					synchronized (PlayGuessTitle.this) {
						timer--;
						time_elapsed++;
					}
				} else {
					// time is up: stop this round's timer and its thread, so game over runs only once
					t.cancel();
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							gameOver("GAME OVER. Waktumu telah habis. Main lagi?");
						}
					});
				}

			}
		};

		// The question is loaded before scheduling, so the first tick already runs with the new
		// answers on screen.
		getQuestionData();

		// The first run is immediate, then one run every 1000 ms. Each run counts as one second.
		t.scheduleAtFixedRate(task, 0, 1000);
	}

	public void getQuestionData() {
		String[] data;
		DB.open();
		// When data is null, no question is played. The buttons keep their old texts and the
		// countdown still runs.
		data = DB.getQuestion(lastQID);
		DB.close();

		if (data != null) {
			playQuestionData(data);
		}
	}

	/**
	 * Expected layout: 0 question id, 1 clip name, 2 correct letter, 3 to 6 the texts for buttons
	 * a to d.
	 */
	public void playQuestionData(String data[]) {
		String qID = data[0];
		String name = data[1];
		String correct = data[2];
		String a = data[3];
		String b = data[4];
		String c = data[5];
		String d = data[6];
		curName = name;
		correct_answer = correct;
		lastQID.add(qID);

		// initialize answer button
		Button tv_a = (Button) findViewById(R.id.btn_answer_a);
		Button tv_b = (Button) findViewById(R.id.btn_answer_b);
		Button tv_c = (Button) findViewById(R.id.btn_answer_c);
		Button tv_d = (Button) findViewById(R.id.btn_answer_d);

		// set answers
		tv_a.setText(a);
		tv_b.setText(b);
		tv_c.setText(c);
		tv_d.setText(d);

		// set clicked event
		tv_a.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				answer("a");
			}
		});

		tv_b.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				answer("b");
			}
		});

		tv_c.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				answer("c");
			}
		});

		tv_d.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				answer("d");
			}
		});

		DB.open();
		// Records in the question database that this id was shown, passing the flag 1.
		DB.updateShowed(Integer.valueOf(qID), 1);
		DB.close();

		playMusic(name);

	}

	public void playMusic(String name) {
		// play music
		try {
			if (MP.isPlaying()) {
				MP.stop();
				MP.release();
				MP = new MediaPlayer();
			} else {
				MP.release();
				MP = new MediaPlayer();
			}

			 fis = new FileInputStream(Cons.dodol_path + "/" + name + ".mp3");
			MP.setDataSource(fis.getFD());
			// The descriptor may be closed once setDataSource returns, because the player keeps
			// its own reference.
			fis.close();

			MP.prepare();
			MP.start();

			MP.setOnCompletionListener(new OnCompletionListener() {

				@Override
				public void onCompletion(MediaPlayer mp) {
					// reset() leaves the player idle, so isPlaying() is false and the next play
					// releases it without stop.
					mp.reset();
				}
			});

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Same loading steps as playMusic, but it also takes the tapped view and restores it when the
	 * clip ends.
	 */
	public void replayMusic(String name, final View v) {
		// play music
		try {
			if (MP.isPlaying()) {
				MP.stop();
				MP.release();
				MP = new MediaPlayer();
			} else {
				MP.release();
				MP = new MediaPlayer();
			}

			 fis = new FileInputStream(Cons.dodol_path + "/" + name + ".mp3");
			MP.setDataSource(fis.getFD());
			fis.close();

			MP.prepare();
			MP.start();

			MP.setOnCompletionListener(new OnCompletionListener() {

				@Override
				public void onCompletion(MediaPlayer mp) {
					mp.reset();
					v.setClickable(true);
					v.setVisibility(View.VISIBLE);
				}
			});

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void answer(String ans) {

		// Both rows are disabled at once so a second tap cannot answer again while the result
		// sound plays.
		disableButton(btn_layer_1);
		disableIButton(ibt_layer_1);

		if (ans.equalsIgnoreCase(correct_answer)) {

			synchronized (this) {
				timer += Cons.plus_second1;
			}
			// answered is incremented before updateScore, so the speed ratio includes this answer.
			answered++;

			updateScore();

			// Stops the countdown during the correct sound. play starts a fresh one afterwards.
			t.cancel();

			try {
				if (MP.isPlaying()) {
					MP.stop();
					MP.release();
				} else {
					MP.release();
				}

				// create returns an already prepared player for the raw resource, so start can
				// follow directly.
				MP = MediaPlayer
						.create(getApplicationContext(), R.raw.correct);
				MP.start();

				MP.setOnCompletionListener(new OnCompletionListener() {

					@Override
					public void onCompletion(MediaPlayer mp) {
						mp.reset();
						// The next question begins only after the correct sound finishes.
						play();
					}
				});

			} catch (Exception e) {
				e.printStackTrace();
				// If the sound cannot play, the game moves straight to the next question.
				play();
			}

		} else {
			// GAME OVER
			// stop music
			// update score to database
			t.cancel();

			try {
				if (MP.isPlaying()) {
					MP.stop();
					MP.release();
				} else {
					MP.release();
				}

				MP = MediaPlayer.create(getApplicationContext(), R.raw.wrong);
				MP.start();

				MP.setOnCompletionListener(new OnCompletionListener() {

					@Override
					public void onCompletion(MediaPlayer mp) {
						mp.reset();
						gameOver("Jawaban Kamu Salah. Main lagi?");
					}
				});

			} catch (Exception e) {
				e.printStackTrace();
				// Without the wrong sound, the game ends at once with the same message.
				gameOver("Jawaban Kamu Salah. Main lagi?");
			}
		}
	}

	public void enableButton(int[] obj) {
		for (int i : obj) {
			findViewById(i).setClickable(true);
		}
	}

	public void disableButton(int[] obj) {
		for (int i : obj) {
			findViewById(i).setClickable(false);
		}
	}

	public void enableIButton(int[] obj) {
		for (int i : obj) {
			findViewById(i).setClickable(true);
		}
	}

	public void disableIButton(int[] obj) {
		for (int i : obj) {
			findViewById(i).setClickable(false);
		}
	}

	/**
	 * Reached from a wrong answer and from the expired countdown. It also resets lastQID so the
	 * next game can show questions again.
	 */
	public void gameOver(String msg) {
		// update score (if bigger than last high score)
		lastQID = new ArrayList<String>();

		DBU.open();
		String scrs[] = DBU.getHighScore();

		// Both sides go through validateScore, and an update happens only when the new score is
		// strictly bigger. Example: stored 250 with a matching hash against 300 writes 300. A
		// stored hash that does not match counts as 0.
		if (validateScore(Integer.valueOf(scrs[2 * level - 2]), scrs[2 * level - 1]) < validateScore(
				score, scorehash)) {
			DBU.updateScore(level, score, scorehash);
		}
		DBU.close();

		// show pop up
		showPopUp(msg);
	}

	/**
	 * The popup disables the answer buttons; hidePopUp turns them on again.
	 */
	public void showPopUp(String msg) {
		disableButton(btn_layer_1);
		TextView tv_popup = (TextView) findViewById(R.id.tv_popup);
		tv_popup.setText(msg);
		LinearLayout popup = (LinearLayout) findViewById(R.id.popup_layout);
		popup.setVisibility(View.VISIBLE);
	}

	public void hidePopUp() {
		enableButton(btn_layer_1);
		LinearLayout popup = (LinearLayout) findViewById(R.id.popup_layout);
		popup.setVisibility(View.GONE);
	}

	public void BtnReplayClicked(View v) {
		v.setClickable(false);
		v.setVisibility(View.INVISIBLE);

		replayMusic(curName, v);

	}

	/**
	 * Blanks the text of two wrong answers. Example: correct answer "c" blanks a and b. Any other
	 * correct_answer value blanks nothing, but help_50 is still spent.
	 */
	public void Btn50Clicked(View v) {
		v.setClickable(false);
		v.setVisibility(View.INVISIBLE);

		help_50--;

		switch (correct_answer) {
		case "a":

			((Button) findViewById(R.id.btn_answer_b)).setText("");
			((Button) findViewById(R.id.btn_answer_d)).setText("");

			break;

		case "b":

			((Button) findViewById(R.id.btn_answer_c)).setText("");
			((Button) findViewById(R.id.btn_answer_a)).setText("");

			break;

		case "c":

			((Button) findViewById(R.id.btn_answer_a)).setText("");
			((Button) findViewById(R.id.btn_answer_b)).setText("");

			break;

		case "d":

			((Button) findViewById(R.id.btn_answer_a)).setText("");
			((Button) findViewById(R.id.btn_answer_b)).setText("");

			break;

		}

	}

	/**
	 * Skips to a new question. The remaining seconds carry over, because play does not reset
	 * timer.
	 */
	public void BtnPassClicked(View v) {
		v.setClickable(false);
		v.setVisibility(View.INVISIBLE);

		help_pass--;

		t.cancel();

		play();

	}

	/**
	 * initVars must run before play, since play reads the help counts it resets. hidePopUp enables
	 * the answers again.
	 */
	public void tryAgainYesClicked(View v) {
		initVars();
		initUI();
		hidePopUp();
		play();
	}

	public void tryAgainNoClicked(View v) {
		finish();
	}

	public void updateScore() {

		// Adds the points for this answer, which getScore computes against the hash of the old
		// score.
		score += getScore();
		// Recompute the hash right after changing score. getScore and validateScore compare it as
		// a string with the same encode flag Base64.DEFAULT, so both must change together.
		scorehash = new String(Base64.encode(String.valueOf(score).getBytes(),
				Base64.DEFAULT));

		TextView tv_score = (TextView) findViewById(R.id.tv_score);
		tv_score.setText("Score : " + String.valueOf(score));
	}

	/**
	 * Returns 100 plus answered/time_elapsed times 100, truncated. Example: 3 answers in 30
	 * seconds gives 110, and 2 in 30 gives 106. It returns 0 when score and scorehash do not
	 * match.
	 */
	public int getScore() {

		double tot = 0;
		String scrhash = new String(Base64.encode(String.valueOf(score)
				.getBytes(), Base64.DEFAULT));

		if (scrhash.equals(scorehash)) {

			tot = 100 + ((double) answered / time_elapsed) * 100;

		}

		return (int) tot;
	}

	/**
	 * Returns score when hash matches its Base64 text, otherwise 0. gameOver uses it for both the
	 * stored and the current score.
	 */
	public int validateScore(int score, String hash) {

		double tot = 0;
		String scrhash = new String(Base64.encode(String.valueOf(score)
				.getBytes(), Base64.DEFAULT));

		if (scrhash.equals(hash)) {

			tot = score;
		}

		return (int) tot;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Stops the countdown so a round left through the back dialog never reaches gameOver.
		if (t != null) {
			t.cancel();
		}
		// Releases the player whether or not it is playing. Any exception here is ignored.
		try {
			if (MP.isPlaying()) {
				MP.stop();
				MP.release();
				MP = null;
			} else {
				MP.release();
				MP = null;
			}
		} catch (Exception e) {

		}

	}

	@Override
	public void onBackPressed() {
		AlertDialog.Builder alert = new AlertDialog.Builder(this);
		alert.setTitle(getString(R.string.app_name));
		alert.setIcon(R.drawable.ic_launcher);
		alert.setMessage("Ingin menyerah? Score tidak akan tersimpan.");
		alert.setPositiveButton("Ya", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				finish();
			}
		});
		alert.setNegativeButton("Tidak", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		alert.show();
	}

}
