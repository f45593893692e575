/*
 * Turns one XML difference element, reported at a given XPath, into an IgnoredXPath entry in the
 * XMLDiffer's ignore list. ignoreDifference() first looks for an existing entry the new one can
 * merge with, then builds the candidate through getIgnoredXPath(). RepeatedIgnoredXPathUtil and
 * the confirmer then accept or cancel the candidate. On confirmation, the old entry is replaced by
 * the candidate and the list is written back to the differ.
 */
package webtool.diff;

import com.ellelia.util.StringUtil;
import com.ellelia.xml.xpath.XPathUtil;

import java.util.Iterator;
import java.util.Vector;

import org.jdom.Element;

import webtool.app.WebtoolConstants;

public class IgnoreXPath implements IgnoreDifference
{
   private static final String STR_IGNORE_XPATH = WebtoolConstants.get("ignore.xpath");

   private static final String NL_OPERATION = "Operation";
   private static final String NL_NAME = "Name";
   private static final String NL_ELEMENT = "Element";
   private static final String NL_CONTENT = "Content";
   private static final String NL_ATTRIBUTE = "Attribute";
   private static final String NL_ELEMENT_NAME = "ElementName";

   private static final String NL_DELETE = "delete";
   private static final String NL_INSERT = "insert";
   private static final String NL_MODIFY = "modify";

   private transient Element element;
   private transient String xpath;
   private transient XMLDiffer xmlDiffer;

   public IgnoreXPath(Element element, String xpath, XMLDiffer xmlDiffer)
   {
      this.element = element;
      this.xpath = xpath;
      this.xmlDiffer = xmlDiffer;
   }

   /**
    * @see webtool.diff.IgnoreDifference#hasDiffer()
    */
   public boolean hasDiffer()
   {
      if (xmlDiffer != null)
      {
         return true;
      }
      return false;
   }

   /**
    * @see webtool.diff.IgnoreDifference#ignoreDifference(IgnoreDifferenceConfirmer)
    */
   public IgnoredDiff ignoreDifference(IgnoreDifferenceConfirmer confirmer)
   {
      IgnoredDiff ret = null;
      String attName = element.getAttributeValue(NL_NAME);
      IgnoredXPath ip = null;
      Vector<IgnoredXPath> xpaths = xmlDiffer.getIgnoredXPaths();
      Iterator<IgnoredXPath> it = xpaths.iterator();
      // Takes the first stored entry that matches this XPath where either the difference or the
      // stored entry has no attribute name. If there is none, ip stays null and a fresh entry is
      // built instead.
      while(it.hasNext()) {
         IgnoredXPath ignoredXPath = (IgnoredXPath) it.next();
         if(ignoredXPath.match(xpath, null, null)) {
            String previousAttName = ignoredXPath.getAttributeName();
            if(attName == null || previousAttName == null) {
               ip = ignoredXPath;
               break;
            }
         }
      }
      //original existing IgnoredXPath or null
      IgnoredXPath ipCandidate = getIgnoredXPath(ip);
      //if the last node is an SelfNode then remove it.
      ipCandidate.setXPath(XPathUtil.removeSelfNode(ipCandidate.getXPath()));
   
      // The confirmer is used here without a null check, so callers must pass one. A -1 from the
      // repeated-element check cancels the whole operation with null before anything in the list
      // changes.
      if( RepeatedIgnoredXPathUtil.handleRepeatedElements(ipCandidate, confirmer)==-1 ) {
         //user cancelled so we return null
         return null;
      }
      // On confirmation, the matched entry (if any) is removed and the candidate is appended at
      // the end of the list.
      if(confirmer.confirm(ipCandidate)) {
         xpaths.remove(ip);
         xpaths.add(ipCandidate);
         //set back ignored Xpaths
         xmlDiffer.setIgnoredXPaths(xpaths);
         ret = ipCandidate;
      }
      return ret;
   }

   /**
    * Encodes the element as bit flags. Operation gives modify=1, insert=2 and delete=4; the
    * element name gives Content=1, Element=2, Attribute=4 and ElementName=8; both compare ignoring
    * case, and anything else gives 0. The operation lands in ops at index 0, 1 or 2 for Content,
    * Element or Attribute, while ElementName stores no operation in ops. Example: an Attribute
    * element with Operation "insert" gives type 4, op 2 and ops {0,0,2}. Merged into a clone of an
    * entry with diff type 1, it becomes diff type 5, with insert OR-ed into the type-4 operation.
    */
   public IgnoredXPath getIgnoredXPath(IgnoredXPath ip)
   {
      String name = element.getName();
      String operation = element.getAttributeValue(NL_OPERATION);
      int op = 0;
      if (StringUtil.equalsIgnoreCase(operation, NL_MODIFY))
      {
         op = 1;
      }
      else if (StringUtil.equalsIgnoreCase(operation, NL_INSERT))
      {
         op = 2;
      }
      else if (StringUtil.equalsIgnoreCase(operation, NL_DELETE))
      {
         op = 4;
      }

      int type = 0;
      int[] ops = new int[3];
      if (StringUtil.equalsIgnoreCase(name, NL_CONTENT))
      {
         type = 1;
         ops[0] = op;
      }
      else if (StringUtil.equalsIgnoreCase(name, NL_ELEMENT))
      {
         type = 2;
         ops[1] = op;
      }
      else if (StringUtil.equalsIgnoreCase(name, NL_ATTRIBUTE))
      {
         type = 4;
         ops[2] = op;
      }
      else if (StringUtil.equalsIgnoreCase(name, NL_ELEMENT_NAME))
      {
         type = 8;
      }
      IgnoredXPath ignoredXPath = null;
      if(ip != null)
      {
         ignoredXPath = (IgnoredXPath)ip.clone();
         int type2 = ignoredXPath.getDiffType();
         ignoredXPath.setDiffType(type | type2);
         int op2 = ignoredXPath.getOperation(type);
         ignoredXPath.setOperation(type, op2 | op);
      }
      else
      {
         ignoredXPath = new IgnoredXPath(xpath, type, ops);
      }

      String attName = element.getAttributeValue(NL_NAME);
      // A prefixed name keeps only the part after the first colon, so "xml:lang" becomes "lang".
      if(attName != null) {
         int index = attName.indexOf(":");
         if(index != -1) {
            attName = attName.substring(index + 1, attName.length());
         }
         ignoredXPath.setAttributeName(attName);
      }
      return ignoredXPath;
   }

   /**
    * @see webtool.diff.IgnoreDifference#getName()
    */
   public String getName()
   {
      return STR_IGNORE_XPATH;
   }
}
