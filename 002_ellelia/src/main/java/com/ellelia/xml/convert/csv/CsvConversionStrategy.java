/*
 * Converts between CSV text and a flat XML tree in both directions, as one conversion strategy
 * with four string options: delimiter, quote, whitespace trimming and whether the first row names
 * the columns. CSV to XML feeds a CSV parser whose callbacks drive a SAX transformer handler into
 * a DOM, where a root element wraps one row element for each row the parser reports and each cell
 * becomes a child named after its column or "value". XML to CSV runs a SAX parser over the text,
 * treats each element inside a row as one cell, and writes rows ended by newlines. Both directions
 * read the same options from the conversion context through the private getters.
 */
package com.ellelia.xml.convert.csv;

import com.ellelia.net.ByteStringWrapper;
import com.ellelia.util.collection.ListUtil;
import com.ellelia.util.csv.CSVContentHandler;
import com.ellelia.util.csv.CSVParser;
import com.ellelia.util.csv.CSVQuote;
import com.ellelia.xml.XMLUtil;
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
import com.ellelia.xml.convert.StringOption;
import com.ellelia.xml.convert.TransformerHandlerFactory;
import com.ellelia.xml.convert.XmlConversionStrategy;
import com.ellelia.xml.convert.XmlConverter;
import com.ellelia.xml.convert.util.DataModelUtil;
import com.ellelia.xml.convert.util.option.CommonSpecialValues;
import com.ellelia.xml.convert.util.option.SpecialValue;
import com.ellelia.xml.convert.util.option.SpecialValueMap;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Pattern;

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

final class CsvConversionStrategy implements XmlConversionStrategy
{
  private static final String NL_STRATEGY_ID = "csv";
  private static final String NL_ROOT_TAG_NAME = "root";
  private static final String NL_ROW_TAG_NAME = "row";
  private static final String NL_VALUE_TAG_NAME = "value";
  private static final String NL_NEWLINE_SEPARATOR = "\n";

  /**
   * Lets tab and space be offered as named choices; the delimiter option lists them after the
   * literal separators, and getDelimiterOption maps the chosen entry back through this map.
   */
  private static final SpecialValueMap SPECIAL_DELIMITERS = SpecialValueMap //
    .create(Arrays.<SpecialValue>asList(CommonSpecialValues.TAB, CommonSpecialValues.SPACE));

  /**
   * Defaults to a comma, offering the four literal separators followed by the special tab and
   * space entries.
   */
  static final StringOption.Definition DELIMITER_OPTION = //
    new StringOption.Definition(//
      "delimiter",
      ",",
      CsvConstants.get("separator"),
      true,
      ListUtil.concat(//
        Arrays.asList(",", ";", ":", "|"),
        SPECIAL_DELIMITERS.getOptionValues()));

  static final StringOption.Definition FIRST_ROW_SPECIFIES_COLUMN_NAMES_OPTION = //
    new StringOption.Definition(//
      "firstRowSpecifiesColumnNames", //$NON-NLS-1$
      "true", //$NON-NLS-1$
      CsvConstants.get("first.row.specifies.column.names"),
      false,
      Arrays.asList("true", "false")); //$NON-NLS-1$ //$NON-NLS-2$
  
  static final StringOption.Definition QUOTE_OPTION = //
    new StringOption.Definition(//
      "quote", //$NON-NLS-1$
      "\"", //$NON-NLS-1$
      CsvConstants.get("quote"),
      false,
      Arrays.asList("\"", "'"));

  static final StringOption.Definition TRIM_WHITESPACE_OPTION = //
    new StringOption.Definition(//
      "trimWhitespace", //$NON-NLS-1$
      "false", //$NON-NLS-1$
      CsvConstants.get("trim.whitespace"), 
      false,
      Arrays.asList("true", "false")); //$NON-NLS-1$ //$NON-NLS-2$
  
  /**
   * Created with a null argument and handed out unchanged by getDataModelManager.
   */
  private final DataModelManager _modelManager = new DataModelManager(null);

  public String getId()
  {
    return NL_STRATEGY_ID;
  }

  public String getDataFormatName()
  {
    return CsvConstants.get("strategy.name");
  }

  /**
   * The MIME type is built from the strategy id, giving text/csv, and it is the only accepted
   * type.
   */
  public Set<String> getAcceptableDataMimeTypes()
  {
    return Collections.singleton(getDefaultDataMimeType());
  }

  public String getDefaultDataMimeType()
  {
    return "text/" + NL_STRATEGY_ID; //$NON-NLS-1$
  }

  public XmlConverter newDataToXmlConverter()
  {
    return new CsvToXmlConverter();
  }

  public XmlConverter newXmlToDataConverter()
  {
    return new XmlToCsvConverter();
  }

  public OptionSet newConversionOptionSet()
  {
    return OptionUtil.createGeneralOptionSet(
      Arrays.asList(DELIMITER_OPTION, 
                    QUOTE_OPTION, 
                    TRIM_WHITESPACE_OPTION,
                    FIRST_ROW_SPECIFIES_COLUMN_NAMES_OPTION));
  }

  /**
   * No sample generator is offered, so callers get null here.
   */
  public SampleGenerator newSampleGenerator()
  {
    return null;
  }

  public SchemaUriGenerator getSchemaUriGenerator()
  {
    return NoSchemaUriGenerator.getInstance();
  }

  public boolean isLicensed()
  {
    return true;
  }

  public List<String> getDataModelPathNames()
  {
    return Collections.emptyList();
  }

  public DataModelManager getDataModelManager()
  {
    return _modelManager;
  }
  
  /**
   * Boolean.valueOf gives true only for "true" in any letter case; any other text, including null,
   * gives false.
   */
  private static boolean getFirstRowIsColumnOption(ConversionContext context)
  {
    final StringOption option = 
      context.getOptionSet().getOption(FIRST_ROW_SPECIFIES_COLUMN_NAMES_OPTION);
    return Boolean.valueOf(option.getValue());
  }
  
  /**
   * Turns the chosen delimiter entry into the separator string, mapping the tab and space entries
   * through SPECIAL_DELIMITERS.
   */
  private static String getDelimiterOption(ConversionContext context)
  {
    final StringOption option = 
      context.getOptionSet().getOption(DELIMITER_OPTION);
    return SPECIAL_DELIMITERS.toValue(option.getValue());
  }
  
  /**
   * Finds the CSVQuote matching the option's text, a double or single quote among the offered
   * choices.
   */
  private static CSVQuote getQuoteOption(ConversionContext context)
  {
    final StringOption option = 
      context.getOptionSet().getOption(QUOTE_OPTION);
    return CSVQuote.getQuote(option.getValue());
  }
  
  private static boolean getTrimWhitespaceOption(ConversionContext context)
  {
    final StringOption option = 
      context.getOptionSet().getOption(TRIM_WHITESPACE_OPTION);
    return Boolean.valueOf(option.getValue());
  }
  
  /**
   * Builds a DOM from CSV text by pushing SAX events straight into a transformer handler whose
   * result is the DOMResult; the tree is complete only after parsing returns and the root and
   * document are closed.
   */
  @SuppressWarnings("synthetic-access")
  final static class CsvToXmlConverter implements XmlConverter
  {
    private CsvToXmlConverter()
    {
    }

    public ConversionMessage convert(ConversionMessage source, ConversionContext context) //
      throws ConversionException
    {
      final DOMResult result = new DOMResult();

      BufferedReader reader = null;

      try
      {
        final TransformerHandler handler = TransformerHandlerFactory //
          .createTransformerHandler(result, source.getCharacterEncoding());

        // One empty attribute set is shared by every element start, since no element gets
        // attributes.
        final AttributesImpl attributes = new AttributesImpl();

        // The root must be open before parsing, because the row callbacks write their row elements
        // inside it.
        handler.startDocument();
        handler.startElement("", NL_ROOT_TAG_NAME, NL_ROOT_TAG_NAME, attributes);

        reader = new BufferedReader(new StringReader(source.getString()));
        // Read before the callback object is made, because that object captures it to decide
        // whether header names are kept.
        final boolean firstRowIsColumn = getFirstRowIsColumnOption(context);
        final CSVContentHandler csvHandler = new CSVContentHandler()
        {
          // Header names in column order, filled only when the first row names the columns; cells
          // beyond its size fall back to the value tag.
          private List<String> columnNames = new ArrayList<String>();

          public void onColumn(String name)
          {
            if (firstRowIsColumn)
            {
              columnNames.add(name);
            }
          }

          // Writes one row element with a child per cell, named after the matching header or
          // "value". For example, with headers a,b and a row x,y,z the children are a, b and
          // value, each name passed through sanitizeXMLTagName first.
          public void onRow(List<String> values) throws IOException
          {
            try
            {
              handler.startElement("", NL_ROW_TAG_NAME, NL_ROW_TAG_NAME, attributes);

              for (int i = 0; i < values.size(); i++)
              {
                String columnName;

                if (i < columnNames.size())
                {
                  columnName = columnNames.get(i);
                }
                else
                {
                  columnName = NL_VALUE_TAG_NAME;
                }

                columnName = XMLUtil.sanitizeXMLTagName(columnName);
                handler.startElement("", columnName, columnName, attributes);

                final String value = values.get(i);
                handler.characters(value.toCharArray(), 0, value.length());

                handler.endElement("", columnName, columnName);
              }

              handler.endElement("", NL_ROW_TAG_NAME, NL_ROW_TAG_NAME);
            }
            catch (SAXException e)
            {
              // The callback may throw only IOException, so SAX failures are wrapped here and then
              // become a ConversionException in the outer catch.
              throw new IOException(e);
            }
          }

          // Parser warnings reach the context's error handler as errors; a ConversionException
          // thrown by that handler is dropped, so parsing goes on.
          public void onParserWarning(String warning)
          {
            try
            {
              context.getErrorHandler().error(new ConversionException(warning));
            }
            catch (ConversionException e)
            {
            }
          }
        };

        final String delimiter = getDelimiterOption(context);
        final CSVQuote quote = getQuoteOption(context);
        final boolean trim = getTrimWhitespaceOption(context);
        
        final CSVParser parser = new CSVParser( //
          csvHandler,
          firstRowIsColumn,
          delimiter,
          quote,
          trim,
          false);
        // Drives the callbacks above; the root element and the document are closed only after it
        // returns.
        parser.parse(reader);

        handler.endElement("", NL_ROOT_TAG_NAME, NL_ROOT_TAG_NAME);
        handler.endDocument();
      }
      catch (TransformerConfigurationException e)
      {
        throw new ConversionException(e);
      }
      catch (SAXException e)
      {
        throw new ConversionException(e);
      }
      catch (IOException e)
      {
        throw new ConversionException(e);
      }
      finally
      {
        // The reader is still null if handler setup failed before it was made; a failure on close
        // is logged at debug level and does not replace the result or an earlier exception.
        if (reader != null)
        {
          try
          {
            reader.close();
          }
          catch (IOException e)
          {
            Logger.getLogger().debug(e);
          }
        }
      }

      // The DOMResult node is cast to Document, and the source's data model is carried over.
      return new ConversionMessage((Document)result.getNode(), source.getDataModel());
    }
  }

  /**
   * Turns XML back into CSV text by streaming it through XmlContentHandler, which holds all row
   * state, so each call makes a fresh handler.
   */
  private final static class XmlToCsvConverter implements XmlConverter
  {
    public ConversionMessage convert(ConversionMessage source, ConversionContext context) //
      throws ConversionException
    {
      final SAXParserFactory parserFactory = SAXParserFactory.newInstance();
      
      final String delimiter = getDelimiterOption(context);
      final boolean firstRowIsColumn = getFirstRowIsColumnOption(context);
      final CSVQuote quote = getQuoteOption(context);
      final boolean trim = getTrimWhitespaceOption(context);

      final XmlContentHandler handler = new XmlContentHandler(
        delimiter,
        firstRowIsColumn,
        quote,
        trim,
        NL_NEWLINE_SEPARATOR);

      try
      {
        // Do not resolve external entities or DTDs
        parserFactory.setFeature("http://xml.org/sax/features/external-general-entities", false); //$NON-NLS-1$
        parserFactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false); //$NON-NLS-1$
        parserFactory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false); //$NON-NLS-1$

        // The parser is created only after the features are set, so it uses them.
        final SAXParser parser = parserFactory.newSAXParser();
        // The XML is read as already decoded characters; the source's encoding is only passed on
        // to the result message.
        final InputSource input = new InputSource(new StringReader(source.getString()));

        parser.parse(input, handler);
      }
      catch (ParserConfigurationException e)
      {
        throw new ConversionException(e);
      }
      catch (SAXException e)
      {
        throw new ConversionException(e);
      }
      catch (IOException e)
      {
        throw new ConversionException(e);
      }

      return new ConversionMessage(//
        handler.getText(),
        source.getCharacterEncoding(),
        source.getDataModel());
    }
  }

  /**
   * Collects cells and writes CSV into one builder as SAX events arrive. Elements named row mark
   * row boundaries and root is skipped; any other element counts as one cell, whatever its name or
   * depth. With first-row headers on, the element names inside the first row form the header line,
   * written just before that row's values.
   */
  @SuppressWarnings("synthetic-access")
  private final static class XmlContentHandler extends DefaultHandler
  {
    private final String _delimiter;  
    private boolean _firstRowIsColumn;
    private CSVQuote _quote;
    private boolean _trimWhitespace;
    
    private final String _newlineSeparator;
    private StringBuilder _builder;

    /**
     * Number of row elements started so far; a value of 1 means the first row is open, which is
     * when cell names are recorded as headers.
     */
    private int _rowCount;
    private List<String> _columnNames;
    private List<String> _rowValues;
    /**
     * Text of the cell being read, or null when no characters have arrived since the cell began,
     * which yields an empty cell.
     */
    private StringBuilder _currentValue;

    XmlContentHandler( //
      String delimiter,
      boolean firstRowIsColumn,
      CSVQuote quote,
      boolean trimWhitespace,
      String newlineSeparator)
    {
      _delimiter = delimiter;
      _firstRowIsColumn = firstRowIsColumn;
      _quote = quote;
      _trimWhitespace = trimWhitespace;
      
      _newlineSeparator = newlineSeparator;
      _builder = new StringBuilder();

      _columnNames = new ArrayList<String>();
      _rowValues = new ArrayList<String>();
    }

    String getText()
    {
      return _builder.toString();
    }

    /**
     * Only qName is compared, so a prefixed name such as x:row counts as a cell. Resetting the
     * buffer at each cell start drops text seen between elements, such as indentation after a row
     * start.
     */
    @Override
    public void startElement(String uri, String localName, String qName, Attributes atts) //
      throws SAXException
    {
      if (NL_ROW_TAG_NAME.equals(qName))
      {
        _rowCount += 1;
      }
      else if (!NL_ROOT_TAG_NAME.equals(qName))
      {
        if (_firstRowIsColumn && _rowCount == 1)
        {
          _columnNames.add(qName);
        }
        
        _currentValue = null;
      }
    }

    /**
     * At the end of the first row the header line is written before its values; for example
     * <row><a>1</a><b>2</b></row> with headers on gives "a,b" and then "1,2", each followed by a
     * newline. The value list is then cleared for the next row.
     */
    @Override
    public void endElement(String uri, String localName, String qName) //
      throws SAXException
    {
      if (NL_ROW_TAG_NAME.equals(qName))
      {
        if (_firstRowIsColumn && _rowCount == 1)
        {
          writeRow(_columnNames);
          _builder.append(_newlineSeparator);
        }

        writeRow(_rowValues);
        _builder.append(_newlineSeparator);

        _rowValues.clear();
      }
      else if (!NL_ROOT_TAG_NAME.equals(qName))
      {
        // A cell with no character events, such as <a/>, becomes an empty string, so later cells
        // keep their column positions.
        if (_currentValue != null)
        {
          _rowValues.add(_currentValue.toString());
        }
        else
        {
          _rowValues.add("");
        }

        _currentValue = null;
      }
    }

    /**
     * SAX may split one text node across several calls, so the chunks are appended to the same
     * buffer until the element ends.
     */
    @Override
    public void characters(char[] ch, int start, int length) //
      throws SAXException
    {
      if (_currentValue == null)
      {
        _currentValue = new StringBuilder();
      }

      _currentValue.append(ch, start, length);
    }

    /**
     * Writes one row of cells without its line end; the caller appends the newline.
     */
    private void writeRow(List<String> rowValues)
    {
      // The quote not in use; a cell holding it is also quoted, though it is not doubled.
      final String otherQuote = CSVQuote.getOtherQuote(_quote).getString();
      for (int i = 0; i < rowValues.size(); i++)
      {
        final String rowValue = rowValues.get(i);
        
        // Quoting is decided on the raw value before trimming. For example, with quote " and
        // delimiter ",", the value a"b,c is written as "a""b,c".
        final boolean needToQuote = rowValue.contains(_delimiter)
          || rowValue.contains(otherQuote)
          || rowValue.contains(_quote.getString());
        
        if (needToQuote)
        {
          _builder.append(_quote.getString());
        }
        
        final String value = _trimWhitespace ? rowValue.trim() : rowValue;
        
        // Escape embedded quotes by doubling them
        _builder.append(//
          value.replaceAll(Pattern.quote(_quote.getString()), _quote.getString() + _quote.getString()));
        
        if (needToQuote)
        {
          _builder.append(_quote.getString());
        }

        // Delimiters go only between cells, so a row with no cells writes nothing.
        if (i < (rowValues.size() - 1))
        {
          _builder.append(_delimiter);
        }
      }
    }
  }

  /**
   * Starts from a fresh option set with the default values and lets OptionUtil apply the stored
   * values for the given version.
   */
  public OptionSet createOptionSet(int version, Map<String, String> readInValues )
  {
    return OptionUtil.updateStringOptionSet( version, newConversionOptionSet(), readInValues ) ;
  }

  public List<DataModel> getValidModels( ByteStringWrapper message, OptionSet optionSet )
  {
    return DataModelUtil.getValidModels( this, message, optionSet ) ;
  }
}
