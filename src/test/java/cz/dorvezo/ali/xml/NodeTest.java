/*
 * Checks three Node round trips: a value with markup characters escaped into XML and parsed back,
 * a null value written as a self-closing element, and an element with attributes and children
 * re-serialized unchanged.
 */
package cz.dorvezo.ali.xml;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;

/**
 * The XML round trip that account values take: form → Node → createAccount, and account XML →
 * Node → form.
 */
public class NodeTest {
	@Test
	public void keyValueEscapesAndParsesBack() {
		// Both '<' and '&' must be escaped.
		Node node = new Node("password", "a<b&c");
		assertEquals("<password>a&lt;b&amp;c</password>", node.getXmlValue());
		assertEquals("a<b&c", new Node(node.getXmlValue()).getBasicValue());
	}

	@Test
	public void nullValueIsAnEmptyElement() {
		Node node = new Node("title", null);
		assertNull(node.getBasicValue());
		assertEquals("<title/>", node.getXmlValue());
	}

	@Test
	public void elementKeepsAttributesAndChildren() {
		String xml = "<codecs order=\"1\"><c>G.711</c><c>GSM</c></codecs>";
		assertEquals(xml, new Node(xml).getXmlValue());
	}

}
