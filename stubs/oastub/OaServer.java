// OA server replacement (stubs/): the office-automation SOAP service the app talks to, which can't be
// had, as a small working server on the JDK's com.sun.net.httpserver. It answers SOAP 1.1 POSTs to
// /OAapp/WebObjects/OAapp.woa/ws/<service> from the in-memory Store, and serves over plain HTTP the
// files the app fetches (logos, the HTML views of files and documents, the full-version page).
//
// Start: java -cp <classes> oastub.OaServer [port] [data file]   (port 0 = a free port; the data file
// defaults to stubs/oa-data.txt). Tests start it in-process with OaServer.start(0).
package oastub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.Executors;

import javax.imageio.ImageIO;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class OaServer {

	public static final String WS_PATH = "/OAapp/WebObjects/OAapp.woa/ws/";
	public static final Path DEFAULT_DATA = Paths.get("stubs", "oa-data.txt");

	/** A page served over HTTP: the path after its prefix gives the HTML, or null for 404. */
	public interface Page {
		String html(String rest);
	}

	public final Store store;
	private final HttpServer http;
	private final Map<String, Object> services = new LinkedHashMap<String, Object>();
	private final Map<String, Page> pages = new LinkedHashMap<String, Page>();

	private OaServer(int port, Store store) throws IOException {
		this.store = store;
		services.put("hiUserInfoWs", new UserInfoWs(this));
		services.put("wapMainMenuWs", new MainMenuWs(this));
		services.put("hiMsgManagerWs", new MsgManagerWs(this));
		services.put("hiOasp03ManagerWs", new ContactWs(this));
		services.put("hiOasp05ManagerWs", new DocWs(this));
		services.put("hiOasp10ManagerWs", new ScheduleWs(this));
		services.put("hiOasp51ManagerWs", new TaskWs(this));
		services.put("hiTraceManagerWs", new TraceWs(this));
		http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		http.setExecutor(Executors.newCachedThreadPool());
		http.createContext(WS_PATH, this::soap);
		http.createContext("/", this::get);
	}

	public static OaServer start(int port) throws IOException {
		return start(port, DEFAULT_DATA);
	}

	public static OaServer start(int port, Path data) throws IOException {
		OaServer server = new OaServer(port, Store.load(data));
		server.http.start();
		return server;
	}

	public int port() {
		return http.getAddress().getPort();
	}

	public void stop() {
		http.stop(0);
	}

	/** Registers the HTML pages under a path prefix. */
	public void page(String prefix, Page page) {
		pages.put(prefix, page);
	}

	private void soap(HttpExchange ex) throws IOException {
		String service = ex.getRequestURI().getPath().substring(WS_PATH.length());
		String namespace = "", operation = "?", reply;
		Object result = null;
		try (InputStream in = ex.getRequestBody()) {
			DocumentBuilderFactory f = DocumentBuilderFactory.newInstance();
			f.setNamespaceAware(true);
			Element body = child(f.newDocumentBuilder().parse(in).getDocumentElement(), "Body");
			Element method = child(body, null);
			operation = method.getLocalName();
			namespace = method.getNamespaceURI() == null ? "" : method.getNamespaceURI();
			Map<String, String> params = new LinkedHashMap<String, String>();
			for (Node n = method.getFirstChild(); n != null; n = n.getNextSibling()) {
				if (n instanceof Element) {
					Element e = (Element) n;
					boolean nil = "true".equals(e.getAttributeNS("http://www.w3.org/2001/XMLSchema-instance", "nil"));
					params.put(e.getLocalName().trim(), nil ? null : e.getTextContent());
				}
			}
			Object target = services.get(service);
			if (target == null)
				throw new Call.Fault("unknown service " + service);
			Method m;
			try {
				m = target.getClass().getMethod(operation, Call.class);
			} catch (NoSuchMethodException e) {
				throw new Call.Fault("unknown operation " + service + "." + operation);
			}
			synchronized (store) {
				result = m.invoke(target, new Call(service, operation, params, store));
			}
			if (result instanceof byte[])
				result = Base64.getEncoder().encodeToString((byte[]) result);
			reply = "<ns:" + operation + "Response xmlns:ns=\"" + escape(namespace) + "\">"
					+ (result == null ? "<return xsi:nil=\"true\"/>" : "<return>" + escape(result.toString()) + "</return>")
					+ "</ns:" + operation + "Response>";
			send(ex, 200, "text/xml; charset=utf-8", envelope(reply));
		} catch (Exception e) {
			Throwable cause = e instanceof InvocationTargetException ? e.getCause() : e;
			reply = "<soap:Fault><faultcode>soap:Server</faultcode><faultstring>" + escape(String.valueOf(cause))
					+ "</faultstring></soap:Fault>";
			send(ex, 500, "text/xml; charset=utf-8", envelope(reply));
		}
	}

	private static Element child(Element parent, String localName) {
		for (Node n = parent.getFirstChild(); n != null; n = n.getNextSibling())
			if (n instanceof Element && (localName == null || localName.equals(n.getLocalName())))
				return (Element) n;
		throw new Call.Fault("no " + localName + " element");
	}

	private static String envelope(String body) {
		return "<?xml version=\"1.0\" encoding=\"utf-8\"?><soap:Envelope xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\""
				+ " xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\"><soap:Body>" + body + "</soap:Body></soap:Envelope>";
	}

	public static String escape(String s) {
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}

	private void get(HttpExchange ex) throws IOException {
		String path = ex.getRequestURI().getPath();
		if (path.startsWith("/OAapp/logo/") && path.endsWith(".png")) {
			send(ex, 200, "image/png", logo(path.contains("big") ? 240 : 120, path.contains("big") ? 72 : 36));
			return;
		}
		for (Map.Entry<String, Page> p : pages.entrySet()) {
			if (path.startsWith(p.getKey())) {
				String html;
				synchronized (store) {
					html = p.getValue().html(path.substring(p.getKey().length()));
				}
				if (html != null) {
					send(ex, 200, "text/html; charset=utf-8", html);
					return;
				}
			}
		}
		send(ex, 404, "text/plain; charset=utf-8", "not found");
	}

	/** The company logo: a plain placeholder, one solid shape. */
	private static byte[] logo(int w, int h) throws IOException {
		BufferedImage img = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
		Graphics2D g = img.createGraphics();
		g.setColor(new Color(0x1F4E8C));
		g.fillRect(0, 0, w, h);
		g.dispose();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(img, "png", out);
		return out.toByteArray();
	}

	/** A plain HTML page with a title and the text. */
	public static String html(String title, String text) {
		return "<html><head><meta charset=\"utf-8\"><title>" + escape(title) + "</title></head><body><h3>" + escape(title)
				+ "</h3><pre>" + escape(text) + "</pre></body></html>";
	}

	private static void send(HttpExchange ex, int status, String type, Object body) throws IOException {
		byte[] bytes = body instanceof byte[] ? (byte[]) body : body.toString().getBytes(StandardCharsets.UTF_8);
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(status, bytes.length);
		try (OutputStream out = ex.getResponseBody()) {
			out.write(bytes);
		}
	}

	public static void main(String[] args) throws IOException {
		int port = args.length > 0 ? Integer.parseInt(args[0]) : Integer.getInteger("oa.port", 0);
		OaServer server = start(port, args.length > 1 ? Paths.get(args[1]) : DEFAULT_DATA);
		System.out.println("OA server on 127.0.0.1:" + server.port());
	}
}
