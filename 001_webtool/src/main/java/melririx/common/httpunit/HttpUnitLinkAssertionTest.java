/*
 * JUnit test that requests pages from a fixed base URL and checks the exact messages HttpUnitUtil
 * puts on WebElementNotFoundException when lookups miss. setUp enables auto refresh and redirect
 * and stops script errors from throwing before each test. Link and image lookups run against the
 * base page, and table lookups run against tableTest.html. A server must be answering at that URL.
 */
package melririx.common.httpunit;

import com.meterware.httpunit.ClientProperties;
import com.meterware.httpunit.GetMethodWebRequest;
import com.meterware.httpunit.HttpUnitOptions;
import com.meterware.httpunit.WebConversation;
import com.meterware.httpunit.WebRequest;
import com.meterware.httpunit.WebResponse;

import junit.framework.Assert;
import junit.framework.Test;
import junit.framework.TestCase;
import junit.framework.TestSuite;
import junit.textui.TestRunner;

/**
 * Unit test that verifies {@link HttpUnitUtil} link assertion messages.
 */
public class HttpUnitLinkAssertionTest extends TestCase {

	public HttpUnitLinkAssertionTest() {
		super(null);
	}

	protected void setUp() throws Exception {
		super.setUp();
		// The default client properties are global, so these settings reach every conversation
		// created afterwards.
		ClientProperties.getDefaultProperties().setAutoRefresh(true);
		ClientProperties.getDefaultProperties().setAutoRedirect(true);
		HttpUnitOptions.setExceptionsThrownOnScriptError(false);
	}

	protected void tearDown() throws Exception {
		super.tearDown();
	}

	public void testGetLinksAssertionMessage() throws Exception {

		WebConversation wc = new WebConversation();
		WebRequest req = new GetMethodWebRequest(getBaseURL());
		WebResponse resp = wc.getResponse(req);
		resp = wc.getCurrentPage();
		resp = wc.getCurrentPage();

		// test links
		try {
			// If no exception is thrown, fail raises an assertion error, which the catch below
			// does not intercept, so the test fails.
			HttpUnitUtil.getLinkWith("noSuchLink.html", resp);
			Assert.fail("getLinkWith method fail to throw appropriate assertion on broken link");
		} catch (WebElementNotFoundException e) {
			// The comparison is on the exact message text, so any wording change in HttpUnitUtil
			// breaks this check.
			Assert.assertTrue(e.getMessage().equals(
					"Link could not be found with link text \"noSuchLink.html\"."));
		}

		try {
			HttpUnitUtil.getLinkWithImageText("noSuchImageText", resp);
			Assert.fail("getLinkWithImageText method fail to throw appropriate assertion on broken link");
		} catch (WebElementNotFoundException e) {
			Assert.assertTrue(e.getMessage().equals(
					"Link could not be found with alt text \"noSuchImageText\"."));
		}

		try {
			HttpUnitUtil.getImageWithSource("noSuchImage", resp);
			Assert.fail("getImageWithSource method fail to throw appropriate assertion on broken link");
		} catch (WebElementNotFoundException e) {
			Assert.assertTrue(e.getMessage().equals(
					"Image could not be found with image source \"noSuchImage\"."));
		}
		

		// test tables
		resp = wc.getCurrentPage();
		req = new GetMethodWebRequest(getBaseURL() + "tableTest.html");
		resp = wc.getResponse(req);

		try {
			HttpUnitUtil.getTable("noSuchTable", resp, 0);
			Assert.fail("getTable method fail to throw appropriate assertion when table is not found");
		} catch (WebElementNotFoundException e) {
			Assert.assertTrue(e.getMessage().equals(
					"Table could not be found with table prefix as \"noSuchTable\" and " +
					"Table Index as \"0\"."));
		}

		try {
			// getLinkFromTable goes through getTable first, so if no table starts with "link" the
			// table message is thrown instead and the assertion fails. The page therefore needs
			// such a table, whose cell (0,0) has fewer than four links.
			HttpUnitUtil.getLinkFromTable(resp, "link", 0, 0, 0, 3);
			Assert.fail("getLinkFromTable method fail to throw appropriate assertion when link is not found");
		} catch (WebElementNotFoundException e) {
			Assert
					.assertTrue(e
							.getMessage()
							.equals(
									"Link could not be found from table cell, prefix as \"link\", Table Index as \"0\", "+
									"Row Index as \"0\", Column Index as \"0\", Link Index as \"3\""));
		}

	}

	/**
	 * Every request in the test is built from this fixed address.
	 */
	public static String getBaseURL() {
		return "http://testserver.example:8080/test/";
	}

	public static Test suite( ){
		return new TestSuite(HttpUnitLinkAssertionTest.class);
	}

	public static void main(String args[]) {
		TestRunner.run(suite());
	}

}
