/*
 * Presents a native stream, identified by a long handle, as a java.io.InputStream by forwarding
 * reads and close to native methods with that handle. The _closed flag lets close reach native
 * code only once; reads do not check it.
 */
import java.io.InputStream;

public class XMLBlueprintInputStream extends InputStream {

	public XMLBlueprintInputStream(long inputStreamID) {
		_inputStreamID = inputStreamID;
	}

	public void close() {
		if (_closed) {
			return;
		}

		_closed = true;

		XMLBlueprintInputStream_close(_inputStreamID);
	}

	public int read() {
		return XMLBlueprintInputStream_read_0(_inputStreamID);
	}

	public int read(byte[] bytes, int offset, int length) {
		return XMLBlueprintInputStream_read_1(_inputStreamID, bytes, offset, length);
	}

	public native void XMLBlueprintInputStream_close(long inputStreamID);

	public native int XMLBlueprintInputStream_read_0(long inputStreamID);

	public native int XMLBlueprintInputStream_read_1(long inputStreamID, byte[] bytes, int offset, int length);

	private boolean _closed = false;
	private long _inputStreamID;
}
