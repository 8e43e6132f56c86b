/*
 * Static DOM helpers. One finds a node's index in an XPath result by identity, and one computes an
 * element's 1-based position among same-named siblings. Others return an attribute's owner element
 * or any other node's parent, or test whether a subtree holds only whitespace. Saxon-backed nodes
 * are handed to XMLBlueprintS9APIXMLDOM for sibling indexing.
 */
import net.sf.saxon.dom.NodeOverNodeInfo;

public class XMLBlueprintJAXPXMLDOM {

	public static int find(
		XMLBlueprintXPathList xPathList,
		org.w3c.dom.Node node) {

		for (int i = 0; i < xPathList.getLength(); i++) {
			// Compares by node identity, not content; -1 means the node is not in the list.
			if (xPathList.item(i).isSameNode(node)) {
				return i;
			}
		}

		return -1;
	}

	public static int getElementSiblingIndex(
		org.w3c.dom.Node node) {

		if (node instanceof NodeOverNodeInfo) {
			return XMLBlueprintS9APIXMLDOM.getElementSiblingIndex(node);
		}

		if (node.getNodeType() == org.w3c.dom.Node.ELEMENT_NODE) {
			XMLBlueprintJAXPXPathProcessor xPathProcessor =
				new XMLBlueprintJAXPXPathProcessor();

			String xPathFactory = "net.sf.saxon.xpath.XPathFactoryImpl";

			String xPathExpression = String.format(
				"preceding-sibling::*[(local-name()=\"%s\") and (namespace-uri()=\"%s\")]",
				node.getLocalName(),
				(node.getNamespaceURI() != null) ? node.getNamespaceURI() : "");

			XMLBlueprintXPathList xPathList = xPathProcessor.selectNodes(xPathFactory, xPathExpression, node);

			// Counts earlier siblings with the same local name and namespace: two such siblings
			// give 3; nodes that are not elements give 0.
			return 1 + xPathList.getLength();
		}

		return 0;
	}

	public static org.w3c.dom.Node getOwnerNode(
		org.w3c.dom.Node node) {

		if (node instanceof org.w3c.dom.Attr) {
			return ((org.w3c.dom.Attr)node).getOwnerElement();
		}

		return node.getParentNode();
	}

	public static boolean isWhitespaceOnly(org.w3c.dom.Node node) {
		// A node with children qualifies only if every child does; a leaf with a null value, such
		// as an empty element, counts as whitespace-only.
		if (node.getFirstChild() != null) {
			org.w3c.dom.Node child = node.getFirstChild();

			while (child != null) {
				if (!isWhitespaceOnly(child)) {
					return false;
				}

				child = child.getNextSibling();
			}

			return true;
		}

		if (node.getNodeValue() != null) {
			return isWhitespaceOnlyText(node.getNodeValue());
		}

		return true;
	}

	public static boolean isWhitespaceOnlyText(String text) {
		int textLength = text.length();

		for (int i = 0; i < textLength; i++) {
			// An empty string passes the check.
			if (!Character.isWhitespace(text.charAt(i))) {
				return false;
			}
		}
		return true;
	}
}
