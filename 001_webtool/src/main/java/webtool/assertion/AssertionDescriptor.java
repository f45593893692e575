/*
 * Class descriptor that adds a details text and creates its described class as an Assertion.
 */
package webtool.assertion;

import com.ellelia.file.ClassDescriptor;

public class AssertionDescriptor extends ClassDescriptor
{
  private String details = null;
  
  public AssertionDescriptor(String description, String details, Class theClass)
  {
    super(description, theClass);
    this.details = details;
  }
  
  public String getDetails()
  {
    return this.details;
  }
  
  public Assertion createAssertion()
  {
     Assertion ret = (Assertion)createObject();
     return ret;
  }
  
}
