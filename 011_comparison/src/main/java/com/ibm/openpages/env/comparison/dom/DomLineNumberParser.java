package com.ibm.openpages.env.comparison.dom;

import org.apache.xerces.parsers.DOMParser;
import org.apache.xerces.xni.Augmentations;
import org.apache.xerces.xni.NamespaceContext;
import org.apache.xerces.xni.QName;
import org.apache.xerces.xni.XMLAttributes;
import org.apache.xerces.xni.XMLLocator;
import org.apache.xerces.xni.XNIException;
import org.w3c.dom.Node;
import org.xml.sax.SAXException;

/**
 * DOM parser that records on every element the line of its start tag, as the user data
 * "startLine" (an Integer). The line is the one on which the start tag ends. The parser may be
 * used for several documents in turn; getDocument returns the last one parsed.
 */
public class DomLineNumberParser extends DOMParser {

	public static final String START_LINE = "startLine";

	private XMLLocator locator;

	public DomLineNumberParser() throws SAXException {
		super();
		// Nodes must be built while parsing, so that each element exists when its start tag is read.
		setFeature("http://apache.org/xml/features/dom/defer-node-expansion", false);
	}

	@Override
	public void startDocument(XMLLocator locator, String encoding, NamespaceContext namespaceContext, Augmentations augs)
			throws XNIException {
		this.locator = locator;
		super.startDocument(locator, encoding, namespaceContext, augs);
	}

	@Override
	public void startElement(QName element, XMLAttributes attributes, Augmentations augs) throws XNIException {
		super.startElement(element, attributes, augs);
		// Empty elements come through here as well, before their endElement.
		if (fCurrentNode != null && fCurrentNode.getNodeType() == Node.ELEMENT_NODE && locator != null) {
			fCurrentNode.setUserData(START_LINE, Integer.valueOf(locator.getLineNumber()), null);
		}
	}
}
