import org.w3c.dom.ls.LSInput;

/**
 * The document or schema to read.
 */
public class XMLBlueprintXMLInputData {

	public XMLBlueprintXMLInputData(LSInput input) {
		_input = input;
	}

	public LSInput getInput() {
		return _input;
	}

	private LSInput _input;
}
