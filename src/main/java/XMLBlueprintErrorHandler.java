/*
 * Passes SAX warnings and errors to the error writer with severities 0 and 1, an empty reason ID
 * and no parameters, and rethrows fatal errors so that parsing stops.
 */
import org.xml.sax.ErrorHandler;
import org.xml.sax.SAXParseException;

public class XMLBlueprintErrorHandler implements ErrorHandler {

	public XMLBlueprintErrorHandler(XMLBlueprintErrorWriter errorWriter) {
		_errorWriter = errorWriter;
	}

	@Override
	public void warning(SAXParseException spe) {
		// The exception's message is the reason; system ID, line and column come straight from it.
		_errorWriter.write(spe.getSystemId(), spe.getLineNumber(), spe.getColumnNumber(), spe.getMessage(), "", null, (short)0);
	}

	@Override
	public void error(SAXParseException spe) {
		_errorWriter.write(spe.getSystemId(), spe.getLineNumber(), spe.getColumnNumber(), spe.getMessage(), "", null, (short)1);
	}

	/**
	 * Writes nothing: every caller's catch of SAXParseException writes the fatal error once.
	 */
	@Override
	public void fatalError(SAXParseException spe) throws SAXParseException {
		throw spe;
	}

	private XMLBlueprintErrorWriter _errorWriter;
}
