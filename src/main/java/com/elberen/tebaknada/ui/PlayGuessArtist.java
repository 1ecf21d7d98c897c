package com.elberen.tebaknada.ui;

import android.view.View;

import java.util.ArrayList;

/**
 * The title round, asking for the artist instead: artist options, the artist indicator, and the
 * artist high score (level 2, indexes 2 and 3 of getHighScore).
 */
public class PlayGuessArtist extends PlayGuessTitle {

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

	@Override
	public void gameOver(String msg) {
		lastQID = new ArrayList<String>();

		DBU.open();
		String scrs[] = DBU.getHighScore();
		if (validateScore(Integer.valueOf(scrs[2]), scrs[3]) < validateScore(
				score, scorehash)) {
			DBU.updateScore(2, score, scorehash);
		}
		DBU.close();

		showPopUp(msg);
	}
}
