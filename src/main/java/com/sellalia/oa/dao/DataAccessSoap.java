package com.sellalia.oa.dao;

import com.bravetro.utils.Base64;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.xml.sax.helpers.DefaultHandler;

/**
 * SOAP 1.1 调用（HttpURLConnection，不依赖ksoap2）
 * 
 * Wire format. request() POSTs to url with the headers
 * "Content-Type: text/xml; charset=utf-8" and "SOAPAction: "&lt;namespace&gt;&lt;method&gt;"" (quoted),
 * and this UTF-8 body:
 * 
 * <pre>
 * &lt;?xml version="1.0" encoding="utf-8"?&gt;
 * &lt;soapenv:Envelope xmlns:soapenv="http://schemas.xmlsoap.org/soap/envelope/"
 *     xmlns:xsi="http://www.w3.org/2001/XMLSchema-instance"
 *     xmlns:xsd="http://www.w3.org/2001/XMLSchema"&gt;
 * &lt;soapenv:Body&gt;
 * &lt;ns:wapLogin xmlns:ns="&lt;namespace&gt;"&gt;
 * &lt;id xsi:type="xsd:string"&gt;admin&lt;/id&gt;
 * &lt;pageNumber xsi:type="xsd:int"&gt;1&lt;/pageNumber&gt;
 * &lt;viewFlg xsi:type="xsd:boolean"&gt;true&lt;/viewFlg&gt;
 * &lt;readFile xsi:type="xsd:base64Binary"&gt;AAEC...&lt;/readFile&gt;
 * &lt;msgId xsi:nil="true"/&gt;
 * &lt;/ns:wapLogin&gt;
 * &lt;/soapenv:Body&gt;
 * &lt;/soapenv:Envelope&gt;
 * </pre>
 * 
 * The method element is in the namespace given to the constructor; the property elements are
 * unqualified, one per setProperty call, in call order. Names are trimmed ("state " is sent as
 * state). A byte[] value is sent as base64 (xsd:base64Binary), a null value as an empty element
 * with xsi:nil="true", anything else as its text (XML-escaped; characters XML 1.0 cannot carry
 * are dropped). The xsi:type follows the PropertyType (string, int, boolean; TYPE_OBJECT with a
 * value that is not a byte[] is sent as xsd:string).
 * 
 * The reply must be a 2xx SOAP envelope whose Body holds one response element; the return value
 * is that element's first child element, e.g.
 * &lt;soapenv:Body&gt;&lt;ns:wapLoginResponse xmlns:ns="..."&gt;&lt;return&gt;TEXT&lt;/return&gt;&lt;/ns:wapLoginResponse&gt;&lt;/soapenv:Body&gt;.
 * request() gives TEXT (the element's text, "" when empty, null when it carries xsi:nil="true").
 * A non-2xx status, a soapenv:Fault in the Body, a missing return element, a return element with
 * child elements or a reply that does not parse all throw an Exception.
 * requestBytes() sends the same request and base64-decodes TEXT.
 */
public class DataAccessSoap {

	/** 参数类型 */
	public enum PropertyType {
		TYPE_STRING,
		TYPE_INTEGER,
		TYPE_BOOLEAN,
		TYPE_OBJECT
	}

	private static final String NS_SOAP_ENV = "http://schemas.xmlsoap.org/soap/envelope/";
	private static final String NS_XSI = "http://www.w3.org/2001/XMLSchema-instance";
	private static final String NS_XSD = "http://www.w3.org/2001/XMLSchema";

	private static final int CONNECT_TIMEOUT = 10 * 1000;	// 连接超时
	private static final int READ_TIMEOUT = 60 * 1000;		// 读取超时

	private String mNamespace;	// 命名空间
	private String mUrl;		// 服务地址
	private String mMethod;		// 方法名
	/**
	 * Parameters in call order; the server reads them in this order.
	 */
	private List<Property> mProperties = new ArrayList<Property>();

	private static class Property {
		String name;
		Object value;
		PropertyType type;
	}

	public DataAccessSoap(String namespace, String url, String method) {
		this.mNamespace = namespace;
		this.mUrl = url;
		this.mMethod = method;
	}

	/**
	 * 添加参数。value may be a String, a boxed int or boolean, a byte[] or null.
	 */
	public void setProperty(String name, Object value, PropertyType type) {
		Property p = new Property();
		p.name = name.trim();
		p.value = value;
		p.type = type;
		mProperties.add(p);
	}

	/**
	 * 发送请求，返回结果文本
	 */
	public String request() throws Exception {
		byte[] reply = post(buildEnvelope().getBytes("UTF-8"));
		return parseReturn(reply);
	}

	/**
	 * 发送请求，返回base64解码后的字节（结果为nil时返回null）
	 */
	public byte[] requestBytes() throws Exception {
		String text = request();
		if (text == null) {
			return null;
		}
		return Base64.decode(text);
	}

	// 构造SOAP报文
	private String buildEnvelope() {
		StringBuilder sb = new StringBuilder();
		sb.append("<?xml version=\"1.0\" encoding=\"utf-8\"?>");
		sb.append("<soapenv:Envelope xmlns:soapenv=\"").append(NS_SOAP_ENV)
				.append("\" xmlns:xsi=\"").append(NS_XSI)
				.append("\" xmlns:xsd=\"").append(NS_XSD).append("\">");
		sb.append("<soapenv:Body>");
		sb.append("<ns:").append(mMethod).append(" xmlns:ns=\"");
		escape(sb, mNamespace == null ? "" : mNamespace);
		sb.append("\">");
		for (Property p : mProperties) {
			if (p.value == null) {
				sb.append('<').append(p.name).append(" xsi:nil=\"true\"/>");
				continue;
			}
			String xsdType;
			String text;
			if (p.value instanceof byte[]) {
				byte[] bytes = (byte[]) p.value;
				xsdType = "xsd:base64Binary";
				text = Base64.encodeBytes(bytes, 0, bytes.length);
			} else if (p.type == PropertyType.TYPE_INTEGER) {
				xsdType = "xsd:int";
				text = String.valueOf(p.value);
			} else if (p.type == PropertyType.TYPE_BOOLEAN) {
				xsdType = "xsd:boolean";
				text = String.valueOf(p.value);
			} else {
				xsdType = "xsd:string";
				text = String.valueOf(p.value);
			}
			sb.append('<').append(p.name).append(" xsi:type=\"").append(xsdType).append("\">");
			escape(sb, text);
			sb.append("</").append(p.name).append('>');
		}
		sb.append("</ns:").append(mMethod).append('>');
		sb.append("</soapenv:Body>");
		sb.append("</soapenv:Envelope>");
		return sb.toString();
	}

	// XML转义；\r 以字符引用保留，XML 1.0 不允许的控制字符丢弃
	private static void escape(StringBuilder sb, String s) {
		for (int i = 0; i < s.length(); i++) {
			char c = s.charAt(i);
			switch (c) {
			case '&':
				sb.append("&amp;");
				break;
			case '<':
				sb.append("&lt;");
				break;
			case '>':
				sb.append("&gt;");
				break;
			case '"':
				sb.append("&quot;");
				break;
			case '\'':
				sb.append("&apos;");
				break;
			case '\r':
				sb.append("&#13;");
				break;
			default:
				if (c < 0x20 && c != '\t' && c != '\n') {
					break;
				}
				if (c == 0xFFFE || c == 0xFFFF) {
					break;
				}
				sb.append(c);
			}
		}
	}

	// 发送POST请求，返回应答内容
	private byte[] post(byte[] body) throws Exception {
		HttpURLConnection conn = (HttpURLConnection) new URL(mUrl).openConnection();
		try {
			conn.setConnectTimeout(CONNECT_TIMEOUT);
			conn.setReadTimeout(READ_TIMEOUT);
			conn.setRequestMethod("POST");
			conn.setDoOutput(true);
			conn.setUseCaches(false);
			conn.setFixedLengthStreamingMode(body.length);
			conn.setRequestProperty("Content-Type", "text/xml; charset=utf-8");
			conn.setRequestProperty("SOAPAction", "\"" + mNamespace + mMethod + "\"");
			OutputStream out = conn.getOutputStream();
			try {
				out.write(body);
			} finally {
				out.close();
			}
			int status = conn.getResponseCode();
			if (status < 200 || status >= 300) {
				// A SOAP fault usually comes with status 500; its faultstring makes a better
				// message than the bare status.
				String fault = null;
				InputStream err = conn.getErrorStream();
				if (err != null) {
					try {
						fault = findFault(parse(readAll(err)));
					} catch (Exception e) {
						fault = null;
					}
				}
				throw new IOException("HTTP " + status + " from " + mUrl + " (" + mMethod + ")"
						+ (fault == null ? "" : ": " + fault));
			}
			return readAll(conn.getInputStream());
		} finally {
			conn.disconnect();
		}
	}

	private static byte[] readAll(InputStream in) throws IOException {
		try {
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			byte[] buffer = new byte[8192];
			int n;
			while ((n = in.read(buffer)) != -1) {
				bos.write(buffer, 0, n);
			}
			return bos.toByteArray();
		} finally {
			in.close();
		}
	}

	private static Document parse(byte[] xml) throws Exception {
		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		factory.setNamespaceAware(true);
		try {
			// No DOCTYPE is expected in a SOAP reply; refusing it keeps entities out.
			factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
		} catch (Exception e) {
			// Not every parser knows this feature.
		}
		DocumentBuilder builder = factory.newDocumentBuilder();
		// Parse errors surface as the thrown exception only, not as console output.
		builder.setErrorHandler(new DefaultHandler());
		return builder.parse(new ByteArrayInputStream(xml));
	}

	// 取得应答中 Body 下的第一个元素
	private static Element findBodyChild(Document doc) throws Exception {
		Element envelope = doc.getDocumentElement();
		if (envelope == null || !"Envelope".equals(localName(envelope))) {
			throw new Exception("reply is not a SOAP envelope");
		}
		Element body = null;
		for (Element e = firstElement(envelope); e != null; e = nextElement(e)) {
			if ("Body".equals(localName(e))) {
				body = e;
				break;
			}
		}
		if (body == null) {
			throw new Exception("reply has no SOAP Body");
		}
		Element child = firstElement(body);
		if (child == null) {
			throw new Exception("reply Body is empty");
		}
		return child;
	}

	// Fault 时返回 faultstring（无则为"SOAP Fault"），否则返回 null
	private static String findFault(Document doc) throws Exception {
		Element child = findBodyChild(doc);
		if (!"Fault".equals(localName(child))) {
			return null;
		}
		for (Element e = firstElement(child); e != null; e = nextElement(e)) {
			if ("faultstring".equals(localName(e))) {
				return e.getTextContent();
			}
		}
		return "SOAP Fault";
	}

	// 解析应答，返回 return 元素的文本
	private String parseReturn(byte[] reply) throws Exception {
		Document doc = parse(reply);
		String fault = findFault(doc);
		if (fault != null) {
			throw new Exception("SOAP Fault from " + mUrl + " (" + mMethod + "): " + fault);
		}
		Element response = findBodyChild(doc);
		Element ret = firstElement(response);
		if (ret == null) {
			throw new Exception("reply " + localName(response) + " has no return value");
		}
		String nil = ret.getAttributeNS(NS_XSI, "nil");
		if (nil != null && ("true".equals(nil.trim()) || "1".equals(nil.trim()))) {
			return null;
		}
		if (firstElement(ret) != null) {
			throw new Exception("return value of " + mMethod + " is not simple text");
		}
		return ret.getTextContent();
	}

	private static String localName(Node n) {
		String name = n.getLocalName();
		if (name == null) {
			name = n.getNodeName();
			int colon = name.indexOf(':');
			if (colon >= 0) {
				name = name.substring(colon + 1);
			}
		}
		return name;
	}

	private static Element firstElement(Node parent) {
		for (Node n = parent.getFirstChild(); n != null; n = n.getNextSibling()) {
			if (n.getNodeType() == Node.ELEMENT_NODE) {
				return (Element) n;
			}
		}
		return null;
	}

	private static Element nextElement(Node node) {
		for (Node n = node.getNextSibling(); n != null; n = n.getNextSibling()) {
			if (n.getNodeType() == Node.ELEMENT_NODE) {
				return (Element) n;
			}
		}
		return null;
	}
}
