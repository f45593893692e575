/*
 * Unit tests for the StringUtil and HTMLUtil text helpers. They cover finding an attribute name
 * inside HTML and JSP markup, case-insensitive search, comparing strings after URL decoding,
 * comparing while ignoring punctuation, wildcard matching, rot13, padding, quote stripping,
 * numeric-aware ordering, whitespace collapsing and content checks. The tests share no state
 * except the static StringUtil.additionalHTMLTokenSeparator, which testUglyHack sets and then
 * restores. The randomized tests print the generated inputs before asserting, so a failing case
 * can be copied into a fixed assertion.
 */
package com.ellelia.html;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.ellelia.regex.RegularExpression;
import com.ellelia.util.StringUtil;

import java.io.IOException;
import java.util.Vector;

import org.junit.Assert;
import org.junit.Test;

public class StringUtilTest {

	@Test
	public void testIndexOfHTMLToken() throws IOException, ClassNotFoundException {

		// Each string is padded so that its trailing type attribute starts at the same offset,
		// which lets one expected value serve all of them.
		String[] s = {
			"<input class=' type='  onblur='if (a > b) c;' type='text'>",
			"<input class=\"a\"       onblur=\"if (a > b) c;\" type=\"text\">",
			"<input class='a'       onblur='if (a > b) c;' type='text'>",
			"<input class=\"a\"\"      onblur=\"if (a > b) c;\" type=\"text\">",
			"<input class='a''      onblur='if (a > b) c;' type='text'>",
			"<input class='1''      onblur='if (a > b) c;' type='text'>",
			"<input class='<''      onblur='if (a > b) c;' type='text'>",
			"<input class='<''      onblur='if (a > b) c;' type='text'>",
			"<input class=''''      onblur='if (a > b) c;' type='text'>",
			"<input class='\"''      onblur='if (a > b) c;' type='text'>",
			"<input class='a\"'      onblur='if (a > b) c;' type='text'>",
			"<input class=\"a'\"      onblur='if (a > b) c;' type='text'>",
			"<input class=\"a\"b\"     onblur=\"if (a > b) c;\" type=\"text\">",
			"<input class='a'b'     onblur='if (a > b) c;' type='text'>",
			"<input class='a\"b'     onblur='if (a > b) c;' type='text'>",
			"<input class=\"a\"\"\"     onblur=\"if (a > b) c;\" type=\"text\">",
			"<input class='a'''     onblur='if (a > b) c;' type='text'>",
			"<input class='a\" '     onblur='if (a > b) c;' type='text'>",
			"<input class=\"a\"\"b     onblur=\"if (a > b) c;\" type=\"text\">",
			"<input class='a''b     onblur='if (a > b) c;' type='text'>",
			"<input class=\"\" a\"     onblur='if (a > b) c;' type='text'>",
			"<input class=\" \" a\"    onblur='if (a > b) c;' type='text'>",
			"<input class='' a'     onblur='if (a > b) c;' type='text'>",
			"<input class=' ' a'    onblur='if (a > b) c;' type='text'>",
			"<input class=\"\" a\"     onblur=\"if (a > b) c;\" type=\"text\">",
		};
		// On the first pass (j == 0) the String overload in HTMLUtil is tested; on the second pass
		// the StringBuffer overload in StringUtil is tested, both with the same inputs.
		for (int j = 0; j < 2; j ++) {
			for (int i = 0; i < s.length; i ++) {
				try {
					// Runs the lookup in a daemon thread so that a hang can be detected
					class TestThread extends Thread {
						/**
						 * Exactly one of s and sb is set, depending on the constructor; run()
						 * checks s for null to decide which overload to call.
						 */
						String s = null;
						StringBuffer sb = null;
						TestThread(final String s) {
							this.s = s;
						}						
						TestThread(final StringBuffer sb) {
							this.sb = sb;
						}
						@Override
						public void run() {
							if (s == null) {
								ret1 = StringUtil.indexOfHTMLTokenIgnoreCase(sb, 0, "type");
							}
							else {
								ret1 = HTMLUtil.indexOfHTMLTokenIgnoreCase(s, 0, "type");
							}
						}
						/**
						 * Written by the worker thread and read only after join has seen the
						 * thread finish, so the read sees the value written.
						 */
						int ret1;
					}
					TestThread tt = j == 0 ? 	new TestThread(s[i]) :	new TestThread(new StringBuffer(s[i]));
					// A daemon thread cannot keep the JVM alive, so a lookup that never returns
					// does not stop the test run from ending.
					tt.setDaemon(true);
					tt.start();
					// Waits at most 200 ms; if the thread is still running after that, the lookup
					// is treated as hung.
					tt.join(200);
					if (tt.isAlive()) {
						// Thrown by hand so that a timeout and a real interrupt during join both
						// reach the same catch, which reports the pass and the index of the input.
						throw new InterruptedException();
					}
					Assert.assertEquals(s[i], 50, tt.ret1);
				} catch(InterruptedException e) {
					// Wraps the failure as IOException so that the message names the pass, the
					// index and the input that hung.
					throw new IOException("Hang on "+j+"-"+i+": " + s[i]);
				}
			}
		}
	}

	/**
	 * Set in testIndexOfHTMLToken2 and used only there, to count occurrences of class in the text
	 * after the found attribute.
	 */
	RegularExpression classPattern;
	@Test
	public void testIndexOfHTMLToken2() {
		// JSP fragments and stray delimiters that each contain the word class exactly three times,
		// case-insensitively, plus foo and bar only inside tags, scriptlets or values. The
		// permutations below embed these fragments around a real class attribute and a real jsp
		// attribute.
		String[] jspStrings = {
				"<jsp:class class=\"class\" />",
				"<% Class class=\"class\" %>",
				"<jsp:class><jsp:class foo=\"bar\" /></jsp:class>",
				"<jsp:class></jsp:class><% Class foo=\"bar\" %>",
				"<% Class foo=\"bar\" %><jsp:class></jsp:class>",
				"<jsp:class></jsp:class><jsp:class foo=\"bar\" />",
				"<jsp:class foo=\"bar\" /><jsp:class></jsp:class>",
				"<% Class foo=\"bar\" %><jsp:class foo=\"class\" />",
				"<jsp:class foo=\"class\" /><% Class foo=\"bar\" %>",
				"<jsp:foo class=\"bar\"></jsp:foo><% Class foo=\"bar\" %><jsp:class foo=\"bar\" />",
				"<% Class foo=\"bar\" %><jsp:class foo=\"bar\" /><jsp:foo class=\"bar\"></jsp:foo>",
				"<jsp:class foo=\"bar\" /><jsp:foo class=\"bar\"></jsp:foo><% Class foo=\"bar\" %>",
				"<jsp:class class=\"bar\" ></jsp:class >",
				"<jsp:class class=\"class\"     />",
				"<jsp:class class=\"bar\"></jsp:class><jsp:foo foo=\"bar\"></jsp:foo>",
				"<jsp:class class=\"bar\">    </jsp:class>    <jsp:foo foo=\"bar\"></jsp:foo>",
				"classclassclass % ",
				"classclassclass > ",
				"classclassclass < ",
				"classclassclass </jsp ",
				"classclassclass </ ",
				"classclassclass /> ",
				"% classclassclass ",
				"> classclassclass ",
				"< classclassclass ",
				"</jsp classclassclass ",
				"</ classclassclass ",
				"/> classclassclass "
		};

		try {
			// Compiled once per test run; the (?i) flag makes the counting loop below match Class
			// and class alike.
			classPattern = RegularExpression.create();
			classPattern.setPattern("(?i)class", false);
		} catch (Exception e) {
			// A failure here is only printed, and the test carries on.
			e.printStackTrace();
		}

		// jsp is passed to the lookup as a taglib prefix. The assertions below require that
		// attributes inside <jsp:...> tags and <% %> scriptlets are not reported as attributes of
		// the outer tag.
		Vector<String> taglibPrefixes = new Vector<String>();
		taglibPrefixes.add("jsp");

		for (String jspString : jspStrings) {
			// Places the fragment inside a double-quoted, single-quoted or unquoted class value,
			// before or between attributes, and directly after another attribute with no space.
			// The second half repeats all of this with the fragment's double quotes turned into
			// single quotes.
			Vector<String> jspStringPermutations = new Vector<String>();
			jspStringPermutations.add("<input class=\""+jspString+"\" jsp=\"bar\" />");
			jspStringPermutations.add("<input class='"+jspString+"' jsp='bar' />");
			jspStringPermutations.add("<input class="+jspString+" jsp='bar' />");
			jspStringPermutations.add("<input "+jspString+" class=\"classclassclass\" jsp=\"bar\"");
			jspStringPermutations.add("<input jsp=\"bar\" "+jspString+" class=\"classclassclass\"");
			jspStringPermutations.add("<input "+jspString+" jsp=\"bar\" "+jspString+" class=\""+jspString+"\" />");
			jspStringPermutations.add("<input "+jspString+" jsp='bar' "+jspString+" class='"+jspString+"' />");
			jspStringPermutations.add("<input "+jspString+" jsp='bar' "+jspString+" class="+jspString+" />");
			jspStringPermutations.add("<input fah=\"bar\""+jspString+"class=\"classclassclass\" jsp=\"bar\"");
			jspStringPermutations.add("<input fah='bar'"+jspString+"class='classclassclass' jsp=\"bar\"");
			// The single-quote variant puts the fragment's quotes in conflict with the quotes of
			// the enclosing value.
			final String jspStringSingleQuote = jspString.replace('"', '\'');
			jspStringPermutations.add("<input class=\""+jspStringSingleQuote+"\" jsp=\"bar\" />");
			jspStringPermutations.add("<input class='"+jspStringSingleQuote+"' jsp='bar' />");
			jspStringPermutations.add("<input class="+jspStringSingleQuote+" jsp='bar' />");
			jspStringPermutations.add("<input "+jspStringSingleQuote+"class=\"classclassclass\" jsp=\"bar\"");
			jspStringPermutations.add("<input jsp=\"bar\" "+jspStringSingleQuote+" class=\"classclassclass\"");
			jspStringPermutations.add("<input "+jspStringSingleQuote+" jsp=\"bar\" "+jspStringSingleQuote+" class=\""+jspStringSingleQuote+"\" />");
			jspStringPermutations.add("<input "+jspStringSingleQuote+" jsp='bar' "+jspStringSingleQuote+" class='"+jspStringSingleQuote+"' />");
			jspStringPermutations.add("<input "+jspStringSingleQuote+" jsp='bar' "+jspStringSingleQuote+" class="+jspStringSingleQuote+" />");
			jspStringPermutations.add("<input fah=\"bar\""+jspStringSingleQuote+"class=\"classclassclass\" jsp=\"bar\"");
			jspStringPermutations.add("<input fah='bar'"+jspStringSingleQuote+"class='classclassclass' jsp=\"bar\"");
			for (int k = 0; k < jspStringPermutations.size(); k++) {
				String jspStringPermutation = jspStringPermutations.elementAt(k);

				// Each lookup starts at offset 0 and gets the same prefix list, so the four
				// results can be compared against the same string.
				int classAttrIdx = HTMLUtil.indexOfHTMLTokenIgnoreCase(jspStringPermutation, 0, "class",
						taglibPrefixes, true);
				int jspAttrIdx = HTMLUtil.indexOfHTMLTokenIgnoreCase(jspStringPermutation, 0, "jsp",
						taglibPrefixes, true);
				int fooAttrIdx = HTMLUtil.indexOfHTMLTokenIgnoreCase(jspStringPermutation, 0, "foo",
						taglibPrefixes, true);
				int barAttrIdx = HTMLUtil.indexOfHTMLTokenIgnoreCase(jspStringPermutation, 0, "bar",
						taglibPrefixes, true);

				Assert.assertTrue("Did not find 'class' attribute in: "+jspStringPermutation, classAttrIdx >= 0);
				Assert.assertTrue("Did not find 'jsp' attribute in: "+jspStringPermutation, jspAttrIdx >= 0);

				// The returned index points just past the attribute name, so this suffix begins at
				// the '=' of the real class attribute.
				String classAttr = jspStringPermutation.substring(classAttrIdx);
				String jspAttr = jspStringPermutation.substring(jspAttrIdx);

				// Counting starts at the real class attribute, so an index that landed on an
				// earlier class inside a fragment would give a count above 3. For example, with a
				// fragment placed before the attribute and class="classclassclass" after it, only
				// the three in classclassclass remain.
				classPattern.initializeMatch(classAttr);
				int count = 0;
				while (classPattern.find()) {
					count++;
				}
				// Exactly 3 is expected because every fragment holds the word three times and the
				// attribute name itself lies before the suffix.
				Assert.assertEquals("Found "+count+" instances of 'class' in: "+classAttr, 3, count);

				// The suffix starts at '=', so skipping two characters (the '=' and the opening
				// quote) must land on the value bar; this also pins the convention that the index
				// points after the name.
				Assert.assertTrue("Found: "+jspAttr+" Expected: =\"bar\" />", jspAttr.substring(2).startsWith("bar"));
				
                // foo and bar appear only inside fragments or as values, never as attribute names
                // of the outer tag, so any positive result is reported as a wrong match.
                if (fooAttrIdx > 0) {
                    Assert.fail("Returned 'foo' as an attribute in: " + jspString + "\n" +
                                "Attribute returned was: " + jspStringPermutation.substring(fooAttrIdx));
                }
                if (barAttrIdx > 0) {
                	Assert.fail("Returned 'bar' as an attribute in: " + jspString + "\n" +
                			"Attribute returned was: " + jspStringPermutation.substring(barAttrIdx));
                }
			}
		}
	}


	@Test
	public void testIndexOf() {
		// The search ignores case in both arguments and returns -1 when the needle is longer than
		// the text.
		assertEquals(0,StringUtil.indexOfIgnoreCase("ON","on"));
		assertEquals(1,StringUtil.indexOfIgnoreCase("OON","on"));
		assertEquals(1,StringUtil.indexOfIgnoreCase("Oon","ON"));
		assertEquals(-1,StringUtil.indexOfIgnoreCase("O","ON"));
	}

	@Test
	public void testUglyHack() {
		// Makes ';' an extra token separator, so that URL after the ';' in a refresh-style value
		// can be found as a token.
		StringUtil.additionalHTMLTokenSeparator = ';';
		try {
			String s = "20;URL=/foo.bar>";
			int x = HTMLUtil.indexOfHTMLTokenIgnoreCase(s, 0, "url");
			// URL occupies offsets 3 to 5 of "20;URL=/foo.bar>", so 6 is the '=' just after the
			// name, matching the end-of-name convention above.
			assertEquals(6, x);

		} finally {
			// The field is static and shared by every test in the JVM, so it is reset even if the
			// assertion fails.
			StringUtil.additionalHTMLTokenSeparator = '\0';
		}
	}

	@Test
	public void testDecodedEquals() {
		// Each reserved or unsafe character must equal its percent escape in both argument orders.
		assertTrue(StringUtil.decodedEquals(";", "%3B"));
		assertTrue(StringUtil.decodedEquals("%3B", ";"));
		assertTrue(StringUtil.decodedEquals("/", "%2F"));
		assertTrue(StringUtil.decodedEquals("%2F", "/"));
		assertTrue(StringUtil.decodedEquals("?", "%3F"));
		assertTrue(StringUtil.decodedEquals("%3F", "?"));
		assertTrue(StringUtil.decodedEquals(":", "%3A"));
		assertTrue(StringUtil.decodedEquals("%3A", ":"));
		assertTrue(StringUtil.decodedEquals("@", "%40"));
		assertTrue(StringUtil.decodedEquals("%40", "@"));
		assertTrue(StringUtil.decodedEquals("=", "%3D"));
		assertTrue(StringUtil.decodedEquals("%3D", "="));
		assertTrue(StringUtil.decodedEquals("&", "%26"));
		assertTrue(StringUtil.decodedEquals("%26", "&"));
		assertTrue(StringUtil.decodedEquals("<", "%3C"));
		assertTrue(StringUtil.decodedEquals("%3C", "<"));
		assertTrue(StringUtil.decodedEquals(">", "%3E"));
		assertTrue(StringUtil.decodedEquals("%3E", ">"));
		assertTrue(StringUtil.decodedEquals("\"", "%22"));
		assertTrue(StringUtil.decodedEquals("%22", "\""));
		assertTrue(StringUtil.decodedEquals("#", "%23"));
		assertTrue(StringUtil.decodedEquals("%23", "#"));
		assertTrue(StringUtil.decodedEquals("%", "%25"));
		assertTrue(StringUtil.decodedEquals("%25", "%"));
		assertTrue(StringUtil.decodedEquals("{", "%7B"));
		assertTrue(StringUtil.decodedEquals("%7B", "{"));
		assertTrue(StringUtil.decodedEquals("}", "%7D"));
		assertTrue(StringUtil.decodedEquals("%7D", "}"));
		assertTrue(StringUtil.decodedEquals("|", "%7C"));
		assertTrue(StringUtil.decodedEquals("%7C", "|"));
		assertTrue(StringUtil.decodedEquals("\\", "%5C"));
		assertTrue(StringUtil.decodedEquals("%5C", "\\"));
		assertTrue(StringUtil.decodedEquals("^", "%5E"));
		assertTrue(StringUtil.decodedEquals("%5E", "^"));
		assertTrue(StringUtil.decodedEquals("~", "%7E"));
		assertTrue(StringUtil.decodedEquals("%7E", "~"));
		assertTrue(StringUtil.decodedEquals("[", "%5B"));
		assertTrue(StringUtil.decodedEquals("%5B", "["));
		assertTrue(StringUtil.decodedEquals("]", "%5D"));
		assertTrue(StringUtil.decodedEquals("%5D", "]"));
		assertTrue(StringUtil.decodedEquals("`", "%60"));
		assertTrue(StringUtil.decodedEquals("%60", "`"));
		assertTrue(StringUtil.decodedEquals(" ", "%20"));
		assertTrue(StringUtil.decodedEquals("%20", " "));

		// A '+' counts as a space, so form-encoded and percent-encoded spaces compare equal.
		assertTrue(StringUtil.decodedEquals("+", " "));
		assertTrue(StringUtil.decodedEquals(" ", "+"));
		assertTrue(StringUtil.decodedEquals("a=Test+Spaces", "a=Test Spaces"));
		assertTrue(StringUtil.decodedEquals("a=Test Spaces", "a=Test+Spaces"));
		// A '%' not followed by two hex digits is kept as a literal, while the %20 that follows it
		// is still decoded.
		assertTrue(StringUtil.decodedEquals("arg=a% b", "arg=a%%20b"));
		assertTrue(StringUtil.decodedEquals("arg=a%%20b", "arg=a% b"));
		assertTrue(StringUtil.decodedEquals("arg=a%25%20b", "arg=a%25 b"));
		assertTrue(StringUtil.decodedEquals("arg=a%25 b", "arg=a%25%20b"));
		// A malformed escape never equals an ordinary character.
		assertTrue(!StringUtil.decodedEquals("%b", "a"));
		assertTrue(!StringUtil.decodedEquals("a", "%b"));
		assertTrue(!StringUtil.decodedEquals("%;.", "c"));
		assertTrue(!StringUtil.decodedEquals("c", "%;."));

		assertTrue(StringUtil.decodedEquals("abcd", "abcd"));
		assertTrue(!StringUtil.decodedEquals("abfd", "abed"));
		assertTrue(!StringUtil.decodedEquals("a+b", "abb"));
		assertTrue(!StringUtil.decodedEquals("a%40b", "abb"));
		assertTrue(!StringUtil.decodedEquals("abb", "a%40b"));
		assertTrue(!StringUtil.decodedEquals("a b", "abb"));
		assertTrue(!StringUtil.decodedEquals("c=d", ""));
		assertTrue(!StringUtil.decodedEquals("", "c=d"));
		assertTrue(!StringUtil.decodedEquals("ab", "abc"));
		assertTrue(!StringUtil.decodedEquals("abc", "ab"));
		// %25 decodes to a literal '%', so "%25a" equals the undecodable "%a"; %26 is '&', so
		// "%26a" does not.
		assertTrue(StringUtil.decodedEquals("%25a", "%a"));
		assertTrue(StringUtil.decodedEquals("%a", "%25a"));
		assertTrue(!StringUtil.decodedEquals("%26a", "%a"));
		assertTrue(!StringUtil.decodedEquals("%a", "%26a"));
		assertTrue(StringUtil.decodedEquals("", ""));
		assertTrue(!StringUtil.decodedEquals("%25b", "%a"));
		assertTrue(!StringUtil.decodedEquals("%a", "%25b"));
		assertTrue(!StringUtil.decodedEquals("%25a", "%"));
		assertTrue(!StringUtil.decodedEquals("%", "%25a"));
		assertTrue(!StringUtil.decodedEquals("c", "d"));
		// Hex digits in an escape ignore case, but ordinary letters do not, as the "A" and "a"
		// check shows.
		assertTrue(StringUtil.decodedEquals("%3d", "%3D"));
		assertTrue(StringUtil.decodedEquals("a%3Fb", "a%3fb"));
		assertTrue(!StringUtil.decodedEquals("A", "a"));
		assertTrue(StringUtil.decodedEquals("%zz", "%zz"));
		assertTrue(!StringUtil.decodedEquals("%3dba", "%3dab"));
		// A double-encoded percent sign is accepted against the once-encoded form, in both orders.
		assertTrue(StringUtil.decodedEquals("%252520", "%2520"));
		assertTrue(StringUtil.decodedEquals("%2520", "%252520"));
	}

	@Test
	public void testEqualsIgnorePunctuation() {
		// Each character of s is distinct, so when the two strings keep different characters of s,
		// their letters and digits always differ.
		String s = "ABCDE01234";
		// Punctuation and space, which the comparison is expected to skip.
		String v = " `~!@#$%^&*()_+|-=\\{}[]:\";\'<>?,./";
		for (int i = 0; i < 1000; i ++) {
			StringBuffer s1 = new StringBuffer();
			StringBuffer s2 = new StringBuffer();
			// (int)(5.0 * Math.random()) yields 0 to 4, the number of punctuation characters
			// inserted before the first letter.
			int n = (int)(5.0 * Math.random());
			for (int j = 0; j < n; j++) {
				s1.append( v.charAt((int)(Math.random() * v.length())) );
			}	
			n = (int)(5.0 * Math.random());
			for (int j = 0; j < n; j++) {
				s2.append( v.charAt((int)(Math.random() * v.length())) );
			}	
			boolean success = true;
			for (int k = 0; k < s.length(); k ++) {
				// Each character is kept with 99% probability, separately for s1 and s2; if only
				// one string keeps it, a match is no longer expected.
				boolean x1 = Math.random() < 0.99;
				if (x1) {
					// The two appends use opposite comparisons only to choose upper or lower case
					// separately for each string; the comparison must ignore case.
					s1.append( Math.random() > 0.5 ? s.charAt(k) : Character.toLowerCase(s.charAt(k)));
				}
				boolean x2 = Math.random() < 0.99;
				if (x2) {
					s2.append( Math.random() < 0.5 ? s.charAt(k) : Character.toLowerCase(s.charAt(k)));
				}
				if (x1 != x2) {
					success = false;
				}
				n = (int)(5.0 * Math.random());
				for (int j = 0; j < n; j++) {
					s1.append( v.charAt((int)(Math.random() * v.length())) );
				}	
				n = (int)(5.0 * Math.random());
				for (int j = 0; j < n; j++) {
					s2.append( v.charAt((int)(Math.random() * v.length())) );
				}	
			}
			// The test passes when the method's answer equals the expected one, so a wrong match
			// and a missed match both fail.
			boolean ret = StringUtil.equalsIgnorePunctuation(s1.toString(), s2.toString()) == success;
			if (!ret) {
				System.out.println("\n" + s1.toString() + "\n" + s2.toString() + "\n" +
                "Error: " + (success ? "no match" : "match."));
			}
			assertTrue(ret);
		}
	}

	@Test
	public void testEqualsIgnorePunctuation2() {
		// Pins the ordering of a comma-and-space string against a shorter letter string.
		assertTrue(StringUtil.compareToIgnorePunctuation("A, B", "Aa") < 0);
	}


	@Test
	public void testMatches() {
		// '?' matches exactly one character and '*' matches any run, including an empty one; the
		// pattern must cover the whole string.
		assertTrue(StringUtil.matches("abc", "abc"));
		assertTrue(StringUtil.matches("abc", "?bc"));
		assertTrue(StringUtil.matches("abc", "a?c"));
		assertTrue(StringUtil.matches("abc", "ab?"));
		assertTrue(StringUtil.matches("abc", "a??"));
		assertTrue(StringUtil.matches("abc", "?b?"));
		assertTrue(StringUtil.matches("abc", "??c"));
		assertTrue(StringUtil.matches("abc", "???"));
		assertTrue(StringUtil.matches("abc", "*"));
		assertTrue(StringUtil.matches("abc", "*a*"));
		assertTrue(StringUtil.matches("abc", "a*"));
		assertTrue(StringUtil.matches("abc", "*b*"));
		assertTrue(StringUtil.matches("abc", "*c"));
		assertTrue(StringUtil.matches("abc", "*c*"));
		assertTrue(StringUtil.matches("abc", "ab?*"));
		assertTrue(StringUtil.matches("abc", "ab*?"));
		assertTrue(StringUtil.matches("abc", "?b*"));
		assertTrue(StringUtil.matches("ab1b2b3", "ab*"));
		assertTrue(StringUtil.matches("ab1b2b3", "*b*"));
		assertTrue(StringUtil.matches("ab1b2b3", "a?*b*"));
		assertTrue(StringUtil.matches("ab1b2b3", "a?*b2*"));
		assertTrue(StringUtil.matches("ab1b2b3", "a*b3"));
		assertTrue(StringUtil.matches("foo.tgz", "*.*g*"));
		assertTrue(StringUtil.matches("foo.gzip", "*.*g*"));
		assertTrue(StringUtil.matches("foo.jpg", "*.*g*"));
		assertTrue(StringUtil.matches("foo.bar.log", "*.*g*"));
		assertTrue(StringUtil.matches(".g", "*.*g*"));
		assertTrue(StringUtil.matches("", "*"));
		// Repeated stars behave as a single star.
		assertTrue(StringUtil.matches("abc", "a**********c*****"));
		assertTrue(StringUtil.matches("bccaa", "b*?a"));

		assertTrue(!StringUtil.matches("abc", "ab"));
		assertTrue(!StringUtil.matches("abc", "abc?"));
		assertTrue(!StringUtil.matches("abc", "??b?"));
		// Without a trailing star the pattern must reach the end of the text, so "*b" fails on
		// "abc".
		assertTrue(!StringUtil.matches("abc", "*b"));
		assertTrue(!StringUtil.matches("abc", "b*"));
		assertTrue(!StringUtil.matches(".g", "?.*g*"));
		assertTrue(!StringUtil.matches("", "?"));
		assertTrue(!StringUtil.matches("abc", "??"));
		assertTrue(!StringUtil.matches("foo.bar", "*.*.*"));

		// Random checks: each pattern is expanded into a text that it must match, so every
		// generated case expects true.
		String letters = "abcdefghij";
		for (int i = 0; i < 20; i++) {
			StringBuffer sb = new StringBuffer();
			// n is 0 to 9 and the loop runs while j <= n, so a pattern has 1 to 10 symbols.
			int n = (int)(10.0 * Math.random());
			for (int j = 0; j <= n; j++) {
				double r = Math.random();
				if (r < 0.2) {
					sb.append('*');
				}
				else if (r < 0.4) {
					sb.append('?');
				}
				else if (r < 0.5){
					sb.append('a');
				}
				else if (r < 0.6){
					sb.append('b');
				}
				else if (r < 0.7){
					sb.append('c');
				}
				else if (r < 0.8){
					sb.append('d');
				}
				else if (r < 0.9){
					sb.append('e');
				}
				else {
					sb.append('f');					
				}
			}
			String pattern = sb.toString();
			for (int k = 0; k < 100; k++) {
				sb = new StringBuffer();
				for (int j = 0; j < pattern.length(); j++) {
					char c = pattern.charAt(j);
					if ( c == '*') {
						// Each star expands to 1 to 4 letters; the fixed assertions above cover a
						// star matching nothing.
						n = (int)(4.0 * Math.random());
						for (int l = 0; l <= n; l++) {
							// 9.99 * Math.random() truncates to 0..9, so any of the ten letters
							// can be chosen, including g to j, which never occur as literals.
							sb.append(letters.charAt((int)(9.99 * Math.random())));
						}							
					}
					else if ( c == '?') {
						sb.append(letters.charAt((int)(9.99 * Math.random())));
					}					
					else {
						sb.append( c);
					}
				}
				boolean b = StringUtil.matches(sb.toString(), pattern);
				if (!b) {
					System.out.println("StringUtil.matches(\"" + sb.toString() + "\", \"" + pattern + "\");");
				}
				assertTrue(b);
			}		
		}


	}

	@Test
	public void testRot13() {
		String orig = "How now brown cow?";
		// Encoding must change the text, and encoding twice must give back the original.
		String transformed = StringUtil.rot13(orig);
		assertTrue(!orig.equals(transformed));
		assertEquals(orig, StringUtil.rot13(transformed));
		assertEquals("Hello, world!", StringUtil.rot13("Uryyb, jbeyq!"));
	}

	@Test
	public void testPad() {
		// Pads on the right with spaces up to the given width.
		assertEquals("foo  ", StringUtil.pad("foo", 5));
	}


	@Test
	public void testStripQuotes() {
		assertEquals("foo", StringUtil.stripQuotes("\"foo\""));
	}

	@Test
	public void testCompareToNumeric() {
		assertTrue(StringUtil.compareToNumeric("a", "b") < 0);
		assertTrue(StringUtil.compareToNumeric("1", "2") < 0);
		// "10" sorts after "2", so runs of digits are compared by their numeric value rather than
		// character by character.
		assertTrue(StringUtil.compareToNumeric("10", "2") > 0);
		assertTrue(StringUtil.compareToNumeric("1a", "1b") < 0);
	}

	@Test
	public void testCompareToIgnorePunctuation() {
		// Lower and upper case and a trailing '!' are both ignored, so the result is exactly 0.
		assertEquals(StringUtil.compareToIgnorePunctuation("a", "A!"),0);
	}

	@Test
	public void testStartsWithWildCard() {
		assertTrue(StringUtil.startsWithWildCard("hello", "helloWorld", true));
		assertTrue(StringUtil.startsWithWildCard("hello", "he*oWorld", true));
		assertTrue(StringUtil.startsWithWildCard("hello", "hello*ld", true));
		assertTrue(StringUtil.startsWithWildCard("hello", "*World", true));
		assertTrue(StringUtil.startsWithWildCard("hello", "helloWorld*", true));
		assertTrue(StringUtil.startsWithWildCard("hello", "hello*", true));
		assertTrue(StringUtil.startsWithWildCard("hello", "*hello", true));
		assertTrue(StringUtil.startsWithWildCard("hello", "he*llo", true));
	}

	@Test
	public void testEqualsWithWildCard() {
		assertTrue(StringUtil.equalsWithWildCard("www.samplesoft.example", "www.sampl*.*", true));
		assertTrue(StringUtil.equalsWithWildCard("www.samplasdadsa.example", "www.sampl*.*", true));
		assertTrue(StringUtil.equalsWithWildCard("www.samplasdadsa.", "www.sampl*.*", true));
		assertTrue(StringUtil.equalsWithWildCard("buffalo.samplesoft.example", "*.samplesoft.example", true));
		assertTrue(StringUtil.equalsWithWildCard("buffalo.samplesoft.example", "buffalo.samplesoft.example", true));
		assertFalse(StringUtil.equalsWithWildCard("www.samplesoft.example", "*.samplesoft", true));
		assertTrue(StringUtil.equalsWithWildCard("www.samplesoft.example", "www*p*example", true));
		assertFalse(StringUtil.equalsWithWildCard("www.ibm.com", "www*p*example", true));
		assertFalse(StringUtil.equalsWithWildCard("samplesoft.example", "www*", true));
		assertTrue(StringUtil.equalsWithWildCard("www.samplesoft.example", "www*", true));
		assertTrue(StringUtil.equalsWithWildCard("www.samplesoft.example", "*", true));
		assertTrue(StringUtil.equalsWithWildCard("www.samplesoft.example", "www.samplesoft.example", true));
		assertFalse(StringUtil.equalsWithWildCard("jester.samplesoft.example", "www.samplesoft.example", true));
		assertTrue(StringUtil.equalsWithWildCard("www.sampl.example", "www.sampl*.example", true));
		
		// '*' also matches across '/', so a path-like value matches a directory prefix.
		assertTrue(StringUtil.equalsWithWildCard("dir/hello", "dir*", true));
        assertTrue(StringUtil.equalsWithWildCard("dir/hello", "dir*/*", true));
	}
	
	@Test
	public void testCollapseWhiteSpace() {
		final String result = "hi, how are you?";
		// Leading whitespace is dropped, and each run of spaces, carriage returns and newlines
		// becomes a single space.
		final String test = "   \n\rhi,\n\r          how   are you?";
		assertEquals(result, StringUtil.collapseWhitespace(test));
	}
	
	@Test
	public void testHasContent() {
		// Only text with a non-whitespace character counts as content; empty, blank and null all
		// give false.
		String test = "foobar";
		assertTrue(StringUtil.hasContent(test));
		
		test = "";
		assertFalse(StringUtil.hasContent(test));
		
		test = "  ";
		assertFalse(StringUtil.hasContent(test));
		
		test = null;
		assertFalse(StringUtil.hasContent(test));
	}
}
