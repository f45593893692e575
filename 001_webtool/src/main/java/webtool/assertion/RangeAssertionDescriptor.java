/*
 * Describes a range assertion together with a data class. createAssertion builds the assertion
 * through the superclass, then instantiates the data class and attaches the result.
 */
package webtool.assertion;

import com.ellelia.util.AppLogger;

import webtool.assertion.data.DataRange;
import webtool.assertion.xml.RangeAssertion;

public class RangeAssertionDescriptor extends AssertionDescriptor
{
  private Class rangeDataClass;
  
  public RangeAssertionDescriptor(String description, String details, Class assertion, Class data)
  {
    super(description, details, assertion);
    this.rangeDataClass = data;
  }
  
  @Override
  public Assertion createAssertion()
  {
     // Throws ClassCastException if the described class is not a RangeAssertion.
     RangeAssertion ret = (RangeAssertion)super.createAssertion();
     Object obj = null;
     
     try
     {
       // An object that is not a DataRange is dropped and instantiation failures are only logged;
       // the assertion is then returned without data.
       obj = this.rangeDataClass.newInstance();
       if (obj instanceof DataRange)
       {
         ret.setData((DataRange)obj);
       }
     }
     catch (IllegalAccessException e)
     {
       AppLogger.logException(e);
     }
     catch (InstantiationException e)
     {
       AppLogger.logException(e);
     }
    
     return ret;
  }
}
