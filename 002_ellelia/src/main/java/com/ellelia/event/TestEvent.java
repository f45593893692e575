/*
 * Records one test lifecycle event, built from an integer type code, the test's identifier data,
 * an integer result code and an iteration name, and renders it as text or XML. Two private
 * switches map the type and result codes either to localized strings from EventConstants, which
 * toString and the public string getters use, or to fixed English words, which toXML uses so its
 * values do not depend on locale. getLabel shows the iteration name for data source iteration
 * events and the test name for all others.
 */
package com.ellelia.event;

import com.ellelia.util.StringUtil;
import com.ellelia.xml.XMLUtil;

public class TestEvent extends AbstractEvent
{
	/**
	 * Type codes stored in _type; getEventTypeString maps each one to a label, and a code with no
	 * case there, such as TYPE_NEW_TEST_RUN (20), gets the unspecified-event label.
	 */
	public static final int TYPE_TEST_UNKNOWN   = 0;
	public static final int TYPE_TEST_START     = 1;
	public static final int TYPE_TEST_FINISH    = 2;
	public static final int TYPE_TEST_STOPPED   = 3;
	public static final int TYPE_EVENT_MONITOR_START = 4;
	public static final int TYPE_DATA_SOURCE_TEST_SUIT_ITERATION     = 10;
	public static final int TYPE_DATA_SOURCE_TEST_ITERATION     = 11;
	public static final int TYPE_TEST_SUITE_LOOP_ITERATION       = 12;
	public static final int TYPE_NEW_TEST_RUN   = 20;
	
	/**
	 * Localized type labels, looked up once when the class loads and returned by
	 * getEventTypeString(true).
	 */
	private static final String STR_UNSPECIFIED_TEST_EVENT = EventConstants.get("test.unspecified.event"); // eventTypeString
	private static final String STR_TEST_SUITE_LOOPED = EventConstants.get("test.suite.looped"); // eventTypeString
	private static final String STR_TEST_ITERATED = EventConstants.get("test.iterated"); // eventTypeString
	private static final String STR_TEST_SUITE_ITERATED = EventConstants.get("test.suite.iterated"); // eventTypeString
	private static final String STR_TEST_STOPPED = EventConstants.get("test.stopped"); // eventTypeString
	private static final String STR_TEST_FINISH = EventConstants.get("test.finish"); // eventTypeString
	private static final String STR_TEST_START = EventConstants.get("test.start"); // eventTypeString
	private static final String STR_EVENT_MONITOR_START = EventConstants.get("test.event.monitor.start"); // eventTypeString
	
	/**
	 * Localized result words returned by getResultString(true).
	 */
	private static final String STR_UNKNOWN = EventConstants.get("unknown"); // resultString
	private static final String STR_SKIPPED = EventConstants.get("skipped"); // resultString
	private static final String STR_SUCCESS = EventConstants.get("success"); // resultString
	private static final String STR_FAILURE = EventConstants.get("failure"); // resultString
	
	/**
	 * Line separator placed between the XML elements in toXML and after the event header.
	 */
	private static final String NL_NL = "\r\n";
	
	/*
	 * Instance Data 
	 */
	private int _type = TYPE_TEST_UNKNOWN;
	private final String _testName;
	/**
	 * Result code: 1 is failure, 2 success, 3 skipped, and any other value unknown.
	 */
	private int _result;
	
	
	/**
	 * Constructs a TestEvent of a given type.
	 * @param type the type of this TestEvent
	 * @param testIdentifierData the identifier for the test about which this event pertains.
	 * NOTE: does not have a destination
	 */
	public TestEvent( int type, TestIdentifierData testIdentifierData, int result, String iteration )
	{
		super(null);
		this._type = type;
		// A null identifier gives an empty name instead of null, so toString never prints "null"
		// for the test name.
		this._testName = ( testIdentifierData != null ) ? testIdentifierData.getTestName() : "";
		setTriggerTest( EventUtil.getTriggerTestFromTestIdentifierData(testIdentifierData) );
		this._result = result;
		setIterationName(iteration);
	}
	
	public String toString()
	{
		StringBuilder sb = new StringBuilder();
		sb.append(getTimestampFormatted());
		sb.append(" - Test Event\n");
		sb.append(" event type: ").append(getEventTypeString(true)).append("\n");
		sb.append(" test name: ").append(_testName).append("\n");
		// Only a non-zero result is printed, so a code of 0 shows no result line, while an
		// unmapped code such as 7 still prints the unknown word.
		if (_result != 0) {
			sb.append(" result: ").append(getResultString(true)).append("\n");
		}
		// The iteration line comes last with no trailing newline, and only when
		// StringUtil.hasContent accepts the name.
		sb.append(StringUtil.hasContent(getIterationName()) ? " iteration: " + getIterationName() : "");
		return sb.toString();
	}
	
	public String getLabel() 
	{
		// Both data source iteration types are labelled by their iteration name, which is whatever
		// the constructor passed to setIterationName.
		if ( _type == TYPE_DATA_SOURCE_TEST_SUIT_ITERATION || _type == TYPE_DATA_SOURCE_TEST_ITERATION ) {
			return getIterationName();
		} else {
			return getTestName();
		}
	}
	
	/*
	 * Returns 
	-<event timestamp="...">
	-<TestEvent type="full name">
		<test_name>full path to test</test_name> 
		<result>success</result> 
		<iteration>iteration name</iteration>
		</TestEvent>
	</event>
	 */
	public String toXML()
	{
		// Delegates to the boolean overload; the output of this class is the same for either flag.
		return toXML(true);
	}

	/**
	 * Returns an XML String representation of this object.  The string should be
	 * parsable as an XML document.
	 * @param wrapMessageContentWithCDATA not used by this event type
	 * @return An XML String representation.
	 */
	public String toXML( boolean wrapMessageContentWithCDATA )
	{
		StringBuilder buf = new StringBuilder();
		
		// open event
		buf.append( XMLUtil.openElement("event", "timestamp", getTimestampFormatted()) );
		buf.append( NL_NL );
		// The non-localized strings go into the XML, so TYPE_TEST_FINISH always gives the
		// attribute value "test finish".
		buf.append( XMLUtil.openElement("TestEvent", "type", getEventTypeString(false)) );
		buf.append( NL_NL );
		buf.append( XMLUtil.createElement("test_name", this._testName) );
		buf.append( NL_NL );
		buf.append( XMLUtil.createElement("result", getResultString(false)) );
		buf.append( NL_NL );
		// A null iteration is written as an empty element, so the iteration element is always
		// present.
		buf.append( XMLUtil.createElement("iteration", getIterationName() == null ? "" : getIterationName()) );
		buf.append( XMLUtil.closeElement("TestEvent") );
		buf.append( NL_NL );
		buf.append( XMLUtil.closeElement("event") );
		return buf.toString();
	}
	
	/**
	 * Returns localized result string.
	 */
	public String getResultString()
	{
		return getResultString(true);
	}
	
	private String getResultString(boolean localized)
	{
		// Example: a result of 2 gives "success" unlocalized and the success resource when
		// localized; 0, negative values and values above 3 fall to unknown.
		switch ( _result ) {
		case 1:
			return localized ? STR_FAILURE : "failure";
		case 2:
			return localized ? STR_SUCCESS : "success";
		case 3:
			return localized ? STR_SKIPPED : "skipped";
		default:
			return localized ? STR_UNKNOWN : "unknown";
		}
	}
	
	/**
	 * Returns localized event type string.
	 */
	public String getEventTypeString()
	{
		return getEventTypeString(true);
	}
	
	private String getEventTypeString(boolean localized)
	{
		String type = null;
		switch ( _type ) {
		case TYPE_TEST_FINISH :
			type = localized ? STR_TEST_FINISH : "test finish";
			break;
		case TYPE_TEST_STOPPED :
			type = localized ? STR_TEST_STOPPED : "test stopped";
			break;
		case TYPE_TEST_START :
			type = localized ? STR_TEST_START : "test start";
			break;
		case TYPE_EVENT_MONITOR_START :
			type = localized ? STR_EVENT_MONITOR_START : "event monitor start";
			break;
		case TYPE_DATA_SOURCE_TEST_SUIT_ITERATION :
			type = localized ? STR_TEST_SUITE_ITERATED : "test suite iterated";
			break;
		case TYPE_DATA_SOURCE_TEST_ITERATION :
			type = localized ? STR_TEST_ITERATED : "test iterated";
			break;
		case TYPE_TEST_SUITE_LOOP_ITERATION :
			type = localized ? STR_TEST_SUITE_LOOPED : "test suite looped";
			break;
		case TYPE_TEST_UNKNOWN:
		default:
			type = localized ? STR_UNSPECIFIED_TEST_EVENT : "unspecified test event";
		}
		return type;
	}
	public int getTestType()
	{
		return _type;
	}
	public String getTestName()
	{
		return _testName;
	}
	
	/** Returns the result code of the test. */
	public int getResult()
	{
		return _result;
	}

	/**
	 * Test events carry no destination or source, so both of these getters return null.
	 */
	public String getDestination()
	{
		return null;
	}
	
	public String getSource()
	{
		return null;
	}
}
