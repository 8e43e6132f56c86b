/*
 * Runs XPath over XML input with JAXP. open parses input into a namespace-aware DOM with XInclude
 * on and external entities and DTDs off. evaluate compiles an expression with a factory class
 * named by string and wraps the node-set result. The input evaluate chains the two, returning null
 * if parsing fails, and writes each stage's errors to its own writer. selectNodes evaluates
 * against a given node with no namespace context or error reporting.
 */
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.TransformerException;
import javax.xml.xpath.XPath;
import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathExpression;
import javax.xml.xpath.XPathExpressionException;
import javax.xml.xpath.XPathFactory;

import net.sf.saxon.value.DecimalValue;
import net.sf.saxon.xpath.XPathEvaluator;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;
import org.xml.sax.SAXParseException;

public class XMLBlueprintJAXPXPathProcessor {

	XMLBlueprintJAXPXPathProcessor() {
		// These properties are JVM-wide and affect every later parser factory lookup.
		System.setProperty(
			"javax.xml.parsers.DocumentBuilderFactory",
			"org.apache.xerces.jaxp.DocumentBuilderFactoryImpl");
		System.setProperty(
			"javax.xml.parsers.SAXParserFactory",
			"org.apache.xerces.jaxp.SAXParserFactoryImpl");
	}

	public XMLBlueprintXPathList evaluate(
		String xPathFactory,
		String xPathVersion,
		String xPathExpression,
		XMLBlueprintXMLInputData xmlInputData,
		XMLBlueprintNamespaceContext namespaceContext,
		XMLBlueprintResolver resolver,
		XMLBlueprintErrorWriter openErrorWriter,
		XMLBlueprintErrorWriter evaluateErrorWriter) {

		Object node = open(xPathFactory, xmlInputData, resolver, openErrorWriter);

		// open has already reported the failure, so null just signals that there is no result.
		if (node == null) {
			return null;
		}

		return evaluate(xPathFactory, xPathVersion, xPathExpression, node, namespaceContext, evaluateErrorWriter);
	}

	public XMLBlueprintXPathList evaluate(
		String xPathFactory,
		String xPathVersion,
		String xPathExpression,
		Object node,
		XMLBlueprintNamespaceContext namespaceContext,
		XMLBlueprintErrorWriter errorWriter) {

		try {
			// The named class must be an XPathFactory with a public no-argument constructor;
			// otherwise the failure is reported through writeFatal.
			XPathFactory f = (XPathFactory)Class.forName(xPathFactory).newInstance();

			XPath xPath = f.newXPath();

			xPath.setNamespaceContext(namespaceContext);

			// Only Saxon's evaluator receives version settings; other implementations ignore
			// xPathVersion, and unlisted versions keep Saxon's defaults.
			if (xPath instanceof XPathEvaluator) {
				XPathEvaluator xPathEvaluator = (XPathEvaluator)xPath;

				switch (xPathVersion) {
					case "1.0":
						// XPath 1.0 runs at language level 2.0 in backwards-compatibility mode,
						// which applies 1.0 semantics.
						xPathEvaluator.getStaticContext().setXPathLanguageLevel(new DecimalValue(2.0));
						xPathEvaluator.getStaticContext().setBackwardsCompatibilityMode(true);
						break;
					case "2.0":
						xPathEvaluator.getStaticContext().setXPathLanguageLevel(new DecimalValue(2.0));
						xPathEvaluator.getStaticContext().setBackwardsCompatibilityMode(false);
						break;
					case "3.0":
						xPathEvaluator.getStaticContext().setXPathLanguageLevel(new DecimalValue(3.0));
						xPathEvaluator.getStaticContext().setBackwardsCompatibilityMode(false);
						break;
				}
			}

			XPathExpression expression = xPath.compile(xPathExpression);

			// Results that cannot be returned as a node set end up in the XPathExpressionException
			// branch below.
			NodeList nodeList = (NodeList)expression.evaluate((Node)node, XPathConstants.NODESET);

			return new XMLBlueprintJAXPXPathList(nodeList);
		}
		catch (XPathExpressionException xpee) {
			String reason = xpee.toString();

			// Rethrowing the cause lets a TransformerException supply the message. Any other cause,
			// including null, leaves xpee.toString(). The result is written as severity 1 with no
			// position.
			try {
				throw xpee.getCause();
			}
			catch (TransformerException e) {
				reason = e.getMessage();
			}
			catch (Throwable t) {
			}

			// The evaluation error is written as severity 1, with an empty URL and no position.
			errorWriter.write("", -1, -1, reason, "", null, (short)1);
		}
		catch (Exception e) {
			errorWriter.writeFatal(e);
		}

		return null;
	}

	public Object open(
		String xPathFactory,
		XMLBlueprintXMLInputData xmlInputData,
		XMLBlueprintResolver resolver,
		XMLBlueprintErrorWriter errorWriter) {

		try {
			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();

			factory.setNamespaceAware(true);

			factory.setXIncludeAware(true);

			// These settings stop external general and parameter entities and external DTDs from
			// being loaded, and entity references are kept as nodes rather than expanded.
			factory.setFeature("http://xml.org/sax/features/external-general-entities", false);

			factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);

			factory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);

			factory.setExpandEntityReferences(false);

			DocumentBuilder builder = factory.newDocumentBuilder();

			// The resolver handles any entity lookups the parser still makes.
			builder.setEntityResolver(resolver);

			InputSource inputSource = new XMLBlueprintInputSource(xmlInputData);

			// The Document is returned as Object, and evaluate casts it back to Node.
			return builder.parse(inputSource);
		}
		catch (SAXParseException spe) {
			errorWriter.write(spe.getSystemId(), spe.getLineNumber(), spe.getColumnNumber(), spe.getMessage(), "", null, (short)2);
		}
		catch (Exception e) {
			errorWriter.writeFatal(e);
		}

		return null;
	}

	public XMLBlueprintXPathList selectNodes(
		String xPathFactory,
		String xPathExpression,
		Node node) {

		try {
			XPathFactory f = (XPathFactory)Class.forName(xPathFactory).newInstance();

			XPath xPath = f.newXPath();

			XPathExpression expression = xPath.compile(xPathExpression);

			NodeList nodeList = (NodeList)expression.evaluate(node, XPathConstants.NODESET);

			return new XMLBlueprintJAXPXPathList(nodeList);
		}
		catch (Exception e) {
			// Every failure becomes null with nothing reported, so callers such as
			// getElementSiblingIndex receive null instead of a list.
			return null;
		}
	}
}
