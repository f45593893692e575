/*
 * Writes a summary XML report of test results to a file. init opens the file and writes the root
 * element, the suite name, the overall result and an opening InnerTests element. report then
 * appends one InnerTest entry per ToolTestSummary, and finish closes the open elements and the
 * file. Calls must run in the order init, report any number of times, then finish, since report
 * writes through the writer that init creates. The testNames set is shared across report calls so
 * that every emitted test name is distinct.
 */
package webtool.test.management;

import com.ellelia.util.AppLogger;
import com.ellelia.util.StringUtil;
import com.ellelia.xml.XMLUtil;

import java.io.FileWriter;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Iterator;
import java.util.Set;
import java.util.TreeSet;
import java.util.Vector;

import webtool.errview.ErrorContext;
import webtool.test.ToolTestSummary;

public class VSTSReportWriter
{
	private static final String NL_PASSED = "Passed";
	private static final String NL_FAILED = "Failed";
	private static final String NL_SUMMARY_RESULT = "SummaryResult";
	private static final String NL_INNER_TESTS = "InnerTests";
	private static final String NL_INNER_TEST = "InnerTest";
	private static final String NL_TEST_NAME = "TestName";
	private static final String NL_TEST_RESULT = "TestResult";
	private static final String NL_ERROR_MESSAGE = "ErrorMessage";
	private static final String NL_DETAILED_RESULS_FILE = "DetailedResultsFile";

	private String fileStr;
	private FileWriter writer;
	private boolean wroteSomething = false;
	/**
	 * Holds every name already written; a name found here is never reused for a later entry.
	 */
	private final Set testNames = new TreeSet();
	// ============================================================
	// public methods
	// ============================================================

	public VSTSReportWriter(String summaryResultFile)
	{
		fileStr = summaryResultFile;
	}

	public void init(String rootTestSuiteName, boolean overallSuccess)
	  throws IOException
	{
		writer = new FileWriter(fileStr, StandardCharsets.UTF_8);
		writer.write("<?xml version=\"1.0\" encoding=\"utf-8\" ?>");
		writer.write(XMLUtil.openElement(NL_SUMMARY_RESULT));
		writer.write(XMLUtil.createElement(NL_TEST_NAME, rootTestSuiteName));
		writer.write(XMLUtil.createElement(NL_TEST_RESULT, getResult(overallSuccess)));
		writer.write(XMLUtil.openElement(NL_INNER_TESTS));
		// Tells finish that the root and InnerTests elements were opened, so it only closes them
		// when init got this far.
		wroteSomething = true;
	}

	public void report(ToolTestSummary tts)
	  throws IOException
	{
		writer.write(XMLUtil.openElement(NL_INNER_TEST));
		String name = getUniqueName(tts);
		writer.write(XMLUtil.createElement(NL_TEST_NAME, name));
		// An entry passes only when its error count is exactly zero.
		writer.write(XMLUtil.createElement(NL_TEST_RESULT, getResult(tts.getErrorCount() == 0)));
		writer.write(XMLUtil.createElement(NL_ERROR_MESSAGE, getErrorMessage(tts)));
		// Every entry points to the same details path derived from the summary file name, e.g.
		// "out.xml" gives "out.xml.details.html".
		writer.write(XMLUtil.createElement(NL_DETAILED_RESULS_FILE, fileStr + ".details.html"));
		writer.write(XMLUtil.closeElement(NL_INNER_TEST));
	}

	public void finish()
	{
		try
		{
			// When init failed before this flag was set, or never ran, no closing tags are
			// written.
			if (wroteSomething)
			{
				writer.write(XMLUtil.closeElement(NL_INNER_TESTS));
				writer.write(XMLUtil.closeElement(NL_SUMMARY_RESULT));
			}
		}
		catch (IOException ex1)
		{
			AppLogger.logException(ex1);
		}
		finally
		{
			try
			{
				// The writer is null when init never ran or the FileWriter constructor threw.
				if (writer != null)
				{
					writer.close();
				}
			}
			catch (IOException ex2)
			{
				AppLogger.logException(ex2);
			}
		}
	}

	// ============================================================
	// private methods
	// ============================================================

	private static String getResult(boolean b)
	{
		if (b)
		{
			return NL_PASSED;
		}
		return NL_FAILED;
	}

	/**
	 * Joins the messages of the ErrorContext items, each followed by a newline, and skips any
	 * other objects; no errors gives an empty string.
	 */
	private static String getErrorMessage(ToolTestSummary tts)
	{
		StringBuffer sb = new StringBuffer();
		Vector errors = tts.getAllErrors();
		Iterator itr = errors.iterator();
		while (itr.hasNext())
		{
			Object obj = itr.next();
			if (obj instanceof ErrorContext)
			{
				ErrorContext ec = (ErrorContext)obj;
				sb.append(ec.getMessage());
				sb.append('\n');
			}
		}
		return sb.toString();
	}

	private String getUniqueName(ToolTestSummary tts)
	{
		String original = tts.getName();
		if (testNames.contains(original))
		{
			// On a name collision, the parent suite's full name is tried instead, and the string
			// overload keeps lengthening it until it is unused.
			String newName = tts.getToolTest().getParentTestSuite().getFullName();
			return getUniqueName(newName);
		}
		testNames.add(original);
		return original;
	}

	private String getUniqueName(String original)
	{
		if (testNames.contains(original))
		{
			String newName;
			// Appends "i" repeatedly until the name is free, e.g. taken "Suite" gives "Suite i",
			// then "Suite ii", then "Suite iii".
			if (StringUtil.endsWith(original, "i"))
			{
				newName = original + "i";
			}
			else
			{
				newName = original + " i";
			}
			return getUniqueName(newName);
		}
		testNames.add(original);
		return original;
	}

}
