import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.lang.reflect.Field;

import javax.xml.validation.Schema;

import org.junit.Test;

/**
 * Each job through the processors as the host calls them, read off XMLBlueprintErrorWriter.
 */
public class XMLBlueprintTest {

	/**
	 * Class names of the JAXP factory implementations that the processors are told to load.
	 */
	static final String RELAXNG_FACTORY = "com.thaiopensource.relaxng.jaxp.XMLSyntaxSchemaFactory";

	static final String XMLSCHEMA_FACTORY = "org.apache.xerces.jaxp.validation.XMLSchemaFactory";

	static final String XPATH_FACTORY = "net.sf.saxon.xpath.XPathFactoryImpl";

	XMLBlueprintRedirector _redirector = new XMLBlueprintRedirector();

	XMLBlueprintResolver _resolver = new XMLBlueprintResolver(_redirector);

	/**
	 * Appends the name to the URL of the class path root, so "r.rng" becomes that directory's URL
	 * followed by r.rng.
	 */
	static String url(String name) {
		return XMLBlueprintTest.class.getResource("/").toString() + name;
	}

	XMLBlueprintXMLInputData input(String name) {
		return new XMLBlueprintXMLInputData(_redirector.redirect(url(name)));
	}

	/**
	 * A new error writer per call, so the returned string holds this run's records alone; a null
	 * rng or xsd passes no schema list of that kind.
	 */
	String validate(String schemaFactory, String doc, boolean isValidating, String rng, String xsd) {
		XMLBlueprintErrorWriter errorWriter = new XMLBlueprintErrorWriter();

		new XMLBlueprintJAXPXMLProcessor().validateXMLDocument_NO_POOL_(
			schemaFactory, input(doc), isValidating,
			(rng != null) ? new XMLBlueprintRelaxNGSchemas(url(rng)) : null,
			(xsd != null) ? new XMLBlueprintXMLSchemas(url(xsd)) : null,
			_redirector, _resolver, errorWriter);

		return errorWriter.toString();
	}

	static int count(String records) {
		return records.split("\uffff\uffff", -1).length - 1;
	}

	@Test
	public void wellFormednessAndDTD() {
		assertEquals("", validate(null, "valid.xml", true, null, null));

		String records = validate(null, "invalid.xml", true, null, null);
		assertTrue(records, records.contains("line=3\uffff") && records.contains("severity=E\uffff"));

		records = validate(null, "malformed.xml", false, null, null);
		// The fatal error is expected once only, since the error handler rethrows it rather than
		// writing it.
		assertEquals(records, 1, count(records));
		assertTrue(records, records.contains("line=3\uffff") && records.contains("severity=F\uffff"));
	}

	@Test
	public void relaxNG() {
		assertEquals("", validate(RELAXNG_FACTORY, "valid.xml", false, "r.rng", null));

		String records = validate(RELAXNG_FACTORY, "invalid.xml", false, "r.rng", null);
		assertEquals(records, 1, count(records));
		assertTrue(records, records.contains("line=3\uffff") && records.contains("severity=E\uffff"));

		// bad.rng includes r.rng through the resolver; only its own undefined reference is wrong.
		records = validate(RELAXNG_FACTORY, "valid.xml", false, "bad.rng", null);
		assertTrue(records, records.startsWith("url=" + url("bad.rng").replace("file:/", "file:///") + "\uffffline=3\uffff"));
		assertTrue(records, records.contains("reference to undefined pattern \"missing\"\uffffreasonID=\uffffseverity=E\uffff"));
	}

	@Test
	public void xmlSchema() {
		assertEquals("", validate(XMLSCHEMA_FACTORY, "valid.xml", false, null, "r.xsd"));

		String records = validate(XMLSCHEMA_FACTORY, "invalid.xml", false, null, "r.xsd");
		assertTrue(records, records.contains("cvc-complex-type.2.4.a") && records.contains("severity=E\uffff"));

		// bad.xsd includes r.xsd through the resolver: its unresolved type is the one record.
		records = validate(XMLSCHEMA_FACTORY, "valid.xml", false, null, "bad.xsd");
		assertEquals(records, 1, count(records));
		assertTrue(records, records.contains("\uffffline=3\uffff"));
		assertTrue(records, records.contains("reason=Cannot resolve the name 'missing' to a(n) 'type definition' component.\uffff"
			+ "reasonID=src-resolve\uffffseverity=E\uffffreasonParameter=missing\uffffreasonParameter=type definition\uffff"));

		// A malformed schema is one F record, with no position.
		records = validate(XMLSCHEMA_FACTORY, "valid.xml", false, null, "malformed.xml");
		assertEquals(records, 1, count(records));
		assertTrue(records, records.contains("must be terminated by the matching end-tag") && records.contains("severity=F\uffff"));

		// A schema that can't be read has no location.
		records = validate(XMLSCHEMA_FACTORY, "valid.xml", false, null, "missing.xsd");
		// Fields come in the order url, line, linepos, reason, reasonID, severity, with -1 for an
		// unknown line and column.
		assertTrue(records, records.startsWith("url=\uffffline=-1\ufffflinepos=-1\uffff") && records.contains("reasonID=schema_reference.4\uffff"));
	}

	@Test
	public void pools() {
		XMLBlueprintJAXPXMLProcessor processor = new XMLBlueprintJAXPXMLProcessor();

		XMLBlueprintErrorWriter openErrorWriter = new XMLBlueprintErrorWriter();

		Schema rngSchema = processor.openRelaxNGSchemaPool_POOL_(RELAXNG_FACTORY, new XMLBlueprintRelaxNGSchemas(url("r.rng")), _redirector, _resolver, openErrorWriter);

		Schema xmlSchema = processor.openXMLSchemaPool_POOL_(XMLSCHEMA_FACTORY, new XMLBlueprintXMLSchemas(url("r.xsd")), _redirector, _resolver, openErrorWriter);

		assertEquals("", openErrorWriter.toString());

		// Each pair passes one schema kind and null for the other, so both the RELAX NG and the
		// XML Schema pool are tried.
		for (Schema[] schemas : new Schema[][] { { rngSchema, null }, { null, xmlSchema } }) {
			XMLBlueprintErrorWriter first = new XMLBlueprintErrorWriter();

			XMLBlueprintErrorWriter second = new XMLBlueprintErrorWriter();

			processor.validateXMLDocument_POOL_(input("invalid.xml"), false, schemas[0], schemas[1], _resolver, first);

			processor.validateXMLDocument_POOL_(input("invalid.xml"), false, schemas[0], schemas[1], _resolver, second);

			assertEquals(1, count(first.toString()));
			// The same invalid document, validated twice against one schema, must give the same
			// single record both times.
			assertEquals(first.toString(), second.toString());
		}
	}

	/**
	 * One writer takes both the open and the evaluate records; prefix x is bound to urn:x.
	 */
	XMLBlueprintXPathList evaluate(String version, String expression, XMLBlueprintErrorWriter errorWriter) {
		return new XMLBlueprintJAXPXPathProcessor().evaluate(
			XPATH_FACTORY, version, expression, input("include.xml"),
			new XMLBlueprintNamespaceContext("x", "urn:x"), _resolver, errorWriter, errorWriter);
	}

	@Test
	public void xPath() {
		XMLBlueprintErrorWriter errorWriter = new XMLBlueprintErrorWriter();

		assertEquals(2, evaluate("2.0", "/x:doc/r/a", errorWriter).getLength());

		// The XPath 3.0 simple map operator ! maps each a to itself, so the count matches that of
		// //a.
		assertEquals(2, evaluate("3.0", "//a ! .", errorWriter).getLength());

		assertEquals("", errorWriter.toString());

		// An unbound prefix, an XPath 3.0 operator under 2.0 and a syntax error: one E record each.
		assertNull(evaluate("3.0", "//y:a", errorWriter));

		assertNull(evaluate("2.0", "//a ! .", errorWriter));

		assertNull(evaluate("3.0", "//a[", errorWriter));

		String records = errorWriter.toString();
		assertEquals(records, 3, count(records));
		assertTrue(records, records.contains("Prefix y has not been declared") && records.contains("3.0"));
		assertFalse(records, records.contains("severity=F"));
	}

	@Test
	public void open() {
		XMLBlueprintErrorWriter errorWriter = new XMLBlueprintErrorWriter();

		org.w3c.dom.Document document = (org.w3c.dom.Document)new XMLBlueprintJAXPXPathProcessor().open(XPATH_FACTORY, input("include.xml"), _resolver, errorWriter);

		assertEquals(2, document.getElementsByTagName("a").getLength());

		assertNull(new XMLBlueprintJAXPXPathProcessor().open(XPATH_FACTORY, input("malformed.xml"), _resolver, errorWriter));

		assertEquals(1, count(errorWriter.toString()));
		assertTrue(errorWriter.toString().contains("line=3\uffff"));
	}

	@Test
	public void domHelpers() {
		XMLBlueprintErrorWriter errorWriter = new XMLBlueprintErrorWriter();

		XMLBlueprintXPathList as = evaluate("2.0", "//a", errorWriter);

		org.w3c.dom.Node a2 = as.item(1);

		// The index is 1 plus the earlier same-named element siblings, so the second a gets 2.
		assertEquals(2, XMLBlueprintJAXPXMLDOM.getElementSiblingIndex(a2));

		// find gives the zero-based position of the node in the list, so a2 at item(1) gives 1,
		// and a node not in the list gives -1.
		assertEquals(1, XMLBlueprintJAXPXMLDOM.find(as, a2));

		org.w3c.dom.Node id = a2.getAttributes().item(0);

		// An attribute has no sibling index, and getOwnerNode leads from it to its element, where
		// a DOM attribute has no parent.
		assertEquals(0, XMLBlueprintJAXPXMLDOM.getElementSiblingIndex(id));

		assertTrue(XMLBlueprintJAXPXMLDOM.getOwnerNode(id).isSameNode(a2));

		assertEquals(-1, XMLBlueprintJAXPXMLDOM.find(as, id));

		// doc() nodes are Saxon's own, counted through s9api.
		XMLBlueprintXPathList docs = evaluate("2.0", "doc('" + url("valid.xml") + "')//a[2]", errorWriter);

		assertEquals(2, XMLBlueprintJAXPXMLDOM.getElementSiblingIndex(docs.item(0)));

		assertEquals(0, XMLBlueprintJAXPXMLDOM.getElementSiblingIndex(docs.item(0).getAttributes().item(0)));

		// The a elements' parent is expected to count as whitespace-only, while a text node
		// holding x is not.
		assertTrue(XMLBlueprintJAXPXMLDOM.isWhitespaceOnly(a2.getParentNode()));

		assertFalse(XMLBlueprintJAXPXMLDOM.isWhitespaceOnly(a2.getOwnerDocument().createTextNode(" \n x")));

		assertEquals("", errorWriter.toString());
	}

	@Test
	public void errorRecords() {
		XMLBlueprintErrorWriter errorWriter = new XMLBlueprintErrorWriter();

		errorWriter.write("file:/a.xml", 1, 2, "x\uffffID1\ufffffirst\uffffy\uffffsecond", "", null, (short)0);

		// Severities 0, 1 and 2 are expected as W, E and F; for XTSE0020 and XTSE0090 a
		// reasonParameter is expected from the message, separator and x.
		errorWriter.write(null, -1, -1, "Attribute separator should be a single character", "XTSE0020", null, (short)1);

		errorWriter.write("file:///b.xml", 3, 4, "Attribute @x is not allowed on element y", "XTSE0090", null, (short)2);

		// Severity 3 is expected to leave out the severity field, and the leading "X1: : " that
		// repeats the reason ID is expected to be stripped from the reason.
		errorWriter.write("", 5, 6, "X1: : other", "X1", null, (short)3);

		// Empty reasons built at run time: the record is skipped, and an empty reason ID strips nothing.
		errorWriter.writeFatal(new Exception(new String()));

		errorWriter.write("", 7, 8, "x\uffff\uffff: : kept", "", null, (short)0);

		// A null URL is expected as an empty url field.
		assertEquals(
			"url=file:///a.xml\uffffline=1\ufffflinepos=2\uffffreason=firstsecond\uffffreasonID=ID1\uffffseverity=W\uffff\uffff"
			+ "url=\uffffline=-1\ufffflinepos=-1\uffffreason=Attribute separator should be a single character\uffffreasonID=XTSE0020\uffffseverity=E\uffffreasonParameter=separator\uffff\uffff"
			+ "url=file:///b.xml\uffffline=3\ufffflinepos=4\uffffreason=Attribute @x is not allowed on element y\uffffreasonID=XTSE0090\uffffseverity=F\uffffreasonParameter=x\uffff\uffff"
			+ "url=\uffffline=5\ufffflinepos=6\uffffreason=other\uffffreasonID=X1\uffff\uffff"
			+ "url=\uffffline=7\ufffflinepos=8\uffffreason=: : kept\uffffreasonID=\uffffseverity=W\uffff\uffff",
			errorWriter.toString());
	}

	@Test
	public void console() throws Exception {
		// The console's private static _out stream is swapped by reflection for one over a byte
		// buffer, so that the output can be read back.
		Field out = XMLBlueprintConsole.class.getDeclaredField("_out");
		out.setAccessible(true);
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		out.set(null, new PrintStream(bytes));

		XMLBlueprintConsole.write(1, "%s", "open");

		XMLBlueprintConsole.write(-1, "close");

		XMLBlueprintConsole.writeStackTrace();

		// A caught exception's trace starts at the frame that threw it.
		Exception e = new Exception();
		XMLBlueprintConsole.writeStackTrace(e);

		String trace = bytes.toString();
		// The two writes are expected as lines of their own, followed by a trace whose first frame
		// is this test method.
		assertTrue(trace, trace.startsWith("open\nclose\nXMLBlueprintTest.console("));
		assertTrue(trace, trace.contains("\n" + e.getStackTrace()[0] + "\n"));
	}
}
