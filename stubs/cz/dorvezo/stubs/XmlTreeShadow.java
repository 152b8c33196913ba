/*
 * Stand-in for the native XML parser behind ali/xml/Tree: the JDK's DOM parser does the parsing
 * and serialising. A loaded Tree is its document element; children are Trees of their own.
 */
package cz.dorvezo.stubs;

import cz.dorvezo.ali.xml.Tree;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import java.io.StringWriter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

/**
 * Backs Tree's native methods with a JDK DOM element held in mElement: nativeLoad parses the
 * trimmed text through Engine.parse and keeps its document element. getChildren wraps each child
 * element in a new Tree whose shadow points into the same DOM, so setAttribute or setData on a
 * child also changes what the parent serialises.
 */
@Implements(Tree.class)
public class XmlTreeShadow {
	private Element mElement;

	@Implementation
	protected boolean nativeLoad(String data) {
		if (data == null) {
			return false;
		}
		try {
			mElement = Engine.parse(data.trim()).getDocumentElement();
			return true;
		} catch (Exception e) {
			Engine.log("XML parse error: " + e);
			return false;
		}
	}

	@Implementation
	protected void nativeDelete() {
		mElement = null;
	}

	@Implementation
	public ArrayList<Tree> getChildren() {
		ArrayList<Tree> result = new ArrayList<Tree>();
		NodeList children = mElement.getChildNodes();
		for (int i = 0; i < children.getLength(); i++) {
			if (children.item(i) instanceof Element) {
				Tree child = new Tree(0);
				((XmlTreeShadow) Shadow.extract(child)).mElement = (Element) children.item(i);
				result.add(child);
			}
		}
		return result;
	}

	@Implementation
	public Map<String, String> getAttributes() {
		Map<String, String> result = new HashMap<String, String>();
		NamedNodeMap attrs = mElement.getAttributes();
		for (int i = 0; i < attrs.getLength(); i++) {
			result.put(attrs.item(i).getNodeName(), attrs.item(i).getNodeValue());
		}
		return result;
	}

	@Implementation
	public void setAttribute(String attrName, String attrValue) {
		mElement.setAttribute(attrName, attrValue);
	}

	@Implementation
	public String getName() {
		return mElement.getTagName();
	}

	/** The element's own text, "" when it has none. */
	@Implementation
	public String getData() {
		StringBuffer text = new StringBuffer();
		NodeList children = mElement.getChildNodes();
		for (int i = 0; i < children.getLength(); i++) {
			short type = children.item(i).getNodeType();
			if (type == Node.TEXT_NODE || type == Node.CDATA_SECTION_NODE) {
				text.append(children.item(i).getNodeValue());
			}
		}
		return text.toString();
	}

	@Implementation
	public String getFullData() {
		return mElement.getTextContent();
	}

	@Implementation
	public void setData(String data) {
		mElement.setTextContent(data);
	}

	@Override
	@Implementation
	public String toString() {
		return serialize(mElement);
	}

	static String serialize(Element element) {
		try {
			Transformer t = TransformerFactory.newInstance().newTransformer();
			t.setOutputProperty(OutputKeys.OMIT_XML_DECLARATION, "yes");
			StringWriter out = new StringWriter();
			t.transform(new DOMSource(element), new StreamResult(out));
			return out.toString();
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}
}
