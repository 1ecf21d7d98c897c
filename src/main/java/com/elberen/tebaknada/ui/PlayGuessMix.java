/*
 * Runs a timed guess-the-song quiz: each round picks a title or artist question from DbOperation,
 * plays its track from Cons.dodol_path and waits for one of four answer buttons. A java.util.Timer
 * ticks once a second on its own thread, posting the clock display to the UI thread and changing
 * the shared timer and time_elapsed under a lock on the activity. A correct answer adds bonus
 * seconds and points, plays a sound and then calls play() for the next round. A wrong answer or
 * the clock reaching zero leads to gameOver, which saves a higher checked score through
 * DbOperationUser and shows the retry popup. Each path into play() after the first cancels the
 * previous Timer, so one countdown runs at a time.
 */
package com.elberen.tebaknada.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Typeface;
import android.media.MediaPlayer;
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
import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;

public class PlayGuessMix extends Activity {
	DbOperation DB;
	DbOperationUser DBU;
	MediaPlayer MP;
	ImageView  indi_artist,indi_title;
	Typeface tf;
	/**
	 * timer is seconds left and carries over between rounds. time_elapsed counts seconds across
	 * the whole game and answered counts correct answers; both feed getScore. The help counters
	 * start at 1, and play() hides the 50/50 and pass buttons once theirs drops below 1;
	 * help_repeat is not checked there.
	 */
	public int timer,help_repeat,help_50,help_pass,last_bonus,answered,time_elapsed,song_no;
	public int[] tv_layer_1 = {R.id.tv_score,R.id.tv_timer};
	public int[] tv_layer_2 = {R.id.tv_popup};
	
	public 	int[] ibt_layer_1 	= {R.id.ibtn_help_repeat,R.id.ibtn_help_50,R.id.ibtn_help_pass };
	/**
	 * The 1..100 draw that chooses between a title and an artist question.
	 */
	int rands;
	public int[] btn_layer_1   = {R.id.btn_answer_a,R.id.btn_answer_b,R.id.btn_answer_c,R.id.btn_answer_d};
	public int[] btn_layer_2   = {R.id.btn_tryagain_yes,R.id.btn_tryagain_no};
	public int score;
	/**
	 * Letter a to d of the current right answer as read from the question row; answer() compares
	 * it ignoring case.
	 */
	public String correct_answer;
	TimerTask task ;
	Timer t ;
	/**
	 * Ids of questions already asked in this game, passed to both question queries and emptied in
	 * initVars and gameOver.
	 */
	ArrayList<String> lastQID = new ArrayList<String>();
	private FileInputStream fis;
	AdView adView;
	/**
	 * Track name of the current question, kept so the replay button can play it again.
	 */
	String curName="";
	/**
	 * Base64 of the score's decimal text, refreshed whenever score changes; getScore awards points
	 * only while it still matches score.
	 */
	String scorehash ;   

	protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.play_guess_title);
        
        DB 		= 	new DbOperation(getApplicationContext());
		DBU 	= 	new DbOperationUser(getApplicationContext());
		MP 		= 	new MediaPlayer();
		
		// DB and DBU must exist before initVars, which opens both.
		initVars();
		initUI();
		
		
		// The banner is added only when Cons.ads_active is set; the request marks the emulator and
		// two listed devices as test devices.
		if (Cons.ads_active) {
	    	adView = new AdView(this);
		    adView.setAdSize(AdSize.SMART_BANNER);
		    adView.setAdUnitId(getResources().getString(R.string.admob_banner_code));
		    LinearLayout layout = (LinearLayout)findViewById(R.id.adsLayout);
		    layout.addView(adView);
	    	AdRequest adRequest = new AdRequest.Builder()
	        .addTestDevice(AdRequest.DEVICE_ID_EMULATOR)
	        .addTestDevice("7B83524F6D7602F658733357E352FE76")
	        .addTestDevice("28D922405DB704B4D52CE09D04AFB12E")  
	        .build();
	    	adView.loadAd(adRequest);
	    }
		 play();
        
    }
	/**
	 * Puts all game state back to a new game: 90 seconds, one use of each help, zero score and a
	 * scorehash matching that zero. Each database is opened and closed once without reading
	 * anything.
	 */
	public void initVars(){
		lastQID = new ArrayList<String>();
		score  = 0;
		song_no = 0;
		timer   = 90;
		help_repeat = 1;
		help_50  = 1;
		help_pass = 1;
		last_bonus = 0;
		answered = 0;
		time_elapsed = 0;
		
		scorehash = new String(Base64.encode(String.valueOf(score).getBytes(),Base64.DEFAULT));
		
		DB.open();
		DB.close();
		
		DBU.open();
		DBU.close();
		
	}
	/**
	 * Sets the custom font on the listed views, shows the title indicator and resets the score
	 * label; it runs again on every retry.
	 */
	public void initUI(){
		tf	=	Typeface.createFromAsset(getAssets(), "fonts/cust.ttf");
		for (final int id : tv_layer_1){
			((TextView) findViewById(id)).setTypeface(tf);
		}
		for (final int id : tv_layer_2){
			((TextView) findViewById(id)).setTypeface(tf);
		}
		for (final int id : btn_layer_1){
			((Button) findViewById(id)).setTypeface(tf);
		}
		for (final int id : btn_layer_2){
			((Button) findViewById(id)).setTypeface(tf);
		}
		indi_artist = (ImageView) findViewById(R.id.indi_artist);
		indi_title = (ImageView) findViewById(R.id.indi_title);
		
		indi_title.setVisibility(View.VISIBLE);
		indi_artist.setVisibility(View.INVISIBLE);
		
		((TextView) findViewById(R.id.tv_score)).setText("Score : 0");
		
	}
	/**
	 * Starts a round: re-enables answer and help buttons, hides spent helps, builds a new Timer,
	 * loads the question, then ticks at once and every 1000 ms after. Since t is overwritten here,
	 * callers must cancel the old Timer first.
	 */
	public void play(){
		enableButton(btn_layer_1);
		enableIButton(ibt_layer_1);
		for (final int id : ibt_layer_1){
			findViewById(id).setVisibility(View.VISIBLE);
			findViewById(id).setClickable(true);
		}
		if (help_50 < 1){
			findViewById(R.id.ibtn_help_50).setVisibility(View.INVISIBLE);
			findViewById(R.id.ibtn_help_50).setClickable(false);
		}
		if (help_pass < 1){
			findViewById(R.id.ibtn_help_pass).setVisibility(View.INVISIBLE);
			findViewById(R.id.ibtn_help_pass).setClickable(false);
		}
		
		t = new Timer();
		task = new TimerTask() {
			public void run() {
				// Each tick with time left updates the clock on the UI thread, then takes one
				// second off under the activity lock, the same lock answer() uses to add bonus
				// seconds.
				if (timer > 0){
					runOnUiThread(new Runnable() {
						public void run() {
							TextView tv_timer  = (TextView) findViewById(R.id.tv_timer);
							// Example: timer 75 gives mins 1 and secs 15, shown as 01:15 on the
							// timer_2 background; timer 9 shows 00:09 on the timer background.
							int mins = timer / 60;
							int secs = timer % 60;
							if (timer < 15){
								tv_timer.setBackgroundResource(R.drawable.timer);
							} else if (timer < 30){
								tv_timer.setBackgroundResource(R.drawable.timer_1);
							} else{
								tv_timer.setBackgroundResource(R.drawable.timer_2);
							}
							String strSecs = String.valueOf(secs);
							if (secs < 10){
								strSecs = "0"+String.valueOf(secs);
							}
							tv_timer.setText("0"+String.valueOf(mins)+":"+strSecs);
							Animax.bigsmall(tv_timer);
						}
					});
					synchronized (PlayGuessMix.this){
						timer--;
						time_elapsed++;
					}
				} else{
					// time is up: stop this round's timer and its thread, so game over is shown only once
					t.cancel();
					runOnUiThread(new Runnable() {
						public void run() {
							gameOver("GAME OVER. Waktumu telah habis. Main lagi?");
						}
					});
				}
			}
		};
		getQuestionData();
		t.scheduleAtFixedRate(task, 0, 1000);
	}

	/**
	 * A draw above 50, that is 51 to 100 or half the range, asks for the title, otherwise the
	 * artist, and the matching indicator is shown. If the query returns null, no new question is
	 * loaded and the buttons keep their previous texts and listeners.
	 */
	public void getQuestionData(){
		rands = getRandomInteger(1,100,(new Random()));
		String[] question =null;
		DB.open();
		if (rands > 50){
			indi_artist.setVisibility(View.INVISIBLE);
			indi_title.setVisibility(View.VISIBLE);
			question = DB.getQuestion(lastQID);
		} else {
			indi_artist.setVisibility(View.VISIBLE);
			indi_title.setVisibility(View.INVISIBLE);
			question = DB.getQuestionArtist(lastQID);
		}
		DB.close();
		if (question != null){
			playQuestionData(question);
		}
	}
	/**
	 * Expects data as id, track name, correct letter, then the four answer texts a to d. The id
	 * goes into lastQID for later queries, each button calls answer() with its letter, and
	 * updateShowed(id, 1) marks the question before its track starts.
	 */
	public void playQuestionData(String[] data){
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
		
			Button tv_a    = (Button) findViewById(R.id.btn_answer_a);
			Button tv_b    = (Button) findViewById(R.id.btn_answer_b);
			Button tv_c    = (Button) findViewById(R.id.btn_answer_c);
			Button tv_d    = (Button) findViewById(R.id.btn_answer_d);
			
			tv_a.setText(a);
			tv_b.setText(b);
			tv_c.setText(c);
			tv_d.setText(d);
			
			tv_a.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					answer("a");
				}
			});
			tv_b.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					answer("b");
				}
			});
			tv_c.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					answer("c");
				}
			});
			tv_d.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					answer("d");
				}
			});
		DB.open();
		DB.updateShowed(Integer.valueOf(qID), 1);
		DB.close();
		playMusic(name);
	}
	/**
	 * A fresh player is made on every call. The old one is released, and stopped first when it is
	 * still playing.
	 */
	public void playMusic(String name){
		try {
			if (MP.isPlaying()){
				MP.stop();
				MP.release();
				MP = new MediaPlayer();
			} else{
				MP.release();
				MP = new MediaPlayer();
			}
			
			// Any failure here, such as a missing file, is only printed, so the round goes on
			// silently while the clock runs.
			fis = new FileInputStream(Cons.dodol_path+"/"+name+".mp3");
			MP.setDataSource(fis.getFD());
			fis.close();
			MP.prepare();
			MP.start();
			MP.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                public void onCompletion(MediaPlayer mp) {
                	mp.reset();
                }
            });
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	/**
	 * Works like playMusic, but the replay button v, hidden by BtnReplayClicked, becomes visible
	 * and clickable again only when the track finishes. If loading throws, the listener is never
	 * set and v stays hidden.
	 */
	public void replayMusic(String name,final View v){
		try {
			if (MP.isPlaying()){
				MP.stop();
				MP.release();
				MP = new MediaPlayer();
			} else{
				MP.release();
				MP = new MediaPlayer();
			}
			
			fis = new FileInputStream(Cons.dodol_path+"/"+name+".mp3");
			MP.setDataSource(fis.getFD());
			fis.close();
			MP.prepare();
			MP.start();
			MP.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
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
	/**
	 * All answer and help buttons are locked first, so only one answer counts per round.
	 */
	public void answer(String ans){
		disableButton(btn_layer_1);
		disableIButton(ibt_layer_1);
		if (ans.equalsIgnoreCase(correct_answer)){
			synchronized (this){
				// answered rises before updateScore so this answer counts in getScore's rate.
				timer+=Cons.plus_second2;
			}
			answered++;
			updateScore();
			t.cancel();
			try {
				if (MP.isPlaying()){
					MP.stop();
					MP.release();
				} else{
					MP.release();
				}
				// The next round starts only after the correct sound ends; if the sound cannot be
				// created or started, the catch starts it at once.
				MP = MediaPlayer.create(getApplicationContext(), R.raw.correct);
				MP.start();
				MP.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
	                public void onCompletion(MediaPlayer mp) {
	                	mp.reset();
	                	play();
	                }
	            });
			} catch (Exception e) {
				e.printStackTrace();
				play();
			}
		} else{
			t.cancel();
			try {
				if (MP.isPlaying()){
					MP.stop();
					MP.release();
				} else{
					MP.release();
				}
				// Likewise gameOver waits for the wrong-answer sound, or runs at once if it fails.
				MP = MediaPlayer.create(getApplicationContext(), R.raw.wrong);
				MP.start();
				MP.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
	                public void onCompletion(MediaPlayer mp) {
	                	mp.reset();
	                	gameOver("Jawaban Kamu Salah. Main lagi?");
	                }
	            });
			} catch (Exception e) {
				e.printStackTrace();
				gameOver("Jawaban Kamu Salah. Main lagi?");
			}
			
		}
	}
	/**
	 * These helpers change only clickability, never visibility.
	 */
	public void enableButton(int[] obj){
		for (final int id : obj){
			findViewById(id).setClickable(true);
        }
	}
	public void disableButton(int[] obj){
		for (final int id : obj){
			findViewById(id).setClickable(false);
        }
	}
	public void enableIButton(int[] obj){
		for (final int id : obj){
			findViewById(id).setClickable(true);
        }
	}
	public void disableIButton(int[] obj){
		for (final int id : obj){
			findViewById(id).setClickable(false);
        }
	}
	/**
	 * Takes element 4 of the stored high score as its value and element 5 as its hash. When the
	 * checked current score is larger, it is written with updateScore(3, ...); e.g. stored 250 and
	 * current 330 saves 330.
	 */
	public void gameOver(String msg){
		lastQID = new ArrayList<String>();
		DBU.open();
		String[] scrs = DBU.getHighScore();
		if (validateScore(Integer.valueOf(scrs[4]),scrs[5]) < validateScore(score,scorehash)){
			DBU.updateScore(3,score,scorehash);
		}
		DBU.close();
		showPopUp(msg);
	}
	public void showPopUp(String msg){
		disableButton(btn_layer_1);
		TextView tv_popup = (TextView) findViewById(R.id.tv_popup);
		tv_popup.setText(msg);
		findViewById(R.id.popup_layout).setVisibility(View.VISIBLE);
	}
	public void hidePopUp(){
		enableButton(btn_layer_1);
		findViewById(R.id.popup_layout).setVisibility(View.GONE);
	}

	/**
	 * Replay hides itself until the track ends and is not limited by help_repeat.
	 */
	public void BtnReplayClicked(View v){
		v.setClickable(false);
		v.setVisibility(View.INVISIBLE);
		replayMusic(curName,v);
	}
	/**
	 * Blanks the text of two wrong answers for the current letter; e.g. correct b blanks a and c.
	 * The blanked buttons stay clickable. help_50 falls to 0, so play() hides this help in later
	 * rounds.
	 */
	public void Btn50Clicked(View v){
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
	 * Skips the question without scoring; the clock value carries into the round play() starts,
	 * and help_pass at 0 keeps this button hidden.
	 */
	public void BtnPassClicked(View v){
		v.setClickable(false);
		v.setVisibility(View.INVISIBLE);
		help_pass--;
		t.cancel();
		play();
	}
	/**
	 * The old Timer was already cancelled on every path that reaches the popup, so play() can
	 * start a fresh one.
	 */
	public void tryAgainYesClicked(View v){
		initVars();
		initUI();
		hidePopUp();
		play();
	}
	public void tryAgainNoClicked(View v){
		finish();
	}
	public void updateScore(){
		// getScore runs before scorehash is refreshed, so it checks against the hash of the old
		// score.
		score += this.getScore();
		scorehash = new String(Base64.encode(String.valueOf(score).getBytes(),Base64.DEFAULT));
		TextView tv_score = (TextView) findViewById(R.id.tv_score);
		tv_score.setText("Score : "+String.valueOf(score));
	}
	/**
	 * Gives 100 plus answered per elapsed second times 100, cut to int; e.g. answered 3 after
	 * time_elapsed 20 gives 100 + 15 = 115. Gives 0 when scorehash no longer matches score.
	 */
	public int getScore(){
		double tot = 0;
		String scrhash = new String(Base64.encode(String.valueOf(score).getBytes(),Base64.DEFAULT));
		if (scrhash.equals(scorehash)){
			tot = 100 + ((double) answered / time_elapsed * 100);
		}
		return (int) tot;
	}
	/**
	 * Returns the score only if hash is its Base64 form, using the same Base64.DEFAULT encoding as
	 * scorehash. Otherwise returns 0, so a mismatched stored pair always loses the comparison in
	 * gameOver.
	 */
	public int validateScore(int score,String hash){
		double tot = 0;
		String scrhash = new String(Base64.encode(String.valueOf(score).getBytes(),Base64.DEFAULT));
		if (scrhash.equals(hash)){
			tot = score;
		}
		return (int) tot;
	}
	/**
	 * Returns a value from aStart to aEnd inclusive: for 1 and 100 the range is 100, and
	 * nextDouble below 1 keeps fraction in 0..99, so the result is 1..100.
	 */
	private static int getRandomInteger(int aStart, int aEnd, Random aRandom){
		if ( aStart > aEnd ) {
		  throw new IllegalArgumentException("Start cannot exceed End.");
		}
		//get the range, casting to long to avoid overflow problems
		long range = (long)aEnd - (long)aStart + 1;
		// compute a fraction of the range, 0 <= frac < range
		long fraction = (long)(range * aRandom.nextDouble());
		return (int)(fraction + aStart);
 }
	/**
	 * Stops the Timer so no tick posts to views after destruction, then releases the player;
	 * errors while releasing are ignored.
	 */
	protected void onDestroy() {
		super.onDestroy();
		if (t != null){
			t.cancel();
		}
		try {
			if (MP.isPlaying()){
				MP.stop();
				MP.release();
				MP = null;
			} else{
				MP.release();
				MP = null;
			}
		} catch (Exception e) {}
	}
	@Override
	public void onBackPressed() {
		// Confirming finishes without gameOver, so no score is saved. The clock is not paused
		// while the dialog shows.
		AlertDialog.Builder alert = new AlertDialog.Builder(this);
		  
		//pengaturan judul dialog
		alert.setTitle(getString(R.string.app_name));
		alert.setIcon(R.drawable.ic_launcher);
		
		//pengaturan isi pesan dalam dialog
		alert.setMessage("Ingin menyerah? Score tidak akan tersimpan.");
		 
		alert.setPositiveButton("Ya", new DialogInterface.OnClickListener(){
		 
		public void onClick(DialogInterface dialog, int whichButton){
			  //jika tombol ini diklik, akan kembali ke form utama aplikasi
			  finish();
		  }
		});
		
		alert.setNegativeButton("Tidak", new DialogInterface.OnClickListener(){
		  public void onClick(DialogInterface dialog, int which) {
		  // jika tombol ini diklik, akan menutup dialog
		  // dan tidak terjadi aktifitas apapun
		  dialog.dismiss();
		  }
		});
		
		alert.show();
	}
}
