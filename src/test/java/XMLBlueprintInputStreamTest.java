/*
 * Checks that a file's bytes, read through XMLBlueprintInputStream on the file's descriptor number
 * and the buffered stream around it, come back in order with single-byte and array reads mixed,
 * then -1 at the end.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import java.io.File;
import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.nio.file.Files;

import org.junit.Test;

/**
 * The host's stream, through the native stand-in in stubs/, read as the host stand-in reads
 * standard input.
 */
public class XMLBlueprintInputStreamTest {

	@Test
	public void readsThroughTheNativeStream() throws Exception {
		System.loadLibrary("XMLBlueprintInputStream");

		File file = File.createTempFile("XMLBlueprintInputStreamTest", ".xml");

		file.deleteOnExit();

		Files.write(file.toPath(), "<r/>".getBytes("UTF-8"));

		try (FileInputStream fileInputStream = new FileInputStream(file)) {
			// The int descriptor is read by reflection from FileDescriptor's private fd field.
			Field fd = FileDescriptor.class.getDeclaredField("fd");

			fd.setAccessible(true);

			InputStream inputStream = new XMLBlueprintBufferedInputStream_EXPERIMENTAL_(new XMLBlueprintInputStream(fd.getInt(fileInputStream.getFD())));

			byte[] bytes = new byte[4];

			assertEquals('<', inputStream.read());

			// The three remaining bytes land in bytes[1..3], so putting the first byte back at
			// index 0 rebuilds <r/>.
			assertEquals(3, inputStream.read(bytes, 1, 3));

			assertEquals(-1, inputStream.read(bytes, 0, 4));

			assertEquals(-1, inputStream.read());

			bytes[0] = '<';

			assertArrayEquals("<r/>".getBytes("UTF-8"), bytes);
		}
	}
}
