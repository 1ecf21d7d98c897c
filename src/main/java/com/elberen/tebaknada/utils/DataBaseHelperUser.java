package com.elberen.tebaknada.utils;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase.CursorFactory;

/**
 * The user database (user.db): the high scores in user_data, made from the same schema and seed as
 * the song database.
 */
public class DataBaseHelperUser extends DataBaseHelper {

	public DataBaseHelperUser(Context c, String name, CursorFactory factory, int version) {
		super(c, "user.db");
	}
}
