import java.io.File;
import java.util.ArrayList;
import java.util.List;

import javax.xml.validation.Schema;

import org.w3c.dom.ls.LSInput;

/**
 * Stand-in for the native host program, which is not rebuilt here: it calls the classes as the
 * host does, from the command line, and prints every error record on a line, its fields separated
 * by tabs.
 *
 *   validate [--dtd] [--pool] [--rng URL]... [--xsd URL]... DOC...
 *   xpath [--version 1.0|2.0|3.0] [--ns PREFIX=URI]... EXPR DOC
 *
 * A DOC or schema given as a path is turned into its file: URI; DOC - is read from standard input
 * through XMLBlueprintInputStream.
 */
public class XMLBlueprintHost {

	static final String RELAXNG_FACTORY = "com.thaiopensource.relaxng.jaxp.XMLSyntaxSchemaFactory";

	static final String XMLSCHEMA_FACTORY = "org.apache.xerces.jaxp.validation.XMLSchemaFactory";

	public static void main(String[] args) {
		System.loadLibrary("XMLBlueprintInputStream");

		boolean isValidating = false;

		boolean isPooled = false;

		String xPathVersion = "3.0";

		List<String> rngs = new ArrayList<String>();

		List<String> xsds = new ArrayList<String>();

		List<String> namespaces = new ArrayList<String>();

		int i = 1;

		for (; i < args.length && args[i].startsWith("--"); i++) {
			switch (args[i]) {
				case "--dtd":
					isValidating = true;
					break;
				case "--pool":
					isPooled = true;
					break;
				case "--rng":
					rngs.add(toURL(args[++i]));
					break;
				case "--xsd":
					xsds.add(toURL(args[++i]));
					break;
				case "--version":
					xPathVersion = args[++i];
					break;
				case "--ns":
					String[] binding = args[++i].split("=", 2);
					namespaces.add(binding[0]);
					namespaces.add(binding[1]);
					break;
			}
		}

		XMLBlueprintRedirector redirector = new XMLBlueprintRedirector();

		XMLBlueprintResolver resolver = new XMLBlueprintResolver(redirector);

		XMLBlueprintRelaxNGSchemas rngSchemas = rngs.isEmpty() ? null : new XMLBlueprintRelaxNGSchemas(rngs.toArray(new String[0]));

		XMLBlueprintXMLSchemas xmlSchemas = xsds.isEmpty() ? null : new XMLBlueprintXMLSchemas(xsds.toArray(new String[0]));

		String schemaFactory = rngs.isEmpty() ? XMLSCHEMA_FACTORY : RELAXNG_FACTORY;

		if (args[0].equals("xpath")) {
			XMLBlueprintErrorWriter openErrorWriter = new XMLBlueprintErrorWriter();

			XMLBlueprintErrorWriter evaluateErrorWriter = new XMLBlueprintErrorWriter();

			XMLBlueprintXPathList xPathList = new XMLBlueprintJAXPXPathProcessor().evaluate(
				"net.sf.saxon.xpath.XPathFactoryImpl", xPathVersion, args[i], open(args[i + 1], redirector),
				new XMLBlueprintNamespaceContext(namespaces.toArray(new String[0])), resolver, openErrorWriter, evaluateErrorWriter);

			for (int j = 0; xPathList != null && j < xPathList.getLength(); j++) {
				System.out.println(toPath(xPathList.item(j)));
			}

			print(args[i + 1], openErrorWriter, evaluateErrorWriter);

			return;
		}

		XMLBlueprintJAXPXMLProcessor processor = new XMLBlueprintJAXPXMLProcessor();

		Schema rngSchema = null;

		Schema xmlSchema = null;

		// With --pool the schemas are opened once; their records are printed, and a schema that
		// fails to open stops the run.
		if (isPooled && (rngSchemas != null || xmlSchemas != null)) {
			XMLBlueprintErrorWriter errorWriter = new XMLBlueprintErrorWriter();

			if (rngSchemas != null) {
				rngSchema = processor.openRelaxNGSchemaPool_POOL_(RELAXNG_FACTORY, rngSchemas, redirector, resolver, errorWriter);
			}
			else {
				xmlSchema = processor.openXMLSchemaPool_POOL_(XMLSCHEMA_FACTORY, xmlSchemas, redirector, resolver, errorWriter);
			}

			if (!errorWriter.toString().isEmpty()) {
				print("schemas", errorWriter);
			}

			if (rngSchema == null && xmlSchema == null) {
				return;
			}
		}

		for (; i < args.length; i++) {
			XMLBlueprintErrorWriter errorWriter = new XMLBlueprintErrorWriter();

			if (isPooled) {
				processor.validateXMLDocument_POOL_(open(args[i], redirector), isValidating, rngSchema, xmlSchema, resolver, errorWriter);
			}
			else {
				processor.validateXMLDocument_NO_POOL_(schemaFactory, open(args[i], redirector), isValidating, rngSchemas, xmlSchemas, redirector, resolver, errorWriter);
			}

			print(args[i], errorWriter);
		}
	}

	static String toURL(String doc) {
		return doc.matches("[a-zA-Z][a-zA-Z0-9+.-]+:.*") ? doc : new File(doc).toURI().toString();
	}

	/**
	 * The redirector's input for the DOC; for - it reads standard input, with the current
	 * directory as its base.
	 */
	static XMLBlueprintXMLInputData open(
		String doc,
		XMLBlueprintRedirector redirector) {

		LSInput input = redirector.redirect(toURL(doc));

		if (doc.equals("-")) {
			input.setByteStream(new XMLBlueprintBufferedInputStream_EXPERIMENTAL_(new XMLBlueprintInputStream(0)));
		}

		return new XMLBlueprintXMLInputData(input);
	}

	static String toPath(org.w3c.dom.Node node) {
		if (node == null || node.getNodeType() == org.w3c.dom.Node.DOCUMENT_NODE) {
			return "";
		}

		int index = XMLBlueprintJAXPXMLDOM.getElementSiblingIndex(node);

		return toPath(XMLBlueprintJAXPXMLDOM.getOwnerNode(node)) + "/"
			+ ((node instanceof org.w3c.dom.Attr) ? "@" : "") + node.getNodeName()
			+ ((index > 0) ? "[" + index + "]" : "");
	}

	/**
	 * A record ends in \uffff\uffff and each of its fields in \uffff.
	 */
	static void print(
		String doc,
		XMLBlueprintErrorWriter... errorWriters) {

		boolean hasErrors = false;

		for (XMLBlueprintErrorWriter errorWriter : errorWriters) {
			for (String record : errorWriter.toString().split("\uffff\uffff")) {
				if (!record.isEmpty()) {
					System.out.println(record.replace('\uffff', '\t'));

					hasErrors = true;
				}
			}
		}

		if (!hasErrors) {
			System.out.println(doc + ": no errors");
		}
	}
}
