/*
 * Links this application with a companion program over local sockets, in both directions. A daemon
 * thread started by start() builds a Communicator, which listens on WK_PORT or ST_PORT and hands
 * each received text to acceptCommand(). Outgoing commands (save, clear, report, edit, new site)
 * are built as one-line XML-like strings and sent by sendMessage() to port2, which is always the
 * listen port plus 10000. The static ready flag caches whether port2 answered. The servers field
 * carries the reply of a NewSite request from the listener thread back to getAvailableServers(),
 * which polls it.
 */
package webtool.app;

import com.ellelia.api.Application;
import com.ellelia.app.App;
import com.ellelia.file.FileProvider;
import com.ellelia.gui.Console;
import com.ellelia.help.NSOnlineHelp;
import com.ellelia.help.OnlineHelp;
import com.ellelia.html.HTMLUtil;
import com.ellelia.net.Cookie;
import com.ellelia.swing.SwingUtil;
import com.ellelia.tool.URLUsable;
import com.ellelia.util.AppLogger;
import com.ellelia.util.SortableVector;
import com.ellelia.util.StringSorter;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStreamWriter;
import java.net.BindException;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.StringTokenizer;
import java.util.Vector;

import webtool.errview.ErrorContext;
import webtool.errview.ErrorView;
import webtool.site.DynamicItem;
import webtool.site.FileReference;
import webtool.site.InsertReference;
import webtool.site.Location;
import webtool.site.StaticItem;
import webtool.site.WebItem;
import webtool.site.WebItemReference;

public class Communicator {
    private static final String NL_HTTPS = "https";
    private static final String NL_PSV = "PSV";
    private static final String NL_SV = "SV";
    private static final String NL_PV = "PV";
    private static final String NL_V = "V";
    private static final String NL_I = "I";
    private static final String NL_INFO = "info";
    private static final String NL_SERVERS = "servers=";
    private static final String NL_SAVE_FILE = "<Save file=\"";
    private static final String NL_TYPE_REPORTS = "\" type=\"Reports\"/>";
    private static final String NL_RPT = ".rpt";
    private static final String NL_HTML = ".html";
    private static final String NL_TEMP = "temp";
    private static final String NL_TYPE = "\" type=\"";
    private static final String NL_CLEAR_TOOL = "<Clear tool=\"";
    private static final String NL_ERROR = "<Error ";
    private static final String NL_FILE = "file=\"";
    private static final String NL_TOOL = "tool=\"";
    private static final String NL_HELP = "help=\"";
    private static final String NL_START = "start=\"";
    private static final String NL_END = "end=\"";
    private static final String NL_LINE = "line=\"";
    private static final String NL_SEVERITY = "severity=\"";
    private static final String NL_MESSAGE = "message=\"";
    private static final String NL_EDIT_BASE = "<Edit base=\"";
    private static final String NL_FILE2 = "\" file=\"";
    private static final String NL_URL = "\" url=\"";
    private static final String NL_POSTDATA = "\" postdata=\"";
    private static final String NL_COOKIES = "\" cookies=\"";
    private static final String NL_NEWSITE = "<NewSite/>";
    private static final String NL_ENDTAG = "\"/>";
    private static final String NL_BEGIN_BRACE = "[";
    private static final String NL_END_BRACE = "] ";
    private static final String NL_DEFAULT = "(default)";
    /**
     * Three-state cache for the companion's reachability: CHECK means nobody has probed yet, and
     * NOT_READY or READY hold the last result of checkServer() or of a failed send.
     */
    private static final int CHECK = -1;
    private static final int NOT_READY = 0;
    private static final int READY = 1;
    /**
     * Only one of these two listen ports is used per run; start() picks it from
     * WebtoolApp.isMelriRix(), so each mode listens on its own port.
     */
    public static final int WK_PORT = 7189;
    public static final int ST_PORT = 7199;
    /**
     * Both stay 0 until a Communicator is constructed; port2 is then derived from port, for
     * example 7189 gives 17189.
     */
    public static int port = 0;
    public static int port2 = 0;
    private static int ready = CHECK;
    /**
     * Set true only after the ServerSocket is bound, so isReady() returns false while start() is
     * still binding and after a bind failure.
     */
    private static boolean running = false;
    /**
     * Written by the listener thread when a "servers=" command arrives and read by
     * getAvailableServers() on another thread; volatile makes the new list visible to the polling
     * loop.
     */
    private static volatile SortableVector<String> servers = null;

    public static boolean isRunning() {
        return running;
    }

    /**
     * Runs the blocking constructor on a daemon thread so the caller does not wait and the
     * listener cannot keep the JVM alive. A BindException is silently ignored because it means
     * another instance already owns the port; running then stays false.
     */
    public static void start() {
        running = false;
        Thread th = new Thread() {
            public void run() {
                try {
                    new Communicator(WebtoolApp.isMelriRix() ? WK_PORT : ST_PORT);
                } catch (java.net.BindException e) {
                    // port already in use...
                    //  means another instance is already running
                } catch (IOException e) {
                    AppLogger.logException(e);
                }
            }
        };
        th.setDaemon(true);
        th.start();
    }

    public Communicator(int listenPort) throws IOException {
        /*
         *  Listens for commands from other applications. A ServerSocket listens on a local
         *  port; each connection is read completely and the received text is handled by
         *  acceptCommand(), which either prints information about this application, records
         *  the available servers, or passes the text to Application.execute().
         *  Each mode listens on its own port so the command reaches the right app when
         *  more than one app is running.
         */
        port = listenPort;
        // Outgoing messages go to port2, not to the port this object listens on, so the two
        // programs never share a listen port.
        port2 = port + 10000;
        // Binds to the local host address with a backlog of 500 pending connections; a port
        // already in use throws BindException here, before running is set.
        ServerSocket serverSocket = new ServerSocket(port, 500, InetAddress.getLocalHost());
        try {
            running = true;
            // Loops forever and never returns normally; the finally block closes the server socket
            // only if accept() throws.
            for (; ; ) {
                final Socket socket = serverSocket.accept();
                Thread th = new Thread() {
                    public void run() {
                        try {
                            // Connections from addresses that are not on this machine are closed
                            // without reading anything.
                            if (!isLocalAddress(socket.getInetAddress()))
                                return;
                            try {
                                InputStream input = socket.getInputStream();
                                StringBuffer buffer = new StringBuffer();
                                int ch;
                                // Reads until the sender closes its side of the connection, so
                                // each connection carries exactly one command; each byte becomes
                                // one char.
                                try {
                                    while ((ch = input.read()) != -1) buffer.append((char) ch);
                                }
                                finally {
                                    input.close();
                                }
                                // Trimming removes surrounding whitespace so that the exact match
                                // on "info" and the "servers=" prefix test still succeed.
                                String command = buffer.toString().trim();
                                acceptCommand(command);
                            }
                            catch (IOException e) {
                                AppLogger.logException(e);
                            }
                        }
                        finally {
                            try {
                                socket.close();
                            }
                            catch (IOException e) {
                                AppLogger.logException(e);
                            }
                        }
                    }
                };
                th.start();
            }
        }
        finally {
            serverSocket.close();
        }
    }

    /**
     * Accepts loopback and wildcard addresses at once; any other address counts as local only if a
     * network interface of this host owns it, and a lookup failure counts as not local.
     */
    private static boolean isLocalAddress(InetAddress address) {
        if (address == null)
            return false;
        if (address.isLoopbackAddress() || address.isAnyLocalAddress())
            return true;
        try {
            return NetworkInterface.getByInetAddress(address) != null;
        }
        catch (SocketException e) {
            return false;
        }
    }

    /**
     * Chooses one of three actions by the command text; an empty command does nothing apart from
     * the readiness recheck at the end.
     */
    private void acceptCommand(final String command) {
        if (command.equals(NL_INFO)) {
            Object[] msgArgs = {Integer.toString(port)};
            System.out.println(WebtoolConstants.get("communicator.is.listening.on.compound", msgArgs));
        } else if (command.startsWith(NL_SERVERS)) {
            SortableVector<String> found = new SortableVector<String>();
            StringSorter<String> sorter = new StringSorter<String>();
            StringTokenizer st = new StringTokenizer(command.substring(NL_SERVERS.length()), "|");
            while (st.hasMoreTokens()) {
                String server = st.nextToken();
                int q = server.indexOf("/");
                if (q > -1) {
                    boolean serverIsRunning;
                    try {
                        java.net.URL url = new java.net.URL(server.substring(q + 1));
                        String host = url.getHost();
                        int port = url.getPort();
                        // A URL without an explicit port gets the protocol default: https gives
                        // 443, anything else 80, so the example above probes port 80.
                        if (port < 0)
                            port = url.getProtocol().equals(NL_HTTPS) ? 443 : 80;
                        // A plain TCP connect is the only reachability test; an entry is kept only
                        // if the connect succeeds, and any failure, including a malformed URL,
                        // drops it quietly.
                        java.net.Socket ping = new java.net.Socket(host, port);
                        ping.close();
                        serverIsRunning = true;
                    } catch (Throwable th) {
                        // don't bother logging this
                        serverIsRunning = false;
                    }
                    // The list stays sorted and free of duplicate entries.
                    if (serverIsRunning) found.insertUnique(sorter, server);
                }
            }
            // Publishing the list, even an empty one, ends the polling loop in
            // getAvailableServers().
            servers = found;
        } else if (command.length() > 0) {
            // not info, not server list, so execute it as an application command
            Console console = App.getAppConsole();
            if (console != null)
                console.toFront();
            // Runs the command through the Swing helper after raising the console, so
            // Application.execute() does not run on this socket thread.
            SwingUtil.invokeSoonest(new Runnable() {
                public void run() {
                    Application.execute(command);
                }
            });
        }
        // Any incoming command after a failed probe or send triggers a new probe, since receiving
        // something suggests the companion may be back.
        if (ready == NOT_READY)
            checkServer();
    }

    /**
     * Returns the cached state when known and probes port2 only while the state is still CHECK;
     * once READY or NOT_READY it stays until a send fails or a command arrives.
     */
    public static boolean isReady() {
        if (!running)
            return false;
        switch (ready) {
            case NOT_READY:
                return false;
            case READY:
                return true;
            default:
                break;
        }
        return checkServer();
    }


    /**
     * Opens a new connection for every message, writes the text and closes; closing is what marks
     * the end of the command for the receiver. Failures are logged and mark the companion as not
     * ready instead of reaching the caller.
     */
    public static void sendMessage(String command) throws IOException {
        Socket socket = null;
        OutputStreamWriter out = null;
        try {
            // connect to local host at port2
            socket = new Socket(InetAddress.getLocalHost(), port2);
            out = new OutputStreamWriter(new BufferedOutputStream(socket.getOutputStream()));
            out.write(command);
            out.flush();
        }
        catch (IOException e) {
            AppLogger.logException(e);
            ready = NOT_READY;
        }
        finally {
            if (out != null) {
                try {
                    out.close();
                }
                catch (IOException e) {
                    AppLogger.logException(e);
                }
            }
            if (socket != null) {
                try {
                    socket.close();
                }
                catch (IOException e) {
                    AppLogger.logException(e);
                }
            }
        }
    }

    /**
     * Sends two Save commands: one for the report file itself and one for an HTML rendering of the
     * error view written to a temporary file.
     */
    public static void save(ErrorView errorView, java.io.File file) {
        if (!isReady())
            return;
        try {
            // save messages
            sendMessage(NL_SAVE_FILE + file.getAbsolutePath() + NL_TYPE_REPORTS);
            // save html
            String name = file.getName();
            // The HTML copy takes the report's name with ".rpt" replaced, for example "site.rpt"
            // becomes "site.html"; other names just get ".html" appended.
            if (name.endsWith(NL_RPT))
                name = name.substring(0, name.length() - NL_RPT.length());
            name += NL_HTML;
            // The directory comes from the system property named "temp"; the file is removed when
            // the JVM exits, so the receiver must read it before then.
            File tmp = new File(System.getProperty(NL_TEMP), name);
            tmp.deleteOnExit();
            FileWriter out = new FileWriter(tmp);
            try {
                errorView.writeHTML(out);
            }
            finally {
                out.close();
            }
            sendMessage(NL_SAVE_FILE + tmp.getAbsolutePath() + NL_TYPE_REPORTS);
        }
        catch (Throwable th) {
            AppLogger.logException(th);
        }
    }

    /**
     * Sends a Save command whose type attribute is the caller's type string, unescaped.
     */
    public static void save(File file, String type) {
        if (!isReady())
            return;
        try {
            String msg = NL_SAVE_FILE + file.getAbsolutePath() + NL_TYPE + type + NL_ENDTAG;
            sendMessage(msg);
        }
        catch (Throwable th) {
            AppLogger.logException(th);
        }
    }

    /**
     * Sends a Clear command for the tool with the given title.
     */
    public static void clear(String title) {
        if (!isReady())
            return;
        try {
            String msg = NL_CLEAR_TOOL + title + NL_ENDTAG;
            sendMessage(msg);
        }
        catch (Throwable th) {
            AppLogger.logException(th);
        }
    }

    /**
     * Builds an Error command from an error context; it sends nothing when no file path can be
     * found for the referring page.
     */
    public static void report(String title, ErrorContext error) {
        if (!isReady())
            return;
        try {
            WebItemReference page = error.getReferringPage();
            InsertReference insertRef = null;
            // For an inserted fragment the report goes against the page that contains the insert,
            // and the insert text is later added to the message.
            if (page instanceof InsertReference) {
                insertRef = (InsertReference) page;
                page = page.getSourceReference();
            }
            String file = null;
            if (page == null) {
                // no referring page to report against
                return;
            } else if (page instanceof FileReference) {
                file = ((FileReference) page).getFile().toString();
            } else {
                WebItem item = page.getWebItem();
                if (item == null)
                    return;
                String base = null;
                Location source = item.getSource();
                if (source != null)
                    base = source.getLocalDirectory();
                if (base == null)
                    return;
                // For a site item the path is its source's local directory plus its relative path;
                // items without a local directory are not reported.
                file = base + File.separator + item.getRelativePath();
            }
            String helpId = error.getHelp();
            String helpFile = null;
            if (helpId != null) {
                OnlineHelp help = WebtoolApp.getWebtoolApp().getHelp();
                if (help instanceof NSOnlineHelp)
                    helpFile = ((NSOnlineHelp) help).getURL(helpId);
            }
            // The help attribute, with its trailing space, is present only when the help system is
            // an NSOnlineHelp and yields a URL for the help id.
            String help = helpFile == null ? "" : NL_HELP + helpFile + "\" ";

            int severity = 2;
            if (error instanceof SeverityAbbreviationProvider) {
                String abbr = ((SeverityAbbreviationProvider) error).getSeverityAbbr();
                if (abbr == null || abbr.equalsIgnoreCase(NL_PSV) || abbr.equalsIgnoreCase(NL_SV))
                    severity = 2;
                else if (abbr.equalsIgnoreCase(NL_PV) || abbr.equalsIgnoreCase(NL_V))
                    severity = 1;
                else if (abbr.equalsIgnoreCase(NL_I))
                    severity = 0;
            }
            String errMsg = error.getMessage();
            // Prefixes the insert text in brackets, for example "[header.inc] " followed by the
            // original message.
            if (insertRef != null)
                errMsg = NL_BEGIN_BRACE + insertRef.getInsertString() + NL_END_BRACE + errMsg;
            // Only the message attribute is URL-encoded; file, tool title, help URL and positions
            // are inserted as they are.
            String msg = NL_ERROR + NL_FILE + file + "\" " + NL_TOOL + title + "\" " + help +
                    NL_START + error.getStart() + "\" " + NL_END + error.getEnd() + "\" " + NL_LINE + error.getLine() + "\" " +
                    NL_SEVERITY + severity + "\" " + NL_MESSAGE + java.net.URLEncoder.encode(errMsg) + NL_ENDTAG;
            sendMessage(msg);
        }
        catch (Throwable th) {
            AppLogger.logException(th);
        }
    }

    /**
     * Sends an Edit command with a base and a file, plus URL, post data and cookies for remote
     * pages; unknown object types send nothing.
     */
    public static void edit(Object usable) {
        if (!isReady())
            return;
        try {
            if (usable instanceof WebItem) {
                StaticItem item = ((WebItem) usable).getItem();
                StringBuffer sb = new StringBuffer();
                item.getRelativePath(sb);
                String file = sb.toString();
                Location source = item.getSource();
                // Local sources give the local directory as base; a source that is neither local
                // nor HTTP-connected sends nothing.
                if (source.isLocal()) {
                    String base = source.getLocalDirectory();
                    sendMessage(NL_EDIT_BASE + base + NL_FILE2 + file + NL_ENDTAG);
                } else if (source.hasHTTPConnection()) {
                    String base = source.getURL().toString();
                    String url = item.getURL();
                    // An empty relative path, such as a site root, is sent as "(default)".
                    if (file == null || file.length() == 0)
                        file = NL_DEFAULT;
                    String postData = null;
                    if (usable instanceof DynamicItem) {
                        DynamicItem di = (DynamicItem) usable;
                        String args = di.getArg();
                        if (args != null) {
                            args = HTMLUtil.toHTML(args);
                            // Dynamic arguments are HTML-escaped and appended to both the file and
                            // the URL, so both name the same query.
                            file += args;
                            url += args;
                        }
                        postData = di.getPostData();
                    }
                    String message = NL_EDIT_BASE + base + NL_FILE2 + file + NL_URL + url;
                    if (postData != null) {
                        postData = HTMLUtil.toHTML(postData);
                        message += NL_POSTDATA + postData;
                    }
                    // Cookies are joined as "name=value; name2=value2"; the attribute is omitted
                    // when the jar is empty.
                    Vector<Cookie> cookieJar = ((WebItem) usable).getSite().getCookieJar().getCookies();
                    if (cookieJar != null) {
                        StringBuffer cookieList = new StringBuffer();
                        for (Cookie cookie : cookieJar) {
                            if (cookieList.length() > 0)
                                cookieList.append("; ");
                            cookieList.append(cookie.getName());
                            cookieList.append("=");
                            cookieList.append(cookie.getValue());
                        }
                        if (cookieList.length() > 0)
                            message += NL_COOKIES + cookieList.toString();
                    }
                    message += NL_ENDTAG;
                    sendMessage(message);
                }
            } else if (usable instanceof FileProvider) {
                File providedFile = ((FileProvider) usable).getFile();
                if (providedFile != null) {
                    // Splits the provided file into its absolute parent directory and its bare
                    // name.
                    String base = providedFile.getParentFile().getAbsolutePath();
                    String file = providedFile.getName();
                    sendMessage(NL_EDIT_BASE + base + NL_FILE2 + file + NL_ENDTAG);
                }
            } else if (usable instanceof URLUsable) {
                String url = ((URLUsable) usable).getURL();
                String file = new java.net.URL(url).getFile();
                String base = new java.net.URL(new java.net.URL(url), "/").toString();
                sendMessage(NL_EDIT_BASE + base + NL_FILE2 + file + NL_URL + url + NL_ENDTAG);
            }
        }
        catch (Throwable th) {
            AppLogger.logException(th);
        }
    }

    /**
     * Clears servers, asks the companion for a new site, then polls ten times at 100 ms intervals;
     * returns null if no list arrives within about one second or anything fails.
     */
    public static Vector<String> getAvailableServers() {
        if (!isReady())
            return null;
        try {
            servers = null;
            sendMessage(NL_NEWSITE);
            // wait up to one second for the server list to arrive
            for (int ct = 0; ct < 10 && servers == null; ct++) Thread.sleep(100);
            return servers;
        }
        catch (Throwable th) {
            AppLogger.logException(th);
            return null;
        }
    }

    /**
     * Probes port2 with a plain connect and close, sending no data; the outcome is cached in ready
     * and also returned.
     */
    private static boolean checkServer() {
        Socket socket = null;
        try {
            // connect to local host at port2
            socket = new Socket(InetAddress.getLocalHost(), port2);
            ready = READY;
        }
        catch (IOException e) {
            ready = NOT_READY;
        }
        finally {
            try {
                if (socket != null)
                    socket.close();
            }
            catch (IOException e) {
            }
        }
        if (ready == READY)
            return true;
        return false;
    }

}
