/*
 * Static line writer whose output goes to a PrintStream built at class load over
 * XMLBlueprintNullOutputStream and flushed after every line. The delta overloads share one indent
 * counter, and paired +1 and -1 calls bracket nested blocks. The stack-trace methods print one
 * frame per line.
 */
import java.io.PrintStream;
import java.util.Arrays;

public class XMLBlueprintConsole {

	static {
		PrintStream out = null;

		try {
			out = new PrintStream(new XMLBlueprintNullOutputStream());
		}
		catch (Exception e) {
		}

		_out = out;
	}

	static public void write(
		String s) {

		_out.println(s);

		_out.flush();
	}

	static public void write(
		int delta,
		String s) {

		// A negative delta dedents before printing and a positive one indents after, so the
		// opening and closing lines of a block align; if the count drops below zero, no tabs are
		// printed.
		if (delta < 0) {
			_indent--;
		}

		for (int i = 0; i < _indent; i++) {
			_out.print("\t");
		}

		_out.println(s);

		_out.flush();

		if (delta > 0) {
			_indent++;
		}
	}

	static public void write(
		String format,
		Object... args) {

		write(String.format(format, args));
	}

	static public void write(
		int delta,
		String format,
		Object... args) {

		write(delta, String.format(format, args));
	}

	static public void writeStackTrace() {
		Throwable t = new Throwable();

		// Frame 0 is this method, which created the Throwable; the trace starts at its caller.
		t.setStackTrace(Arrays.copyOfRange(t.getStackTrace(), 1, t.getStackTrace().length));

		writeStackTrace(t);
	}

	static public void writeStackTrace(Throwable t) {
		StackTraceElement[] stackTraceElements = t.getStackTrace();

		for (int i = 0; i < stackTraceElements.length; i++) {
			write(stackTraceElements[i].toString());
		}
	}

	private static PrintStream _out;
	private static int _indent = 0;
}
