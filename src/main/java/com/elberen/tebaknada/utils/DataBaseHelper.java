package com.elberen.tebaknada.utils;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteDatabase.CursorFactory;
import android.database.sqlite.SQLiteOpenHelper;

import com.elberen.tebaknada.serv.DownloadTask;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Scanner;

/**
 * The song database. The name and version that callers pass are not used: the file is songs.db at
 * version 1, made on first use from the schema and seed rows in assets/db/tebaknada.sql; the seed
 * songs' clips (assets/dodol) are put into Cons.dodol_path then.
 */
public class DataBaseHelper extends SQLiteOpenHelper {

	private final Context c;

	public DataBaseHelper(Context c, String name, CursorFactory factory, int version) {
		this(c, "songs.db");
	}

	DataBaseHelper(Context c, String fileName) {
		super(c, fileName, null, 1);
		this.c = c;
	}

	// Opening the database once runs onCreate when the file doesn't exist yet.
	public void createDataBase() {
		getWritableDatabase().close();
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		try {
			// one statement per ';', none of the seed values holds one
			Scanner sql = new Scanner(c.getAssets().open("db/tebaknada.sql"), "UTF-8").useDelimiter(";");
			while (sql.hasNext()) {
				String statement = sql.next();
				if (statement.trim().length() > 0) {
					db.execSQL(statement);
				}
			}
			sql.close();
			if (getDatabaseName().equals("songs.db")) {
				new File(Cons.dodol_path).mkdirs();
				for (String clip : c.getAssets().list("dodol")) {
					InputStream in = c.getAssets().open("dodol/" + clip);
					DownloadTask.copy(in, new FileOutputStream(new File(Cons.dodol_path, clip)));
					in.close();
				}
			}
		} catch (IOException e) {
			throw new RuntimeException(e);
		}
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}
}
