/**
 * The URLs of the RELAX NG schemas that the host hands in, in order.
 */
public class XMLBlueprintRelaxNGSchemas {

	public XMLBlueprintRelaxNGSchemas(String... urls) {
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
