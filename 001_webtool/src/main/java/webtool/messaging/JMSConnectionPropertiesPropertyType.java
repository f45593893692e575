package webtool.messaging;

import com.ellelia.property.Property;
import com.ellelia.property.PropertyType;

import java.awt.Component;

import webtool.app.WebtoolConstants;

/**
 * The property type of shared JMS connection settings: a property of this type holds a
 * JMSConnectionProperties that several JMS tools can use.
 */
public class JMSConnectionPropertiesPropertyType extends PropertyType
{
  private static final String STR_JMS_CONNECTION = WebtoolConstants.get("jms.connection");
  private static final String STR_JMS_CONNECTION_DESCRIPTION = WebtoolConstants.get("jms.connection.description");

  public JMSConnectionPropertiesPropertyType()
  {
    super(STR_JMS_CONNECTION, STR_JMS_CONNECTION_DESCRIPTION);
  }

  /**
   * @return a new property of this type, named after the type
   */
  public Property createNewProperty()
  {
    return new JMSConnectionPropertiesProperty(STR_JMS_CONNECTION);
  }

  /**
   * The property is edited with the control of its connection settings.
   */
  public Component createControl(Property property)
  {
    Object data = property.getDataObject();
    if (data instanceof JMSConnectionProperties) {
      return new JMSConnectionPropertiesControl((JMSConnectionProperties)data);
    }
    return super.createControl(property);
  }
}
