import net.sf.saxon.dom.NodeOverNodeInfo;
import net.sf.saxon.s9api.Axis;
import net.sf.saxon.s9api.XdmNode;
import net.sf.saxon.s9api.XdmNodeKind;
import net.sf.saxon.s9api.XdmSequenceIterator;

public class XMLBlueprintS9APIXMLDOM {

	/**
	 * For Saxon's NodeOverNodeInfo nodes, such as those of documents loaded with doc(). The same
	 * contract as XMLBlueprintJAXPXMLDOM: 1 plus the number of preceding element siblings with
	 * the same local name and namespace, and 0 for a node that is not an element.
	 */
	public static int getElementSiblingIndex(
		org.w3c.dom.Node node) {

		XdmNode xdmNode = new XdmNode(((NodeOverNodeInfo)node).getUnderlyingNodeInfo());

		if (xdmNode.getNodeKind() != XdmNodeKind.ELEMENT) {
			return 0;
		}

		int index = 1;

		// A name test on the preceding-sibling axis selects elements of that expanded name alone.
		XdmSequenceIterator iterator = xdmNode.axisIterator(Axis.PRECEDING_SIBLING, xdmNode.getNodeName());

		while (iterator.hasNext()) {
			iterator.next();

			index++;
		}

		return index;
	}
}
