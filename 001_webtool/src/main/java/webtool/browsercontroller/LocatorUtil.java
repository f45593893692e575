package webtool.browsercontroller;

import com.ellelia.util.Branch;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * LocatorUtil contains different methods for working with LocatorData and locator strings.
 * <p>
 * LocatorUtil includes method for converting LocatorData to a locator string and to parse 
 * locator strings to produce a LocatorData object. 
 */
public class LocatorUtil {
	
	/**
	 * The id-based XPath creator comes before the simple one, so an id XPath is preferred whenever
	 * it can be built. This list is used on its own by createXPath and is also the tail of the
	 * default creator list.
	 */
	private static final List<? extends LocatorStringCreator> defaultXPathCreators = Collections.unmodifiableList(Arrays.asList(new AbstractXPathFromAttributeDataCreator[] {
			new IdXPathLocatorStringCreator(), new SimpleXPathLocatorStringCreator() }));
	
	private static final List<? extends LocatorStringCreator> defaultLocatorStringCreators;
	static {
		// Order matters because the first creator to return non-null wins: link, then id, then the
		// XPath creators.
		List<LocatorStringCreator> stringCreators= new ArrayList<LocatorStringCreator>();
		stringCreators.add(new LinkLocatorStringCreator());
		stringCreators.add(new IdLocatorStringCreator());
		stringCreators.addAll(defaultXPathCreators);
		
		defaultLocatorStringCreators = Collections.unmodifiableList(stringCreators);
	}
	

	/**
	 * Parsers are tried in this order and the first non-null result wins. SimpleXPathParser is
	 * tried first and DefaultLocatorStringParser last.
	 */
	private static final List<? extends LocatorStringParser> defaultParsers = Collections.unmodifiableList(Arrays.asList(new LocatorStringParser[] { new SimpleXPathParser(),
			new LinkLocatorStringParser(),new IdLocatorStringParser(),  new DefaultLocatorStringParser() }));


	/**
	 * A null from a creator means it cannot represent the locator. If no creator succeeds, or the
	 * list is empty, the result is "" rather than null.
	 */
	private static String createLocatorString(LocatorData locator, List<? extends LocatorStringCreator> locatorStringCreators) {
		String locatorString=null; 
		for (LocatorStringCreator creator :  locatorStringCreators){
			locatorString=creator.createLocatorString(locator);
			if (locatorString!=null){
				break;
			}
		}
			
		if (locatorString==null){
			locatorString = "";
		}
		return locatorString;
	}

	/**
	 * Converts the specified LocatorData to its string representation. 
	 * The link and id creators are tried first, then the XPath creators.
	 * If none of them can create a representation, returns an empty string.
	 * @param locator the locator data
	 * @return the corresponding string representation.
	 * @see #createXPath(LocatorData)
	 */
	public static String createLocatorString(LocatorData locator) {
		return createLocatorString(locator, defaultLocatorStringCreators);
	}


	/**
	 * Creates string representation for a locator definition like the combination
	 * string elementName[] [ [attributeName='attributeValue'] [index] ]
	 * @param elementName the name of the element
	 * @param attributeName the attribute name, if any
	 * @param attributeValue the attribute value, if any
	 * @param index the index like in the XPath <i>/name/name2[NNN]
	 * @return the string representation for the specified locator definition.
	 */
	public static String createLocatorString(String elementName, String attributeName, String attributeValue, int index) {
		LocatorData locator = simpleLocatorDataBuilder.createLocatorData(elementName, attributeName, attributeValue, index, null);
		return createLocatorString(locator);
	}

	
	/**
	 * This field is only read inside methods, so it is assigned before any call even though it is
	 * declared after the creator lists.
	 */
	private static final LocatorDataBuilder simpleLocatorDataBuilder= new LocatorDataBuilderImpl();

	/**
	 * Converts the specified LocatorData to its XPath representation, if possible.
	 * @param locator the locator data
	 * @return the corresponding string representation, or an empty string.
	 * @see #createLocatorString(LocatorData)
	 */
	public static String createXPath(LocatorData locator) {
		return createLocatorString(locator, defaultXPathCreators);
	}

	/**
	 * Creates XPath representation for a locator definition like the combination
	 * attributeName='attributeValue' [index].
	 * @param elementName the name of the element
	 * @param attributeName the attribute name, if any
	 * @param attributeValue the attribute value, if any
	 * @param index the index like in the XPath <i>/name/name2[NNN]
	 * @return the string representation for the specified locator definition.
	 */
	public static String createXPath(String elementName, String attributeName, String attributeValue, int index) {
		LocatorData locator = simpleLocatorDataBuilder.createLocatorData(elementName, attributeName, attributeValue, index, null);
		return createXPath(locator);
	}



	public static LocatorData createLocatorData(String locator, Branch parentBranch) {
		return createLocatorData(locator, simpleLocatorDataBuilder, parentBranch);
	}

	/**
	 * Creates a LocatorData object for given locator string. The default parsers are tried
	 * in turn; if none of them can parse the locator string, the builder creates locator data
	 * from an empty string.
	 * 
	 * @param locatorString
	 * @param builder 
	 * @param parentBranch the parent Branch for the created locator data
	 * 
	 * @return the locator data build form the given string
	 */
	public static LocatorData createLocatorData(String locatorString, LocatorDataBuilder builder, Branch parentBranch) {
		
		LocatorData data=null;
		for (LocatorStringParser parser:defaultParsers){
			data=parser.createLocatorData(locatorString, builder, parentBranch);
			if (data!=null){
				break;
			}	
		}
		if (data==null){
			// A string no parser accepts still yields data built from "", so callers get that
			// instead of a parse failure.
			data = builder.createLocatorData("", parentBranch);
		}
		return data;
	}

	/**
	 * Returns null if the parser rejects the string or the creator cannot represent the parsed
	 * data.
	 */
	static String translateLocatorString(String locatorString, LocatorStringParser parser, LocatorStringCreator locatorStringCreator) {
		String translated=null;
		LocatorData locator=parser.createLocatorData(locatorString,simpleLocatorDataBuilder, null);
		if (locator!=null){
			translated = locatorStringCreator.createLocatorString(locator);
		}	
		return translated;
	}

	static String translateLocatorString(String locatorString, LocatorStringParser parser, LocatorStringCreator locatorStringCreator, String defaultLocatorString) {
		String translated = translateLocatorString(locatorString, parser, locatorStringCreator);
		// Only null is replaced; an empty translation is returned as is.
		if (translated == null) {
			translated = defaultLocatorString;
		}
		return translated;
	}

	static String createEncodedLiteralString(String value) {
		// For example, "abc" becomes "_wk_spec(abc)". The value is inserted unescaped, and a null
		// value appends "null".
		return	new StringBuilder("_wk_spec").append("(").append(value).append(")").toString();
	}

}
