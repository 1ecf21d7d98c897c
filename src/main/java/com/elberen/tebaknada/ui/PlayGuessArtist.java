package com.elberen.tebaknada.ui;

import android.view.View;

/**
 * The title round, asking for the artist instead: artist options, the artist indicator, and the
 * artist high score (level 2, indexes 2 and 3 of getHighScore).
 */
public class PlayGuessArtist extends PlayGuessTitle {

	public PlayGuessArtist() {
		level = 2;
	}

	@Override
	public void initUI() {
		super.initUI();
		indi_title.setVisibility(View.INVISIBLE);
		indi_artist.setVisibility(View.VISIBLE);
	}

	@Override
	public void getQuestionData() {
		String[] data;
		DB.open();
		data = DB.getQuestionArtist(lastQID);
		DB.close();

		if (data != null) {
			playQuestionData(data);
		}
	}
}
