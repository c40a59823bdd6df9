package com.sellalia.oa.dao;

import com.bravetro.utils.Base64;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * SOAP 1.1 调用（HttpURLConnection）
 * 
 * request() POSTs to url (Content-Type text/xml; charset=utf-8, SOAPAction "namespace+method") an
 * envelope whose Body holds the method element in the given namespace, with one unqualified child
 * element per setProperty call, in call order: names trimmed, text XML-escaped, a byte[] as base64,
 * a null value as an empty element with xsi:nil="true". It returns the text of the first child of
 * the response element in the reply's Body (null when that carries xsi:nil="true"). A non-2xx
 * status, a SOAP Fault or a reply that can't be read throws. requestBytes() base64-decodes it.
 */
public class DataAccessSoap {

	/** 参数类型 */
	public enum PropertyType {
		TYPE_STRING,
		TYPE_INTEGER,
		TYPE_BOOLEAN,
		TYPE_OBJECT
	}

	private static final String NS_XSI = "http://www.w3.org/2001/XMLSchema-instance";

	private String mNamespace;	// 命名空间
	private String mUrl;		// 服务地址
	private String mMethod;		// 方法名
	private List<String> mNames = new ArrayList<String>();	// 参数名，按调用顺序
	private List<Object> mValues = new ArrayList<Object>();	// 参数值

	public DataAccessSoap(String namespace, String url, String method) {
		this.mNamespace = namespace;
		this.mUrl = url;
		this.mMethod = method;
	}

	/**
	 * 添加参数。value may be a String, a boxed int or boolean, a byte[] or null.
	 */
	public void setProperty(String name, Object value, PropertyType type) {
		mNames.add(name.trim());
		mValues.add(value);
	}

	/**
	 * 发送请求，返回结果文本
	 */
	public String request() throws Exception {
		HttpURLConnection conn = (HttpURLConnection) new URL(mUrl).openConnection();
		try {
			conn.setConnectTimeout(10 * 1000);
			conn.setReadTimeout(60 * 1000);
			conn.setDoOutput(true);
			conn.setRequestProperty("Content-Type", "text/xml; charset=utf-8");
			conn.setRequestProperty("SOAPAction", "\"" + mNamespace + mMethod + "\"");
			OutputStream out = conn.getOutputStream();
			out.write(buildEnvelope().getBytes("UTF-8"));
			out.close();
			if (conn.getResponseCode() / 100 != 2)
				throw new IOException("HTTP " + conn.getResponseCode() + " from " + mMethod);
			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			factory.setNamespaceAware(true);
			InputStream in = conn.getInputStream();
			Element response = first(first(factory.newDocumentBuilder().parse(in).getDocumentElement(), "Body"));
			in.close();
			if ("Fault".equals(response.getLocalName()))
				throw new IOException("SOAP Fault from " + mMethod + ": " + response.getTextContent());
			Element ret = first(response);
			return "true".equals(ret.getAttributeNS(NS_XSI, "nil")) ? null : ret.getTextContent();
		} finally {
			conn.disconnect();
		}
	}

	/**
	 * 发送请求，返回base64解码后的字节
	 */
	public byte[] requestBytes() throws Exception {
		String text = request();
		return text == null ? null : Base64.decode(text);
	}

	// 构造SOAP报文
	private String buildEnvelope() {
		StringBuilder sb = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?>"
				+ "<soapenv:Envelope xmlns:soapenv=\"http://schemas.xmlsoap.org/soap/envelope/\" xmlns:xsi=\""
				+ NS_XSI + "\"><soapenv:Body><ns:" + mMethod + " xmlns:ns=\"" + escape(mNamespace) + "\">");
		for (int i = 0; i < mNames.size(); i++) {
			Object value = mValues.get(i);
			String name = mNames.get(i);
			if (value == null) {
				sb.append('<').append(name).append(" xsi:nil=\"true\"/>");
			} else {
				String text = value instanceof byte[] ? Base64.encodeBytes((byte[]) value, 0, ((byte[]) value).length)
						: escape(String.valueOf(value));
				sb.append('<').append(name).append('>').append(text).append("</").append(name).append('>');
			}
		}
		return sb.append("</ns:").append(mMethod).append("></soapenv:Body></soapenv:Envelope>").toString();
	}

	// XML转义
	private static String escape(String s) {
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;")
				.replace("\r", "&#13;");
	}

	// 第一个子元素
	private static Element first(Node parent) throws IOException {
		return first(parent, null);
	}

	// 第一个名为localName的子元素（localName为null时不限）
	private static Element first(Node parent, String localName) throws IOException {
		for (Node n = parent.getFirstChild(); n != null; n = n.getNextSibling())
			if (n instanceof Element && (localName == null || localName.equals(n.getLocalName())))
				return (Element) n;
		throw new IOException("unreadable SOAP reply: no element in " + parent.getNodeName());
	}
}
