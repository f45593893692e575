package webtool.wizard;

import com.ellelia.app.App;
import com.ellelia.file.FileUtil;
import com.ellelia.file.StrCacheWriter;
import com.ellelia.file.WriteContext;
import com.ellelia.reporting.TestMessage;
import com.ellelia.util.AppLogger;
import com.ellelia.util.SerializationInput;
import com.ellelia.util.SerializationOutput;
import com.ellelia.util.StringUtil;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.IOException;

import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.JRadioButton;

import webtool.app.SeverityAbbreviationProvider;
import webtool.app.WebtoolConstants;
import webtool.errview.ErrorContext;
import webtool.errview.ErrorContextLoader;
import webtool.errview.ErrorContextSourceRange;
import webtool.errview.SeverityProvider;
import webtool.html.HTMLError;
import webtool.site.WebItemReference;
import webtool.suppress.Suppression;

import wizard.WizardConstants;
import wizard.node.NodeDictionary;
import wizard.rule.Rule;
import wizard.rule.RuleMetaData;
import wizard.rule.RuleOpener;

/**
 * Represents a single CodeWizard error.
 */
public class WizardError extends HTMLError implements SeverityAbbreviationProvider, SeverityProvider {
   //for reader use
   /**
    * Creates an empty <code>WizardError</code> object.
    */
   public WizardError () {
   }

   /**
    * Creates a <code>WizardError</code> object for a violation of
    * a specific CodeWizard rule.
    *
    * @param aRule the rule that was violated.
    * @param location the location of the violation.
    * @param line the line on which the violation occurred.
    * @param msg the error message.
    */
   public WizardError (Rule aRule, WebItemReference location,
                       int line, String msg) {
      // A single line number becomes a one-line source range.
      this (aRule, location, new ErrorContextSourceRange (line), msg);
   }

   /**
    * Creates a <code>WizardError</code> object for a
    * violation of a specific CodeWizard rule.
    *
    * @param aRule the rule that was violated.
    * @param location the location of the violation.
    * @param range the source range of the violation.
    * @param msg the error message.
    */
   public WizardError (Rule aRule, WebItemReference location,
                       ErrorContextSourceRange range, String msg) {

      super (location, range, msg);
      initialize (aRule);
   }

   /**
    * Runs after the superclass constructor so that msg is already set and can serve as the header
    * fallback. With a null rule, categories stays null.
    */
   private void initialize (Rule aRule) {
      this.rule = aRule;
      if (rule != null) {
         categories = rule.getMetaData().getCategories();
         header = rule.getMetaData().getHeader();
         // An empty header from the rule metadata falls back to the error message. An empty
         // severity falls back to UNCATEGORIZED.
         if (header.length() == 0)
            header = msg;
         severity = rule.getMetaData().getLocalizedSeverity();
         if (severity.length() == 0)
            severity = RuleMetaData.UNCATEGORIZED;
      }
      else {
         header = STR_HEADER;
         severity = RuleMetaData.UNCATEGORIZED;
      }
   }

   public String[] getCategories () {
      return StringUtil.strtok (categories, ":");
   }

   public String getHeader () {
      return header;
   }

   public String getSeverity () {
      return severity;
   }

   public String getSeverityAbbr () {
      return getSeverityAbbr(getSeverity());
   }

   /**
    * Maps the five RuleMetaData severities to their localized abbreviations. Null, UNCATEGORIZED
    * or any other value gives null.
    */
   public static String getSeverityAbbr(String severity) {
      if (severity != null) {
         if (severity.equals(RuleMetaData.LOWEST))
            return STR_I;
         if (severity.equals(RuleMetaData.LOW))
            return STR_PV;
         if (severity.equals(RuleMetaData.MEDIUM))
            return STR_V;
         if (severity.equals(RuleMetaData.HIGH))
            return STR_PSV;
         if (severity.equals(RuleMetaData.HIGHEST))
            return STR_SV;
      }
      return null;
   }


   public String getHelp () {
      String help = null;
      if (rule != null) {
         help = rule.getMetaData ().getHelpFile ();
         // A help file named in the rule metadata wins. Otherwise the rule dictionary's language
         // picks a generic page, and other languages fall back to the superclass help.
         if (help == null || help.length () == 0) {
            help = null;
            NodeDictionary dict = rule.getDictionary ();
            String name = dict.getName ();
            if (name.equals (NL_HTML))
               help = NL_HTMLRULE_HTM;
            else if (name.equals (NL_CSS))
               help = NL_CSSRULES_HTM;
            else if (name.equals (NL_JAVASCRIPT))
               help = NL_JSRULES_HTM;
         }
      }

      if (help == null)
         help = super.getHelp ();
      return help;
   }

   public String getLabel () {
      return STR_CODEWIZARD_ERRORS;
   }

   /**
    * Returns the error description on which suppressions are based.
    *
    * @return the error description.
    */
   public String getErrorDescription () {
      // Suppressions match on this rule-title-based description.
      return WebtoolConstants.get("violations.compound", getRuleTitle());
   }

   /**
    * Returns the string representation of the specified type of suppression
    * for this <code>WizardError</code> object.<br>
    * The suppression types are those described for the method <code>createSuppression</code>.
    *
    * @param type the type of suppression for which to return a string representation.
    * @return the string representation of the specified type of suppression.
    * @see #createSuppression
    */
   public String getSuppressionString (int type) {
      String source = null;
      // The type numbers follow the table in createSuppression. Any other type is logged and
      // yields an empty string.
      switch (type) {
         case 0 :
            source = getRuleTitle();
            break;

         case 1 :
            source = getMessage();
            break;

         case 2 :
            source = getHeader();
            break;

         case 3 :
            source = getSeverity();
            break;

         default:
            source = "";
            AppLogger.firewall (STR_INVALID_SUPPRESION_TYPE);
            break;
      }
      return source;
   }

   /**
    * Returns an array of <code>JRadioButton[]</code> objects with descriptions for the suppressions
    * specific to this <code>WizardError</code> object.
    *
    * @return an array of <code>JRadioButton[]</code> objects.
    */
   public JRadioButton[] getSpecificSuppressions () {
      // Array index i is the suppression type, so the size 4 must match the cases handled in
      // getSuppressionString.
      JRadioButton b[] = new JRadioButton[4];
      for (int i = 0; i < 4; i++)
         b[i] = new JRadioButton
            (WebtoolConstants.get("all.compound", WizardSuppression.getBaseDescription(i, getSuppressionString(i))));
      return b;
   }

   /**
    * Creates a suppression for this <code>WizardError</code> object,
    * based on the specified type of suppression.
    * The types of suppressions for <code>WizardError</code> objects are described
    * in the following table:
    * <p>
    * <table border="1">
    *   <tr>
    *     <th>Type</th>
    *     <th>Scope of Suppression</th>
    *     <th>String representation of scope</th>
    *   </tr>
    *   <tr>
    *     <td><code>0</code></td>
    *     <td>all violations of this rule</td>
    *     <td>name of rule</td>
    *   </tr>
    *   <tr>
    *     <td><code>1</code></td>
    *     <td>all violations with this error message</td>
    *     <td>error message</td>
    *   </tr>
    *   <tr>
    *     <td><code>2</code></td>
    *     <td>all violations with this description</td>
    *     <td>description</td>
    *   </tr>
    *   <tr>
    *     <td><code>3</code></td>
    *     <td>all violations with this severity</td>
    *     <td>severity</td>
    *   </tr>
    * </table>
    *
    * @param type the type of suppression to create.
    * @return the specified <code>Suppression</code> object.
    */
   public Suppression createSuppression (int type) {
      return new WizardSuppression (this, type);
   }

   /**
    * Returns the CodeWizard rule object related to this
    * <code>WizardError</code> object.
    *
    * @return the CodeWizard rule object.
    */
   public Rule getRule () {
      return rule;
   }

   /**
    * Returns the CodeWizard rule title.
    *
    * @return the rule title.
    */
   public String getRuleTitle () {
      if (rule == null)
         return STR_OTHER;
      else
         return rule.getName();
   }

   protected void readExternal (ErrorContextLoader loader, SerializationInput in)
      throws IOException, ClassNotFoundException
   {
      byte version = in.readByteVersion ();
      // A version newer than VERSION means a stream written by a later format, which cannot be
      // read.
      if (version > VERSION)
         throw new IOException ();

      // Version 1 streams carry their own error context and a serialized rule File, so the
      // superclass reader is skipped and the method returns early. Categories, header and severity
      // are rebuilt from the looked-up rule through initialize before returning.
      if (version == 1) {
         readExternalErrorContext (loader, in);
         msg = FileUtil.readUTF (in, "msg"); // NL-OFF
         Object obj = in.readObject ("rule"); // NL-OFF
         if (obj != null && obj instanceof File) {
            rule = WizardPlugIn.getWizardPlugIn().lookup (((File)obj).getName ());
         }
         else
            rule = null;
         initialize (rule);
         return;
      }

      super.readExternal (loader, in);
      // Case 4 has no break on purpose. After reading the three metadata strings it falls through
      // to case 3 to read the rule file name, which both versions store last.
      switch (version) {
         case 4 :
            categories = loader.readUTF (in);
            header = loader.readUTF (in);
            severity = loader.readUTF (in);
         case 3 :
            String filename = loader.readUTF (in);
            if (filename == null) {
               rule = null;
            }
            else {
               rule = WizardPlugIn.getWizardPlugIn().lookup(filename);
            }
            break;
         case 2 :
            Object obj = in.readObject ("rule"); // NL-OFF
            if (obj != null && obj instanceof File) {
               rule = WizardPlugIn.getWizardPlugIn().lookup (((File)obj).getName ());
            }
            else
               rule = null;
            break;
         default :
            throw new IOException (
               WebtoolConstants.get("unsupported.wizarderror.version.compound", Byte.toString (version)));
      }

      // Versions 2 and 3 did not store categories, header or severity. They are rebuilt from the
      // looked-up rule, or from the no-rule defaults when the lookup gave null. Version 4 keeps
      // the values it read.
      if (version < VERSION)
         initialize (rule);
   }

   public void writeSpecificXMLError (StringBuffer sb, WriteContext ctx)
      throws IOException
   {
      if (getRuleTitle() != null) {
         sb.append (NL_RULE_START)
           .append (createXML (getRuleTitle(), ctx))
           .append (NL_RULE_END);
      }

      if (severity != null) {
         sb.append (NL_SEVERITY_START)
           .append (createXML (severity, ctx))
           .append (NL_SEVERITY_END);
      }

      if (categories != null) {
         String temp = categories;
         // Only text before the first space is written. For example, "Security Other" becomes
         // "Security". A space at index 0 fails the > 0 test, so the whole string is kept.
         if (temp.indexOf(" ") > 0) // keep only the first word
            temp = temp.substring(0, temp.indexOf(" "));

         sb.append (NL_CATEGORY_START)
           .append (createXML (temp, ctx))
           .append (NL_CATEGORY_END);
      }

      if (ctx != null) {
         // Line and page are added here only when the context does not write page information
         // itself. A line of 0 or less is omitted.
         if (!ctx.getShouldWritePageInformation()) {
            if (getLine() > 0)
               sb.append ("<Line>").append(getLine()).append("</Line>\n");

            String pageDesc = getPageDescription();
            if (pageDesc != null)
               sb.append ("<Page>").append(createXML(pageDesc, ctx)).append("</Page>\n");
         }
      }
   }

   protected void writeExternal (SerializationOutput out, StrCacheWriter scw)
      throws IOException {

      // The write order must match case 4 of readExternal: version byte, superclass data,
      // categories, header, severity, then the rule file name. Changing it requires raising
      // VERSION and adding a read case.
      out.writeByteVersion (VERSION);
      super.writeExternal (out, scw);
      scw.write (out, categories);
      scw.write (out, header);
      scw.write (out, severity);

      // Only the file name of the rule's base location is stored. On read it is resolved again
      // through WizardPlugIn.lookup.
      if (rule == null)
         scw.write (out, null);
      else
         scw.write (out, rule.getBaseLocation().getName ());
   }

   public boolean addMenu (JPopupMenu menu) {
      super.addMenu (menu);

      RuleOpener opener = (RuleOpener)App.getApp()
                                         .getFeature(RuleOpener.class);
      // Without a RuleOpener feature no edit item is added, but the superclass menu entries remain
      // and true is still returned.
      if (opener == null)
         return true;

      if (rule != null) {
         JMenuItem edit = new JMenuItem (STR_EDIT_RULE);
         edit.addActionListener (
            new ActionListener () {
               public void actionPerformed (ActionEvent e) {
                  Rule newRule = null;
                  try {
                     // The rule is reloaded from its base location instead of reusing the held
                     // instance. If loading fails, the exception is logged and no editor opens.
                     newRule = Rule.getRule (rule.getBaseLocation());
                  }
                  catch (IOException ex) {
                     AppLogger.logException(ex);
                  }
                  if (newRule != null)
                     opener.openRule (newRule);
               }
            }
         );
         menu.add (edit);
      }
      return true;
   }

   protected void addProperties (TestMessage msg) {
      if (rule != null) {
         String id = getRuleTitle ();
         // Strips the ".rule" suffix from the title. For example, "Tags.rule" becomes the id
         // "Tags".
         if (id.endsWith(".rule")) //NL-OFF
         {
            id = id.substring(0, id.length() - NL_RULE.length());
         }

         // Each value is set under both the plain key and the APITestMessage key.
         msg.setAttribute (NL_RULE_ID, id);
         msg.setAttribute (NL_APITEST_RULE_ID, id);

         msg.setAttribute (NL_RULE_DESCRIPTION, getHeader());
         msg.setAttribute (NL_APITEST_RULE_DESCRIPTION, getHeader());

         msg.setAttribute (NL_RULE_CATEGORIES, categories);
         msg.setAttribute (NL_APITEST_RULE_CATEGORIES, categories);

         msg.setAttribute (NL_APITEST_SEVERITY, severity);
         msg.setAttribute (NL_APITEST_SEVERITY_ABBR, getSeverityAbbr(severity));

         // The test category is set only when the whole categories string equals "Security". A
         // rule listing several categories does not match.
         if (categories.equals (NL_SECURITY))
            msg.setProperty ("test_category", //NL-OFF
                             NL_SECURITY);
      }
   }

   protected String getGRSSeverityLevel () {
      return severity;
   }

   /**
    * Inverse of getSeverityAbbr, compared ignoring case. The abbreviation must not be null; an
    * unknown one gives null.
    */
   public static String getSeverityFromAbbr (String abbr) {
      String ret = null;
      if (abbr.equalsIgnoreCase(STR_I))
         ret = RuleMetaData.LOWEST;
      else if (abbr.equalsIgnoreCase(STR_PV))
         ret = RuleMetaData.LOW;
      else if (abbr.equalsIgnoreCase(STR_V))
         ret = RuleMetaData.MEDIUM;
      else if (abbr.equalsIgnoreCase(STR_PSV))
         ret = RuleMetaData.HIGH;
      else if (abbr.equalsIgnoreCase(STR_SV))
         ret = RuleMetaData.HIGHEST;

      return ret;
   }

   /**
    * The argument must be a WizardError, otherwise the cast throws ClassCastException. The rule
    * reference is shared with the source, not copied.
    */
   public void copyFrom (ErrorContext error) {
      super.copyFrom (error);
      this.rule = ((WizardError)error).rule;
      this.categories = ((WizardError)error).categories;
      this.header = ((WizardError)error).header;
      this.severity = ((WizardError)error).severity;
   }

   //Constants=================================================================
   public static final String NL_RULE_CATEGORIES = "rule_categories"; //NL-OFF
   public static final String NL_RULE_DESCRIPTION = "description"; //NL-OFF
   public static final String NL_RULE_ID = "rule_id"; //NL-OFF
   public static final String NL_SEVERITY = "severity"; //NL-OFF

   public static final String NL_APITEST_RULE_ID = "APITestMessage.ruleID"; // NL-OFF
   public static final String NL_APITEST_RULE_DESCRIPTION = "APITestMessage.ruleDescription"; // NL-OFF
   public static final String NL_APITEST_RULE_CATEGORIES = "APITestMessage.ruleCategories"; // NL-OFF
   public static final String NL_APITEST_SEVERITY = "APITestMessage.severity"; // NL-OFF
   public static final String NL_APITEST_SEVERITY_ABBR = "APITestMessage.severityAbbr"; // NL-OFF

   private static final String NL_I = "i"; //NL-OFF
   private static final String NL_PV = "pv"; //NL-OFF
   private static final String NL_V = "v"; //NL-OFF
   private static final String NL_PSV = "psv"; //NL-OFF
   private static final String NL_SV = "sv"; //NL-OFF

   private static final String STR_OTHER = WebtoolConstants.get ("other");

   private static final String NL_RULE = ".rule"; //NL-OFF

   private static final String STR_CODEWIZARD_ERRORS = WebtoolConstants.get("codewizard.errors");
   private static final String STR_INVALID_SUPPRESION_TYPE = WebtoolConstants.get("invalid.suppresion.type");
   private static final String STR_EDIT_RULE = WebtoolConstants.get("edit.rule");
   private static final String STR_HEADER = WebtoolConstants.get("no.header");
   private static final String NL_HTML = "HTML"; //NL-OFF
   private static final String NL_HTMLRULE_HTM = "htmlrule.htm"; //NL-OFF
   private static final String NL_CSS = "CSS"; //NL-OFF
   private static final String NL_CSSRULES_HTM = "cssrules.htm"; //NL-OFF
   private static final String NL_JAVASCRIPT = "JavaScript"; //NL-OFF
   private static final String NL_JSRULES_HTM = "jsrules.htm"; //NL-OFF

   public static final String STR_I = WizardConstants.get("i");
   public static final String STR_PV = WizardConstants.get("pv");
   public static final String STR_V = WizardConstants.get("v");
   public static final String STR_PSV = WizardConstants.get("psv");
   public static final String STR_SV = WizardConstants.get("sv");

   public static final String NL_SECURITY = "Security"; // NL-OFF

   private static final String NL_RULE_START = "<Rule>"; // NL-OFF
   private static final String NL_RULE_END = "</Rule>"; // NL-OFF
   private static final String NL_SEVERITY_START = "<Severity>"; // NL-OFF
   private static final String NL_SEVERITY_END = "</Severity>\n"; // NL-OFF
   private static final String NL_CATEGORY_START = "<Category>"; // NL-OFF
   private static final String NL_CATEGORY_END = "</Category>"; // NL-OFF

   /**
    * Highest stream version readExternal accepts; anything newer is rejected with an IOException.
    */
   private static final byte VERSION = 4;

   //Membership================================================================
   protected Rule rule;

   private String categories;
   private String header;
   private String severity;
}
