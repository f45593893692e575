/*
 * Plugs the fixed-length text format into the conversion framework by supplying a model manager, a
 * caching schema URI generator, converters in both directions and a sample generator. Every path
 * first resolves the message's model to a SectionDefinition through
 * getDocumentDefinitionFromDataModel, which rejects a null model or one that is not a
 * FixedLengthModel. Text to XML runs FixedLengthParser over the message string into a DomBuilder.
 * XML to text parses the string into a DOM, then DomParser walks it into a FixedLengthBuilder. The
 * one CachingSchemaUriGenerator instance is both returned to callers and wrapped by the model
 * manager's listener.
 */
package com.ellelia.xml.convert.fixedlen;

import com.ellelia.net.ByteStringWrapper;
import com.ellelia.util.StringUtil;
import com.ellelia.xml.TransformUtil;
import com.ellelia.xml.XMLUtil;
import com.ellelia.xml.convert.CachedSchemaUriDataModelManagerListener;
import com.ellelia.xml.convert.CachingSchemaUriGenerator;
import com.ellelia.xml.convert.ConversionContext;
import com.ellelia.xml.convert.ConversionException;
import com.ellelia.xml.convert.ConversionMessage;
import com.ellelia.xml.convert.DataModel;
import com.ellelia.xml.convert.DataModelManager;
import com.ellelia.xml.convert.NoSchemaUriGenerator;
import com.ellelia.xml.convert.OptionSet;
import com.ellelia.xml.convert.OptionUtil;
import com.ellelia.xml.convert.SchemaUriGenerator;
import com.ellelia.xml.convert.SchemaUriGeneratorUtil;
import com.ellelia.xml.convert.XmlConversionStrategy;
import com.ellelia.xml.convert.XmlConverter;
import com.ellelia.xml.convert.util.DataModelUtil;

import java.io.File;
import java.io.IOException;
import java.io.Reader;
import java.io.StringReader;
import java.net.URI;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.TransformerException;

import org.w3c.dom.Document;
import org.xml.sax.SAXException;

/**
 * Transforms between DOM documents and Fixed-Length files.
 */
final class FixedLengthConversionStrategy implements XmlConversionStrategy
{
  /**
   * Also passed by FixedLengthModel to its superclass as the strategy id, so models and strategy
   * share this value.
   */
  static final String NL_STRATEGY_ID = "fixedlen";

  private final DataModelManager _modelManager;
  /**
   * Field initializers run before the constructor body, so this generator already exists when the
   * constructor hands it to the listener.
   */
  private final CachingSchemaUriGenerator _schemaUriGenerator =
    new CachingSchemaUriGenerator(new FixedLengthSchemaUriGenerator());

  FixedLengthConversionStrategy()
  {
    // The listener wraps the same generator that getSchemaUriGenerator returns, so the manager's
    // listener and callers work on one cache.
    _modelManager = new DataModelManager(
      new FixedLengthModelAdapter(),
      null,
      new CachedSchemaUriDataModelManagerListener(_schemaUriGenerator));
  }

  @Override
  public String getId()
  {
    return NL_STRATEGY_ID;
  }

  @Override
  public String getDataFormatName()
  {
    return FixedLenConstants.get("strategy.name");
  }

  @Override
  public Set<String> getAcceptableDataMimeTypes()
  {
    // The default type, text/plain, is the only type accepted.
    return Collections.singleton(getDefaultDataMimeType());
  }

  @Override
  public String getDefaultDataMimeType()
  {
    return "text/plain";
  }

  @Override
  public XmlConverter newDataToXmlConverter()
  {
    return new FixedLengthToXmlConverter();
  }

  @Override
  public XmlConverter newXmlToDataConverter()
  {
    return new XmlToFixedLengthConverter();
  }

  @Override
  public OptionSet newConversionOptionSet()
  {
    // An empty list means only the general options exist; no format-specific ones are added.
    return OptionUtil.createGeneralOptionSet(Collections.emptyList());
  }

  @Override
  public com.ellelia.xml.convert.SampleGenerator newSampleGenerator()
  {
    return new ConversionFrameworkSampleGenerator();
  }

  @Override
  public DataModelManager getDataModelManager()
  {
    return _modelManager;
  }

  @Override
  public SchemaUriGenerator getSchemaUriGenerator()
  {
    return _schemaUriGenerator;
  }

  @Override
  public boolean isLicensed()
  {
    return true;
  }

  @Override
  public List<String> getDataModelPathNames()
  {
    // The list holds exactly one path name and is wrapped read-only before return.
    final List<String> list = new ArrayList<>(1);
    list.add(FixedLenConstants.get("message.type"));
    return Collections.unmodifiableList(list);
  }

  /**
   * Converts incoming fixed-length input to DOMs.
   */
  private static final class FixedLengthToXmlConverter implements XmlConverter
  {
    @Override
    public ConversionMessage convert(
      final ConversionMessage source,
      final ConversionContext context)
      throws ConversionException
    {
      // A missing or wrong model fails here, before any input is read.
      final SectionDefinition docDef = getDocumentDefinitionFromDataModel(source.getDataModel());

      final DomBuilder builder = new DomBuilder();
      final Reader input = new StringReader(source.getString());

      // Each parser failure becomes one ConversionException that goes to the context's fatalError
      // rather than being thrown here. If that handler returns, the builder's DOM is still checked
      // below.
      ConversionException parserException = null;
      try
      {
        new FixedLengthParser().parse(docDef, input, builder);
      }
      catch (IOException e)
      {
        parserException = new ConversionException(e);
      }
      catch (ParseException e)
      {
        // A ParseException keeps its character offset, which is used to split the source text in
        // the error details.
        parserException = createFixedLengthParseErrorException(e, source);
      }
      catch (FixedLengthException e)
      {
        parserException = new ConversionException(e);
      }
      if (parserException != null)
      {
        context.getErrorHandler().fatalError(parserException);
      }

      final Document dom = builder.getDom();
      // A null DOM means the builder produced no document, for example when parsing failed before
      // any content was built.
      if (dom == null)
      {
        throw new ConversionException("No document created!");
      }
      else
      {
        return new ConversionMessage(dom, source.getDataModel());
      }
    }
  }

  /**
   * Converts incoming DOMs to fixed-length.
   */
  private static final class XmlToFixedLengthConverter implements XmlConverter
  {
    @Override
    public ConversionMessage convert(
      final ConversionMessage source,
      final ConversionContext context)
      throws ConversionException
    {
      final Document dom;
      try
      {
        // Each checked failure from building the DOM is wrapped in a ConversionException.
        dom = XMLUtil.buildDocumentFromString(source.getString());
      }
      catch (IOException e)
      {
        throw new ConversionException(e);
      }
      catch (ParserConfigurationException e)
      {
        throw new ConversionException(e);
      }
      catch (SAXException e)
      {
        throw new ConversionException(e);
      }

      final String fixed = convertDomToFixed(source.getDataModel(), dom);
      // The resulting text keeps the source message's character encoding and model.
      return new ConversionMessage(fixed, source.getCharacterEncoding(), source.getDataModel());
    }

    /**
     * Left package-visible and static so the sample generator can push a generated DOM through the
     * same path as real conversions.
     */
    static String convertDomToFixed(final DataModel model, final Document dom)
      throws ConversionException
    {
      final SectionDefinition docDef = getDocumentDefinitionFromDataModel(model);
      final FixedLengthBuilder builder = new FixedLengthBuilder();
      try
      {
        new DomParser().parse(docDef, dom, builder);
      }
      catch (DomParseException e)
      {
        throw new ConversionException(e);
      }
      catch (FixedLengthException e)
      {
        throw new ConversionException(e);
      }
      return builder.getFixedLength();
    }
  }

  /**
   * A null model gives "No data model specified."; a model of another type gives an error naming
   * its id parts joined by "/", so parts [a, b] appear as "a/b".
   */
  private static SectionDefinition getDocumentDefinitionFromDataModel(final DataModel model)
    throws ConversionException
  {
    if (model == null)
    {
      throw new ConversionException("No data model specified.");
    }
    else if (!(model instanceof FixedLengthModel))
    {
      throw new ConversionException(FixedLenConstants.get(
        "unknown.data.model.error.message", StringUtil.join("/", model.getId().getParts())));
    }
    else
    {
      return ((FixedLengthModel)model).getDocumentDefinition();
    }
  }

  /**
   * The details split the source text at the error offset: for input "ABCDEF" and offset 2, "AB"
   * and "CDEF" are formatted separately. The offset must lie between zero and the string's length,
   * or substring throws.
   */
  private static ConversionException createFixedLengthParseErrorException(
    final ParseException e,
    final ConversionMessage source)
  {
    final String shortMessage = FixedLenConstants.get(
      "fixed.length.parse.error.short.message", e.getMessage(), e.getErrorOffset());

    final String inputComments = FixedLenConstants.get("fixed.length.parse.error.details",
      source.getString().substring(0, e.getErrorOffset()),
      source.getString().substring(e.getErrorOffset()));

    final String message = FixedLenConstants.get("fixed.length.parse.error.message",
      shortMessage, inputComments);

    // The full message, the cause and both parts are all kept, so the short message and the input
    // details can be shown separately.
    return new ConversionException(message, e, shortMessage, inputComments);
  }

  /**
   * Sample text is made by first building a sample DOM and then converting it with the real
   * DOM-to-fixed path, so sample output follows the same layout rules.
   */
  private static final class ConversionFrameworkSampleGenerator implements com.ellelia.xml.convert.SampleGenerator
  {
    @Override
    public String getSampleData(final DataModel model) throws ConversionException
    {
      final Document dom = getSampleXml(model);
      return XmlToFixedLengthConverter.convertDomToFixed(model, dom);
    }

    @Override
    public Document getSampleXml(final DataModel model) throws ConversionException
    {
      final SectionDefinition docDef = getDocumentDefinitionFromDataModel(model);

      final DomBuilder builder = new DomBuilder();
      try
      {
        new SampleGenerator().generate(docDef, builder, ConstantValueGenerator.newDefaultGenerator());
      }
      catch (FixedLengthException e)
      {
        throw new ConversionException(e);
      }
      return builder.getDom();
    }
  }

  /**
   * Generates an XML Schema from the model's definition, writes it to a temp file and returns that
   * file's URI. An invalid model, an IO error, a parser-configuration error or a transform error
   * is logged at debug rather than thrown, and the NoSchemaUriGenerator result is returned in its
   * place.
   */
  private static final class FixedLengthSchemaUriGenerator implements SchemaUriGenerator
  {
    @Override
    public URI generateSchemaUri(final DataModel model, final OptionSet options)
    {
      SectionDefinition docDef = null;
      try
      {
        docDef = getDocumentDefinitionFromDataModel(model);
      }
      catch (ConversionException e)
      {
        Logger.getLogger().debug(e);
      }
      URI schemaUri = null;
      if (docDef != null)
      {
        try
        {
          final Document schemaDoc = new SchemaGenerator().generateSchema(docDef);
          final File tempFile = SchemaUriGeneratorUtil.createTempFile("fixed");
          TransformUtil.writeDocumentToFile(schemaDoc, tempFile);
          schemaUri = tempFile.toURI();
        }
        catch (IOException e)
        {
          Logger.getLogger().debug(e);
        }
        catch (ParserConfigurationException e)
        {
          Logger.getLogger().debug(e);
        }
        catch (TransformerException e)
        {
          Logger.getLogger().debug(e);
        }
      }
      if (schemaUri == null)
      {
        schemaUri = NoSchemaUriGenerator.getInstance().generateSchemaUri(model, options);
      }
      return schemaUri;
    }
  }

  @Override
  public OptionSet createOptionSet(final int version, final Map<String, String> readInValues)
  {
    // Persisted string values are merged, for the given version, into a fresh option set.
    return OptionUtil.updateStringOptionSet(version, newConversionOptionSet(), readInValues);
  }

  @Override
  public List<DataModel> getValidModels(ByteStringWrapper message, OptionSet optionSet)
  {
    return DataModelUtil.getValidModels(this, message, optionSet);
  }
}
