/*
 * Fetches robots.txt from the host of the given page through the site's connection. It then scans
 * the text for User-agent records that apply to the given agent and collects their Disallow paths.
 * A malformed URL or a failed fetch gives null, while a file with no matching records gives an
 * empty vector. The scan uses case-insensitive searches on the raw text rather than splitting it
 * into lines.
 */
package webtool.robot;

import com.ellelia.net.URLConnectionHandle;
import com.ellelia.util.AppLogger;
import com.ellelia.util.StringUtil;

import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Vector;

import webtool.site.WebSite;

public class Robot
{
	//
	// Constants
	//

	private static final String NL_ROBOTS_TXT  	= "/robots.txt";
	private static final String NL_USER_AGENT   = "User-agent:";
	private static final String NL_DISALLOW		= "Disallow:";


    /**
     * Reads a "/robots.txt" file and returns
     * the list of disallowed directories
     */
    public static Vector<String> parseRobotsFile(WebSite site, String userAgent, URL pageURL)
    {
        InputStream     	in         = null;
        StringBuffer    	buffer     = new StringBuffer ();
        URLConnectionHandle conn       = null;
        URL             	url        = null;

        try
        {
            // robots.txt is read from the root of the page's host, using the page URL's port.
            url = new URL (pageURL.getProtocol(), pageURL.getHost(), pageURL.getPort(), NL_ROBOTS_TXT);
		}
		catch (MalformedURLException e)
		{
			AppLogger.logException (e);
			return null;
		}

        try
        {
            conn    = site.openConnection (url);
            site.getCookieJar().addCookies(conn);
            in      = conn.getInputStream ();

            if (in == null)
            {
                return null;
            }

            int c;
            // Each byte read becomes one char, so no charset decoding is done and a multi-byte
            // character comes out as several chars.
            while ((c = in.read()) != -1)
            	buffer.append ((char)c);
        }
        catch (InterruptedException e)
        {
			// Restores the interrupt flag so callers can still see the interruption.
			Thread.currentThread().interrupt();
			return null;
        }
        catch (IOException e)
        {
			return null;
        }
        finally
        {
            // Runs on every path, including the early returns above, so an opened stream is always
            // closed.
            if (in != null)
            {
                try
                {
                	in.close ();
                }
                catch (IOException e)
                {
                	AppLogger.logException (e);
                }
            }

        }


        //
        // Parse the robots.txt file and return a list of
        // prohibited directories
        //

        userAgent = userAgent.toLowerCase();

        Vector<String>  disallowed = new Vector<String> ();
        String         	inputText  = buffer.toString();
        int				textLen    = inputText.length();
        int             index      = -1;
        int             disallowIndex = -1;
        int            	endPos     = -1;
        String         	line;
        String		   	agentName  = "";

        //
        // Get the User-agent directives
        //
        index = StringUtil.indexOfIgnoreCase (inputText, NL_USER_AGENT);
        while (index != -1)
        {
        	//
        	// Extract the user-agent
        	//
        	index += NL_USER_AGENT.length();
        	endPos = index;
        	// A value ends at a comment sign or a line end, so "User-agent: *  # all" gives "*"
        	// after trimming.
        	while ((endPos < inputText.length()) &&
				   (inputText.charAt(endPos) != '#')   &&
				   (inputText.charAt(endPos) != '\r')  &&
				   (inputText.charAt(endPos) != '\n')  )
				endPos++;
			agentName = inputText.substring(index, endPos).trim().toLowerCase();

			//
			// Extract the disallow commands
			//
			index = StringUtil.indexOfIgnoreCase (inputText, NL_USER_AGENT, endPos);
			// The match is a substring test on the lowercased agent, so a record named "bot"
			// applies to "mybot/1.0".
			if (agentName.equals("*") || (userAgent.indexOf(agentName)>=0))
			{
				//
				// This robot entry applies to us. Extract the Disallows
				// up to the next User-agent directive
				//
				disallowIndex = StringUtil.indexOfIgnoreCase (inputText, NL_DISALLOW, endPos);
				// Only Disallow lines before the next record belong to this one, or all remaining
				// ones when no record follows.
				while ((disallowIndex != -1) && (disallowIndex < textLen) && ((disallowIndex < index) || (index == -1)))
				{
				    disallowIndex += NL_DISALLOW.length();
				    endPos = disallowIndex;
	                while ((endPos < inputText.length()) &&
				           (inputText.charAt(endPos) != '#')   &&
				           (inputText.charAt(endPos) != '\r')  &&
				           (inputText.charAt(endPos) != '\n')  )
				        endPos++;
	                // For example, "Disallow: /tmp # old" yields "/tmp", and an empty Disallow
	                // still adds "".
	                line = inputText.substring(disallowIndex, endPos).trim();
                    line = line.replace('\\', '/');
	                disallowed.addElement (line);
					disallowIndex = StringUtil.indexOfIgnoreCase (inputText, NL_DISALLOW, endPos);
				}
			}

			// The scan ends after the first record whose name occurs in the agent string. A "*"
			// record does not end it unless the agent contains "*", so later records are still
			// read.
			if (index > textLen || userAgent.indexOf(agentName) >= 0)
				break;
		}

        return disallowed;
    }
}
