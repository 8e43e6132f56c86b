import org.apache.xerces.impl.XMLErrorReporter;
import org.apache.xerces.util.MessageFormatter;
import org.apache.xerces.xni.XMLLocator;
import org.apache.xerces.xni.XNIException;
import org.apache.xerces.xni.parser.XMLParseException;

/**
 * Installed as the Xerces schema factory's internal error reporter: every error is written, and
 * none is passed on to the original, whose default handler would stop at the first one.
 */
public class XMLBlueprintXMLErrorReporter extends XMLErrorReporter {

	public XMLBlueprintXMLErrorReporter(
		XMLErrorReporter original,
		XMLBlueprintErrorWriter errorWriter) {

		// The schema loader reads the error handler back; without it a malformed schema ends in
		// a NullPointerException.
		fErrorHandler = original.getErrorHandler();

		_errorWriter = errorWriter;
	}

	/**
	 * Every other reportError overload ends here.
	 */
	@Override
	public String reportError(
		XMLLocator location,
		String domain,
		String key,
		Object[] arguments,
		short severity,
		Exception exception)
		throws XNIException {

		MessageFormatter messageFormatter = getMessageFormatter(domain);

		String message = (messageFormatter != null) ? messageFormatter.formatMessage(fLocale, key, arguments) : key;

		// A schema document that can't be read is reported with no location.
		String url = (location != null) ? location.getExpandedSystemId() : null;

		int line = (location != null) ? location.getLineNumber() : -1;

		int linePos = (location != null) ? location.getColumnNumber() : -1;

		_errorWriter.write(url, line, linePos, message, key, arguments, severity);

		if ((severity == SEVERITY_FATAL_ERROR) && !fContinueAfterFatalError) {
			throw new XMLParseException(location, message, exception);
		}

		return message;
	}

	private XMLBlueprintErrorWriter _errorWriter;
}
