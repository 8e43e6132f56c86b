import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.xml.namespace.NamespaceContext;

/**
 * The prefix to URI bindings that the host hands in.
 */
public class XMLBlueprintNamespaceContext implements NamespaceContext {

	/**
	 * Takes alternating prefix and URI strings.
	 */
	public XMLBlueprintNamespaceContext(String... prefixesAndURIs) {
		for (int i = 0; i + 1 < prefixesAndURIs.length; i += 2) {
			_namespaces.put(prefixesAndURIs[i], prefixesAndURIs[i + 1]);
		}
	}

	/**
	 * An unbound prefix gives null, not "", so that an undeclared prefix is reported rather than
	 * taken as no namespace.
	 */
	@Override
	public String getNamespaceURI(String prefix) {
		return _namespaces.get(prefix);
	}

	@Override
	public String getPrefix(String namespaceURI) {
		Iterator<String> prefixes = getPrefixes(namespaceURI);

		return prefixes.hasNext() ? prefixes.next() : null;
	}

	@Override
	public Iterator<String> getPrefixes(String namespaceURI) {
		List<String> prefixes = new ArrayList<String>();

		for (Map.Entry<String, String> namespace : _namespaces.entrySet()) {
			if (namespace.getValue().equals(namespaceURI)) {
				prefixes.add(namespace.getKey());
			}
		}

		return prefixes.iterator();
	}

	private Map<String, String> _namespaces = new HashMap<String, String>();
}
