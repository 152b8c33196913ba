package cz.dorvezo.ali.xml;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

import java.io.Serializable;
import java.io.StringReader;

import javax.xml.parsers.DocumentBuilderFactory;

/**
 * One XML element kept as a Java value, keyed by its element name. Unlike Tree it holds no native
 * memory, so it can travel in Intent extras and be handed to createAccount.
 */
public class Node implements Serializable {
	private static final long serialVersionUID = 1L;

	/** Element name. */
	private String mKey;

	/** Serialized attributes of the start tag, each with a leading space; "" when there are none. */
	private String mAttributes;

	/** Serialized content between the tags, or null for an empty element. */
	private String mInner;

	/** The element's own text, unescaped, or null when it has none. */
	private String mValue;

	/**
	 * Parses one whole element, e.g. "&lt;codecs order="1"&gt;&lt;c&gt;a&lt;/c&gt;&lt;/codecs&gt;". Name, attributes
	 * and nested elements are kept for getXmlValue(); comments and processing instructions are not.
	 */
	public Node(String xml) {
		Element root;
		try {
			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			Document doc = factory.newDocumentBuilder().parse(new InputSource(new StringReader(xml)));
			root = doc.getDocumentElement();
		} catch (Exception e) {
			throw new IllegalArgumentException("Node: cannot parse " + xml, e);
		}

		mKey = root.getTagName();
		mAttributes = attributesToXml(root);

		// The basic value is the element's direct text; nested elements do not contribute.
		StringBuffer text = null;
		StringBuffer inner = new StringBuffer();
		NodeList children = root.getChildNodes();
		for (int i = 0; i < children.getLength(); i++) {
			org.w3c.dom.Node child = children.item(i);
			short type = child.getNodeType();
			if (type == org.w3c.dom.Node.TEXT_NODE || type == org.w3c.dom.Node.CDATA_SECTION_NODE) {
				if (text == null) text = new StringBuffer();
				text.append(child.getNodeValue());
			}
			appendXml(inner, child);
		}
		mValue = text == null ? null : text.toString();
		mInner = inner.length() == 0 ? null : inner.toString();
	}

	/**
	 * A simple element &lt;key&gt;value&lt;/key&gt;. A null value gives an empty element whose basic value is
	 * null.
	 */
	public Node(String key, String value) {
		mKey = key;
		mAttributes = "";
		mValue = value;
		mInner = value == null ? null : escape(value, false);
	}

	/**
	 * The element's text as it was before escaping, or null when it has none.
	 */
	public String getBasicValue() {
		return mValue;
	}

	/**
	 * The whole element as XML text.
	 */
	public String getXmlValue() {
		StringBuffer buf = new StringBuffer();
		buf.append('<').append(mKey).append(mAttributes);
		if (mInner == null) {
			buf.append("/>");
		} else {
			buf.append('>').append(mInner).append("</").append(mKey).append('>');
		}
		return buf.toString();
	}

	/**
	 * Renames the element by cutting prefix from its name, e.g. "sec_username" becomes "username".
	 * A name without the prefix stays as it is, so a second call changes nothing.
	 */
	public void removeKeyPrefix(String prefix) {
		if (mKey.startsWith(prefix)) {
			mKey = mKey.substring(prefix.length());
		}
	}

	private static String attributesToXml(Element element) {
		StringBuffer buf = new StringBuffer();
		NamedNodeMap attrs = element.getAttributes();
		for (int i = 0; i < attrs.getLength(); i++) {
			org.w3c.dom.Node attr = attrs.item(i);
			buf.append(' ').append(attr.getNodeName()).append("=\"");
			buf.append(escape(attr.getNodeValue(), true)).append('"');
		}
		return buf.toString();
	}

	private static void appendXml(StringBuffer buf, org.w3c.dom.Node node) {
		switch (node.getNodeType()) {
		case org.w3c.dom.Node.TEXT_NODE:
		case org.w3c.dom.Node.CDATA_SECTION_NODE:
			buf.append(escape(node.getNodeValue(), false));
			break;
		case org.w3c.dom.Node.ELEMENT_NODE:
			Element element = (Element) node;
			String name = element.getTagName();
			buf.append('<').append(name).append(attributesToXml(element));
			NodeList children = element.getChildNodes();
			if (children.getLength() == 0) {
				buf.append("/>");
			} else {
				buf.append('>');
				for (int i = 0; i < children.getLength(); i++) {
					appendXml(buf, children.item(i));
				}
				buf.append("</").append(name).append('>');
			}
			break;
		default:
			break;
		}
	}

	private static String escape(String s, boolean attribute) {
		StringBuffer buf = new StringBuffer(s.length());
		for (int i = 0; i < s.length(); i++) {
			char c = s.charAt(i);
			switch (c) {
			case '&':
				buf.append("&amp;");
				break;
			case '<':
				buf.append("&lt;");
				break;
			case '>':
				buf.append("&gt;");
				break;
			case '"':
				if (attribute) buf.append("&quot;");
				else buf.append(c);
				break;
			default:
				buf.append(c);
			}
		}
		return buf.toString();
	}
}
