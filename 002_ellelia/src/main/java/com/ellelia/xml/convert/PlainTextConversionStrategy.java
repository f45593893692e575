/*
 * Provides the plain-text format: text becomes the content of a single root element, and XML goes
 * back to text as its string value, optionally with whitespace normalized. Both converters read
 * the normalizeSpace option from the conversion context. The strategy offers no data models, no
 * sample generator and no acceptable MIME types, and every instance equals every other.
 */
package com.ellelia.xml.convert;

import com.ellelia.net.ByteStringWrapper;
import com.ellelia.xml.XMLUtil;
import com.ellelia.xml.xpath.LocalXPathExpression;
import com.ellelia.xml.xpath.XPathUtil;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathExpression;
import javax.xml.xpath.XPathExpressionException;

import org.xml.sax.InputSource;

/**
 * Converts plain text to XML and vice versa.
 */
final class PlainTextConversionStrategy implements XmlConversionStrategy {
	
	private static final String CONVERSION_STRATEGY_ID = "plaintext";
	
	/**
	 * Not editable and limited to "true" and "false", so StringOption validation rejects any other
	 * value. The default "false" leaves whitespace as is.
	 */
	static final StringOption.Definition NORMALIZE_SPACE_OPTION = new StringOption.Definition(
				"normalizeSpace", "false",
				XmlConvertConstants.get("plain.text.conversion.strategy.option.normalizeSpace.display.name"),
				false, Arrays.asList("true", "false"));
	
	private final DataModelManager _modelManager = new DataModelManager(null);

	public Set<String> getAcceptableDataMimeTypes() {
		return Collections.emptySet();
	}

	public String getId() {
		return CONVERSION_STRATEGY_ID;
	}

	public String getDataFormatName() {
		return XmlConvertConstants.get("plain.text.conversion.strategy.data.format.name");
	}

	public String getDefaultDataMimeType() {
		return "text/plain";
	}
	
	public DataModelManager getDataModelManager() {
		return _modelManager;
	}
	
	public XmlConverter newDataToXmlConverter() {
		return new PlainTextToXmlConverter();
	}

	public XmlConverter newXmlToDataConverter() {
		return new XmlToPlainTextConverter();
	}

	public OptionSet newConversionOptionSet() {
		return OptionUtil.createGeneralOptionSet(Collections.singletonList(NORMALIZE_SPACE_OPTION));
	}

	public SampleGenerator newSampleGenerator() {
		// No samples exist for this format, so callers must allow for a null generator.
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
	
	/**
	 * Equality is by exact class only, so any two instances are equal, and hashCode gives all of
	 * them the same class-based value.
	 */
	public boolean equals(Object obj) {
		if(obj != null && PlainTextConversionStrategy.class.equals(obj.getClass())) {
			return true;
		}
		return false;
	}
	public int hashCode() {
		return PlainTextConversionStrategy.class.hashCode();
	}
	
	private static class PlainTextToXmlConverter implements XmlConverter {
        public ConversionMessage convert(
                    ConversionMessage source,
                    ConversionContext context) {

            String textContent = XMLUtil.toXML(source.getString(), false);
            if(PlainTextConversionStrategy.getNormalizeSpaceOption(context)) {
                textContent = XPathUtil.normalizeSpace(textContent);
            }
            final String output = "<root>" + textContent + "</root>";
            return new ConversionMessage(output, source.getCharacterEncoding(), null);
        }
    }

	private static class XmlToPlainTextConverter implements XmlConverter {
		private static final LocalXPathExpression _localXPathExpr =
			new LocalXPathExpression("string(.)");
		private static final LocalXPathExpression _localNormalizeSpaceXPathExpr =
			new LocalXPathExpression("normalize-space(.)");

		public ConversionMessage convert(
		                    ConversionMessage source,
		                    ConversionContext context)
		throws ConversionException {

			String text = source.getString();
			// normalize-space(.) trims and collapses whitespace runs, while string(.) keeps them:
			// for <root> a\n b </root> the results are "a b" and " a\n b ".
			final XPathExpression expr = getNormalizeSpaceOption(context) ?
					_localNormalizeSpaceXPathExpr.get() : _localXPathExpr.get();

			// If no expression is available, text keeps the raw input string, markup included.
			if(expr != null) {
				try {
					// Evaluating against an InputSource parses the input, so malformed XML
					// surfaces as XPathExpressionException and is rethrown as ConversionException.
					text = (String)expr.evaluate(new InputSource(new StringReader(source.getString())),
								XPathConstants.STRING);
				}
				catch (XPathExpressionException e) {
					Logger.getLogger().debug(e);
					throw new ConversionException(e);
				}
			}

			return new ConversionMessage(text, source.getCharacterEncoding(), null);
		}
	}
	
	private static boolean getNormalizeSpaceOption(ConversionContext context) {
		final StringOption option = context.getOptionSet().getOption(NORMALIZE_SPACE_OPTION);
		// Boolean.valueOf is true only for "true" in any letter case; any other value, null
		// included, turns normalization off.
		return Boolean.valueOf(option.getValue());
	}

    public OptionSet createOptionSet(int version, Map<String, String> readInValues) {
        return OptionUtil.updateStringOptionSet(version, newConversionOptionSet(), readInValues);
    }

    /**
     * Returns a new empty list on each call, so no model is ever valid for plain text.
     */
    public List<DataModel> getValidModels(ByteStringWrapper message, OptionSet optionSet) {
	    return new ArrayList<DataModel>();
    }
}
