package com.ellelia.tool;

import com.ellelia.test.TestCase;

import junit.framework.Test;
import junit.framework.TestSuite;

public class ScreenshotDetailProviderTest extends TestCase
{
	public ScreenshotDetailProviderTest(String name)
	{
		super(name);
	}
	
	public void testURLEncoding()
	{
		// All ASCII characters
		final String allASCIIChars = "!\"#$%&'()*+,-./0123456789:;<=>?@ABCDEFGHIJKLMNOPQRSTUVWXYZ[\\]^_`abcdefghijklmnopqrstuvwxyz{|}";
		
		// Testing in the query string and in the path itself.
		testURL("http://www.example.com:80/?x=" + allASCIIChars, 			true);
		testURL("http://www.example.com:80/" + allASCIIChars + "/foo.png", 	true);
		
		// Some non-ASCII characters
		final String someNonAsciiChars  = "ファイルツールの実行中にが発生";
		
		// Testing in the query string and in the path itself.
		testURL("http://www.example.com:80/?x=" + someNonAsciiChars, true);
		// toASCIIString turns non-ASCII characters into UTF-8 percent escapes, so the stored URL
		// differs from the input.
		testURL("http://www.example.com:80/" + someNonAsciiChars + "/foo.png", true);
		
		// An unescaped URL from a test case that failed.
		final String customerURL = "http://host01.customer.example:1234/svn/sandbox/trunk/AutomationMentoring/Small Scenario/Test 2- Type '++++++++'/2012.01.30/Test 2- Type '++++++++'_23.02.04.png";
		// Spaces and single quotes in the path must both be encoded.
		testURL(customerURL, true);
		
		// A single ` needs to be escaped.
		testURL("http://www.example.com/?x=`", true);
		
		// Make sure a '#' isn't removed
		testURL("http://www.example.com/?x=###", true);
		
		// Plain ASCII needs no encoding and must come back unchanged.
		testURL("http://www.example.com/?x=x", false);
		// An existing %XX escape counts as already encoded and must not become %25.
		testURL("http://www.example.com/?x=%50", false);
	}
	
	/**
	 * Checks three things: setting the stored value a second time leaves it unchanged, no single
	 * quote survives, and whether the result differs from the input matches shouldEncode.
	 */
	private static void testURL(final String url, final boolean shouldEncode)
	{
		final ScreenshotDetailProvider test = new ScreenshotDetailProvider();
		test.setSourceURL(url);
		final String intermediate = test.getSourceURL();
		test.setSourceURL(intermediate);
		final String after = test.getSourceURL();
		assertTrue("URL was incorrectly encoded twice. Before: " + intermediate + " After: " + after, after.equals(intermediate));
		// Ensure that single-quotes are encoded. They will cause the string to parse incorrectly if they aren't. 
		assertFalse("Single-quotes were not encoded: " + url, after.contains("'"));
		// Now make sure the result got encoded properly.
		final boolean encoded = !after.equals(url);
		if(shouldEncode)
		{
			assertTrue("Failed to encode " + url, encoded);
		}
		else
		{
			assertFalse("Encoded url that did not need encoding " + url, encoded);
		}
	}
	
	public static Test suite()
	{
		return new TestSuite(ScreenshotDetailProviderTest.class);
	}

	public static void main(String[] args)
	{
		start(ScreenshotDetailProviderTest.class, args);
	}
}
