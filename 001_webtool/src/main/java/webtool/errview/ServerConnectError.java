/*
 * Reports a link whose server refused the connection as a kind of missing page. The superclass
 * keeps the handle, source range, stamp and URL, and this class supplies its own ID, help page
 * name and label.
 */
package webtool.errview;

import webtool.app.WebtoolConstants;
import webtool.site.WebItemReference;

/**
 * A link whose server refused the connection.
 */
public class ServerConnectError extends MissingPage
{
    /**
     * Looked up once when the class loads and shared by every instance as the label.
     */
    private static final String STR_SERVER_CONNECT_ERRORS =
        WebtoolConstants.get("server.connection.error2");

    public ServerConnectError()
    {
    }

    public ServerConnectError(WebItemReference handle, ErrorContextSourceRange range, long stamp, String url)
    {
        super(handle, range, stamp, url);
    }

    public int getID()
    {
        return SERVERCONNECTERROR_ID;
    }

    public String getHelp()
    {
        return "srvconn.htm";
    }

    public String getLabel()
    {
        return STR_SERVER_CONNECT_ERRORS;
    }
}
