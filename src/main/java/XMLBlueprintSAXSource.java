import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.sax.SAXSource;

import org.xml.sax.SAXException;

/**
 * A schema document read by a reader of XMLBlueprintSAXParserFactory, so that it goes through
 * the resolver and its syntax errors reach the error writer.
 */
public class XMLBlueprintSAXSource extends SAXSource {

	public XMLBlueprintSAXSource(
		XMLBlueprintXMLInputData xmlInputData,
		XMLBlueprintResolver resolver,
		XMLBlueprintErrorWriter errorWriter)
		throws ParserConfigurationException, SAXException {

		super(
			XMLBlueprintSAXParserFactory.newSAXParser(null, false, resolver, errorWriter).getXMLReader(),
			new XMLBlueprintInputSource(xmlInputData));
	}
}
