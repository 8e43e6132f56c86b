import org.apache.xerces.dom.DOMInputImpl;
import org.w3c.dom.ls.LSInput;

/**
 * Turns a URL into the input that the parser reads; the parser opens the URL itself.
 */
public class XMLBlueprintRedirector {

	public LSInput redirect(String url) {
		return new DOMInputImpl(null, url, null);
	}
}
