package com.elberen.tebaknada;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.elberen.tebaknada.utils.Cons;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.io.File;
import java.io.IOException;

import updateserver.UpdateServer;

/**
 * The app's start on its host here, Robolectric standing for the phone: runs the update-server
 * stand-in with Cons pointed at it, launches the manifest's launcher activity (MainMenu) and prints
 * what its screen shows. Run it with: mvn -q test -Dtest=Start
 */
@RunWith(RobolectricTestRunner.class)
public class Start {

	/** Starts the update-server stand-in on loopback and points Cons at it. */
	public static UpdateServer serve() throws IOException {
		UpdateServer server = new UpdateServer(new File("stubs/update-server"));
		String base = server.start(0);
		Cons.server_update = base + "update";
		Cons.server_data_update = base + "update_data";
		Cons.server_zip_update = base + "zip/";
		return server;
	}

	/**
	 * The activity that the launcher entry names, set up as the host starts it, with the clip folder
	 * in the app's files folder as on the phone. Media files play for a second each, as Robolectric
	 * has no decoder of its own.
	 */
	public static Activity launch() throws ClassNotFoundException {
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
		Application app = RuntimeEnvironment.getApplication();
		Cons.dodol_path = new File(app.getFilesDir(), "dodol").getPath();
		Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		Class<? extends Activity> main = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
		return Robolectric.buildActivity(main, intent).setup().get();
	}

	@Test
	public void start() throws Exception {
		UpdateServer server = serve();
		Activity main = launch();
		System.out.println(main.getString(R.string.app_name) + " (" + main.getClass().getSimpleName() + ")");
		print(main.getWindow().getDecorView());
		server.stop();
	}

	private static void print(View v) {
		if (v instanceof Button && v.isShown()) {
			System.out.println("  [" + ((Button) v).getText() + "]");
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				print(((ViewGroup) v).getChildAt(i));
			}
		}
	}
}
