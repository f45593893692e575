/*
 * Turns a restricted XPath locator into locator data through the supplied builder, or returns
 * null. Only an XPath with a starting axis, a tag and one equality predicate is accepted,
 * optionally followed by a numeric index. The parsed pieces are normalized and handed to the
 * builder along with the parent branch.
 */
package webtool.browsercontroller;

import com.ellelia.util.Branch;
import com.ellelia.util.IntegerUtil;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

class SimpleXPathParser implements LocatorStringParser {
   
   /**
    * Groups: 1 is the axis ("//" or "/descendant::"), 2 is a tag or "*", 3 is the whole predicate,
    * 4 is the attribute name, 5 is normalize-space(.), 6 is the value and 7 is the index. The lazy
    * value group plus \s* trims spaces before "]".
    */
   private static final String NL_XPATH_PATTERN = "^(//|/descendant::)(\\w+|[*])(\\[(?:@(\\w+)|(normalize-space\\(\\.\\)))\\s*=\\s*(.+?)\\s*\\](?:\\[(\\d+)\\])?)?$"; //$NON-NLS-1$
   
   private static final int STARTING_AXIS_GROUP = 1;
   private static final int TAG_NAME_GROUP = 2;
   private static final int PREDICATES_GROUP = 3;
   private static final int ATTRIBUTE_NAME_GROUP = 4;
   private static final int EXPECTED_VALUE_GROUP = 6;
   private static final int INDEX_GROUP = 7;
   
   private static final String NL_DESCENDANT_STARTING_AXIS = "/descendant::"; //$NON-NLS-1$
   
   private static final Pattern xpathPattern = Pattern.compile(NL_XPATH_PATTERN);
   
   /**
    * Attempts to create locator data from a simple XPath string of the form
    * {@code //tag[@attr=value][index]}. Returns {@code null} if the string does not
    * match that form or cannot be used.
    */
   @Override
   public LocatorData createLocatorData(String locatorString,
         LocatorDataBuilder locatorBuilder, Branch parentBranch)
   {
      if (locatorString == null)
      {
         return null;
      }
      
      LocatorData data = null;
      Matcher xpathMatcher = xpathPattern.matcher(locatorString);
      boolean matchesXPathPattern = xpathMatcher.matches();
      
      //only handle expressions that have a predicate
      boolean matchesAttributeIndexPattern = matchesXPathPattern && (xpathMatcher.group(PREDICATES_GROUP) != null);
      if (matchesAttributeIndexPattern)
      {
         String startingAxis = xpathMatcher.group(STARTING_AXIS_GROUP);
         String element = xpathMatcher.group(TAG_NAME_GROUP);
         String attributeName = xpathMatcher.group(ATTRIBUTE_NAME_GROUP);
         String attributeValue = xpathMatcher.group(EXPECTED_VALUE_GROUP);
         String indexString = xpathMatcher.group(INDEX_GROUP);
         
         if ("*".equals(element))
         {
            element = LocatorStringConstants.ANY_ELEMENT_NAME;
         }
         // A normalize-space(.) predicate leaves group 4 null, so the match is made on the
         // element's text property instead.
         if (attributeName == null)
         {
            attributeName = LocatorStringConstants.TEXT_PROPERTY;
         }
         
         XPathLiteralValueEvaluator evaluator = new XPathLiteralValueEvaluator();
         // If the evaluator returns null, nothing is built and null is returned.
         attributeValue = evaluator.evaluateLiteralValue(attributeValue);
         
         // A missing index defaults to 1. For example, "//a[@id='x'][3]" is rejected because of
         // the "//" axis, while "/descendant::a[@id='x'][3]" is accepted.
         int index = IntegerUtil.parseIntWithDefault(indexString, 1);
         boolean hasUsableAxisPlusIndex = //index is good or "descendant::" was used
               index <= 1 || NL_DESCENDANT_STARTING_AXIS.equals(startingAxis);
         
         if (attributeValue != null && hasUsableAxisPlusIndex)
         {
            // The builder takes a zero-based index, so XPath's 1-based [3] becomes 2.
            data = locatorBuilder.createLocatorData(element, 
                                                    attributeName, 
                                                    attributeValue, 
                                                    index - 1, 
                                                    parentBranch);
         }
      }
      return data;
   }
}
