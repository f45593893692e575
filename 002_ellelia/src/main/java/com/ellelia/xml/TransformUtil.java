package com.ellelia.xml;

import com.ellelia.file.FileUtil;
import com.ellelia.util.AppLogger;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.StringWriter;

import javax.xml.transform.OutputKeys;
import javax.xml.transform.Result;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;

public final class TransformUtil {
	/**
	 * Constructor that prevents a default constructor from being created
	 */
	private TransformUtil() {
	}

	/**
	 * Write the specified document to a string.
	 * 
	 * @param doc
	 *            The document to convert to a string.
	 * @return The string with the document content.
	 * @throws TransformerException
	 *             In case of an error writing the document.
	 */
	public static String convertDocumentToString(Document doc) throws TransformerException {
		StringWriter writer = null;

		try {
			writer = new StringWriter();
			writeDocument(doc, new StreamResult(writer));
		} finally {
			FileUtil.close(writer);
		}

		return writer.toString();
	}

	/**
	 * Write the specified document to the specified file.
	 * 
	 * @param doc
	 *            The document.
	 * @param output
	 *            The file to write.
	 * @throws TransformerException
	 *             In case of an error writing the document.
	 * @throws IOException
	 *             In case of an error writing the file.
	 */
	public static void writeDocumentToFile(Document doc, File output) throws TransformerException, IOException {
		FileOutputStream fos = null;
		BufferedOutputStream out = null;
		try {
			fos = new FileOutputStream(output);
			out = new BufferedOutputStream(fos);
			writeDocument(doc, new StreamResult(out));
		} finally {
			try {
				if (out != null) {
					out.flush();
					FileUtil.close(out);
				}
			} finally {
				if (fos != null) {
					FileUtil.close(fos);
				}
			}
		}
	}

	/**
	 * Get a transformer factory. Try to get the Saxon transformer factory first
	 * and if that fails use a default one.
	 * 
	 * @return The TransformerFactory that was found.
	 */
	public static TransformerFactory getTransformerFactory() {
		TransformerFactory tFactory = null;
		try {
			// try to use Saxon
			tFactory = TransformerFactory.newInstance(SAXON_TRANSFORMER_FACTORY_IMPL, null);
		} catch (Throwable t) {
			// if we're missing Saxon (e.g. can't find the jar) use the
			// default impl
			AppLogger.logException(t);
			tFactory = TransformerFactory.newInstance();
		}

		return tFactory;
	}

	/**
	 * Write the specified document to the given result. The result can be a
	 * file or a stream.
	 * 
	 * @param doc
	 *            The document to write.
	 * @param result
	 *            The output result.
	 * 
	 * @throws TransformerException
	 *             In case of an error writing the document.
	 */
	public static void writeDocument(Document doc, Result result) throws TransformerException {
		DOMSource domSource = new DOMSource(doc);
		Transformer transformer = getTransformerFactory().newTransformer();
		transformer.setOutputProperty(OutputKeys.ENCODING, XMLUtil.getXmlEncoding(doc));
		transformer.transform(domSource, result);
	}

	private static final String SAXON_TRANSFORMER_FACTORY_IMPL = "net.sf.saxon.TransformerFactoryImpl";
}
