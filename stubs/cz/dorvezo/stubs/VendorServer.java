/*
 * Stand-in for the vendor's web servers (the hosts under .example that the app and its engine
 * call): one small HTTP server on this machine. Its address is the system property
 * "vendor.server"; start() sets it and installs a URL handler, so that Java code opening a vendor
 * URL reaches this server too. It keeps every request it gets, for tests.
 */
package cz.dorvezo.stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.robolectric.RuntimeEnvironment;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLDecoder;
import java.net.URLConnection;
import java.net.URLStreamHandler;
import java.net.URLStreamHandlerFactory;
import java.util.ArrayList;
import java.util.List;

import javax.imageio.ImageIO;

public class VendorServer {
	/** One request as the server got it. */
	public static class Request {
		public String method;
		public String path;
		public String query;
		public String body;
	}

	static HttpServer sServer;
	static final List<Request> sRequests = new ArrayList<Request>();
	/** Products the shop has sold in this test, to its application; none unless the test sells one. */
	static final List<String> sSold = new ArrayList<String>();
	static Object sSoldTo;
	/** URLs made before the handler was installed; new URLs on them keep the JDK's own handlers. */
	static URL sLocalHttp;
	static URL sHttps;

	/** Starts the server once and points vendor URLs at it. */
	public static synchronized void start() {
		if (sServer != null) {
			return;
		}
		try {
			sServer = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
		sServer.createContext("/", new HttpHandler() {
			public void handle(HttpExchange exchange) throws IOException {
				answer(exchange);
			}
		});
		sServer.start();
		System.setProperty("vendor.server", "http://127.0.0.1:" + sServer.getAddress().getPort());
		try {
			sLocalHttp = new URL(System.getProperty("vendor.server") + "/");
			sHttps = new URL("https://127.0.0.1/");
			URL.setURLStreamHandlerFactory(new URLStreamHandlerFactory() {
				public URLStreamHandler createURLStreamHandler(String protocol) {
					return protocol.equals("http") || protocol.equals("https") ? new VendorHandler() : null;
				}
			});
		} catch (MalformedURLException e) {
			throw new IllegalStateException(e);
		} catch (Error e) {
			// another sandbox of this JVM installed the handler already
		}
	}

	/** The providers the app may make an account with: each an account template with its form. */
	static final String[][] PROVIDERS = {{"Carrier One", "sip.one.example", "3f51b5"}, {"Carrier Two", "sip.two.example", "ef6c00"}};

	static String providerList() {
		StringBuffer xml = new StringBuffer("<accounts>");
		for (int i = 0; i < PROVIDERS.length; i++) {
			xml.append("<account><title>").append(PROVIDERS[i][0]).append("</title>")
					.append("<icon>https://providers.softphone.example/icons/").append(i).append(".png</icon>")
					.append("<props><prop name=\"title\" default=\"").append(PROVIDERS[i][0]).append("\"/>")
					.append("<prop name=\"host\" default=\"").append(PROVIDERS[i][1]).append("\"/></props>")
					.append("<plist tag=\"newaccount\"><dict><key>PreferenceSpecifiers</key><array>")
					.append(field("Username", "username", false)).append(field("Password", "password", true))
					.append("</array></dict></plist></account>");
		}
		return xml.append("</accounts>").toString();
	}

	static String field(String title, String key, boolean secure) {
		return "<dict><key>Type</key><string>PSTextFieldSpecifier</string><key>Title</key><string>" + title
				+ "</string><key>Key</key><string>" + key + "</string>" + (secure ? "<key>Secure</key><true/>" : "") + "</dict>";
	}

	/** A provider's icon: a square in its colour. */
	static byte[] icon(int provider) throws IOException {
		BufferedImage image = new BufferedImage(32, 32, BufferedImage.TYPE_INT_RGB);
		Graphics2D g = image.createGraphics();
		g.setColor(new Color(Integer.parseInt(PROVIDERS[provider][2], 16)));
		g.fillRect(0, 0, 32, 32);
		g.dispose();
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		ImageIO.write(image, "png", png);
		return png.toByteArray();
	}

	/** The shop sells product: from now on it answers that it was bought. Only tests call this. */
	public static synchronized void sell(String product) {
		sold().add(product);
	}

	/** The sales of this test: a new test's application has bought nothing. */
	static synchronized List<String> sold() {
		if (sSoldTo != RuntimeEnvironment.getApplication()) {
			sSold.clear();
			sSoldTo = RuntimeEnvironment.getApplication();
		}
		return sSold;
	}

	/** The requests so far, oldest first. */
	public static synchronized List<Request> requests() {
		return new ArrayList<Request>(sRequests);
	}

	/** Where a URL goes: a vendor URL to this server, any other as it is. */
	public static String redirect(String url) {
		try {
			URL u = new URL(url);
			if (!u.getHost().endsWith(".example")) {
				return url;
			}
			return System.getProperty("vendor.server") + u.getFile();
		} catch (MalformedURLException e) {
			return url;
		}
	}

	static void answer(HttpExchange exchange) throws IOException {
		Request request = new Request();
		request.method = exchange.getRequestMethod();
		request.path = exchange.getRequestURI().getPath();
		request.query = exchange.getRequestURI().getRawQuery();
		request.body = new String(readAll(exchange.getRequestBody()), "UTF-8");
		synchronized (VendorServer.class) {
			sRequests.add(request);
		}
		int status = 404;
		String response = "";
		byte[] bytes = null;
		if (request.path.equals("/api/accounts")) {
			status = 200;
			response = providerList();
		} else if (request.path.matches("/icons/[0-9]+\\.png") && Integer.parseInt(request.path.replaceAll("\\D", "")) < PROVIDERS.length) {
			status = 200;
			bytes = icon(Integer.parseInt(request.path.replaceAll("\\D", "")));
		} else if (request.path.equals("/SIPLog/upload.php") && request.method.equals("POST")) {
			status = 200;
			response = "OK";
		} else if (request.path.equals("/api/apps")) {
			// the products asked about that were sold, one a line
			status = 200;
			String products = URLDecoder.decode(param(request.query, "products"), "UTF-8");
			StringBuffer sold = new StringBuffer();
			synchronized (VendorServer.class) {
				for (String product : products.split(",")) {
					if (sold().contains(product)) {
						sold.append(product).append('\n');
					}
				}
			}
			response = sold.toString();
		} else if (request.path.startsWith("/api/") && request.method.equals("POST")) {
			// usage reports
			status = 200;
		}
		if (bytes == null) {
			bytes = response.getBytes("UTF-8");
		}
		exchange.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
		OutputStream out = exchange.getResponseBody();
		out.write(bytes);
		out.close();
	}

	static String param(String query, String name) {
		if (query != null) {
			for (String pair : query.split("&")) {
				if (pair.startsWith(name + "=")) {
					return pair.substring(name.length() + 1);
				}
			}
		}
		return "";
	}

	static byte[] readAll(InputStream in) throws IOException {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		byte[] buffer = new byte[4096];
		int n;
		while ((n = in.read(buffer)) > 0) {
			bytes.write(buffer, 0, n);
		}
		in.close();
		return bytes.toByteArray();
	}

	/** Opens http and https URLs: vendor ones on this server, the others with the JDK's own handlers. */
	static class VendorHandler extends URLStreamHandler {
		@Override
		protected URLConnection openConnection(URL u) throws IOException {
			String target = redirect(u.toString());
			return new URL(target.startsWith("https:") ? sHttps : sLocalHttp, target).openConnection();
		}
	}
}
