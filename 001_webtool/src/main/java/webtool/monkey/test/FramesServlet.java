/*
 * Serves a frames demo in which home builds a menu whose links load login, logout and numbered
 * pages into the frame named right. Each link returns to this servlet with a handler name in the
 * METHOD parameter. One user name and login time are kept in instance fields, so setUser,
 * checkLogin and logout share a single login state across requests. Every numbered page calls
 * checkLogin first and stops once it has redirected; pages chain 1, 3, 5 and 2, 4, 6.
 */
package webtool.monkey.test;

import com.ellelia.html.HTMLUtil;
import com.ellelia.servlet.DispatchContext;
import com.ellelia.servlet.DispatchServlet;

import java.io.IOException;
import java.io.PrintWriter;

/**
 * Servlet used to demonstrate frames.
 *
 */
public class FramesServlet extends DispatchServlet
{
	/**
	 * Base for every link, form action and redirect; the appended METHOD value names a public
	 * handler below.
	 */
	public static final String SERVLET =
			"/servlets/webtool.monkey.test.FramesServlet";

	/**
	 * Null means nobody is logged in; set only by setUser, cleared by logout and by checkLogin on
	 * timeout.
	 */
	String user = null;
	/**
	 * Milliseconds from System.currentTimeMillis at login; zero whenever user is cleared.
	 */
	long loginTime = 0;

	public FramesServlet()
	{
		super("home");
	}

	/**
	 * On a missing or empty username it redirects to relogin and returns false, so the caller must
	 * write nothing more; otherwise it stores the name and the current time.
	 */
	boolean setUser(DispatchContext context) throws IOException
	{
		String un = context.getParameter("username");
		if (un == null || un.length() == 0)
		{
			context.sendRedirect(SERVLET + "?METHOD=relogin");
			return false;
		}

		user = un;
		loginTime = System.currentTimeMillis();
		return true;
	}

	/**
	 * A login older than 120000 ms is cleared first. For example, a login at 10000 checked at
	 * 131000 gives 121000 and leads to a redirect. A false return means the response is already a
	 * redirect.
	 */
	boolean checkLogin(DispatchContext context) throws IOException
	{
		if (System.currentTimeMillis() - loginTime > 120000)
		{
			user = null;
			loginTime = 0;
		}
		if (user == null)
		{
			context.sendRedirect(SERVLET + "?METHOD=relogin");
			return false;
		}
		return true;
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
		out.println("<a href=\"" + SERVLET + "?METHOD=login\" target=\"right\">login</a><br>");
		out.println("<a href=\"" + SERVLET + "?METHOD=logout\" target=\"right\">logout</a><br>");
		out.println("<a href=\"" + SERVLET + "?METHOD=page1\" target=\"right\">page1</a><br>");
		out.println("<a href=\"" + SERVLET + "?METHOD=page2\" target=\"right\">page2</a><br>");
		footer(out);
	}

	public void login(DispatchContext context) throws IOException
	{
		PrintWriter out = context.getWriter();
		header(out);
		// Only the stored name is tested here, not its age.
		if (user != null) out.println("Already logged in");
		else
		{
			out.println("<form name=login action=\"" + SERVLET + "?METHOD=doLogin\" method=post>");
			out.println("Login: <input type=text name=username><input type=submit>");
			out.println("</form>");
		}
		footer(out);
	}

	public void logout(DispatchContext context) throws IOException
	{
		user = null;
		loginTime = 0;
		PrintWriter out = context.getWriter();
		header(out);
		out.println("Logged out");
		footer(out);
	}

	public void relogin(DispatchContext context) throws IOException
	{
		PrintWriter out = context.getWriter();
		header(out);
		out.println("Please relogin");
		footer(out);
	}

	public void doLogin(DispatchContext context) throws IOException
	{
		// setUser has already sent the redirect on failure.
		if (!setUser(context))
		{
			return;
		}
		PrintWriter out = context.getWriter();
		header(out);
		out.println("Hello " + HTMLUtil.toHTML(context.getParameter("username")) + "!");
		footer(out);
	}

	public void page1(DispatchContext context) throws IOException
	{
		if (!checkLogin(context))
		{
			return;
		}
		PrintWriter out = context.getWriter();
		header(out);
		out.println("<H2>Page 1</H2>");
		out.println("<a href=\"" + SERVLET + "?METHOD=page3\" target=\"right\">page3</a><br>");
		footer(out);
	}

	public void page2(DispatchContext context) throws IOException
	{
		if (!checkLogin(context))
		{
			return;
		}
		PrintWriter out = context.getWriter();
		header(out);
		out.println("<H2>Page 2</H2>");
		out.println("<a href=\"" + SERVLET + "?METHOD=page4\" target=\"right\">page4</a><br>");
		footer(out);
	}

	public void page3(DispatchContext context) throws IOException
	{
		if (!checkLogin(context))
		{
			return;
		}
		PrintWriter out = context.getWriter();
		header(out);
		out.println("<H2>Page 3</H2>");
		out.println("<a href=\"" + SERVLET + "?METHOD=page5\" target=\"right\">page5</a><br>");
		footer(out);
	}

	public void page4(DispatchContext context) throws IOException
	{
		if (!checkLogin(context))
		{
			return;
		}
		PrintWriter out = context.getWriter();
		header(out);
		out.println("<H2>Page 4</H2>");
		out.println("<a href=\"" + SERVLET + "?METHOD=page6\" target=\"right\">page6</a><br>");
		footer(out);
	}

	public void page5(DispatchContext context) throws IOException
	{
		if (!checkLogin(context))
		{
			return;
		}
		PrintWriter out = context.getWriter();
		header(out);
		out.println("<H2>Page 5</H2>");
		footer(out);
	}

	public void page6(DispatchContext context) throws IOException
	{
		if (!checkLogin(context))
		{
			return;
		}
		PrintWriter out = context.getWriter();
		header(out);
		out.println("<H2>Page 6</H2>");
		// Root-relative link outside this servlet, shown only after a logged-in walk through pages
		// 2, 4 and 6.
		out.println("<A HREF=\"/hiddenpage.html\">Here is a hidden page</A>");
		footer(out);
	}
}
