/*
 * Reports test results to an external test manager through its TSS classes, which are loaded by
 * reflection so the program still runs without them on the classpath. The constructor sets a
 * system property and resolves the four classes. `connect` reads the host, port and id through
 * `getEnv` and opens the session. The send methods then build arrays of TSS named values and
 * invoke the static `event` method of the log class. Every send is a silent no-op unless the
 * classes were found and `connect` succeeded, so callers must construct, then connect, then send.
 * Failures are appended to `TestManagerLog.txt` and shown to the user rather than thrown.
 */
package webtool.test.management;

import com.ellelia.api.Application;
import com.ellelia.app.App;
import com.ellelia.util.AppLogger;

import java.io.FileWriter;
import java.io.IOException;
import java.lang.reflect.Array;
import java.lang.reflect.Method;
import java.util.Date;
import java.util.Iterator;
import java.util.Vector;

import webtool.app.WebtoolConstants;
import webtool.errview.ErrorContext;
import webtool.test.ToolTestSummary;

public class RationalResult
{
	private static final String STR_CLASS_FILES_NOT_FOUND = WebtoolConstants.get("class.files.not.found.for.test.manager");
	private static final String STR_ERROR_OCCURED_TEST_CASE_RESULT = WebtoolConstants.get("error.occurred.test.case.result.rational");
	private static final String STR_UNABLE_TO_CONNECT_TO_TEST_MANAGER = WebtoolConstants.get("unable.to.connect.to.test.manager");

	private static final String NL_TRUE = "true";
	private static final String NL_RT_TSSJAVA_REMOTE = "rt.tssjava.remote";
	private static final String NL_COM_RATIONAL_TEST_TSS_TSSLOG = "com.rational.test.tss.TSSLog";
	private static final String NL_COM_RATIONAL_TEST_TSS_TSSSESSION = "com.rational.test.tss.TSSSession";
	private static final String NL_COM_RATIONAL_TEST_TSS_TSSUTILITY = "com.rational.test.tss.TSSUtility";
	private static final String NL_COM_RATIONAL_TEST_TSS_TSSNAMEDVALUE = "com.rational.test.tss.TSSNamedValue";
	private static final String NL_GET_ENV = "getEnv";
	private static final String NL_RTTS_HOST = "RTTSS_HOST";
	private static final String NL_RTTS_PORT = "RTTSS_PORT";
	private static final String NL_RTTS_VTID = "RTTSS_VTID";
	private static final String NL_CONNECT = "connect";
	private static final String NL_EVENT = "event";
	private static final String NL_TEST_MANAGER_LOG = "TestManagerLog.txt";
	private static final String NL_NAME = "name";
	private static final String NL_VALUE = "value";
	private static final String NL_FAILURE_DESCRIPTION = "Failure Description";
	private static final String NL_TEST_NAME = "Test Name";
	private static final String NL_TEST_SUITE_NAME = "Test Suite Name";
	private static final String NL_FAILURE_DETAILS = "Failure Details";
	private static final String NL_RESPONSE_TRAFFIC = "Response Traffic";
	private static final String NL_REQUEST_TRAFFIC = "Request Traffic";
	private static final String NL_DATA_SOURCE_POSITION = "Data Source Position";


	/**
	 * Static, so the flag is shared by all instances, while `connected` and the class handles
	 * belong to each instance.
	 */
	private static boolean reflected = false;
	private boolean connected = false;

	Class cTSSLog;
	Class cTSSSession;
	Class cTSSUtility;
	Class cTSSNamedValue;

	public RationalResult()
	{
		// Set before `Class.forName`, which initializes the loaded classes, so the property is
		// already in place when their static initializers run.
		System.setProperty(NL_RT_TSSJAVA_REMOTE,NL_TRUE);
		try
		{
			cTSSLog = Class.forName(NL_COM_RATIONAL_TEST_TSS_TSSLOG);
			cTSSSession = Class.forName(NL_COM_RATIONAL_TEST_TSS_TSSSESSION);
			cTSSUtility = Class.forName(NL_COM_RATIONAL_TEST_TSS_TSSUTILITY);
			cTSSNamedValue = Class.forName(NL_COM_RATIONAL_TEST_TSS_TSSNAMEDVALUE);
			reflected = true;
		}
		catch (ClassNotFoundException cnfe)
		{
			// `logFile` is static and needs no connection, so the failure can be recorded even
			// though none of the classes are usable.
			logFile(STR_CLASS_FILES_NOT_FOUND);
			AppLogger.showMessage(STR_CLASS_FILES_NOT_FOUND);
		}
	}

	public boolean connect()
	{
		if(reflected)
		{
			if (cTSSUtility==null)
				return false;

			try
			{
				// `getEnv` is static and is invoked with a null receiver; the three lookups give
				// the session's endpoint and id as strings.
				Method getEnv = cTSSUtility.getDeclaredMethod(NL_GET_ENV,new Class[]{String.class});
				String host = (String) getEnv.invoke(null,new Object[]{NL_RTTS_HOST});
				String port = (String) getEnv.invoke(null,new Object[]{NL_RTTS_PORT});
				String vtid = (String) getEnv.invoke(null,new Object[]{NL_RTTS_VTID});

				Method connect = cTSSSession.getDeclaredMethod(NL_CONNECT, new Class[]{String.class, int.class, int.class});
				// The port and id strings are parsed to integers here, so a null or non-numeric
				// value throws, lands in the catch and makes `connect` return false.
				connect.invoke(null, new Object[]{host, new Integer(port), new Integer(vtid)});

				connected = true;
				return true;
			}
			catch(Exception e)
			{
				logFile(STR_UNABLE_TO_CONNECT_TO_TEST_MANAGER);
				AppLogger.showMessage(STR_UNABLE_TO_CONNECT_TO_TEST_MANAGER);
			}
		}
		return false;
	}

	/**
	 * Does nothing when the error list is null or empty. For example, with two errors and no
	 * failure details, the second message becomes one "Failure Description" pair and the test and
	 * suite names add two more, so `event` gets a 3-element array.
	 */
	public void sendErrorTestResultToRational(ToolTestSummary tts,boolean verbose)
	{
		String testName = tts.getName();
		Vector errors = tts.getAllErrors();

		if(reflected && connected)
		{
			try
			{
				if(errors!=null && errors.size()>0)
				{
				Object tssNamedValue = cTSSNamedValue.getConstructor(null).newInstance(null);

				String name = NL_FAILURE_DESCRIPTION;
				String firstMessage = "";
				String message = "";
				Iterator errorIterator = errors.iterator();

				Vector allMessages = new Vector();

				boolean isFirstMessage=true;
				while (errorIterator.hasNext())
				{
					Object obj = errorIterator.next();
					if (obj instanceof ErrorContext)
					{
						ErrorContext ec = (ErrorContext)obj;
						message = ec.getMessage();
						// The first error's message is not added as a pair; it becomes the event's
						// description argument instead. Only later errors become "Failure
						// Description" pairs.
						if(isFirstMessage)
						{
							firstMessage = message;
							addFailureDetails(ec,allMessages);
							isFirstMessage = false;
						}
						else{
							tssNamedValue = getValue(name ,message);
							allMessages.add(tssNamedValue);

							addFailureDetails(ec,allMessages);
						}
						if(verbose)
						{
							String traffic = ec.getRequestTraffic();
							if(traffic!=null)
							{
								Object testNameValue = getValue(NL_REQUEST_TRAFFIC,traffic);
								allMessages.add(testNameValue);
							}
							traffic = ec.getResponseTraffic();
							if(traffic!=null)
							{
								Object testNameValue = getValue(NL_RESPONSE_TRAFFIC,traffic);
								allMessages.add(testNameValue);
							}
						}
					}
				}

				Object testNameValue = getValue(NL_TEST_NAME,testName);
				allMessages.add(testNameValue);

				// A null parent summary throws here, and the exception is handled by the catch
				// below like any other send failure.
				Object testSuiteNameValue = getValue(NL_TEST_SUITE_NAME,tts.getParentSummary().getName());
				allMessages.add(testSuiteNameValue);

				int arraySize = allMessages.size();
				// The array is created with the TSS element type, not `Object[]`, so it matches
				// the parameter type of `event` when the method is invoked.
				Object namedValues = Array.newInstance(cTSSNamedValue, arraySize);

				int index=0;
				Iterator msgIt = allMessages.iterator();
				while(msgIt.hasNext())
				{
					Object msg = msgIt.next();
					Array.set(namedValues, index,msg);
					index++;
				}
				// The parameter type is taken from an array's class, which depends only on the
				// element type, so the lookup finds the 4-argument overload.
				Method testEvent = cTSSLog.getDeclaredMethod(NL_EVENT, new Class[]{String.class,short.class,String.class,Array.newInstance(cTSSNamedValue,arraySize).getClass()});
				Object[] args = new Object[4];
				// Status 2 is used for failed tests; the pass and skip helpers below send 1 and 0.
				args[1] = new Short((short)2);
				args[2] = firstMessage;
				args[3] = namedValues;
				testEvent.invoke(null,args);
				}
			}
			catch(Exception e)
			{
				e.printStackTrace();
				logFile(STR_ERROR_OCCURED_TEST_CASE_RESULT);
				Application.showMessage(e.getMessage());
			}
		}
	}

	public void sendSuccessTestResultToRational(ToolTestSummary tts,boolean verbose)
	{
		if(reflected && connected)
		{
			try
			{
				String testName = tts.getName();
				// Exactly two pairs are sent on success, the test name and the suite name, with no
				// description argument.
				Object namedValues = Array.newInstance(cTSSNamedValue, 2);

				Object testNameValue = getValue(NL_TEST_NAME,testName);
				Array.set(namedValues,0,testNameValue);

				Object testSuiteNameValue = getValue(NL_TEST_SUITE_NAME,tts.getParentSummary().getName());
				Array.set(namedValues,1,testSuiteNameValue);

				// The array length of 3 here does not matter, because it only supplies the array
				// class used to match the `event` signature.
				Method testEvent = cTSSLog.getDeclaredMethod(NL_EVENT, new Class[]{String.class,short.class,String.class,Array.newInstance(cTSSNamedValue,3).getClass()});
				Object[] args = new Object[4];
				args[1] = new Short((short)1);
				args[3] = namedValues;
				testEvent.invoke(null,args);
			}
			catch(Exception e)
			{
				e.printStackTrace();
				logFile(STR_ERROR_OCCURED_TEST_CASE_RESULT);
				Application.showMessage(e.getMessage());
			}
		}
	}

	/**
	 * Adds the "Failure Details" pair only when the detail text is non-empty. The "Data Source
	 * Position" pair, taken from the data source name, is added only inside that case.
	 */
	private void addFailureDetails(ErrorContext ec, Vector messages)
	{
		if(ec.getGRSErrorDetails()!=null && ec.getGRSErrorDetails().length()>0)
		{
			messages.add(getValue(NL_FAILURE_DETAILS,ec.getGRSErrorDetails()));

			String position = ec.getDataSourceName();
			if(position !=null){
				messages.add(getValue(NL_DATA_SOURCE_POSITION, ec.getDataSourceName()));
			}
		}
	}

	/**
	 * Builds one name/value pair by creating an instance with its no-argument constructor and
	 * setting its `name` and `value` fields. Any reflection failure returns null, and that null is
	 * then stored in the caller's array.
	 */
	private Object getValue(String name, String value)
	{
		try
		{
			Object tssNamedValue = cTSSNamedValue.getConstructor(null).newInstance(null);
			cTSSNamedValue.getDeclaredField(NL_NAME).set(tssNamedValue,name);

			cTSSNamedValue.getDeclaredField(NL_VALUE).set(tssNamedValue,value);

			return tssNamedValue;
		}
		catch(Exception e){
			return null;
		}
	}

	public void sendTestResultToRational(String msg, short result)
	{
		if(reflected && connected)
		{
			try
			{
				// Looks up the two-argument `event` overload, which takes only a message and a
				// status and no named values.
				Method testEvent = cTSSLog.getDeclaredMethod(NL_EVENT,new Class[]{String.class,short.class});
				testEvent.invoke(null, new Object[]{msg,new Short(result)});
			}
			catch(Exception e)
			{

				logFile(STR_ERROR_OCCURED_TEST_CASE_RESULT);
				Application.showMessage(e.getMessage());
			}
		}

	}

	public void sendTestPassedToRational(String message)
	{
		sendTestResultToRational(message, (short) 1);
	}

	public void sendTestSkippedToRational(String message)
	{
		sendTestResultToRational(message, (short) 0);
	}

	public static void logFile(String message)
	{
		FileWriter writer = null;
		try
		{
			// The install root and file name are joined directly, so the root string must already
			// end with a separator. The writer opens in append mode, so each call adds one line
			// starting with a timestamp.
			writer = new FileWriter(App.getInstallRoot()+NL_TEST_MANAGER_LOG,true);

			writer.write("\n");
			writer.write(new Date(System.currentTimeMillis()).toString() +" - ");
			writer.write(message);
		}
		catch (Exception e)
		{
			AppLogger.logException(e);
		}
		finally
		{
			if (writer != null){
				try{
					writer.close();
				}
				catch (IOException e1){
					AppLogger.logException(e1);
				}
			}
		}
	}
}
