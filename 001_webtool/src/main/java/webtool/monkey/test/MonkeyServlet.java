/*
 * Builds test pages that exercise checkboxes, image inputs, radio buttons, selects, named anchors,
 * an orphan link and counters. Each form page posts to a matching do handler, which checks the
 * posted values, prints an error marker for unexpected ones and lists every parameter through
 * report. Checkbox posts record in checkboxCoverage which of the four on/off combinations have
 * been seen; status summarises that record and reset clears it. The counter, hardcounter and
 * expire handlers keep integers on the instance and are synchronized, so concurrent requests
 * update them one at a time.
 */
package webtool.monkey.test;

import com.ellelia.html.HTMLUtil;
import com.ellelia.servlet.DispatchContext;
import com.ellelia.servlet.DispatchServlet;

import java.io.IOException;
import java.io.PrintWriter;
import java.util.Enumeration;

public class MonkeyServlet extends DispatchServlet
{
	public static final String SERVLET =
			"/servlet/webtool.monkey.test.MonkeyServlet";

	/**
	 * A constant true, so each submit handler first logs its parameters to standard error through
	 * debugForm.
	 */
	public static final boolean debugForms = true;

	/**
	 * Indexed by a two-bit mask, with 1 for BOX1 and 2 for BOX2, so the four slots cover every
	 * checked/unchecked pair.
	 */
	boolean[] checkboxCoverage = new boolean[4];
	/**
	 * The next value that expire accepts; it only grows, and reset leaves it alone.
	 */
	int expire = 0;
	int counter = 0;
	int hcounter = 0;

	public MonkeyServlet()
	{
		super("home");
		reset();
	}

	void header(PrintWriter out)
	{
		out.println("<HTML><HEAD></HEAD><BODY>");
	}

	void footer(PrintWriter out)
	{
		out.println("</BODY></HTML>");
	}

	public void home(DispatchContext context) throws IOException
	{
		PrintWriter out = context.getWriter();
		header(out);
		out.println("<P>Hello!</P>");
		out.println("<P>Test <a href=\"" + SERVLET + "?METHOD=checkboxes\">check boxes</a></p>");
		out.println("<P>Test <a href=\"" + SERVLET + "?METHOD=images\">images</a></p>");
		out.println("<P>Test <a href=\"" + SERVLET + "?METHOD=radio\">radio buttons</a></p>");
		out.println("<P>Test <a href=\"" + SERVLET + "?METHOD=select\">selects</a></p>");
		out.println("<P>Test <a href=\"" + SERVLET + "?METHOD=anchor1\">cgi anchors</a></p>");
		out.println("<P>Test <a href=\"" + SERVLET + "?METHOD=findOrphan\">orphan finder</a></p>");
		out.println("<P>Test <a href=\"" + SERVLET + "?METHOD=counter\">counter</a></p>");
		out.println("<P>Test <a href=\"" + SERVLET + "?METHOD=echo&A=B:C\">colon test</a></p>");
		footer(out);
	}

	public void checkboxes(DispatchContext context) throws IOException
	{
		PrintWriter out = context.getWriter();
		header(out);
		out.println("<FORM NAME=checkboxes METHOD=POST ACTION=\"" + SERVLET + "?METHOD=doCheckboxes\">");
		out.println("<INPUT TYPE=CHECKBOX NAME=BOX1>");
		out.println("<INPUT TYPE=CHECKBOX NAME=BOX2 VALUE=foo>");
		out.println("<INPUT TYPE=SUBMIT>");
		out.println("</FORM>");
		footer(out);
	}

	public void doCheckboxes(DispatchContext context) throws IOException
	{
		if (debugForms)
		{
			debugForm("doCheckboxes", context);
		}
		PrintWriter out = context.getWriter();
		header(out);
		out.println("<H1>Checkbox Status</H1>");
		// Starts at 0, the mask for neither box; a box with a wrong value prints an error and
		// leaves its bit unset.
		int index = 0;
		String value;
		value = context.getParameter("BOX1");
		if (value != null)
		{
			if (!value.equals("on"))
			{
				error(out);
			}
			else
			{
				index = index | 1;
			}
		}

		value = context.getParameter("BOX2");
		if (value != null)
		{
			if (!value.equals("foo"))
			{
				error(out);
			}
			else
			{
				index = index | 2;
			}
		}

		// BOX1=on with BOX2=foo gives 1|2 = 3, BOX2 alone gives 2 and an empty post gives 0. The
		// mask never exceeds 3, so it stays inside the array.
		checkboxCoverage[index] = true;
		// Only the both-checked case shows the link to /hidden.html together with a decoy under
		// /foo.
		if (index == 3)
		{
			out.println("<P>Here's the real <a href=\"/hidden.html\">Hidden Monkey</a>.</P>");
			out.println("<P>Here's a fake <a href=\"/foo/hidden.html\">Hidden Monkey</a>.</P>");
		}
		report(out, context);

		footer(out);
	}

	public void images(DispatchContext context) throws IOException
	{
		PrintWriter out = context.getWriter();
		header(out);
		out.println("<FORM NAME=doImages METHOD=POST ACTION=\"" + SERVLET + "?METHOD=doImages\">");
		out.println("<INPUT TYPE=IMAGE NAME=IMAGE1 SRC=/images/monkey.gif HEIGHT=10 WIDTH=10>");
		out.println("<INPUT TYPE=IMAGE NAME=IMAGE2 SRC=/images/monkey.gif HEIGHT=10 WIDTH=10>");
		out.println("<INPUT TYPE=SUBMIT NAME=SUBMIT VALUE=TIMBUS>");
		out.println("</FORM>");
		footer(out);
	}

	public void doImages(DispatchContext context) throws IOException
	{
		if (debugForms)
		{
			debugForm("doImages", context);
		}
		PrintWriter out = context.getWriter();
		header(out);
		out.println("<H1>Image Status</H1>");
		String value;

		value = context.getParameter("IMAGE1");
		if (value != null)
		{
			if (!value.equals("on"))
			{
				error(out);
			}
		}

		value = context.getParameter("IMAGE2");
		if (value != null)
		{
			if (!value.equals("foo"))
			{
				error(out);
			}
		}

		error(out);
		report(out, context);
		footer(out);
	}

	public void radio(DispatchContext context) throws IOException
	{
		PrintWriter out = context.getWriter();
		header(out);
		out.println("<FORM NAME=radio METHOD=POST ACTION=\"" + SERVLET + "?METHOD=doRadio\">");
		// Only the third, valueless BOX1 button sends the default on that doRadio expects; A or B
		// makes it print an error.
		out.println("<INPUT TYPE=RADIO NAME=BOX1 VALUE=A>");
		out.println("<INPUT TYPE=RADIO NAME=BOX1 VALUE=B>");
		out.println("<INPUT TYPE=RADIO NAME=BOX1>");
		out.println("<hr>");
		// BOX2 starts checked at A, so a plain submit sends A, one of the two values doRadio
		// accepts.
		out.println("<INPUT TYPE=RADIO NAME=BOX2 VALUE=A CHECKED>");
		out.println("<INPUT TYPE=RADIO NAME=BOX2 VALUE=B>");
		out.println("<INPUT TYPE=SUBMIT NAME=SUBMIT>");
		out.println("</FORM>");
		footer(out);
	}

	public void doRadio(DispatchContext context) throws IOException
	{
		if (debugForms)
		{
			debugForm("doRadio", context);
		}
		PrintWriter out = context.getWriter();
		header(out);
		out.println("<H1>Radio Button Status</H1>");
		String value;
		value = context.getParameter("BOX1");
		if (value != null)
		{
			if (!value.equals("on"))
			{
				error(out);
			}
		}

		value = context.getParameter("BOX2");
		if (value != null)
		{
			if (!value.equals("A") && !value.equals("B"))
			{
				error(out);
			}
		}

		report(out, context);
		footer(out);
	}

	public void select(DispatchContext context) throws IOException
	{
		PrintWriter out = context.getWriter();
		header(out);
		out.println("<FORM NAME=select METHOD=POST ACTION=\"" + SERVLET + "?METHOD=doSelect\">");
		// This select has no NAME, so it adds no parameter to the post.
		out.println("<SELECT>");
		out.println("<OPTION VALUE=1>a");
		out.println("<OPTION VALUE=2>b");
		out.println("</SELECT><BR>");
		// S2 allows several choices, and two of its options share value 2, so report may list S2
		// with more than one value.
		out.println("<SELECT MULTIPLE NAME=S2>");
		out.println("<OPTION VALUE=1>a");
		out.println("<OPTION VALUE=2>b");
		out.println("<OPTION VALUE=2>c");
		out.println("</SELECT><BR>");
		out.println("<SELECT NAME=S3>");
		out.println("<OPTION VALUE=1>a");
		out.println("<OPTION VALUE=2>b");
		out.println("<OPTION VALUE=3 CHECKED>c");
		out.println("</SELECT><BR>");
		out.println("<INPUT TYPE=SUBMIT>");
		out.println("</FORM>");
		footer(out);
	}

	public void doSelect(DispatchContext context) throws IOException
	{
		if (debugForms)
		{
			debugForm("doSelect", context);
		}
		PrintWriter out = context.getWriter();
		header(out);
		out.println("<H1>Select Status</H1>");
		String value;

		value = context.getParameter("BOX1");
		if (value != null)
		{
			if (!value.equals("on"))
			{
				error(out);
			}
		}

		value = context.getParameter("BOX2");
		if (value != null)
		{
			if (!value.equals("foo"))
			{
				error(out);
			}
		}

		report(out, context);
		footer(out);
	}

	void error(PrintWriter out)
	{
		out.print("<BR><B>Error</B></B><BR>");
	}

	/**
	 * Lists each parameter with its name and values passed through HTMLUtil.toHTML. A null or
	 * empty array is shown as text, one value appears inline and several values form a nested
	 * list.
	 */
	void report(PrintWriter out, DispatchContext context)
	{
		out.println("<P><B>Context</B></P><P><UL>");
		Enumeration enumr = context.getParameterNames();
		while (enumr.hasMoreElements())
		{
			String name = (String) enumr.nextElement();
			String[] values = context.getParameterValues(name);
			out.print("<LI><B>" + HTMLUtil.toHTML(name) + "</B> ");
			if (values == null)
			{
				out.println("= null");
			}
			else if (values.length == 0)
			{
				out.println("= <empty>");
			}
			else if (values.length == 1)
			{
				out.println("= " + HTMLUtil.toHTML(values[0]));
			}
			else
			{
				out.println("=<UL>");
				for (int i = 0; i < values.length; i++)
				{
					out.println("  <li>" + HTMLUtil.toHTML(values[i]));
				}
				out.println("</UL>");
			}
		}
		out.println("</UL></P>");
	}

	/**
	 * Clears every coverage slot; called by the constructor and by the reset handler.
	 */
	void reset()
	{
		for (int i = 0; i < checkboxCoverage.length; i++)
		{
			checkboxCoverage[i] = false;
		}
	}

	public void reset(DispatchContext context) throws IOException
	{
		reset();
		status(context);
	}

	public void status(DispatchContext context) throws IOException
	{
		PrintWriter out = context.getWriter();
		header(out);
		out.println("<H1>Monkey Status</H1>");
		// Marks from masks 0 and 3 give ct 2 and total 4, printed as Coverage: 2/4 and then [x] [
		// ] [ ] [x].
		int ct = 0;
		int total = 0;
		total += checkboxCoverage.length;
		for (int i = 0; i < checkboxCoverage.length; i++)
		{
			if (checkboxCoverage[i]) ct++;
		}
		out.println("<P>Coverage: " + ct + "/" + total + "</P>");
		out.print("<P>Checkboxes: ");
		for (int i = 0; i < checkboxCoverage.length; i++)
		{
			if (checkboxCoverage[i])
			{
				out.print("[x] ");
			}
			else
			{
				out.print("[ ] ");
			}
		}
		out.println("</P>");

		out.println("<h2>Options</h2>");
		out.println("<ul>");
		out.println("<li><a href=\"" + SERVLET + "?METHOD=reset\">Reset</a>");
		out.println("</ul>");
		footer(out);
	}

	public void anchor1(DispatchContext context) throws IOException
	{
		PrintWriter out = context.getWriter();
		header(out);
		// Each anchor page defines one named target and links to the other page's target, plus a
		// nolink fragment that matches no anchor on either page.
		out.println("<a name=\"link1\"></a>");
		out.println("Go to <a href=\"" + SERVLET + "?METHOD=anchor2#link2\">link 2</a><br>");
		out.println("Go to <a href=\"" + SERVLET + "?METHOD=anchor2#nolink\">broken anchor</a>");
		footer(out);
	}

	public void anchor2(DispatchContext context) throws IOException
	{
		PrintWriter out = context.getWriter();
		header(out);
		out.println("<a name=\"link2\"></a>");
		out.println("Go to <a href=\"" + SERVLET + "?METHOD=anchor1#link1\">link 1</a><br>");
		out.println("Go to <a href=\"" + SERVLET + "?METHOD=anchor1#nolink\">broken anchor</a>");
		footer(out);
	}

	public void findOrphan(DispatchContext context) throws IOException
	{
		PrintWriter out = context.getWriter();
		header(out);
		// The Java escape emits a backslash before noorphan.html in the href.
		out.println("Go to <a href=\"\\noorphan.html\">monkey orphan</a>");
		footer(out);
	}

	/**
	 * A request is accepted only when its expire parameter equals the field; the handler then
	 * increments it and links to the new value, so each link works once. With the field at 0,
	 * expire=0 prints a link with expire=1, and sending 0 again throws IllegalArgumentException. A
	 * missing parameter also throws, and Integer.parseInt throws on non-numbers.
	 */
	public synchronized void expire(DispatchContext context) throws IOException
	{
		String value = context.getParameter("expire");
		if (value != null)
		{
			int i = Integer.parseInt(value);
			if (i == expire)
			{
				expire++;
				PrintWriter out = context.getWriter();
				header(out);
				out.println("Increment counter " +
						"<a href=\"" + SERVLET + "?METHOD=expire&" +
						"expire=" + expire + "\">" +
						"expire=" + expire + "</a>");
				footer(out);
				return;
			}
		}

		throw new IllegalArgumentException("Page is expired");
	}

	/**
	 * The count parameter in the link is never read; the page differs on each request only because
	 * the field grows.
	 */
	public synchronized void counter(DispatchContext context) throws IOException
	{
		counter++;
		PrintWriter out = context.getWriter();
		header(out);
		out.println("asdfad " +
				"Increment counter " +
				"<a href=\"" + SERVLET + "?METHOD=counter&" +
				"count=" + counter + "\">" +
				"count=" + counter + "</a>");
		footer(out);
	}

	/**
	 * Puts the count into the parameter name as well as its value, so the third request links with
	 * hardcount3=3.
	 */
	public synchronized void hardcounter(DispatchContext context) throws IOException
	{
		hcounter++;
		PrintWriter out = context.getWriter();
		header(out);
		out.println("Increment counter " +
				"<a href=\"" + SERVLET + "?METHOD=hardcounter&" +
				"hardcount" + hcounter + "=" + hcounter + "\">" +
				"count=" + hcounter + "</a>");
		footer(out);
	}

	/**
	 * Prints each parameter value as a key: value line after HTMLUtil.toHTML; home reaches it with
	 * A=B:C, a value containing a colon.
	 */
	public void echo(DispatchContext context) throws IOException
	{
		PrintWriter out = context.getWriter();
		header(out);

		Enumeration enumr = context.getParameterNames();
		while (enumr.hasMoreElements())
		{
			String key = enumr.nextElement().toString();
			String[] values = context.getParameterValues(key);
			if (values == null) continue;
			for (int i = 0; i < values.length; i++)
			{
				out.println("<B>" + HTMLUtil.toHTML(key) + "</B>: " + HTMLUtil.toHTML(values[i]) + "<BR>");
			}
		}
		footer(out);
	}

	/**
	 * Writes one unescaped line to standard error, such as FORM doCheckboxes: BOX1=on BOX2=foo,
	 * and flushes it.
	 */
	public void debugForm(String name, DispatchContext context)
	{
		System.err.print("FORM " + name + ":");
		Enumeration enumr = context.getParameterNames();
		while (enumr.hasMoreElements())
		{
			String key = enumr.nextElement().toString();
			String[] values = context.getParameterValues(key);
			if (values == null) continue;
			for (int i = 0; i < values.length; i++)
			{
				System.err.print(" " + key + "=" + values[i]);
			}
		}
		System.err.println("");
		System.err.flush();
	}
}
