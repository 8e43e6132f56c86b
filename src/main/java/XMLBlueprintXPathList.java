/**
 * The nodes that an XPath expression selected, as the host reads them.
 */
public interface XMLBlueprintXPathList {

	public int getLength();

	public org.w3c.dom.Node item(int index);

	public String text(int index);
}
