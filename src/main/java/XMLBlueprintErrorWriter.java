import java.io.StringWriter;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class XMLBlueprintErrorWriter {

	public void writeFatal(Exception e) {
		if (e.getMessage() != null) {
			// Positions of -1 mark an error without location; when the message is null, the
			// exception class name becomes the reason.
			write("", -1, -1, e.getMessage(), "", null, (short)2);
		}
		else {
			write("", -1, -1, e.getClass().getName(), "", null, (short)2);
		}
	}

	public void write(
		String url,
		int line,
		int linePos,
		String reason,
		String reasonID,
		Object[] reasonParameters,
		short severity) {

		// An empty reason produces no record at all.
		if (reason.isEmpty()) {
			return;
		}

		// A reason made of \uffff-separated parts carries its reason ID in the
		// second part and its text in the even parts that follow

		String[] reasonParts = reason.split("\uffff");

		// Example: parts [a, ID, b, c, d] give reasonID ID and reason "bd"; index 0 and the odd
		// indexes after 1 are dropped.
		if (reasonParts.length != 1) {
			reason = "";

			for (int i = 2; i < reasonParts.length; i++) {
				if ((i % 2) == 0) {
					reason += reasonParts[i];
				}
			}

			reasonID = reasonParts[1];
		}

		// Translate known reason to reason parameters

		switch (reasonID) {
			// The nested calls run innermost first, and each returns its input unchanged once it
			// is non-null, so the last pattern listed wins, then each enclosing one in turn;
			// caller-supplied parameters pass through untouched, as they do for IDs not listed
			// here.
			case "XTSE0020":
				reasonParameters = getReasonParameters(
					"Mode name \\{.*\\} is not a valid QName", "mode", reason,
					getReasonParameters(
						"Invalid variable name: .*", "name", reason,
						getReasonParameters(
							"Invalid QName \\{.*\\}", "name", reason,
							getReasonParameters(
								"Invalid decimal format name\\. .*", "name", reason,
								getReasonParameters(
									"Serialization parameter \\{(.*)\\} must have the value .*", reason,
									getReasonParameters(
										"Invalid value for (.*) attribute. Permitted values are .*", reason,
										getReasonParameters(
											"Invalid value for (.*) attribute", reason,
											getReasonParameters(
												"Invalid value for @(.*). Value must be one of .*", reason,
												getReasonParameters(
													"Invalid character in (.*) parameter", reason,
													getReasonParameters(
														"Attribute xsl:text/@(.*) must be .*", reason,
														getReasonParameters(
															"Attribute (.*) should be a single character", reason,
															reasonParameters)))))))))));
				break;
			case "XTSE0090":
				reasonParameters = getReasonParameters("Attribute @(.*) is not allowed on element .*", reason, reasonParameters);
				break;
		}

		// Write error

		_writer.write(String.format("url=%s\uffff", adjustURL(url)));

		_writer.write(String.format("line=%d\uffff", line));

		_writer.write(String.format("linepos=%d\uffff", linePos));

		if (!reasonID.isEmpty()) {
			String result = reason.replaceAll("\\s+", " ");

			// The longer "ID: : " form is stripped first; in the reverse order, "ID: : text" would
			// lose only "ID: " and keep ": text".
			result = result.replaceFirst(String.format("^%s: : ", reasonID), "");

			result = result.replaceFirst(String.format("^%s: ", reasonID), "");

			_writer.write(String.format("reason=%s\uffff", result));
		}
		else {
			String result = reason.replaceAll("\\s+", " ");

			_writer.write(String.format("reason=%s\uffff", result));
		}

		_writer.write(String.format("reasonID=%s\uffff", reasonID));

		// Any other severity writes no severity field.
		switch (severity) {
			case 0:
				_writer.write("severity=W\uffff");
				break;
			case 1:
				_writer.write("severity=E\uffff");
				break;
			case 2:
				_writer.write("severity=F\uffff");
				break;
		}

		if (reasonParameters != null) {
			for (int i = 0; i < reasonParameters.length; i++) {
				// Null parameters are written as empty values.
				_writer.write(String.format("reasonParameter=%s\uffff", (reasonParameters[i] != null) ? reasonParameters[i] : ""));
			}
		}

		_writer.write("\uffff");
	}

	@Override
	public String toString() {
		return _writer.toString();
	}

	public String adjustURL(String url) {
		if (url != null) {
			if (url.startsWith("file:/") && !url.startsWith("file:///")) {
				return url.replaceFirst("file:/", "file:///");
			}
			else {
				return url;
			}
		}
		else {
			return "";
		}
	}

	/**
	 * Tries only while no parameters exist yet; the pattern is anchored at both ends, so the whole
	 * reason must match, and a match yields the fixed name rather than captured text.
	 */
	public Object[] getReasonParameters(String errorPattern, String name, String reason, Object[] reasonParameters) {
		if (reasonParameters == null) {
			Pattern pattern = Pattern.compile(String.format("^%s$", errorPattern));
			Matcher matcher = pattern.matcher(reason);

			if (matcher.find()) {
				reasonParameters = new Object[] { name };
			}
		}

		return reasonParameters;
	}

	public Object[] getReasonParameters(String errorPattern, String reason, Object[] reasonParameters) {
		if (reasonParameters == null) {
			Pattern pattern = Pattern.compile(String.format("^%s$", errorPattern));
			Matcher matcher = pattern.matcher(reason);

			if (matcher.find()) {
				// A pattern with a group yields the captured text; one without yields an empty
				// array, which is non-null and so stops the patterns around it from applying.
				if (matcher.groupCount() != 0) {
					reasonParameters = new Object[] { matcher.group(1) };
				}
				else {
					reasonParameters = new Object[] { };
				}
			}
		}

		return reasonParameters;
	}

	private StringWriter _writer = new StringWriter();
}
