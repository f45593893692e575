package com.ellelia.xml.convert;

import static org.junit.Assert.assertEquals;

import com.ellelia.xml.convert.util.option.CommonSpecialValues;
import org.junit.Test;
import org.w3c.dom.Document;

/**
 * CSV to and from XML, through the strategy the conversion registry hands out.
 */
public class CsvConversionTest {

  private static XmlConversionStrategy csv() {
    return XmlConversionManager.getInstance().getStrategyById("csv");
  }

  private static ConversionContext context(String firstRowNames) {
    OptionSet options = csv().newConversionOptionSet();
    ((StringOption) options.getOptionById("firstRowSpecifiesColumnNames")).setValue(firstRowNames);
    return new DefaultConversionContext(options);
  }

  @Test
  public void csvBecomesXmlAndBackWithQuotedFields() throws Exception {
    String text = "name,city\nAnn,\"Paris, France\"\nBob,Rome\n";
    ConversionMessage xml = csv().newDataToXmlConverter()
        .convert(new ConversionMessage(text, "UTF-8", null), context("true"));
    Document dom = xml.getDOM();
    assertEquals("Paris, France", dom.getElementsByTagName("city").item(0).getTextContent());
    assertEquals("Bob", dom.getElementsByTagName("name").item(1).getTextContent());
    assertEquals(2, dom.getElementsByTagName("row").getLength());

    ConversionMessage back = csv().newXmlToDataConverter().convert(xml, context("true"));
    assertEquals(text, back.getString());
  }

  @Test
  public void withoutHeaderRowFieldsAreValuesAndExtraFieldsTooWithHeader() throws Exception {
    ConversionMessage plain = csv().newDataToXmlConverter()
        .convert(new ConversionMessage("a,b\n1,2\n", "UTF-8", null), context("false"));
    Document dom = plain.getDOM();
    assertEquals(2, dom.getElementsByTagName("row").getLength());
    assertEquals(4, dom.getElementsByTagName("value").getLength());

    ConversionMessage longRow = csv().newDataToXmlConverter()
        .convert(new ConversionMessage("a\n1,2\n", "UTF-8", null), context("true"));
    Document longDom = longRow.getDOM();
    assertEquals("1", longDom.getElementsByTagName("a").item(0).getTextContent());
    assertEquals("2", longDom.getElementsByTagName("value").item(0).getTextContent());
  }

  @Test
  public void quotedFieldSpanningLinesInTheFirstRowIsRead() throws Exception {
    ConversionMessage xml = csv().newDataToXmlConverter()
        .convert(new ConversionMessage("\"one\ntwo\",b\n1,2\n", "UTF-8", null), context("false"));
    Document dom = xml.getDOM();
    assertEquals(2, dom.getElementsByTagName("row").getLength());
    assertEquals("one\ntwo", dom.getElementsByTagName("value").item(0).getTextContent());
  }

  @Test
  public void namedTabDelimiterSplitsAndJoinsOnTabs() throws Exception {
    ConversionContext context = context("true");
    ((StringOption) context.getOptionSet().getOptionById("delimiter"))
        .setValue(CommonSpecialValues.TAB.getOptionValue());
    String text = "a\tb\n1,5\t2\n";
    ConversionMessage xml = csv().newDataToXmlConverter()
        .convert(new ConversionMessage(text, "UTF-8", null), context);
    assertEquals("1,5", xml.getDOM().getElementsByTagName("a").item(0).getTextContent());
    assertEquals(text, csv().newXmlToDataConverter().convert(xml, context).getString());
  }
}
