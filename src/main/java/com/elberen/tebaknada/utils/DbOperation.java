/*
 * Reads and updates the songs table through a database from DataBaseHelper. db stays null until
 * open(), so open() must come before any query and close() after. The question methods each pick
 * one random song, skipping already used ids, and return its id, name, answer and four options.
 */
package com.elberen.tebaknada.utils;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;

public class DbOperation{
	
	private Context c;
	private SQLiteDatabase db;
	private final DataBaseHelper dbHelper;
	
	public DbOperation(Context c){
		this.c = c;
		// Construction fails with an Error, not a checked exception, if createDataBase throws for
		// any reason.
		dbHelper = new DataBaseHelper(this.c, "", null, 0);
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
	 * lastQID is joined with commas, e.g. ["3","7","12"] gives NOT IN(3,7,12); an empty list drops
	 * the filter. Returns {id, name, lanswer, la, lb, lc, ld}. If every song is excluded, the
	 * unfiltered query is run and closed unread, so null is returned.
	 */
	public String[] getQuestion(ArrayList<String> lastQID) {
		String[] ql = null;
		String notin = "";
		int i = 0;
		Cursor cur;
		if(lastQID.size() > 0){
			for(String lq : lastQID){
				notin += lq;
				i++;
				if(i < lastQID.size()){
					notin += ",";
				}
			}
			cur = db.rawQuery("SELECT _id, name, lanswer, la, lb, lc, ld  FROM songs WHERE _id NOT IN("+notin+") ORDER BY RANDOM() LIMIT 0,1", null);
		}else{
			cur = db.rawQuery("SELECT _id, name, lanswer, la, lb, lc, ld  FROM songs ORDER BY RANDOM() LIMIT 0,1", null);
		}
		int count = cur.getCount();
		if(count == 0){
			cur.close();
			cur = db.rawQuery("SELECT _id, name, lanswer, la, lb, lc, ld  FROM songs ORDER BY RANDOM() LIMIT 0,1", null);
		}else{
			cur.moveToFirst();
			ql = new String[]{String.valueOf(cur.getInt(0)),  cur.getString(1), cur.getString(2), cur.getString(3),
					cur.getString(4), cur.getString(5), cur.getString(6)};
		}
		cur.close();
		return ql;
	}
	
	/**
	 * Same selection as getQuestion but returns the aanswer and aa to ad columns.
	 */
	public String[] getQuestionArtist(ArrayList<String> lastQID) {
		String[] ql = null;
		String notin = "";
		int i = 0;
		Cursor cur;
		if(lastQID.size() > 0){
			for(String lq : lastQID){
				notin += lq;
				i++;
				if(i < lastQID.size()){
					notin += ",";
				}
			}
			cur = db.rawQuery("SELECT _id, name, aanswer, aa, ab, ac, ad  FROM songs WHERE _id NOT IN("+notin+") ORDER BY RANDOM() LIMIT 0,1", null);
		}else{
			cur = db.rawQuery("SELECT _id, name, aanswer, aa, ab, ac, ad  FROM songs ORDER BY RANDOM() LIMIT 0,1", null);
		}
		int count = cur.getCount();
		if(count == 0){
			cur.close();
			cur = db.rawQuery("SELECT _id, name, aanswer, aa, ab, ac, ad  FROM songs ORDER BY RANDOM() LIMIT 0,1", null);
		}else{
			cur.moveToFirst();
			ql = new String[]{String.valueOf(cur.getInt(0)),  cur.getString(1), cur.getString(2), cur.getString(3),
					cur.getString(4), cur.getString(5), cur.getString(6)};
		}
		cur.close();
		return ql;
		
	}
	
	public int getMaxId() {
		int max = -1;
		// MAX over the table always yields exactly one row, so count is 1 even when the table is
		// empty, and the NULL then reads as 0 rather than -1.
		Cursor cur = db.rawQuery("SELECT MAX(_id) FROM songs", null);
		int count = cur.getCount();
		if(count > 0){
			cur.moveToFirst();
			max = cur.getInt(0);
		}
		cur.close();
		return max;
	}
	/**
	 * Adds i to the song's showed counter; a negative i lowers it.
	 */
	public void updateShowed(int song_id, int i) {
		db.execSQL("UPDATE songs SET showed = showed + "+i+" WHERE _id = "+song_id);
	}
	public void insertSong(String[] song) {
		// values are bound so quotes in song data cannot break the statement
		String sql = "INSERT INTO songs(_id, name, lanswer, la, lb, lc, ld, aanswer, aa, ab, ac, ad, showed)";
		sql += " VALUES(?,?,?,?,?,?,?";
		// song must hold at least 12 entries, indices 0 to 11; the new row's showed starts at the
		// lowest existing count.
		sql += ",?,?,?,?,?,(SELECT MIN(showed) FROM songs))";
		db.execSQL(sql, new Object[]{song[0], song[1], song[2], song[3], song[4], song[5], song[6],
				song[7], song[8], song[9], song[10], song[11]});
	}
}
