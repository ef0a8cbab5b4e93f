/*
 * Stand-in for the release database site that Romlist.update downloads from; that site can't be
 * reached here. An HTTP server on 127.0.0.1 that serves the page /html/Releases/dbrelds.php?id=N
 * for each release in a release file (one a line: id;serial;name, lines with # are comments).
 * The page holds the name on line 25 and the serial on line 90; an unknown id answers 404.
 *
 *   java stubs/ReleaseDatabase.java 8089 stubs/releases.txt
 *   java -Dhttp.proxyHost=127.0.0.1 -Dhttp.proxyPort=8089 -jar target/tko.jar
 */
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.Map;

import com.sun.net.httpserver.HttpServer;

public class ReleaseDatabase {
	
	public static void main(String[] args) throws Exception {
		final Map<String, String[]> releases = new HashMap<String, String[]>();
		for (String line : Files.readAllLines(Paths.get(args[1]), StandardCharsets.UTF_8)){
			if (!line.startsWith("#") && line.contains(";")){
				String[] release = line.split(";", 3);
				releases.put(release[0].trim(), release);
			}
		}
		
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", Integer.parseInt(args[0])), 0);
		server.createContext("/html/Releases/dbrelds.php", exchange -> {
			String query = exchange.getRequestURI().getQuery();
			String[] release = query == null ? null : releases.get(query.replace("id=", ""));
			byte[] body = (release == null ? "no release" : page(release[1].trim(), release[2].trim())).getBytes(StandardCharsets.UTF_8);
			exchange.sendResponseHeaders(release == null ? 404 : 200, body.length);
			try (OutputStream out = exchange.getResponseBody()){
				out.write(body);
			}
		});
		server.start();
		System.out.println("ReleaseDatabase on 127.0.0.1:" + args[0] + " with " + releases.size() + " releases");
	}
	
	//Seite mit dem Namen in Zeile 25 und der Seriennummer in Zeile 90
	private static String page(String serial, String name){
		StringBuilder page = new StringBuilder();
		for (int line = 1; line <= 100; line++){
			if (line == 25){
				page.append("<tr><td class=\"name\"><b>").append(name).append("</b></td></tr>\n");
			} else if (line == 90){
				page.append("<td>").append(serial).append("</td>\n");
			} else {
				page.append("<!-- ").append(line).append(" -->\n");
			}
		}
		return page.toString();
	}
}
