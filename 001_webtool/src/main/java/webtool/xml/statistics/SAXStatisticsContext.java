/*
 * Gathers XML statistics with a SAX parser. Each process overload marks a page start in the shared
 * Statistics, streams its source through one reusable handler whose startElement records each tag
 * and its attributes, and then marks the page end. Parser errors reported to the handler are
 * ignored, while SAX and I/O exceptions that escape parse are counted as failed pages.
 */
package webtool.xml.statistics;

import com.ellelia.api.Context;
import com.ellelia.app.App;
import com.ellelia.reporting.Test;
import com.ellelia.tool.BatchContext;
import com.ellelia.tool.Tool;
import com.ellelia.util.AppLogger;
import com.ellelia.util.InputStreamConnection;

import java.io.File;
import java.io.IOException;
import java.net.URL;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.AttributeList;
import org.xml.sax.EntityResolver;
import org.xml.sax.HandlerBase;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;

import webtool.site.WebItem;
import webtool.tool.DataProvider;

class SAXStatisticsContext extends StatisticsContext {
	SAXParser parser;
	HandlerBase handler;

	SAXStatisticsContext(boolean isRecursive, Context parentContext,
			Test test, BatchContext parent, Tool tool) {
		super(isRecursive, parentContext, test, parent, tool);

		try {
			SAXParserFactory factory = SAXParserFactory.newInstance();
			// External entities and external DTD loading are switched off, so parsing does not
			// fetch outside files for them; setFeature throws a SAXException for a feature the
			// parser does not recognize, which lands in the catch below.
			factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
			factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			factory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
			this.parser = factory.newSAXParser();
			this.handler = new HandlerBase() {
				public void error(SAXParseException e) {
				}

				public void fatalError(SAXParseException e) {
				}

				public void warning(SAXParseException e) {
				}

				public void startElement(String name, AttributeList attributes) {
					SAXStatisticsContext.this.stats.logTag(name, attributes);
				}

				// Entities are resolved through the application's EntityResolver feature when one
				// exists; returning null leaves resolution to the parser.
				public InputSource resolveEntity(String publicId, String systemId) {
					try {
						EntityResolver resolver =
								(EntityResolver) App.getApp().getFeature(EntityResolver.class);
						if (resolver == null) return null;

						return resolver.resolveEntity(publicId, systemId);
					} catch (SAXException e) {
						AppLogger.logException(e);
					} catch (IOException e) {
						AppLogger.logException(e);
					}

					return null;
				}
			};
		} catch (ParserConfigurationException e) {
			// Configuration failures are only logged, which leaves the parser and handler unset.
			AppLogger.logException(e);
		} catch (SAXException e) {
			AppLogger.logException(e);
		}
	}

	void process(WebItem item) throws InterruptedException {
		InputStreamConnection c = null;

		try {
			// The page is counted before parsing, so a page that then fails appears in both the
			// page total and the failure count; endPage is reached only on success.
			stats.startPage();
			c = item.open(this);
			parser.parse(c.getStream(), handler);
			stats.endPage();
		} catch (SAXException e) {
			stats.fail(e);
		} catch (IOException e) {
			stats.fail(e);
		} finally {
			// The connection opened from the item is closed here whether parsing succeeded or
			// failed.
			if (c != null) c.close();
		}
	}

	void process(URL url) throws InterruptedException {
		try {
			stats.startPage();
			parser.parse(url.toString(), handler);
			stats.endPage();
		} catch (SAXException e) {
			stats.fail(e);
		} catch (IOException e) {
			stats.fail(e);
		}
	}

	void process(File file) throws InterruptedException {
		try {
			stats.startPage();
			parser.parse(file, handler);
			stats.endPage();
		} catch (SAXException e) {
			stats.fail(e);
		} catch (IOException e) {
			stats.fail(e);
		}
	}

	void process(DataProvider p) throws InterruptedException {
		try {
			stats.startPage();
			parser.parse(p.getInputStream(this), handler);
			stats.endPage();
		} catch (SAXException e) {
			stats.fail(e);
		} catch (IOException e) {
			stats.fail(e);
		}
	}
}
