/*
 * Same open/close and random-song pattern as DbOperation, over a database from DataBaseHelperUser,
 * plus writing and reading per-level scores and their hash strings in user_data.
 */
package com.elberen.tebaknada.utils;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

public class DbOperationUser{
	
	private Context c;
	private SQLiteDatabase db;
	private final DataBaseHelperUser dbHelper;
	
	public DbOperationUser(Context c){
		this.c = c;
		dbHelper = new DataBaseHelperUser(this.c, "", null, 0);
		try {
			dbHelper.createDataBase();
		} catch (Exception e) {
			throw new Error("Unable to create database");
		}
	}
	public void open(){
		db = dbHelper.getReadableDatabase();
	}
	public void close(){
		db.close();
	}
	/**
	 * Excludes only the single id lastQID; returns {id, name, lanswer, la, lb, lc, ld}, or null
	 * when no other song exists.
	 */
	public String[] getQuestion(int lastQID) {
		String[] ql = null;
		Cursor cur = db.rawQuery("SELECT _id, name, lanswer, la, lb, lc, ld  FROM songs WHERE _id != "+lastQID+" AND showed <= (SELECT MAX(showed) FROM songs) ORDER BY RANDOM() LIMIT 0,1", null);
		int count = cur.getCount();
		if(count > 0){
			cur.moveToFirst();
			ql = new String[]{String.valueOf(cur.getInt(0)),  cur.getString(1), cur.getString(2), cur.getString(3),
					cur.getString(4), cur.getString(5), cur.getString(6)};
		}
		cur.close();
		return ql;
	}
	public void updateShowed(int song_id, int i) {
		db.execSQL("UPDATE songs SET showed = showed + "+i+" WHERE _id = "+song_id);
	}
	/**
	 * Level 1 writes lscore, 2 ascore and 3 bscore, each with its hash; any other level leaves sql
	 * empty and nothing runs. With no WHERE clause, every user_data row is updated.
	 */
	public void updateScore(int level, int score, String hash) {
		String sql = "";
		switch(level){
			case 1 :
				sql = "UPDATE user_data SET lscore = "+score+", lscore_hash = '"+hash+"'";
				break;
			case 2 :
				sql = "UPDATE user_data SET ascore = "+score+", ascore_hash = '"+hash+"'";
				break;
			case 3 :
				sql = "UPDATE user_data SET bscore = "+score+", bscore_hash = '"+hash+"'";
				break;
		}
		if(!sql.equals("")) db.execSQL(sql);
	}
	/**
	 * Reads only the first user_data row as {lscore, lscore_hash, ascore, ascore_hash, bscore,
	 * bscore_hash}, scores as decimal strings; null if the table is empty.
	 */
	public String[] getHighScore() {
		String[] ql = null;
		Cursor cur = db.rawQuery("SELECT lscore, lscore_hash, ascore, ascore_hash, bscore, bscore_hash FROM user_data LIMIT 0,1", null);
		int count = cur.getCount();
		if(count > 0){
			cur.moveToFirst();
			ql = new String[]{String.valueOf(cur.getInt(0)),  cur.getString(1), String.valueOf(cur.getInt(2)), cur.getString(3),
					String.valueOf(cur.getInt(4)), cur.getString(5)};
		}
		cur.close();
		return ql;
	}
}
