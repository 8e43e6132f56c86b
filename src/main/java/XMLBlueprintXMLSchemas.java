/**
 * The URLs of the XML Schemas that the host hands in, in order.
 */
public class XMLBlueprintXMLSchemas {

	public XMLBlueprintXMLSchemas(String... urls) {
		_urls = urls;
	}

	public int getCount() {
		return _urls.length;
	}

	public String getURL(int index) {
		return _urls[index];
	}

	private String[] _urls;
}
