/*
 * Shared static settings: a local file path, three server endpoint URLs, an ads on/off flag and
 * two integer values; none are final, so any code may reassign them.
 */
package com.elberen.tebaknada.utils;

public class Cons {
	public static String dodol_path = "/data/data/com.elberen.tebaknada/files/dodol";
	public static String server_update = "http://api.quizapp.example/api/update";
	public static String server_data_update = "http://api.quizapp.example/api/update_data";
	public static String server_zip_update = "http://api.quizapp.example/api/zip/";
	public static Boolean ads_active = true;
	public static int plus_second1 = 4;
	public static int plus_second2 = 5;
}
