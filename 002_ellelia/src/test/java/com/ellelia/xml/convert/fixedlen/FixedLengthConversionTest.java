package com.ellelia.xml.convert.fixedlen;

import static org.junit.Assert.assertEquals;

import com.ellelia.xml.convert.ConversionMessage;
import com.ellelia.xml.convert.DataModelPath;
import com.ellelia.xml.convert.DefaultConversionContext;
import com.ellelia.xml.convert.XmlConversionManager;
import com.ellelia.xml.convert.XmlConversionStrategy;
import java.util.Arrays;
import org.junit.Test;
import org.w3c.dom.Document;

/**
 * Fixed-length records to and from XML, through the strategy the conversion registry hands
 * out, with a model of a zero-padded number and a space-padded name per record.
 */
public class FixedLengthConversionTest {

  @Test
  public void recordsBecomeXmlAndBackWithTheirPadding() throws Exception {
    SectionDefinition orders = new SectionDefinition("orders", "order", "\n", Arrays.asList(
        new FieldDefinition("id", ValueType.INTEGER, 4, FieldAlignment.RIGHT, '0'),
        new FieldDefinition("name", ValueType.STRING, 6, FieldAlignment.LEFT, ' ')),
        new GreedyRecordOwnerFactory());
    FixedLengthModel model = new FixedLengthModel(new DataModelPath("test", "orders"), "orders", orders);
    XmlConversionStrategy strategy = XmlConversionManager.getInstance().getStrategyById("fixedlen");
    DefaultConversionContext context = new DefaultConversionContext(strategy.newConversionOptionSet());

    String text = "0042Ann   \n0007Bob   \n";
    ConversionMessage xml = strategy.newDataToXmlConverter()
        .convert(new ConversionMessage(text, "UTF-8", model), context);
    Document dom = xml.getDOM();
    assertEquals(2, dom.getElementsByTagName("order").getLength());
    assertEquals("42", dom.getElementsByTagName("id").item(0).getTextContent());
    assertEquals("Bob", dom.getElementsByTagName("name").item(1).getTextContent());

    ConversionMessage back = strategy.newXmlToDataConverter().convert(xml, context);
    assertEquals(text, back.getString());
  }

  @Test
  public void recordOwnerXPathCanPeekAhead() throws Exception {
    SectionDefinition orders = new SectionDefinition("orders", "order", "\n", Arrays.asList(
        new FieldDefinition("id", ValueType.INTEGER, 4, FieldAlignment.RIGHT, '0')),
        new XPathRecordOwnerFactory("fixedlen:peek(number('1')) = '0'"));
    FixedLengthModel model = new FixedLengthModel(new DataModelPath("test", "peek"), "orders", orders);
    XmlConversionStrategy strategy = XmlConversionManager.getInstance().getStrategyById("fixedlen");
    DefaultConversionContext context = new DefaultConversionContext(strategy.newConversionOptionSet());

    Document dom = strategy.newDataToXmlConverter()
        .convert(new ConversionMessage("0042\n0007\n", "UTF-8", model), context).getDOM();
    assertEquals(2, dom.getElementsByTagName("order").getLength());
  }

  @Test
  public void smallDecimalIsReadWithoutExponent() {
    assertEquals("0.0000001", ValueType.DECIMAL.convertFromFixed("0.0000001", "0.0000001"));
  }
}
