/*
 * Main menu that plays looping background music, opens a popup of three play modes, starts the
 * game and high-score activities, and can show banner and interstitial ads. It also checks a
 * server for new songs. getUpdateClicked reads the highest local song id into maxid and fills
 * nameValuePairs. GetUpdateTask then posts these to the server and, on a 200 reply, asks the user
 * whether to update. On "yes", a zip download starts along with GetDataTask, which posts the same
 * pairs and inserts the returned songs. is_popup_opened decides what back does, and MP is shared
 * by the music methods and the lifecycle callbacks.
 */
package com.elberen.tebaknada.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.media.MediaPlayer;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.elberen.tebaknada.R;
import com.elberen.tebaknada.serv.DownloadTask;
import com.elberen.tebaknada.serv.JSON_Handler;
import com.elberen.tebaknada.utils.Animax;
import com.elberen.tebaknada.utils.Cons;
import com.elberen.tebaknada.utils.DbOperation;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MainMenu extends Activity{


	MediaPlayer MP;
	Typeface tf;
	int[] buttons = {	R.id.btn_highscore,
						R.id.btn_play};
	int[] mode_buttons = {	R.id.btn_mode_artis,
						R.id.btn_mode_judul,
						R.id.btn_mode_mix};
	int[] textviews = {};
	/**
	 * True while the play-mode popup is shown; onBackPressed then closes the popup instead of
	 * leaving.
	 */
	Boolean is_popup_opened = false;
	
	// Layout popup-popup
	LinearLayout popup_playmode;
	private AdView adView;
	InterstitialAd interstitial;
	private List<NameValuePair> nameValuePairs;
	JSON_Handler handler = new JSON_Handler();
	int maxid;
	String numSong;

	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.main_menu_layout);
        
        
        // Check for updates automatically every three days
        long unixTime = System.currentTimeMillis() / 1000L;
		// update_schedule holds a Unix time in seconds, with 0 meaning unset. On the first launch
		// only the current time is stored and no check runs.
		SharedPreferences pref = getApplicationContext().getSharedPreferences("data", Context.MODE_PRIVATE);
		if(pref.getLong("update_schedule", 0) == 0)
		{
			pref.edit().putLong("update_schedule", unixTime).commit();
		}
		else
		{
			long min = (unixTime - pref.getLong("update_schedule", unixTime));
			System.out.println("MIN : " + min);
			// 259200 is 3 × 86400 seconds. If the stored time is 1000 and now is 260200, min is
			// 259200 and a check runs. The schedule is reset whether or not the check finds
			// anything.
			if(min >= 259200)
			{
				getUpdateClicked(findViewById(R.id.btn_update));
				pref.edit().putLong("update_schedule", unixTime).commit();
			}
		}
		
        initUI();
        // playMusic calls MP.isPlaying before anything else, so MP must already exist when it
        // first runs.
        MP = new MediaPlayer();
        playMusic();
        
        // When ads are off, interstitial stays null, which onBackPressed checks before showing it.
        if(Cons.ads_active)
		{
			/* BANNER ADS */
			
			adView = new AdView(this);
			adView.setAdSize(AdSize.SMART_BANNER);
			adView.setAdUnitId(getResources().getString(R.string.admob_banner_code));

			LinearLayout layout = (LinearLayout)findViewById(R.id.adsLayout);
			layout.addView(adView);

			// The emulator and the listed device ids receive test ads instead of live ones.
			AdRequest adRequest = new AdRequest.Builder().addTestDevice(AdRequest.DEVICE_ID_EMULATOR)
													.addTestDevice("7B83524F6D7602F658733357E352FE76")
													.addTestDevice("28D922405DB704B4D52CE09D04AFB12E")
													.addTestDevice("01B101F8838249408B8757ECE15F8D25").build();
			adView.loadAd(adRequest);
			
			/* INTERSTITIAL ADS */
			
			interstitial = new InterstitialAd(this);
			interstitial.setAdUnitId(getResources().getString(R.string.admob_interstitial_code));
			
			AdRequest adRequestI = new AdRequest.Builder().addTestDevice("28D922405DB704B4D52CE09D04AFB12E").build();
			interstitial.loadAd(adRequestI);
		}
        
    }
	
	public void initUI()
	{
		tf = Typeface.createFromAsset(getAssets(), "fonts/cust.ttf");
		popup_playmode = (LinearLayout) findViewById(R.id.popup_playmode);
		
		for(int i : buttons)
		{
			((Button) findViewById(i)).setTypeface(tf);
		}
		
		for(int i : mode_buttons)
		{
			((Button) findViewById(i)).setTypeface(tf);
		}
	}
	
	public void playMusic()
	{
		try
		{
			// A released player can't be reused, so every path releases it and a fresh one is
			// created below.
			if(MP.isPlaying())
			{
	            MP.stop();
	            MP.release();
			}
			else
			{
				MP.release();
			}
			
	        // The old player is released above; create() returns a player that is already
	        // prepared. If it returns null, start() throws and the catch below handles it.
	        MP = MediaPlayer.create(getApplicationContext(), R.raw.bgm);
	        MP.setLooping(true);
	        MP.start();
	        MP.setOnCompletionListener(new MediaPlayer.OnCompletionListener()
	        {
				@Override
				public void onCompletion(MediaPlayer mp) {
					mp.start();	
				}
			});
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
	}
	
	// Toggles the background music between playing and paused
	public void pauseMusic()
	{
		if(MP != null)
		{
			if(MP.isPlaying())
				MP.pause();
			else
				MP.start();
		}
	}
	
	/**
	 * Only the menu buttons are toggled. The mode buttons inside the popup stay clickable while
	 * the buttons behind it are blocked.
	 */
	public void enableButtons()
	{
		for(int i : buttons)
		{
			findViewById(i).setClickable(true);
		}
	}
	
	public void disableButtons()
	{
		for(int i : buttons)
		{
			findViewById(i).setClickable(false);
		}
	}
	
	public void BtnPlayClicked(View v)
	{
		is_popup_opened = true;
		Animax.fade_in(popup_playmode, 500);
		disableButtons();
	}
	
	/**
	 * The music is playing at this point, so pauseMusic pauses it; onResume turns it back on when
	 * the user returns.
	 */
	public void BtnModeTitleClicked(View v)
	{
		pauseMusic();
		closePopUp();
		startActivity(new Intent(this, PlayGuessTitle.class));
	}
	
	public void BtnModeArtistClicked(View v)
	{
		pauseMusic();
		closePopUp();
		startActivity(new Intent(this, PlayGuessArtist.class));
	}
	
	public void BtnModeMixClicked(View v)
	{
		pauseMusic();
		closePopUp();
		startActivity(new Intent(this, PlayGuessMix.class));
	}
	
	public void BtnHighScoreClicked(View v)
	{
		startActivity(new Intent(this, HighScore.class));
	}
	
	public void closePopUp()
	{
		Animax.fade_out(popup_playmode, 300);
		enableButtons();
		is_popup_opened = false;
	}
	
	/**
	 * v is not used, which lets onCreate call this with any view. With an empty song table (maxid
	 * 0) no request is sent. The pair list carries maxid and p.
	 */
	public void getUpdateClicked(View v)
	{		
		DbOperation DB = new DbOperation(getApplicationContext());
		
		DB.open();
		maxid = DB.getMaxId();
		DB.close();
		
		if(maxid > 0)
		{
			nameValuePairs = new ArrayList<NameValuePair>(2);
			nameValuePairs.add(new BasicNameValuePair("maxid", String.valueOf(maxid)));
			nameValuePairs.add(new BasicNameValuePair("p", "YES"));
			
			GetUpdateTask();
		}
	}
	
	public void GetDataTask()
	{
		// The method shares its name with the inner class; it sets the activity as context before
		// execute so onPostExecute can open the database.
		GetDataTask updateTask 	= new GetDataTask();
		updateTask.context = MainMenu.this;
		updateTask.execute();
	}
	
	/**
	 * context is set to the activity itself. Rows are inserted one by one, opening and
	 * closing the database for each, in the field order that insertSong receives.
	 */
	public class GetDataTask extends AsyncTask<Void, Void, String>
	{
		public Context context;

		@Override
		protected void onPostExecute(String result) {
			// result is null when the post in doInBackground failed with a JSONException.
			if(result != null)
			{
				DbOperation DB = new DbOperation(context);
				
				try
				{
					JSONObject obj = new JSONObject(result);
					if(!obj.isNull("response_code"))
					{
						// Songs are inserted only when response_code is present and equals 200.
						if(obj.getInt("response_code") == 200)
						{
							JSONArray items = obj.getJSONArray("data");
							
							int countData = items.length();
							
							for(int i = 0; i < countData; i++)
							{
								if(items.getJSONObject(i) != null)
								{
									JSONObject jsonObj = items.getJSONObject(i);
									
									// The order must match what insertSong expects: id, name, the
									// l-prefixed answer and la to ld, then the a-prefixed answer
									// and aa to ad. A missing key throws and stops the loop, while
									// rows already inserted stay.
									String[] dt = {String.valueOf(jsonObj.getInt("_id")),
												   jsonObj.getString("name"),
												   jsonObj.getString("lanswer"),
												   jsonObj.getString("la"),
												   jsonObj.getString("lb"),
												   jsonObj.getString("lc"),
												   jsonObj.getString("ld"),
												   jsonObj.getString("aanswer"),
												   jsonObj.getString("aa"),
												   jsonObj.getString("ab"),
												   jsonObj.getString("ac"),
												   jsonObj.getString("ad")};
									
									DB.open();
									DB.insertSong(dt);
									DB.close();
								}
							}
						}
					}
				}
				catch(JSONException e)
				{
					e.printStackTrace();
				}
				
			}
		}
		
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}
		
		@Override
		protected String doInBackground(Void...arg0) {
			String result = null;
			try {
				// Runs off the UI thread and reads nameValuePairs from the activity, which
				// getUpdateClicked filled before any task starts.
				result 	= handler.postDataOnServer(Cons.server_data_update, nameValuePairs);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			return result;
		}
		
	}
	
	public void GetUpdateTask()
	{
		GetUpdateTask updateTask 	= new GetUpdateTask();
		updateTask.context = MainMenu.this;
		updateTask.execute();
	}
	
	/**
	 * Asks the server whether songs newer than maxid exist and, if so, offers to download them.
	 * context must be set before execute, because onPreExecute uses it on the UI thread to show
	 * the progress dialog.
	 */
	public class GetUpdateTask extends AsyncTask<Void, Void, String>
	{
		private Context context;
		private ProgressDialog dialog;

		@Override
		protected void onPreExecute() {
			dialog 	= ProgressDialog.show(context, "Mencari Update", "Mohon tunggu sebentar...", true);
		}
		
		@Override
		protected void onPostExecute(String result) {
			if(result != null)
			{
				try
				{
					JSONObject obj = new JSONObject(result);
					if(!obj.isNull("response_code"))
					{
						if(obj.getInt("response_code") == 200)
						{
							numSong = String.valueOf(obj.getInt("numsong"));
							
							AlertDialog.Builder alert = new AlertDialog.Builder(context);
							alert.setTitle("Update Tersedia");
							alert.setIcon(R.drawable.ic_launcher);
							alert.setMessage(numSong + " Lagu baru tersedia untuk di-download. Update sekarang?");
							alert.setPositiveButton("Ya", new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int whichButton) {
								  
									DownloadTask downloadTask = new DownloadTask(MainMenu.this);
									// The file name is built from maxid; with maxid 57 the URL
									// ends in 57 and the file is zip57.zip.
									downloadTask.execute(Cons.server_zip_update + String.valueOf(maxid), "zip" + String.valueOf(maxid) + ".zip", "1");
									// The data task starts right away and does not wait for the
									// download to finish.
									GetDataTask();
									
								}
							});
							alert.setNegativeButton("Tidak", new DialogInterface.OnClickListener() {
							  public void onClick(DialogInterface dialog, int which) {
							    // Canceled.
								  dialog.dismiss();
							  }
							});
			
							alert.show();
						}
						else
						{
							// A reply with a response_code other than 200 shows this toast; a
							// reply with no response_code shows nothing.
							Toast.makeText(context, "Tidak tersedia update untuk saat ini.", Toast.LENGTH_LONG).show();
						}
					}
				}
				catch(JSONException e)
				{
					e.printStackTrace();
				}
				
			}
			
			// Runs after every outcome, including a null result or a parse error, so the progress
			// dialog never stays open.
			if((dialog != null) && (dialog.isShowing()))
			{
				dialog.dismiss();
			}
		}
		
		@Override
		protected String doInBackground(Void...arg0) {
			String result = null;
			try {
				// Uses the same pairs as GetDataTask but posts to the update-check address.
				result 	= handler.postDataOnServer(Cons.server_update, nameValuePairs);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			return result;
		}
		
	}
	
	@Override
    protected void onResume() {
        super.onResume();
        
        // MP is null after the back press that leaves the menu. When MP is still set but paused,
        // pauseMusic switches it back on.
        if(MP != null)
        {
	        if(!MP.isPlaying())
	        {
	        	pauseMusic();
	        }
        }
    }
	
	@Override
	public void onBackPressed() {
		// The player is released only when back will leave the menu, not when it just closes the
		// popup. This leaves MP null for onResume.
		if(MP != null && !is_popup_opened)
		{
			MP.release();
			MP = null;
		}
		
		if(is_popup_opened)
		{
			closePopUp();
		}
		else
		{
			// When ads are active, back shows the interstitial first; either way the menu finishes.
			if(interstitial != null)
			{
				interstitial.show();
			}
			finish();
		}
	}

}
