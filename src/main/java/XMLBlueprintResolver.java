import java.net.URI;

import org.w3c.dom.ls.LSInput;
import org.w3c.dom.ls.LSResourceResolver;
import org.xml.sax.EntityResolver;
import org.xml.sax.InputSource;

/**
 * Serves the schema factories (RELAX NG include, xs:include, xs:import) as an LSResourceResolver,
 * and DTDs, external entities and XInclude as an EntityResolver, all through the redirector. A
 * null system ID gives null, which leaves the parser's default.
 */
public class XMLBlueprintResolver implements LSResourceResolver, EntityResolver {

	public XMLBlueprintResolver(XMLBlueprintRedirector redirector) {
		_redirector = redirector;
	}

	@Override
	public LSInput resolveResource(
		String type,
		String namespaceURI,
		String publicId,
		String systemId,
		String baseURI) {

		if (systemId == null) {
			return null;
		}

		// A relative system ID is made absolute against the base URI where there is one.
		if (baseURI != null) {
			systemId = URI.create(baseURI).resolve(systemId).toString();
		}

		return _redirector.redirect(systemId);
	}

	@Override
	public InputSource resolveEntity(
		String publicId,
		String systemId) {

		// The parser hands the system ID in already made absolute.
		if (systemId == null) {
			return null;
		}

		return new XMLBlueprintInputSource(new XMLBlueprintXMLInputData(_redirector.redirect(systemId)));
	}

	private XMLBlueprintRedirector _redirector;
}
