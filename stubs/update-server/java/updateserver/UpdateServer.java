// Stand-in for the game's update server (stubs/): serves, on loopback, the three endpoints that the
// app's song update calls, each answer computed from songs.tsv and the clips/ folder beside it.
// Start it alone with: java stubs/update-server/java/updateserver/UpdateServer.java [port]
package updateserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public class UpdateServer {

	private final File dir;
	private HttpServer server;

	/** dir holds songs.tsv (a header line, then one song a line) and clips/NAME.mp3. */
	public UpdateServer(File dir) {
		this.dir = dir;
	}

	/** Starts on 127.0.0.1 (port 0 takes a free one) and returns the base address, ending in "/api/". */
	public String start(int port) throws IOException {
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		server.createContext("/api/update", ex -> {
			List<String[]> songs = newSongs(formMaxId(ex));
			reply(ex, "application/json", ("{\"response_code\":" + (songs.isEmpty() ? 404 : 200)
					+ ",\"numsong\":" + songs.size() + "}").getBytes(StandardCharsets.UTF_8));
		});
		server.createContext("/api/update_data", ex -> {
			List<String[]> songs = newSongs(formMaxId(ex));
			String[] cols = header();
			StringBuilder data = new StringBuilder();
			for (String[] song : songs) {
				data.append(data.length() == 0 ? "{" : ",{");
				for (int i = 0; i < cols.length; i++) {
					data.append(i == 0 ? "" : ",").append(quote(cols[i])).append(':')
							.append(i == 0 ? song[0] : quote(song[i]));
				}
				data.append('}');
			}
			reply(ex, "application/json", ("{\"response_code\":" + (songs.isEmpty() ? 404 : 200)
					+ ",\"data\":[" + data + "]}").getBytes(StandardCharsets.UTF_8));
		});
		server.createContext("/api/zip/", ex -> {
			String path = ex.getRequestURI().getPath();
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			ZipOutputStream zip = new ZipOutputStream(bytes);
			for (String[] song : newSongs(Integer.parseInt(path.substring(path.lastIndexOf('/') + 1)))) {
				zip.putNextEntry(new ZipEntry(song[1] + ".mp3"));
				zip.write(Files.readAllBytes(new File(dir, "clips/" + song[1] + ".mp3").toPath()));
				zip.closeEntry();
			}
			zip.close();
			reply(ex, "application/zip", bytes.toByteArray());
		});
		server.start();
		return "http://127.0.0.1:" + server.getAddress().getPort() + "/api/";
	}

	public void stop() {
		server.stop(0);
	}

	private String[] header() throws IOException {
		return Files.readAllLines(new File(dir, "songs.tsv").toPath()).get(0).split("\t");
	}

	/** The songs whose _id is above maxid. */
	private List<String[]> newSongs(int maxid) throws IOException {
		List<String[]> songs = new ArrayList<String[]>();
		List<String> lines = Files.readAllLines(new File(dir, "songs.tsv").toPath());
		for (String line : lines.subList(1, lines.size())) {
			String[] song = line.split("\t");
			if (Integer.parseInt(song[0]) > maxid) {
				songs.add(song);
			}
		}
		return songs;
	}

	private static int formMaxId(HttpExchange ex) throws IOException {
		String form = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
		for (String pair : form.split("&")) {
			String[] kv = pair.split("=", 2);
			if (kv.length == 2 && URLDecoder.decode(kv[0], "UTF-8").equals("maxid")) {
				return Integer.parseInt(URLDecoder.decode(kv[1], "UTF-8"));
			}
		}
		return 0;
	}

	private static String quote(String s) {
		return "\"" + s.replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
	}

	private static void reply(HttpExchange ex, String type, byte[] body) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(200, body.length);
		OutputStream out = ex.getResponseBody();
		out.write(body);
		out.close();
	}

	public static void main(String[] args) throws IOException {
		String base = new UpdateServer(new File("stubs/update-server")).start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
		System.out.println("Update server stand-in at " + base);
	}
}
