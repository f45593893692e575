package webtool.soap.diff;

import com.ellelia.util.Branch;
import com.ellelia.util.IReplaceableConstants;
import com.ellelia.util.SearchField;

import java.util.ArrayList;
import java.util.List;

import webtool.app.WebtoolConstants;
import webtool.diff.LiteralXMLDiffer;

/**
 * The SOAP response mode of the XML differ: its control is the response expected from the
 * messaging client whose response the diff tool checks, and it is compared with the response
 * received as the literal XML differ compares.
 */
public class SoapDiffer extends LiteralXMLDiffer
{
   private static final String STR_SOAP_RESPONSE = WebtoolConstants.get("soap.response");

   /**
    * Used when a stored differ is read.
    */
   public SoapDiffer()
   {
      super();
   }

   /**
    * @param parent the XML differ this mode belongs to
    */
   public SoapDiffer(Branch parent)
   {
      super(parent, null);
   }

   public String getName()
   {
      return STR_SOAP_RESPONSE;
   }

   /**
    * The control is searched as the literal response.
    */
   public List<SearchField> getSearchFields()
   {
      List<SearchField> fields = super.getSearchFields();
      for (SearchField field : fields)
      {
         if (IReplaceableConstants.LITERAL_REGRESSION_CONTROL.equals(field.getName()))
         {
            field.setName(IReplaceableConstants.LITERAL_RESPONSE);
         }
      }
      return fields;
   }

   /**
    * The names of the fields that this mode adds to those of the other XML differs.
    */
   public static List<String> getSoapDifferSearchFieldNames()
   {
      List<String> names = new ArrayList<String>();
      names.add(IReplaceableConstants.LITERAL_RESPONSE);
      return names;
   }
}
