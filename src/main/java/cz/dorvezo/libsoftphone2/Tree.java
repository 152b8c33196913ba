package cz.dorvezo.libsoftphone2;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.HashMap;
import javax.xml.parsers.DocumentBuilderFactory;

/**
 * Read-only XML element, such as an account: the root's attributes (id, type, ...) and one child
 * element per account field. Missing children, values and attributes read as "", so callers can
 * chain getChild(..).getValue() without null checks.
 */
public class Tree {

	private final String mName;
	private final String mValue;
	private final HashMap<String, String> mAttributes = new HashMap<String, String>();
	private final ArrayList<Tree> mChildren = new ArrayList<Tree>();

	/**
	 * Parses a whole document; this Tree is its root element.
	 */
	public Tree(String xml) {
		this(parse(xml));
	}

	private Tree(Element element) {
		mName = element.getNodeName();
		NamedNodeMap attributes = element.getAttributes();
		for (int i = 0; i < attributes.getLength(); i++) {
			Node attribute = attributes.item(i);
			mAttributes.put(attribute.getNodeName(), attribute.getNodeValue());
		}
		// The value is the element's own text; text inside child elements belongs to them.
		StringBuilder value = new StringBuilder();
		NodeList nodes = element.getChildNodes();
		for (int i = 0; i < nodes.getLength(); i++) {
			Node node = nodes.item(i);
			switch (node.getNodeType()) {
			case Node.ELEMENT_NODE:
				mChildren.add(new Tree((Element)node));
				break;
			case Node.TEXT_NODE:
			case Node.CDATA_SECTION_NODE:
				value.append(node.getNodeValue());
				break;
			}
		}
		mValue = value.toString();
	}

	/**
	 * The empty tree returned for a missing child.
	 */
	private Tree() {
		mName = "";
		mValue = "";
	}

	private static Element parse(String xml) {
		try {
			Document document = DocumentBuilderFactory.newInstance().newDocumentBuilder()
					.parse(new InputSource(new StringReader(xml)));
			return document.getDocumentElement();
		} catch (Exception e) {
			throw new IllegalArgumentException("Tree: cannot parse " + xml, e);
		}
	}

	/**
	 * Called once from Instance2.init; a plain Java tree needs no setup.
	 */
	public static void init() {
	}

	/**
	 * The first child element with this name, or an empty Tree when there is none.
	 */
	public Tree getChild(String name) {
		for (int i = 0; i < mChildren.size(); i++) {
			Tree child = mChildren.get(i);
			if (child.mName.equals(name)) {
				return child;
			}
		}
		return new Tree();
	}

	public String getValue() {
		return mValue;
	}

	public String getAttribute(String name) {
		String value = mAttributes.get(name);
		return value == null ? "" : value;
	}
}
