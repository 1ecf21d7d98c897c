package com.elberen.tebaknada.serv;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;

import com.elberen.tebaknada.utils.Cons;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * Run with (url, fileName, unzip): downloads url into fileName in the app's files folder (the
 * folder above Cons.dodol_path) and, when unzip is "1", unpacks the zip's clips into
 * Cons.dodol_path, where the rounds open them.
 */
public class DownloadTask extends AsyncTask<String, Void, Boolean> {

	private Context context;
	private ProgressDialog dialog;

	public DownloadTask(Context context) {
		this.context = context;
	}

	@Override
	protected void onPreExecute() {
		dialog = ProgressDialog.show(context, "Mengunduh Lagu", "Mohon tunggu sebentar...", true);
	}

	@Override
	protected Boolean doInBackground(String... args) {
		File dodol = new File(Cons.dodol_path);
		File file = new File(dodol.getParentFile(), args[1]);
		try {
			dodol.mkdirs();
			InputStream in = new URL(args[0]).openStream();
			copy(in, new FileOutputStream(file));
			in.close();

			if ("1".equals(args[2])) {
				ZipInputStream zip = new ZipInputStream(new FileInputStream(file));
				for (ZipEntry e; (e = zip.getNextEntry()) != null;) {
					if (!e.isDirectory()) {
						File clip = new File(dodol, new File(e.getName()).getName());
						copy(zip, new FileOutputStream(clip));
					}
				}
				zip.close();
			}
			return true;
		} catch (IOException e) {
			e.printStackTrace();
			return false;
		}
	}

	@Override
	protected void onPostExecute(Boolean done) {
		if ((dialog != null) && (dialog.isShowing())) {
			dialog.dismiss();
		}
	}

	// Copies in to out and closes out only: a zip stream stays open for its next entry.
	public static void copy(InputStream in, OutputStream out) throws IOException {
		byte[] buf = new byte[8192];
		for (int n; (n = in.read(buf)) > 0;) {
			out.write(buf, 0, n);
		}
		out.close();
	}
}
