/*
 * Converts plain text to and from XML, with one element per line of text. Text becomes a root
 * element holding one line element per input line; the converter feeds SAX events into a handler
 * that builds a DOM. The reverse direction parses XML with SAX and joins the character data found
 * at depth two or deeper, ending each child of the root with a newline. The strategy accepts only
 * text/plain and offers no sample generator, no schema URIs and no data model path names. Its
 * single model manager lives as long as the strategy object.
 */
package com.ellelia.xml.convert.line;

import com.ellelia.net.ByteStringWrapper;
import com.ellelia.xml.convert.ConversionContext;
import com.ellelia.xml.convert.ConversionException;
import com.ellelia.xml.convert.ConversionMessage;
import com.ellelia.xml.convert.DataModel;
import com.ellelia.xml.convert.DataModelManager;
import com.ellelia.xml.convert.NoSchemaUriGenerator;
import com.ellelia.xml.convert.OptionSet;
import com.ellelia.xml.convert.OptionUtil;
import com.ellelia.xml.convert.SampleGenerator;
import com.ellelia.xml.convert.SchemaUriGenerator;
import com.ellelia.xml.convert.TransformerHandlerFactory;
import com.ellelia.xml.convert.XmlConversionStrategy;
import com.ellelia.xml.convert.XmlConverter;
import com.ellelia.xml.convert.util.DataModelUtil;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.StringReader;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;
import javax.xml.transform.TransformerConfigurationException;
import javax.xml.transform.dom.DOMResult;
import javax.xml.transform.sax.TransformerHandler;

import org.w3c.dom.Document;
import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.AttributesImpl;
import org.xml.sax.helpers.DefaultHandler;

final class LineConversionStrategy implements XmlConversionStrategy {

  private static final String NL_STRATEGY_ID = "line";
  private static final String NL_ROOT_TAG_NAME = "root";
  private static final String NL_LINE_TAG_NAME = "line";
  private static final String NL_NEWLINE_SEPARATOR = "\n";

  /**
   * Created once and returned by every getDataModelManager call, so models registered through it
   * stay for the life of this strategy object.
   */
  private final DataModelManager _modelManager = new DataModelManager(null);

  LineConversionStrategy() {}

  public String getId() {
    return NL_STRATEGY_ID;
  }

  public String getDataFormatName() {
    return LineConstants.get("strategy.name");
  }

  public Set<String> getAcceptableDataMimeTypes() {
    // Built from the default type, so the accepted set holds exactly text/plain.
    return Collections.singleton(getDefaultDataMimeType());
  }

  public String getDefaultDataMimeType() {
    return "text/plain";
  }

  public XmlConverter newDataToXmlConverter() {
    return new LineToXmlConverter();
  }

  public XmlConverter newXmlToDataConverter() {
    return new XmlToLineConverter();
  }

  public OptionSet newConversionOptionSet() {
    // The line format has no options of its own; it gets only the general options, built over an
    // empty list.
    return OptionUtil.createGeneralOptionSet(Collections.emptyList());
  }

  public SampleGenerator newSampleGenerator() {
    return null;
  }

  public SchemaUriGenerator getSchemaUriGenerator() {
    return NoSchemaUriGenerator.getInstance();
  }

  public boolean isLicensed() {
    return true;
  }

  public List<String> getDataModelPathNames() {
    return Collections.emptyList();
  }

  public DataModelManager getDataModelManager() {
    return _modelManager;
  }

  /**
   * Turns text into a DOM of the form root, then one line element per text line, each holding that
   * line's characters and no attributes.
   */
  private static final class LineToXmlConverter implements XmlConverter {

    public ConversionMessage convert(ConversionMessage source, ConversionContext context) throws ConversionException {
      DOMResult result = new DOMResult();
      BufferedReader reader = null;
      try {
        // The handler turns the SAX events below into nodes of result, and the source's character
        // encoding is passed in with it.
        TransformerHandler handler = TransformerHandlerFactory.createTransformerHandler(result,
          source.getCharacterEncoding());
        Attributes attributes = new AttributesImpl();
        handler.startDocument();
        // The root is opened before any reading, so empty input still yields a document with an
        // empty root.
        handler.startElement("", NL_ROOT_TAG_NAME, NL_ROOT_TAG_NAME, attributes);
        reader = new BufferedReader(new StringReader(source.getString()));
        while (true) {
          // readLine splits on \n, \r or \r\n and drops the terminator. For example, "a\r\nb\n"
          // gives line elements "a" and "b" with no empty third element, while "a\n\nb" gives an
          // empty line element in the middle.
          String line = reader.readLine();
          if (line == null) {
            break;
          }
          handler.startElement("", NL_LINE_TAG_NAME, NL_LINE_TAG_NAME, attributes);
          handler.characters(line.toCharArray(), 0, line.length());
          handler.endElement("", NL_LINE_TAG_NAME, NL_LINE_TAG_NAME);
        }
        handler.endElement("", NL_ROOT_TAG_NAME, NL_ROOT_TAG_NAME);
        handler.endDocument();
      } catch (TransformerConfigurationException e) {
        throw new ConversionException(e);
      } catch (SAXException e) {
        throw new ConversionException(e);
      } catch (IOException e) {
        throw new ConversionException(e);
      } finally {
        // The reader is still null if creating the handler or the first events failed. A failure
        // to close is only logged at debug and does not fail the conversion.
        if (reader != null) {
          try {
            reader.close();
          } catch (IOException e) {
            Logger.getLogger().debug(e);
          }
        }
      }
      // The data model is carried over from the source message unchanged.
      return new ConversionMessage((Document) result.getNode(), source.getDataModel());
    }
  }

  /**
   * Parses the XML text and returns the text collected by XmlContentHandler as a string message,
   * in the source's character encoding and with the same data model.
   */
  private static final class XmlToLineConverter implements XmlConverter {

    public ConversionMessage convert(ConversionMessage source, ConversionContext context) throws ConversionException {
      SAXParserFactory parserFactory = SAXParserFactory.newInstance();
      XmlContentHandler handler = new XmlContentHandler(NL_NEWLINE_SEPARATOR);
      try {
        // do not resolve external entities from the message
        parserFactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
        parserFactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
        SAXParser parser = parserFactory.newSAXParser();
        InputSource input = new InputSource(new StringReader(source.getString()));
        // Any parser or I/O error becomes a ConversionException, so malformed XML fails the whole
        // conversion rather than returning partial text.
        parser.parse(input, handler);
      } catch (ParserConfigurationException e) {
        throw new ConversionException(e);
      } catch (SAXException e) {
        throw new ConversionException(e);
      } catch (IOException e) {
        throw new ConversionException(e);
      }
      return new ConversionMessage(handler.getText(), source.getCharacterEncoding(), source.getDataModel());
    }
  }

  /**
   * Rebuilds text from element depth: depth 1 is the root and depth 2 a line element. For example,
   * <root><line>a</line><line>b</line></root> gives "a\nb\n", so the text "a\nb" comes back from a
   * round trip with a trailing newline.
   */
  private static final class XmlContentHandler extends DefaultHandler {

    private final String _newlineSeparator;

    private int _elementDepth;
    private StringBuilder _builder;

    XmlContentHandler(String newlineSeparator) {
      _newlineSeparator = newlineSeparator;
      _elementDepth = 0;
      _builder = new StringBuilder();
    }

    String getText() {
      return _builder.toString();
    }

    @Override
    public void startElement(String uri, String localName, String qName, Attributes atts) throws SAXException {
      _elementDepth++;
    }

    @Override
    public void endElement(String uri, String localName, String qName) throws SAXException {
      // The depth is lowered before the test, so a result of 1 means a child of the root has just
      // closed. Closing the root brings the depth to 0 and appends nothing.
      _elementDepth--;
      if (_elementDepth == 1) {
        _builder.append(_newlineSeparator);
      }
    }

    @Override
    public void characters(char[] ch, int start, int length) throws SAXException {
      // Text directly inside the root, such as whitespace between line elements, is dropped. Text
      // nested deeper is kept, and chunks split by the parser are appended in order.
      if (_elementDepth > 1) {
        _builder.append(ch, start, length);
      }
    }
  }

  /**
   * Rebuilds the general option set from stored string values for the given version.
   */
  public OptionSet createOptionSet(int version, Map<String,String> readInValues) {
    return OptionUtil.updateStringOptionSet(version, newConversionOptionSet(), readInValues);
  }

  /**
   * For this strategy the first attempt carries no model and yields an empty list. The result
   * therefore comes from converting once per registered model, and each successful conversion
   * returns that model unchanged.
   */
  public List<DataModel> getValidModels(ByteStringWrapper message, OptionSet optionSet) {
    return DataModelUtil.getValidModels(this, message, optionSet);
  }
}
