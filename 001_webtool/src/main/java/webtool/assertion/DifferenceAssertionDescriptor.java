/*
 * Describes a difference assertion together with a data class. Each createAssertion call builds
 * the assertion through the superclass, then creates a data object through its no-argument
 * constructor and attaches it.
 */
package webtool.assertion;

import com.ellelia.util.AppLogger;

import webtool.assertion.data.DataDifference;
import webtool.assertion.xml.DifferenceAssertion;

public class DifferenceAssertionDescriptor extends AssertionDescriptor
{
  private Class diffDataClass;
  
  public DifferenceAssertionDescriptor(String description, String details, Class assertion, Class data)
  {
    super(description, details, assertion);
    this.diffDataClass = data;
  }
  
  @Override
  public Assertion createAssertion()
  {
     // Throws ClassCastException if the described class is not a DifferenceAssertion.
     DifferenceAssertion ret = (DifferenceAssertion)super.createAssertion();
     Object obj = null;
     
     try
     {
       obj = this.diffDataClass.newInstance();
       // An object of another type is dropped and instantiation failures are only logged; in both
       // cases the assertion is returned without data.
       if (obj instanceof DataDifference)
       {
         ret.setData((DataDifference)obj);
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
