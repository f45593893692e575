/*
 * Builds an XPath locator that selects an element by one attribute value, optionally narrowed by a
 * position index.
 */
package webtool.browsercontroller;

class SimpleXPathLocatorStringCreator extends AbstractXPathFromAttributeDataCreator {
	
	private static final String NL_SIMPLE_XPATH_FORMAT = "%s%s[%s=%s]"; //$NON-NLS-1$
	private static final String NL_XPATH_INDEX_FORMAT = "[%d]"; //$NON-NLS-1$
	private StartingAxis _singleInstanceStartingAxis;
	
	public enum StartingAxis {
		DESCENDANT("/descendant::"), //$NON-NLS-1$
		DOUBLE_SLASH("//"); //$NON-NLS-1$
		
		private String _xpathString;
		
		private StartingAxis(String xpathString) {
			_xpathString = xpathString;
		}
		
		public String xpathString() {
			return _xpathString;
		}
	}
	
	public SimpleXPathLocatorStringCreator(StartingAxis singleInstanceStartingAxis) {
		_singleInstanceStartingAxis = singleInstanceStartingAxis;
	}
	
	public SimpleXPathLocatorStringCreator() {
		this(StartingAxis.DESCENDANT);
	}
	
	@Override
	protected String createXPath(
			String xpathElementName,
			String xpathProperty,
			String xpathValue,
			int xpathIndex) {
		// An index of 1 uses the configured axis, and any other index uses descendant. With axis
		// DOUBLE_SLASH, element "a", property "@id" and value "'x'", index 1 gives "//a[@id='x']"
		// and index 3 gives "/descendant::a[@id='x'][3]". An index of 0 or below gets the
		// descendant axis and no suffix.
		StartingAxis axis = (xpathIndex == 1) ? _singleInstanceStartingAxis : StartingAxis.DESCENDANT;
		//the default is to not append an index reference to the xpath string
		String xpath = String.format(NL_SIMPLE_XPATH_FORMAT, axis.xpathString(), xpathElementName, xpathProperty, xpathValue); 
		if (xpathIndex > 1) {
			xpath += String.format(NL_XPATH_INDEX_FORMAT, xpathIndex);
		}
		return xpath;
	}
		
}
