/*
 * Validates XML input against RELAX NG schemas, W3C XML Schemas or a DTD, writing problems to an
 * XMLBlueprintErrorWriter instead of throwing. The open..._POOL_ methods compile a Schema from
 * redirected schema URLs with a SchemaFactory chosen by system property. The validate..._POOL_
 * methods take an already compiled Schema so it can be reused, while the _NO_POOL_ ones compile
 * and then validate in one call. The dispatchers try RELAX NG first, then XML Schema, then DTD.
 */
import javax.xml.XMLConstants;
import javax.xml.parsers.SAXParser;
import javax.xml.transform.Source;
import javax.xml.transform.sax.SAXSource;
import javax.xml.validation.Schema;
import javax.xml.validation.SchemaFactory;
import javax.xml.validation.Validator;

import org.apache.xerces.impl.XMLErrorReporter;
import org.w3c.dom.ls.LSInput;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;
import org.xml.sax.XMLReader;

public class XMLBlueprintJAXPXMLProcessor {

	XMLBlueprintJAXPXMLProcessor() {
		// System properties are JVM-wide, so these choices of Xerces factories affect every later
		// factory lookup in the process, not just this object.
		System.setProperty(
			"javax.xml.parsers.DocumentBuilderFactory",
			"org.apache.xerces.jaxp.DocumentBuilderFactoryImpl");
		System.setProperty(
			"javax.xml.parsers.SAXParserFactory",
			"org.apache.xerces.jaxp.SAXParserFactoryImpl");
	}

	public Schema openRelaxNGSchemaPool_POOL_(
		String schemaFactory,
		XMLBlueprintRelaxNGSchemas rngSchemas,
		XMLBlueprintRedirector redirector,
		XMLBlueprintResolver resolver,
		XMLBlueprintErrorWriter errorWriter) {

		try {
			// The "SchemaFactory class name:namespace URI" key is the JAXP lookup key, so
			// newInstance loads the class named by schemaFactory; this also overwrites the setting
			// for the whole JVM.
			System.setProperty(SchemaFactory.class.getName() + ":" + XMLConstants.RELAXNG_NS_URI, schemaFactory);

			SchemaFactory factory = SchemaFactory.newInstance(XMLConstants.RELAXNG_NS_URI);

			factory.setErrorHandler(new XMLBlueprintErrorHandler(errorWriter));

			factory.setResourceResolver(resolver);

			// One SAXSource per URL, in list order; newSchema combines them into a single Schema.
			SAXSource[] rngs = new SAXSource[rngSchemas.getCount()];

			for (int i = 0; i < rngSchemas.getCount(); i++) {
				LSInput input = redirector.redirect(rngSchemas.getURL(i));

				XMLBlueprintXMLInputData xmlInputData = new XMLBlueprintXMLInputData(input);

				rngs[i] = new XMLBlueprintSAXSource(xmlInputData, resolver, errorWriter);
			}

			// After any failure the error is written and null is returned, which callers check.
			return factory.newSchema(rngs);
		}
		catch (SAXParseException spe) {
			// Parse errors keep their file and position and are reported as severity 2.
			errorWriter.write(spe.getSystemId(), spe.getLineNumber(), spe.getColumnNumber(), spe.getMessage(), "", null, (short)2);
		}
		catch (Exception e) {
			errorWriter.writeFatal(e);
		}

		return null;
	}

	public Schema openXMLSchemaPool_POOL_(
		String schemaFactory,
		XMLBlueprintXMLSchemas xmlSchemas,
		XMLBlueprintRedirector redirector,
		XMLBlueprintResolver resolver,
		XMLBlueprintErrorWriter errorWriter) {

		try {
			System.setProperty(SchemaFactory.class.getName() + ":" + XMLConstants.W3C_XML_SCHEMA_NS_URI, schemaFactory);

			SchemaFactory factory = SchemaFactory.newInstance(XMLConstants.W3C_XML_SCHEMA_NS_URI);

			factory.setResourceResolver(resolver);

			// Replaces the factory's internal Xerces error reporter with a wrapper around it that
			// also writes to errorWriter; this expects the factory to expose that Xerces property.
			factory.setProperty(
				"http://apache.org/xml/properties/internal/error-reporter",
				new XMLBlueprintXMLErrorReporter(
					(XMLErrorReporter)factory.getProperty("http://apache.org/xml/properties/internal/error-reporter"),
					errorWriter));

			SAXSource[] xsds = new SAXSource[xmlSchemas.getCount()];

			for (int i = 0; i < xmlSchemas.getCount(); i++) {
				LSInput input = redirector.redirect(xmlSchemas.getURL(i));

				XMLBlueprintXMLInputData xmlInputData = new XMLBlueprintXMLInputData(input);

				xsds[i] = new XMLBlueprintSAXSource(xmlInputData, resolver, errorWriter);
			}

			return factory.newSchema(xsds);
		}
		catch (Exception e) {
			// This open has no separate SAXParseException branch, so its parse errors are written
			// through writeFatal without position.
			errorWriter.writeFatal(e);
		}

		return null;
	}

	public void validateXMLDocument_NO_POOL_(
		String schemaFactory,
		XMLBlueprintXMLInputData xmlInputData,
		boolean isValidating,
		XMLBlueprintRelaxNGSchemas rngSchemas,
		XMLBlueprintXMLSchemas xmlSchemas,
		XMLBlueprintRedirector redirector,
		XMLBlueprintResolver resolver,
		XMLBlueprintErrorWriter errorWriter) {

		// If both schema sets are given, RELAX NG takes precedence and the XML Schemas are
		// ignored.
		if (rngSchemas != null) {
			validateXMLDocumentAgainstRelaxNGSchemas_NO_POOL_(
				schemaFactory, xmlInputData, rngSchemas, redirector, resolver, errorWriter);
		}
		else if (xmlSchemas != null) {
			validateXMLDocumentAgainstXMLSchemas_NO_POOL_(
				schemaFactory, xmlInputData, xmlSchemas, redirector, resolver, errorWriter);
		}
		else {
			// With no schemas, the document is parsed with isValidating passed to the parser
			// factory to govern DTD validation.
			validateXMLDocumentAgainstDTD(xmlInputData, isValidating, resolver, errorWriter);
		}
	}

	public void validateXMLDocument_POOL_(
		XMLBlueprintXMLInputData xmlInputData,
		boolean isValidating,
		Schema rngSchema,
		Schema xmlSchema,
		XMLBlueprintResolver resolver,
		XMLBlueprintErrorWriter errorWriter) {

		if (rngSchema != null) {
			validateXMLDocumentAgainstRelaxNGSchemas_POOL_(
				xmlInputData, rngSchema, resolver, errorWriter);
		}
		else if (xmlSchema != null) {
			validateXMLDocumentAgainstXMLSchemas_POOL_(
				xmlInputData, xmlSchema, resolver, errorWriter);
		}
		else {
			validateXMLDocumentAgainstDTD(xmlInputData, isValidating, resolver, errorWriter);
		}
	}

	public void validateXMLDocumentAgainstDTD(
		XMLBlueprintXMLInputData xmlInputData,
		boolean isValidating,
		XMLBlueprintResolver resolver,
		XMLBlueprintErrorWriter errorWriter) {

		try {
			InputSource inputSource = new XMLBlueprintInputSource(xmlInputData);

			// A null Schema means no XML Schema is attached to the parser.
			SAXParser parser = XMLBlueprintSAXParserFactory.newSAXParser(null, isValidating, resolver, errorWriter);

			XMLReader xmlReader = parser.getXMLReader();

			xmlReader.parse(inputSource);
		}
		catch (SAXParseException spe) {
			// SAXParseException is caught before SAXException because it is a subclass; in the
			// reverse order this catch would be unreachable and would not compile.
			errorWriter.write(spe.getSystemId(), spe.getLineNumber(), spe.getColumnNumber(), spe.getMessage(), "", null, (short)2);
		}
		catch (SAXException se) {
			errorWriter.writeFatal(se);
		}
		catch (Exception e) {
			errorWriter.writeFatal(e);
		}
	}

	public void validateXMLDocumentAgainstRelaxNGSchemas_NO_POOL_(
		String schemaFactory,
		XMLBlueprintXMLInputData xmlInputData,
		XMLBlueprintRelaxNGSchemas rngSchemas,
		XMLBlueprintRedirector redirector,
		XMLBlueprintResolver resolver,
		XMLBlueprintErrorWriter errorWriter) {

		Schema schema = openRelaxNGSchemaPool_POOL_(schemaFactory, rngSchemas, redirector, resolver, errorWriter);

		if (schema == null) {
			// Schema compilation already reported its errors, so validation is skipped.
			return;
		}

		validateXMLDocumentAgainstRelaxNGSchemas_POOL_(
			xmlInputData, schema, resolver, errorWriter);
	}

	public void validateXMLDocumentAgainstRelaxNGSchemas_POOL_(
		XMLBlueprintXMLInputData xmlInputData,
		Schema rngSchema,
		XMLBlueprintResolver resolver,
		XMLBlueprintErrorWriter errorWriter) {

		try {
			Validator validator = rngSchema.newValidator();

			validator.setErrorHandler(new XMLBlueprintErrorHandler(errorWriter));

			// This parser only feeds the validator: it gets no schema, no validation and no error
			// writer, so errors arrive through the validator's handler.
			SAXParser parser = XMLBlueprintSAXParserFactory.newSAXParser(null, false, resolver, null);

			XMLReader xmlReader = parser.getXMLReader();

			InputSource inputSource = new XMLBlueprintInputSource(xmlInputData);

			// Pairing the reader with the input makes the validator parse with the
			// resolver-configured reader.
			Source source = new SAXSource(xmlReader, inputSource);

			validator.validate(source);
		}
		catch (SAXParseException spe) {
			errorWriter.write(spe.getSystemId(), spe.getLineNumber(), spe.getColumnNumber(), spe.getMessage(), "", null, (short)2);
		}
		catch (SAXException se) {
			errorWriter.writeFatal(se);
		}
		catch (Exception e) {
			errorWriter.writeFatal(e);
		}
	}

	public void validateXMLDocumentAgainstXMLSchemas_NO_POOL_(
		String schemaFactory,
		XMLBlueprintXMLInputData xmlInputData,
		XMLBlueprintXMLSchemas xmlSchemas,
		XMLBlueprintRedirector redirector,
		XMLBlueprintResolver resolver,
		XMLBlueprintErrorWriter errorWriter) {

		Schema schema = openXMLSchemaPool_POOL_(schemaFactory, xmlSchemas, redirector, resolver, errorWriter);

		if (schema == null) {
			return;
		}

		validateXMLDocumentAgainstXMLSchemas_POOL_(
			xmlInputData, schema, resolver, errorWriter);
	}

	public void validateXMLDocumentAgainstXMLSchemas_POOL_(
		XMLBlueprintXMLInputData xmlInputData,
		Schema xmlSchema,
		XMLBlueprintResolver resolver,
		XMLBlueprintErrorWriter errorWriter) {

		try {
			InputSource inputSource = new XMLBlueprintInputSource(xmlInputData);

			// Here the Schema is attached to the parser itself, so parsing also performs the
			// validation, and no separate Validator is used.
			SAXParser parser = XMLBlueprintSAXParserFactory.newSAXParser(xmlSchema, false, resolver, errorWriter);

			XMLReader xmlReader = parser.getXMLReader();

			xmlReader.parse(inputSource);
		}
		catch (SAXParseException spe) {
			errorWriter.write(spe.getSystemId(), spe.getLineNumber(), spe.getColumnNumber(), spe.getMessage(), "", null, (short)2);
		}
		catch (SAXException se) {
			errorWriter.writeFatal(se);
		}
		catch (Exception e) {
			errorWriter.writeFatal(e);
		}
	}
}
