package webtool.xml;

import com.ellelia.app.App;

import javax.swing.JOptionPane;

/**
 * Asks the user where the schema of a namespace is, when a validator meets a namespace whose
 * schema it cannot find.
 */
public class XMLValidationOptionsProviderUtil
{
  private XMLValidationOptionsProviderUtil()
  {
  }

  /**
   * Asks for the schema location of the namespace. Without an answer, the namespace is no
   * longer validated by this validator.
   * @param namespace the namespace
   * @param validator the validator that needs the schema
   * @return "namespace location" for the schema location list, or null when the user gave none
   */
  public static String askAndAdd(String namespace, ValidatorBase validator)
  {
    Object answer = JOptionPane.showInputDialog(App.getApp().getConsole(),
                                                XMLConstants.get("schema.location.for.namespace", namespace),
                                                XMLConstants.get("schema.location.title"),
                                                JOptionPane.QUESTION_MESSAGE);
    String location = answer == null ? null : answer.toString().trim();
    if (location == null || location.length() == 0) {
      validator.addNamespaceToSkipValidation(namespace);
      return null;
    }
    return namespace + " " + location; //$NON-NLS-1$
  }
}
