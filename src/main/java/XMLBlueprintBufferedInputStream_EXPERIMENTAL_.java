/*
 * Wraps an input stream with a large in-memory buffer. When the buffer is drained, the array read
 * refills it from the underlying stream and then serves each request by copying from it. If a
 * refill yields nothing, calls pass straight to the underlying stream, and available() counts only
 * buffered bytes.
 */
import java.io.IOException;
import java.io.InputStream;

public class XMLBlueprintBufferedInputStream_EXPERIMENTAL_ extends InputStream {

	public XMLBlueprintBufferedInputStream_EXPERIMENTAL_(
		InputStream inputStream) {

		_inputStream = inputStream;

		_buffer = new byte[BUFFER_SIZE];
		_off = 0;
		_len = 0;
	}

	public int read() throws IOException {
		if (available() == 0) {
			// The single-byte path never refills the buffer; only the array read does.
			return _inputStream.read();
		}
		else {
			byte[] b = new byte[1];
			read(b, 0, 1);
			// Masking maps the byte to 0..255 so it cannot be mistaken for the -1 end-of-stream
			// value.
			return b[0] & 0xFF;
		}
	}

	public int read(
			byte[] bytes,
			int off,
			int len)
		throws IOException {

		if (available() == 0) {
			_off = 0;
			_len = 0;

			int n = 0;

			// Fill the buffer from the underlying stream until it is full or exhausted
			while ((n = _inputStream.read(_buffer, _len, BUFFER_SIZE - _len)) > 0) {
				_len += n;
			}
		}

		if (available() == 0) {
			return _inputStream.read(bytes, off, len);
		}

		// Hands back at most what is buffered: a request for 100 bytes with 30 buffered returns
		// 30.
		int n = Math.min(len, available());

		System.arraycopy(_buffer, _off, bytes, off, n);

		_off += n;

		return n;
	}

	public int available() {
		return _len - _off;
	}

	private static int BUFFER_SIZE = 819200;

	private InputStream _inputStream;
	private byte[] _buffer;
	private int _off;
	private int _len;
}
