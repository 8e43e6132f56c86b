import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;
import javax.xml.validation.Schema;

import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;

public class XMLBlueprintSAXParserFactory {

	/**
	 * The factory is Xerces's through the property that the processors' constructors set. A null
	 * errorWriter leaves the reader without an error handler.
	 */
	public static SAXParser newSAXParser(
		Schema schema,
		boolean isValidating,
		XMLBlueprintResolver resolver,
		XMLBlueprintErrorWriter errorWriter)
		throws ParserConfigurationException, SAXException {

		SAXParserFactory factory = SAXParserFactory.newInstance();

		factory.setNamespaceAware(true);

		factory.setValidating(isValidating);

		if (schema != null) {
			factory.setSchema(schema);
		}

		SAXParser parser = factory.newSAXParser();

		XMLReader xmlReader = parser.getXMLReader();

		xmlReader.setEntityResolver(resolver);

		if (errorWriter != null) {
			xmlReader.setErrorHandler(new XMLBlueprintErrorHandler(errorWriter));
		}

		return parser;
	}
}
