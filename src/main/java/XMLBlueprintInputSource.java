import java.io.StringReader;

import org.w3c.dom.ls.LSInput;
import org.xml.sax.InputSource;

public class XMLBlueprintInputSource extends InputSource {

	public XMLBlueprintInputSource(XMLBlueprintXMLInputData xmlInputData) {
		LSInput input = xmlInputData.getInput();

		setSystemId(input.getSystemId());

		setPublicId(input.getPublicId());

		setEncoding(input.getEncoding());

		setByteStream(input.getByteStream());

		// A character stream is read before the string data, as LSInput orders them.
		if (input.getCharacterStream() != null) {
			setCharacterStream(input.getCharacterStream());
		}
		else if (input.getStringData() != null) {
			setCharacterStream(new StringReader(input.getStringData()));
		}
	}
}
