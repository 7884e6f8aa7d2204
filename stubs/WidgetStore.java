// Stand-in for the online widget catalog server (the widget store), for trying the app on this
// machine: java stubs/WidgetStore.java <folder> [port]. <folder> holds <category>/<name>.zip, each
// with <name>/widget.xwl and its images, an optional <name>.png beside it as the entry's image,
// and an optional ratings.properties (name=rating). GET /widgets?page=N answers the catalog page;
// GET /files/<category>/<name>.zip or .png serves the file, counting the zip's downloads.
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.w3c.dom.Element;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.ConcurrentHashMap;
import java.util.zip.ZipFile;

import javax.xml.parsers.DocumentBuilderFactory;

public class WidgetStore {
	static final int PAGE_SIZE = 10;
	static final Map<String, Integer> downloads = new ConcurrentHashMap<>();
	static File root;

	public static void main(String[] args) throws IOException {
		root = new File(args[0]);
		int port = args.length > 1 ? Integer.parseInt(args[1]) : 8917;
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/widgets", WidgetStore::catalog);
		server.createContext("/files/", WidgetStore::file);
		server.start();
		System.out.println("widget store on http://127.0.0.1:" + port + "/widgets");
	}

	static void send(HttpExchange ex, int status, byte[] body) throws IOException {
		ex.sendResponseHeaders(status, body.length);
		ex.getResponseBody().write(body);
		ex.close();
	}

	static String esc(String s) {
		return s.replace("&", "&amp;").replace("<", "&lt;").replace("\"", "&quot;");
	}

	static void catalog(HttpExchange ex) throws IOException {
		String query = ex.getRequestURI().getQuery();
		int page = query != null && query.startsWith("page=") ? Integer.parseInt(query.substring(5)) : 1;
		List<File> zips = new ArrayList<>();
		File[] categories = root.listFiles(File::isDirectory);
		for (File category : categories == null ? new File[0] : categories)
			for (File zip : category.listFiles((d, n) -> n.endsWith(".zip")))
				zips.add(zip);
		zips.sort((a, b) -> a.getPath().compareTo(b.getPath()));
		Properties ratings = new Properties();
		File ratingFile = new File(root, "ratings.properties");
		if (ratingFile.isFile())
			try (FileInputStream in = new FileInputStream(ratingFile)) {
				ratings.load(in);
			}
		String base = "http://" + ex.getRequestHeaders().getFirst("Host") + "/files/";
		int pages = Math.max(1, (zips.size() + PAGE_SIZE - 1) / PAGE_SIZE);
		StringBuilder xml = new StringBuilder("<widgets page=\"" + page + "\" pages=\"" + pages + "\">");
		for (File zip : zips.subList(Math.min(zips.size(), (page - 1) * PAGE_SIZE), Math.min(zips.size(), page * PAGE_SIZE))) {
			String name = zip.getName().replaceAll("\\.zip$", "");
			String path = zip.getParentFile().getName() + "/" + name;
			Element w;
			try (ZipFile z = new ZipFile(zip)) {
				w = DocumentBuilderFactory.newInstance().newDocumentBuilder()
						.parse(z.getInputStream(z.getEntry(name + "/widget.xwl"))).getDocumentElement();
			} catch (Exception e) {
				continue;
			}
			xml.append("<widget title=\"").append(esc(w.getAttribute("title")))
					.append("\" author=\"").append(esc(w.getAttribute("author")))
					.append("\" category=\"").append(esc(zip.getParentFile().getName()))
					.append("\" updated=\"").append(new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date(zip.lastModified())))
					.append("\" rating=\"").append(ratings.getProperty(name, "0"))
					.append("\" size=\"").append(zip.length())
					.append("\" downloads=\"").append(downloads.getOrDefault(path, 0))
					.append("\" link=\"").append(esc(base + path + ".zip"))
					.append("\" img=\"").append(new File(zip.getParentFile(), name + ".png").isFile() ? esc(base + path + ".png") : "")
					.append("\">").append(esc(w.getAttribute("info"))).append("</widget>");
		}
		ex.getResponseHeaders().set("Content-Type", "text/xml; charset=utf-8");
		send(ex, 200, xml.append("</widgets>").toString().getBytes("UTF-8"));
	}

	static void file(HttpExchange ex) throws IOException {
		String path = ex.getRequestURI().getPath().substring("/files/".length());
		File f = new File(root, path);
		if (path.contains("..") || !f.isFile()) {
			send(ex, 404, new byte[0]);
			return;
		}
		if (path.endsWith(".zip"))
			downloads.merge(path.replaceAll("\\.zip$", ""), 1, Integer::sum);
		send(ex, 200, Files.readAllBytes(f.toPath()));
	}
}
