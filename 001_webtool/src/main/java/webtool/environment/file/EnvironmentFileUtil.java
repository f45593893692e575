/*
 * Converts Environment objects to and from XML files. Reading goes through buildParser, which
 * wraps the construction of EnvironmentParser and maps its IO, parser-configuration and SAX
 * failures to EnvironmentConfigurationException; the parser then hands back one Environment or a
 * list. Writing first builds a DOM in a fixed namespace with getEnvironmentElement. The private
 * toXML(Node) serializes it with UTF-8 and two-space indentation, and the private writeFile stores
 * that string with the same charset. Each checked failure on either path reaches the caller as
 * EnvironmentConfigurationException.
 */
package webtool.environment.file;

import com.ellelia.app.App;
import com.ellelia.util.AppLogger;
import com.ellelia.util.BaseLocation;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.StringWriter;
import java.io.UnsupportedEncodingException;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Attr;
import org.w3c.dom.DOMImplementation;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.Text;
import org.xml.sax.SAXException;

import webtool.environment.Environment;
import webtool.environment.EnvironmentVariable;

/**
 * Helper class for managing Environment strings and files.
 */
public class EnvironmentFileUtil implements EnvironmentXMLConstants {

	/**
	 * Single source of the charset: it is both the encoding declared in serialized XML and the
	 * encoding writeFile uses for its writer, so the two stay consistent.
	 */
	public static String getCharsetString() {
		return "UTF-8"; // Default XML encoding
	}

	/**
	 * Returns every Environment the parser found at the location; the tests use this for files
	 * with the envs extension.
	 */
	public static List<Environment> readEnvironments(BaseLocation location) throws EnvironmentConfigurationException {
		EnvironmentParser parser = buildParser(location);
		return parser.getEnvironments();
	}

	/*
	 * Reads a single Environment from the given file.
	 */
	public static Environment readEnvironment(BaseLocation location) throws EnvironmentConfigurationException {
		EnvironmentParser parser = buildParser(location);
		return parser.getEnvironment();
	}

	/**
	 * The constructor declares IO, parser-configuration and SAX exceptions, so read and parse
	 * failures surface here. Each is wrapped with the original kept as cause, which the tests
	 * check: a missing file gives a FileNotFoundException cause and bad XML gives a SAXException
	 * cause.
	 */
	private static EnvironmentParser buildParser(BaseLocation location) throws EnvironmentConfigurationException {
		EnvironmentParser parser = null;

		try {
			parser = new EnvironmentParser(location);
		} catch (IOException e) {
			throw new EnvironmentConfigurationException(e);
		} catch (ParserConfigurationException e) {
			throw new EnvironmentConfigurationException(e);
		} catch (SAXException e) {
			throw new EnvironmentConfigurationException(e);
		}

		return parser;
	}

	/**
	 * Serializes the collection under an Environments root, then writes it; FileOutputStream
	 * replaces any existing content rather than appending.
	 */
	public static void writeFile(Collection<Environment> environments, File theFile)
			throws EnvironmentConfigurationException {
		writeFile(toXML(environments), theFile);
	}

	/**
	 * Writes the entire Environment out to file.
	 * 
	 * @param theFile File which will be saved.
	 */
	public static void writeFile(Environment environment, File theFile) throws EnvironmentConfigurationException {
		writeFile(toXML(environment), theFile);
	}

	/**
	 * Encodes xml with the charset from getCharsetString and overwrites theFile. Both streams are
	 * closed in finally, and close failures are only logged, so they never replace an exception
	 * already thrown by the write.
	 */
	private static void writeFile(String xml, File theFile) throws EnvironmentConfigurationException {

		OutputStreamWriter writer = null;
		FileOutputStream out = null;
		try {
			out = new FileOutputStream(theFile);
			writer = new OutputStreamWriter(out, EnvironmentFileUtil.getCharsetString());
			writer.write(xml);
			writer.flush();
		} catch (UnsupportedEncodingException e) {
			throw new EnvironmentConfigurationException(e);
		} catch (FileNotFoundException e) {
			throw new EnvironmentConfigurationException(e);
		} catch (IOException e) {
			throw new EnvironmentConfigurationException(e);
		} finally {
			if (out != null) {
				try {
					out.close();
				} catch (IOException e) {
					AppLogger.logException(e);
				}
			}
			if (writer != null) {
				try {
					writer.close();
				} catch (IOException e) {
					AppLogger.logException(e);
				}
			}
		}

	}

	/*
	 * Creates an XML string from a collection of Environments
	 */
	public static String toXML(Collection<Environment> environments) throws EnvironmentConfigurationException {
		// The root is Environments and carries a namespaced product attribute holding the
		// application name. Each Environment becomes a child element in iteration order, so an
		// empty collection yields just the root.
		try {

			DOMImplementation impl = DocumentBuilderFactory.newInstance().newDocumentBuilder().getDOMImplementation();
			Document xmlDoc = impl.createDocument("http://www.ellelia.com/schema/environment/1.0", "Environments",
					null); // Root tag of all Environment XML files

			// Add product reference to <Environments> tag
			Element root = xmlDoc.getDocumentElement();
			Attr referenceAttr = xmlDoc.createAttributeNS("http://www.ellelia.com/schema/environment/1.0", "product");
			referenceAttr.setNodeValue(App.getAppName());
			root.setAttributeNodeNS(referenceAttr);

			Iterator<Environment> it = environments.iterator();
			while (it.hasNext()) {
				Environment environment = it.next();
				Element envElement = getEnvironmentElement(environment, xmlDoc);
				root.appendChild(envElement);
			}
			// Serializes the whole Document, including its Environments root.
			return toXML(xmlDoc);

		} catch (ParserConfigurationException e) {
			throw new EnvironmentConfigurationException(e);
		} catch (TransformerException e) {
			throw new EnvironmentConfigurationException(e);
		}
	}

	/*
	 * Returns an XML string representing the Environment passed as argument.
	 */
	public static String toXML(Environment environment) throws EnvironmentConfigurationException {
		// Only the Environment element built here is serialized, not the document's own root of
		// the same name; the document serves only to create the nodes.
		try {

			DOMImplementation impl = DocumentBuilderFactory.newInstance().newDocumentBuilder().getDOMImplementation();
			Document xmlDoc = impl.createDocument("http://www.ellelia.com/schema/environment/1.0", "Environment",
					null);

			Element envElement = getEnvironmentElement(environment, xmlDoc);
			return toXML(envElement);

		} catch (ParserConfigurationException e) {
			throw new EnvironmentConfigurationException(e);
		} catch (TransformerException e) {
			throw new EnvironmentConfigurationException(e);
		}
	}

	// Builds XML and returns it as string
	private static String toXML(Node root) throws TransformerException {
		// The processor-specific indent-amount property sets the indent width to two spaces, which
		// INDENT alone does not fix. ENCODING only sets the declared encoding, because the result
		// is a Java string that is encoded later, when writeFile writes it.
		StreamResult streamResult = new StreamResult(new StringWriter());
		Transformer serializer = TransformerFactory.newInstance().newTransformer();
		serializer.setOutputProperty("{http://xml.apache.org/xalan}indent-amount", "2");
		serializer.setOutputProperty(OutputKeys.ENCODING, getCharsetString());
		serializer.setOutputProperty(OutputKeys.INDENT, "yes");
		serializer.transform(new DOMSource(root), streamResult);
		return streamResult.getWriter().toString();
	}

	/*
	 * Returns an Environment element for the Environment passed as a parameter.
	 * This is the format expected in the XML file.
	 */
	private static Element getEnvironmentElement(Environment environment, Document xmlDoc) {
		// Builds an Environment element with a name attribute and one Variable child per variable,
		// in the order getVariables iterates. Each child holds a Name element and then a Value
		// element, and an environment with no variables yields an empty element.
		Element envElement = xmlDoc.createElementNS("http://www.ellelia.com/schema/environment/1.0", "Environment");

		envElement.setAttribute("name", environment.getName());

		Iterator<EnvironmentVariable> it2 = environment.getVariables().iterator();
		while (it2.hasNext()) {
			EnvironmentVariable variable = it2.next();

			Element variableElement = xmlDoc.createElementNS("http://www.ellelia.com/schema/environment/1.0",
					"Variable");

			Element nameElement = xmlDoc.createElementNS("http://www.ellelia.com/schema/environment/1.0", "Name");
			Text nameText = xmlDoc.createTextNode(variable.getName());
			nameElement.appendChild(nameText);

			Element valueElement = xmlDoc.createElementNS("http://www.ellelia.com/schema/environment/1.0", "Value");

			// The stored text is what getValueAsEncodedIfMasked returns rather than the raw value,
			// and the mask attribute is written on every Value element, masked or not.
			String value = variable.getValueAsEncodedIfMasked();
			Text valueText = xmlDoc.createTextNode(value);
			valueElement.appendChild(valueText);
			valueElement.setAttribute("mask", variable.getMaskValueAsString());

			// Name is appended before Value, which fixes the child order the fixtures compare
			// against.
			variableElement.appendChild(nameElement);
			variableElement.appendChild(valueElement);

			envElement.appendChild(variableElement);
		}

		return envElement;
	}
}
