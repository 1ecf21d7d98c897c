/*
 * Shows the player's saved score for each of the three game modes on a full-screen screen.
 * onCreate sets up the window and layout, creates the user-database helper and then runs initUI
 * and showScore in that order. showScore must run after DBU is created, since it opens, reads and
 * closes that database. It reads six strings, a score and its check string for each mode, and
 * shows a score only when validateScore finds that its Base64 encoding matches the check string;
 * otherwise it shows 0.
 */
package com.elberen.tebaknada.ui;

import android.app.Activity;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.Base64;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.elberen.tebaknada.R;
import com.elberen.tebaknada.utils.DbOperationUser;

public class HighScore extends Activity {

	DbOperationUser DBU;
	Typeface tf;
	/**
	 * Holds both the score views and their caption views, so initUI gives all six the custom font.
	 */
	public int[] tvs = {R.id.tv_score_artist,
						R.id.tv_score_artist_title,
						R.id.tv_score_mix,
						R.id.tv_score_mix_title,
						R.id.tv_score_title,
						R.id.tv_score_title_title};
	
	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.highscore_layout);
        
        DBU = new DbOperationUser(getApplicationContext());
        
        initUI();
        showScore();
    }
	
	public void initUI()
	{
		tf = Typeface.createFromAsset(getAssets(), "fonts/cust.ttf");
		
		for(int i : tvs)
		{
			((TextView) findViewById(i)).setTypeface(tf);
		}
	}
	
	public void showScore()
	{
		DBU.open();
		// The array is read in pairs: index 0 and 1 for title mode, 2 and 3 for artist mode, 4 and
		// 5 for mix mode. Each even index must parse as an integer.
		String[] scores = DBU.getHighScore();
		DBU.close();
		
		TextView tv_score_title = (TextView) findViewById(R.id.tv_score_title);
		TextView tv_score_artist = (TextView) findViewById(R.id.tv_score_artist);
		TextView tv_score_mix = (TextView) findViewById(R.id.tv_score_mix);
		
		if(scores != null)
		{
			tv_score_title.setText(String.valueOf(validateScore(Integer.valueOf(scores[0]),scores[1])));
			tv_score_artist.setText(String.valueOf(validateScore(Integer.valueOf(scores[2]),scores[3])));
			tv_score_mix.setText(String.valueOf(validateScore(Integer.valueOf(scores[4]),scores[5])));
		}
		else
		{
			tv_score_title.setText("0");
			tv_score_artist.setText("0");
			tv_score_mix.setText("0");
		}
	}
	
	// Returns the score only if its Base64 form matches the stored hash, otherwise 0
	public int validateScore(int score, String hash)
    {
    	double tot  = 0.0;
    	// Base64.DEFAULT ends the output with a newline, so the stored string must include it. For
    	// example, a score of 120 encodes the bytes of "120" to "MTIw" plus a newline.
    	String scrhash 	 = new String(Base64.encode(String.valueOf(score).getBytes(), Base64.DEFAULT));
    	if(scrhash.equals(hash))
    	{
    		tot 		 = score;
    	}
    	
    	return (int) tot;
    }

}
