/*
 * Adapts a DOM NodeList to XMLBlueprintXPathList by forwarding length and item lookups;
 * text(index) always returns an empty string.
 */
import org.w3c.dom.NodeList;

public class XMLBlueprintJAXPXPathList implements XMLBlueprintXPathList {

	XMLBlueprintJAXPXPathList(NodeList nodeList) {
		_nodeList = nodeList;
	}

	@Override
	public int getLength() {
		return _nodeList.getLength();
	}

	@Override
	public org.w3c.dom.Node item(int index) {
		return _nodeList.item(index);
	}

	@Override
	public String text(int index) {
		return "";
	}

	private NodeList _nodeList;
}
