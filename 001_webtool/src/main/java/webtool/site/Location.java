/*
 * Describes where a site's files live: a local directory or zip file, an FTP host with user,
 * password and directory, or an HTTP URL whose directory part is kept as a base path. When more
 * than one kind is set, the local directory wins over FTP and FTP wins over HTTP in the connection
 * tests, the name and the delete path. Crawl options live on each instance, and their setters also
 * push the value into static defaults and application preferences that later instances start from.
 * State is saved through writeOn and restored through readFrom in a versioned format that can
 * still read every older version. An FTP password entered at run time is marked temporary, so it
 * is reused while connected but is neither returned nor saved.
 */
package webtool.site;

import com.ellelia.app.App;
import com.ellelia.file.FileUtil;
import com.ellelia.gui.GetPasswordDialog;
import com.ellelia.net.FTPConnection;
import com.ellelia.net.URLUtil;
import com.ellelia.util.AppLogger;
import com.ellelia.util.EmptyIterator;
import com.ellelia.util.SerializationInput;
import com.ellelia.util.SerializationOutput;
import com.ellelia.util.UnreachableCodeException;
import com.ellelia.util.UnsupportedVersion;
import com.ellelia.util.Util;

import java.io.File;
import java.io.IOException;
import java.net.InetAddress;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.UnknownHostException;
import java.util.Iterator;
import java.util.Vector;

import javax.swing.JFrame;

import webtool.app.WebtoolApp;
import webtool.app.WebtoolConstants;
import webtool.app.WebtoolPreferences;
import webtool.file.FileData;
import webtool.mime.MIMEManager;
import webtool.mime.MIMEType;

/**
 * Used to locate file resources.  Location can point to
 * <UL>
 *   <LI> a directory on the local file system
 *   <LI> A remote HTTP site
 *	 <LI> A remote FTP site.
 * </UL>
 * For HTTP locations this is the prefix (base location) for a site.
 */

public class Location implements Cloneable {	
	/**
	 * Title of the password dialog that connectFTP shows when no password is stored.
	 */
	private static final String STR_ENTER_PASSWORD
		= WebtoolConstants.get("enter.password");
	
	/**
	 * User name that makes an FTP location read-only in isModifiable and gets an empty temporary
	 * password in connectFTP.
	 */
	private static final  String ANONYMOUS_USER = "anonymous";
	private static final String UNNAMED_LABEL = "<Unnamed>";
	private static final String ZIP_EXTENSION = ".zip";
	private static final String TO_STRING_PREFIX = "[Location:";
	private static final String URL_PREFIX = " url=";
	private static final String FILE_PREFIX = " file=";
	private static final String FTP_PREFIX = " ftp=";
	/**
	 * Compared as text in isLocalServer before any name lookup is tried.
	 */
	private static final String LOOPBACK_ADDRESS = "127.0.0.1";
	private static final String LOCALHOST = "localhost";
	
	/**
	 * Starting values for the matching fields of each new instance; every setter of an option
	 * rewrites its default, so a change on one Location affects Locations created afterwards but
	 * not existing ones.
	 */
	public static boolean defaultCaseSensitive = true;
	public static boolean defaultFollowLinks = true;
	public static boolean defaultIgnoreRobots = true;
	public static boolean defaultInvokeMultipleCGI = true;
	public static boolean defaultInvokeDefaultForm = false;
	public static boolean defaultPassCookies = true;
	public static boolean defaultShowFormDialog = true;
	
	
	private URL             url;
	
	/**
	 * Null when no alias was ever added or read; getAliases hides this by returning an empty
	 * iterator.
	 */
	private Vector<String> aliases = null; //of type String  
	
	/**
	 * Directory part of the URL path with its trailing slash, kept in step by setURL and clearURL;
	 * null when there is no URL or the path is empty.
	 */
	private String          HTTPBase              = null; // internal
	/**
	 * Starts as "*"; setHTTPDefault stores null for an empty string.
	 */
	private String          httpDefault;
	private String			httpServerName        = null;
	private boolean			caseSensitive         = defaultCaseSensitive;
	private boolean			followLinks      = defaultFollowLinks;
	private boolean			ignoreRobots        = defaultIgnoreRobots;
	private boolean			invokeMultipleCGI   = defaultInvokeMultipleCGI;
	private boolean			invokeDefaultForm   = defaultInvokeDefaultForm;
	private boolean         passCookies         = defaultPassCookies;
	private boolean         showFormDialog      = defaultShowFormDialog;
	
	private String          ftpHost;        // FTP and non-HTTP interfaces
	private String          ftpUser;
	private String          ftpPassword;

	/**
	 * True if password is temporary.  This applies for
	 * anonymous passwords and interactive setting of the password.
	 * This field is only of relevance at run time.
	 */
	private transient boolean		temporaryFTPPassword = false;

	private String          ftpDirectory; 
	private String          localDirectory; // includes Zip
	private String			file                  = null; // internal
	/**
	 * Only stored, copied, saved and compared here; nothing in this class acts on it.
	 */
	private boolean		    isWindows; // internal use.
		
	public Location () {
		url             = null;
		httpDefault     = "*";
		ftpHost			= null;
		ftpUser			= null;
		ftpPassword		= null;
		ftpDirectory	= null;
		localDirectory	= null;
		isWindows	= false;
	}
	
	public URL getURL() {
		return url;
	}
	
	public void clearURL() {
		url = null;
		HTTPBase = null;
	}
	
	public void setURL (URL url) {
		this.url = url;
		
		if (url == null) {
			HTTPBase = null;
			return;
		}
		
		// set HTTPBase based on content
		String base = url.getFile();
		// The query is removed first because it may itself contain slashes that would otherwise be
		// taken as the last path separator.
		int q = base.indexOf('?');
		if (q >= 0) {
			base = base.substring(0, q);
		}
		// With no slash at all, lastIndexOf gives -1 and the substring is empty, which becomes a
		// null base below.
		int i = base.lastIndexOf('/');
		if (i < base.length()) {
			base = base.substring(0, i + 1);
		}
		
		if (base.length() == 0) {
			HTTPBase = null;
		} else {
			HTTPBase = base;
		}
	}
	
	public String getHTTPBase() {
		return HTTPBase;
	}
	
	/**
	 * Derives the local folder that corresponds to the web server root by cutting HTTPBase off the
	 * local directory; null unless both a URL and a local directory are set.
	 */
	public String getHTTPRoot() {		
		if (url == null || localDirectory == null) {
			return null;
		}
		
		// A missing or "/" base means the local directory itself is the root.
		if (HTTPBase == null || HTTPBase.equals("/")) {
			return localDirectory;
		}
		
		// Slashes are replaced one for one, so an index found in the normalized copy also points
		// to the same place in the original string.
		String normalized = localDirectory.replace('\\', '/');
		if (HTTPBase.endsWith("/") && !normalized.endsWith("/")) {
			normalized += "/";
		}
		
		// Example: localDirectory "C:\web\a\b" and HTTPBase "/a/b/" give "C:/web/a/b/", the match
		// starts at index 6, and the root returned is "C:\web".
		final int idx = normalized.lastIndexOf(HTTPBase);
		if (idx >= 0) {
			return localDirectory.substring(0, idx);
		}
				
		return null;
	}
	
	/**
	 * Return an iterator of Strings corresponding to
	 * the server name aliases this location is 
	 * known by.
	 * @return Iterator of Strings
	 */
	public Iterator<String> getAliases() {
		if (aliases == null)
			return new EmptyIterator();
		return aliases.iterator();
	}
	
	/**
	 * Keeps the caller's vector itself, so later changes to it show through this Location.
	 */
	public void setAliases(Vector<String> newAliases) {
		this.aliases =  newAliases;
	}
	
	/**
	 * A null or empty name clears both the URL and HTTPBase instead of throwing.
	 */
	public void setURL (String name) throws MalformedURLException {
		if (name != null && name.length() != 0) {
			setURL(new URL(name));
		} else {
			url = null;
			HTTPBase = null;
		}
	}
	
	public String getHTTPDefault() {
		return httpDefault;
	}
	
	public void setHTTPDefault(String value) {
		if (value != null && value.length() == 0) {
			value = null;
		}
		httpDefault = value;
	}
	
	/**
	 * Each option setter updates this instance, the static default and the saved preference in
	 * that order; the preference step is skipped when getWebtoolAppPreferences returns null.
	 */
	public void setCaseSensitive(boolean b) {
		this.caseSensitive = b;
	    defaultCaseSensitive = b;
		final WebtoolPreferences prefs = WebtoolApp.getWebtoolAppPreferences();
		if (prefs != null) {
			prefs.setDefaultCaseSensitive(b);
		}
	}
	
	public boolean getCaseSensitive() {
		return caseSensitive;
	}
	
	public void setFollowLinks(boolean b) {
		this.followLinks = b;
	    defaultFollowLinks = b;
		final WebtoolPreferences prefs = WebtoolApp.getWebtoolAppPreferences();
		if (prefs != null) {
			prefs.setDefaultFollowLinks(b);
		}
	}
	
	public boolean getFollowLinks() {
		return followLinks;
	}
	
	public void setIgnoreRobots(boolean b) {
		this.ignoreRobots = b;
	    defaultIgnoreRobots = b;
		final WebtoolPreferences prefs = WebtoolApp.getWebtoolAppPreferences();
		if (prefs != null) {
			prefs.setDefaultIgnoreRobots(b);
		}
	}
	
	public boolean getIgnoreRobots() {
		return ignoreRobots;
	}
	
	public void setInvokeMultipleCGI(boolean b) {
		this.invokeMultipleCGI = b;
	    defaultInvokeMultipleCGI = b;
		final WebtoolPreferences prefs = WebtoolApp.getWebtoolAppPreferences();
		if (prefs != null) {
			prefs.setDefaultInvokeMultipleCGI(b);
		}
	}
	
	public boolean getInvokeMultipleCGI() {
		return invokeMultipleCGI;
	}
	
	public void setInvokeDefaultForm(boolean b) {
		this.invokeDefaultForm = b;
	    defaultInvokeDefaultForm = b;
		final WebtoolPreferences prefs = WebtoolApp.getWebtoolAppPreferences();
		if (prefs != null) {
			prefs.setDefaultInvokeDefaultForm(b);
		}
	}
	
	public boolean getInvokeDefaultForm() {
		return invokeDefaultForm;
	}
	
	public void setShowFormDialog(boolean b) {
		this.showFormDialog = b;
	    defaultShowFormDialog = b;
		final WebtoolPreferences prefs = WebtoolApp.getWebtoolAppPreferences();
		if (prefs != null) {
			prefs.setDefaultShowFormDialog(b);
		}
	}
	
	public boolean getShowFormDialog() {
		return showFormDialog;
	}
	
	public void setPassCookies(boolean b) {
		this.passCookies = b;
	    defaultPassCookies = b; 
		final WebtoolPreferences prefs = WebtoolApp.getWebtoolAppPreferences();
		if (prefs != null) {
			prefs.setDefaultPassCookies(b);
		}
	}
	
	public boolean getPassCookies() {
		return passCookies;
	}
	
	public String getServerName() {
		return httpServerName;
	}
	
	public void setServerName(String s) {
		httpServerName = s;
	}
	
	public String getFTPHost() {
		return ftpHost;
	}
	
	public void setFTPHost(String host) {
		// Empty strings become null so the null tests in isModifiable, hasFTPConnection and
		// getName treat a blank host as absent.
		if (host != null && host.length() == 0) {
			host = null;
		}
		ftpHost = host;
	}
	
	public String getFTPUser() {
		return ftpUser;
	}
	
	public void setFTPUser(String user) {
		if (user != null && user.length() == 0) {
			user = null;
		}
		ftpUser = user;
	}
	
	public String getFTPDirectory() {
		return ftpDirectory;
	}
	
	/**
	 * Example: "\"/pub/site/\"" loses its quotes and trailing slash and becomes "/pub/site", while
	 * "/" alone is kept; an empty result is stored as null.
	 */
	public void setFTPDirectory(String dir) {
		if (dir != null) {
			if (dir.startsWith("\"") && dir.endsWith("\"")) {
				dir = dir.substring(1, dir.length() - 1);
			}
			// remove trailing '\' or '/' (except for root dir)
			if (dir.length() > 1 && (dir.endsWith("\\") || dir.endsWith("/"))) {
				dir = dir.substring(0, dir.length() - 1);
			}
			if (dir.length() == 0) {
				dir = null;
			}
		}
		ftpDirectory = dir;
	}
	
	public String getFTPPassword() {
		// A password typed in at run time or the anonymous empty one is hidden from callers,
		// though connectFTP still uses it.
		if (temporaryFTPPassword) {
			// Temporary passwords are not returned.
			return null;
		}
		return ftpPassword;
	}
	
	public void setFTPPassword(String passwd) {
		// note: null passwords are supported
		if (passwd != null && passwd.length() == 0) {
			passwd = null;
		}
		ftpPassword = passwd;
		// Any explicit set makes the password permanent, so writeExternal saves it from then on.
		temporaryFTPPassword = false;
	}
	
	public String getLocalDirectory() {
		return localDirectory;
	}
	
	/**
	 * Only a trailing backslash is trimmed, unlike the FTP directory; "C:\web\" becomes "C:\web",
	 * and a single "\" becomes empty and then null.
	 */
	public void setLocalDirectory(String dir) {
		if (dir != null) {
			if (dir.startsWith("\"") && dir.endsWith("\"")) {
				dir = dir.substring(1, dir.length() - 1);
			}
			if (dir.endsWith("\\")) {
				dir = dir.substring(0, dir.length() - 1);
			}
			if (dir.length() == 0) {
				dir = null;
			}
		}
		localDirectory = dir;
	}
	
	/**
	 * Get a FileData for this location and this static item.
	 * @param item The StaticItem containing relative path for the file
	 * @return A FileData corresponding to this location and item.
	 */
	public FileData getLocalDirectory(StaticItem item) {
		// Joins the local directory with the item's path built with this platform's separator
		// character.
		return new FileData(
			localDirectory, item.getRelativePath(this, File.separatorChar));
	}
	
	/**
	 * An FTP location counts only with a named, non-anonymous user (compared case-sensitively);
	 * any local directory counts.
	 */
	public boolean isModifiable() {
		if (ftpHost != null && ftpUser != null &&
			!ftpUser.equals(ANONYMOUS_USER))
		{
			return true;
		}
		if (localDirectory != null) {
			return true;
		}
		return false;
	}
		
	public boolean isLocal() {
		if (localDirectory != null) {
			return true;
		}
		return false;
	}
	
	public boolean hasFTPConnection() {
		// A local directory takes precedence, so an FTP setup on a local location is not reported
		// as a connection.
		if (!isLocal() && ftpHost != null && ftpUser != null) {
			return true;
		}
		return false;
	}
	
	public boolean hasHTTPConnection() {
		// True only when there is a URL and neither a local directory nor an FTP host and user.
		if (!isLocal() && !hasFTPConnection() && url != null) {
			return true;
		}
		return false;
	}
	
	public String getName() {
		if (localDirectory != null) {
			return localDirectory;
		}
		if (url != null) {
			return url.toString();
		}
		if (ftpHost != null) {
			return ftpHost;
		}
		return UNNAMED_LABEL;
	}
	
		
	/**
	 * Reads the version byte, then enters the switch at that version and falls through to older
	 * cases, because each version's stream starts with the fields it added and continues with the
	 * older layout. Versions 9 to 18 read strings with readUTF and stop at the break; versions 1
	 * to 8 read objects.
	 */
	protected void readExternal(SerializationInput in)
		throws IOException, ClassNotFoundException {
		int version = in.readByteVersion();
		// Streams before 13 carry no value, and the field may have been set from a changed static
		// default, so it is reset here.
		if (version < 13) {
			// version < 13 does not write followLinks. Default to true
			followLinks = true;
		}
		
		switch (version) {
			// Version 18 stores the aliases as one list; an empty list leaves aliases null.
			case 18:
				{
					Vector<String> readAliases = new Vector<String>();
					FileUtil.readUTF(in, "alias", readAliases);
					if (readAliases.size() > 0) {
						aliases = readAliases;
					}
				}
			case 17:
			case 16:
			case 15:
				isWindows = in.readBoolean("isWindows");
			case 14:
				
				// The guard keeps a version 18 stream from being read a second time as a counted
				// alias list after falling through from case 18.
				if (version < 18) {
					int size = in.readInt("aliasesSize");
					if (size > 0) {
						aliases = new Vector<String>();
						for (; size > 0; size--) {
							aliases.add(FileUtil.readUTF(in, "alias"));
						}
					}
				}
				
			case 13:
				followLinks    = in.readBoolean("followLinks");
			case 12:
			case 11:
				showFormDialog = in.readBoolean("showFormDialog");
			case 10:
				invokeMultipleCGI = in.readBoolean("invokeMultipleCGI");
				invokeDefaultForm = in.readBoolean("invokeDefaultForm");
				passCookies = in.readBoolean("passCookies");
			case 9:
				// skip obsolete fields
				if (version < 17) {
					FileUtil.readUTF(in, "");
					in.readInt("");
					FileUtil.readUTF(in, "");
					if (version >= 12) {
						in.readEncryptedString("");
					} else {
						FileUtil.readUTF(in, "");
					}
					FileUtil.readUTF(in, "");
					FileUtil.readUTF(in, "");
				}
				file = FileUtil.readUTF(in, "file");
				httpServerName = FileUtil.readUTF(in, "httpServerName");
				caseSensitive = in.readBoolean("caseSensitive");
				ignoreRobots = in.readBoolean("ignoreRobots");
				HTTPBase = FileUtil.readUTF(in, "HTTPBase");
				// Log directory and cgi values exist only in streams before 16 and are discarded.
				if (version < 16) {
					FileUtil.readUTF(in, "logDirectory");
				}
				httpDefault = FileUtil.readUTF(in, "httpDefault");
				if (version < 16) {
					FileUtil.readUTF(in, "cgi");
				}
				url = (URL)in.readObject("url");
				ftpHost = FileUtil.readUTF(in, "ftpHost");
				ftpUser = FileUtil.readUTF(in, "ftpUser");
				if (version >= 12) {
					ftpPassword = in.readEncryptedString("ftpPassword");
				} else {
					ftpPassword = FileUtil.readUTF(in, "ftpPassword");
				}
				ftpDirectory = FileUtil.readUTF(in, "ftpDirectory");
				localDirectory = FileUtil.readUTF(in, "localDirectory");
				// Stops versions 9 and above from running into the object-based reads of versions
				// 1 to 8.
				break;
			// Six discarded values precede the older fields in version 8.
			case 8:
				// skip obsolete fields
				if (version < 17) {
					FileUtil.readUTF(in, "");
					in.readInt("");
					FileUtil.readUTF(in, "");
					FileUtil.readUTF(in, "");
					FileUtil.readUTF(in, "");
					FileUtil.readUTF(in, "");
				}
			case 7:
				file = (String) in.readObject("file");
			case 6:
				httpServerName = (String) in.readObject("httpServerName");
			case 5:
				caseSensitive = in.readBoolean("caseSensitive");
				ignoreRobots = in.readBoolean("ignoreRobots");
			case 4:
				HTTPBase = (String) in.readObject("HTTPBase");
			case 3:
				in.readObject("logDirectory");
			case 2:
				httpDefault = (String) in.readObject("httpDefault");
				in.readObject("cgi");
			case 1:
				url = (URL)in.readObject("url");
				ftpHost = (String)in.readObject("ftpHost");
				ftpUser = (String)in.readObject("ftpUser");
				ftpPassword = (String)in.readObject("ftpPassword");
				ftpDirectory = (String)in.readObject("ftpDirectory");
				localDirectory = (String)in.readObject("localDirectory");
				break;
			default:
				// Reached for 0 or any version newer than 18.
				throw new UnsupportedVersion(version);
		}
		
		// Version 3 carries no HTTPBase, so setURL derives it from the restored URL.
		if (version == 3) {
			// do this to translate from internal URL design to external model
			setURL(url);
		}
			
	}
	
	/**
	 * Creates the instance from the class name in the stream, so a subclass comes back as its own
	 * type; that class needs an accessible no-argument constructor. The startClass and endClass
	 * calls must pair with those in writeOn.
	 */
	public static Location readFrom(SerializationInput in)
		throws IOException, ClassNotFoundException {
		Location loc;
		try {
			in.startClass();
			Class<?> toolClass = Class.forName(in.readClassName());
			loc = (Location) toolClass.newInstance();
		} catch (IllegalAccessException e1) {
			// Reflection failures are turned into a bare IOException, losing the cause.
			throw new IOException();
		} catch (InstantiationException e2) {
			throw new IOException();
		}
		loc.readExternal(in);
		in.endClass();
		return loc;
	}
	
	protected void writeExternal(SerializationOutput out) throws IOException {
		// The field order below must match the version 18 path through readExternal; a change of
		// layout needs a new version number and a new case there.
		out.writeByteVersion(18);
		
		FileUtil.writeUTF(out, aliases, "alias");
		
		out.writeBoolean(isWindows, "isWindows");
		out.writeBoolean(followLinks, "followLinks");
		out.writeBoolean(showFormDialog, "showFormDialog");
		out.writeBoolean(invokeMultipleCGI, "invokeMultipleCGI");
		out.writeBoolean(invokeDefaultForm, "invokeDefaultForm");
		out.writeBoolean(passCookies, "passCookies");
        FileUtil.writeUTF(out, file, "file");
        FileUtil.writeUTF(out, httpServerName, "httpServerName");
        out.writeBoolean(caseSensitive, "caseSensitive");
        out.writeBoolean(ignoreRobots, "ignoreRobots");
        FileUtil.writeUTF(out, HTTPBase, "HTTPBase");
        FileUtil.writeUTF(out, httpDefault, "httpDefault");
        out.writeObject(url, "url");
        FileUtil.writeUTF(out, ftpHost, "ftpHost");
        FileUtil.writeUTF(out, ftpUser, "ftpUser");
	    // the null password is saved if the current password is temporary.
		if (temporaryFTPPassword) {
			out.writeEncryptedString(null, "ftpPassword");
		} else {
			out.writeEncryptedString(ftpPassword, "ftpPassword");
		}
		FileUtil.writeUTF(out, ftpDirectory, "ftpDirectory");
		FileUtil.writeUTF(out, localDirectory, "localDirectory");
	}
	
	/**
	 * The class name is written first so readFrom can rebuild the right class.
	 */
	public void writeOn(SerializationOutput out) throws IOException {
		out.startClass(this);
		out.writeClassName();
		
		writeExternal(out);
		
		out.endClass();
	}
		
	/**
	 * Copies every field; the alias vector is cloned so edits to one Location's aliases do not
	 * change the other, and the temporary password flag is copied with the password.
	 */
	public void copy(Location source) {
		url 				= source.url;
		if (source.aliases == null)
			this.aliases = null;
		else
			this.aliases = (Vector<String>) source.aliases.clone();
			
		HTTPBase            = source.HTTPBase;
		httpDefault         = source.httpDefault;
		httpServerName      = source.httpServerName;
		
		followLinks      = source.followLinks;
		caseSensitive       = source.caseSensitive;
		ignoreRobots        = source.ignoreRobots;
		invokeMultipleCGI   = source.invokeMultipleCGI;
		invokeDefaultForm   = source.invokeDefaultForm;
		passCookies         = source.passCookies;
		showFormDialog      = source.showFormDialog;
		
		ftpHost             = source.ftpHost;
		ftpUser             = source.ftpUser;
		ftpPassword         = source.ftpPassword;
		temporaryFTPPassword= source.temporaryFTPPassword;
		ftpDirectory        = source.ftpDirectory;
		localDirectory      = source.localDirectory;
		file                = source.file;
		isWindows           = source.isWindows;
	}
	
	/**
	 * Retrieves the password from the user.
	 * Since the password is not encrypted and saved we consider it a temporary
	 * password.
	 */
	
	public FTPConnection connectFTP(JFrame frame)
		throws InterruptedException, IOException
	{
		// Uses the directory as it is instead of creating it.
		return connectFTP(frame, false);
	}
	
	/**
	 * Picks the password in this order: the stored one, an empty one for the anonymous user, one
	 * typed into a dialog when a frame is given, else empty. ftpUser must be set when no password
	 * is stored, since it is dereferenced. The caller owns the returned connection and must
	 * disconnect it.
	 */
	public FTPConnection connectFTP(JFrame frame, boolean create)
		throws InterruptedException, IOException
	{
		FTPConnection ftp = null;
		boolean setTemp = false;
		String password = null;
		if (ftpPassword != null) {
			password = ftpPassword;
		} else if (ftpUser.equals(ANONYMOUS_USER)) {
			password = "";
			setTemp = true;
		} else if (frame != null) {
			GetPasswordDialog gpd = new GetPasswordDialog(
				STR_ENTER_PASSWORD,
				WebtoolConstants.get(
					"enter.password.to.compound", ftpHost, ftpUser));
			
			// A null result is turned into an empty password below.
			password = gpd.getResult();
			setTemp = true;
		}
		
		if (password == null) {
			password = "";
		}
		
		ftp = new FTPConnection(ftpHost);
		ftp.setSkipLinks(!followLinks);
		ftp.setUser(ftpUser);
		ftp.setPassword(password);
		ftp.connect();
		// The temporary password is kept only after connect succeeds, so later calls reuse it
		// without asking again while it stays hidden from the getter and from saving.
		if (setTemp) {
			ftpPassword = password;
			temporaryFTPPassword = true;
		}
		
		boolean ready = false;
		// On a failed mkdirs or chdir the connection is closed and the original exception still
		// propagates; errors from the disconnect are only logged so they do not replace it.
		try {
			if (create) {
				ftp.mkdirs(ftpDirectory);
			} else {
				ftp.chdir(ftpDirectory);
			}
			ready = true;
		} finally {
			if (!ready) {
				try {
					ftp.disconnect();
				} catch (IOException ioe) {
					AppLogger.logException(ioe);
				} catch (InterruptedException ie) {
					AppLogger.logException(ie);
				}
			}
		}
		return ftp;
	}

    /**
     * True when any of the three kinds of location is set, without checking that it can be
     * reached.
     */
    public boolean isUsable() {
        // The possibility of ftpDirectory == null is ignored.
        if (localDirectory != null) {
            // we consider a local Location to be usable.
            
            return true;
        }
        if (ftpHost != null) {
            return true;
        }
        if (url != null) {
            return true;
        }
        return false;
    }
	
	/**
	 * Returns the file field.
	 * @return The value of the file field.
	 */
	
	public String getFile() {
		return file;
	}
	
	/**
	 * Sets the file field.
	 * @param f The value to store.
	 */
	
	public void setFile(String f) {
		file = f;
	}
	
	/**
	 * Creates a flat copy of Location object.
	 * @return A flat copy.
	 */
	
	public Location Clone() {
		// Shallow copy from Object.clone, so unlike copy the alias vector is shared between both
		// objects.
		try {
			return (Location) (super.clone());
		} catch (CloneNotSupportedException e) {
			throw new UnreachableCodeException();
		}
	}
	
	/**
	 * Null-safe string comparison: two nulls are equal, one null is not.
	 */
	private boolean streq(String first, String second) {
		if (first == null) {
			if (second == null) {
				return true;
			} else {
				return false;
			}
		} else {
			if (second == null) {
				return false;
			} else {
				return first.equals(second);
			}
		}
	}
	
	/**
	 * Returns whether this instance can behave as another location.
	 * @return True if this instance can behave as another. 
	 */
	
	public boolean isSameAs(Location other) {
		// Compares the location and the crawl settings that affect which files are seen, but not
		// passwords, aliases, isWindows or the CGI, form and cookie options.
		if (this.caseSensitive != other.caseSensitive) {
			return false;
		}
		if (this.ignoreRobots != other.ignoreRobots) {
			return false;
		}
		
		if (this.followLinks != other.followLinks) {
			return false;
		}
		
		if (this.url == null) {
			if (other.url != null) {
				return false;
			}
		} else {
			if (other.url == null || !URLUtil.equals(this.url, other.url)) {
				return false;
			}
		}
		if (!streq(HTTPBase, other.HTTPBase)) {
			return false;
		}
		if (!streq(httpDefault, other.httpDefault)) {
			return false;
		}
		if (!streq(httpServerName, other.httpServerName)) {
			return false;
		}
		if (!streq(ftpHost, other.ftpHost)) {
			return false;
		}
		if (!streq(ftpUser, other.ftpUser)) {
			return false;
		}
		if (!streq(ftpDirectory, other.ftpDirectory)) {
			return false;
		}
		if (!streq(localDirectory, other.localDirectory)) {
			return false;
		}
		if (!streq(file, other.file)) {
			return false;
		}
		
		return true;
	}
	
	/**
	 * Returns <code>true</code> if this Location represents
	 * a zip file, <code>false</code> otherwise.
	 * @return <code>true</code> if this Location represents
	 * a zip file, <code>false</code> otherwise.
	 */
	
	public boolean isZip() {
		// The suffix test is case-sensitive, so "site.ZIP" is not treated as a zip.
		if (localDirectory == null) {
			return false;
		} else {
			return localDirectory.endsWith(ZIP_EXTENSION);
		}
	}
	
	/**
	 * Returns the <code>isWindows</code> field of the Location object:
	 * <code>true</code> if the Location represents a
	 * Windows directory, <code>false</code> otherwise.
	 * @return The <code>isWindows</code> field of the Location object.
	 */
	
	public boolean getIsWindows() {
		return this.isWindows;
	}
	
	/**
	 * Sets the <code>isWindows</code> field of the Location object
	 * to <code>b</code>.
	 * @param b The new value of Location.this.isWindows
	 * @see #getIsWindows()
	 */
	
	public void setIsWindows(boolean b) {
		this.isWindows = b;
	}
	
	/**
	 * Removes the item's file from a local directory or over FTP and reports success; a local file
	 * that is already missing counts as deleted, and an HTTP-only location returns false.
	 */
	public boolean delete(StaticItem item) {
		
		if (localDirectory != null) {
			String n = item.getRelativePath(this, File.separatorChar);
			File f = new File(this.localDirectory, n);
			if (!f.exists()) {
				return true;
			}
			return f.delete();
		} else if (hasFTPConnection()) {
			FTPConnection ftp = null;
			try {
				
				// The application console serves as the parent frame in case a password must be
				// asked for.
				ftp = connectFTP(App.getApp().getConsole());
				String n = item.getRelativePath(this, File.separatorChar);
				
				boolean ret = ftp.rm(n);
				ftp.disconnect();
				return ret;
			} catch (IOException e) {
				AppLogger.logException(e);
			} catch (InterruptedException e2) {
				AppLogger.logException(e2);
			}
			// After a failure the connection opened earlier is closed and false returned.
			if (ftp != null) {
				try {
					ftp.disconnect();
					return false;
				} catch (IOException ioe) {
					AppLogger.logException(ioe);
				} catch (InterruptedException ie) {
					AppLogger.logException(ie);
				}
			}
			return false;

		} else {
			return false;
		}
	}
	
	public MIMEType getType() {
		// The type comes from the URL; locations without one have a null type.
		if (url != null) {
			return MIMEManager.getDefault().getType(this.url);
		} else{
			return null; //use null type by default
		}
	}    
	
	
	@Override
	public String toString() {
		StringBuffer buffer = new StringBuffer(TO_STRING_PREFIX);
		if (url != null) {
			buffer.append(URL_PREFIX + url);
		}
		if (localDirectory != null) {
			buffer.append(FILE_PREFIX + localDirectory);
		}
		if (hasFTPConnection()) {
			buffer.append(FTP_PREFIX + ftpUser + '@' + ftpHost);
		}
		
		buffer.append(']');
		
		return buffer.toString();
	}
	
    /**
     * Check whether URL for this Location points to local server
     * @return true if server points to the local machine
     */
    
    public boolean isLocalServer() {
        // Besides the textual checks, the host is resolved and compared with the local host
        // address, which may need a name lookup; a name that cannot be resolved gives false.
        if (url == null) {
            return false;
        }
        try {
            String host = url.getHost();
            // just check for local address or loopback address
            if (!host.equals(LOOPBACK_ADDRESS) &&
				!host.equals(LOCALHOST) &&
				!InetAddress.getByName(host)
					.equals(InetAddress.getLocalHost()))
			{
                return false;
            }
            
        } catch (UnknownHostException e) {
            return false;
        }
        return true;
    }
    
	/**
	 * Add a String alias to list of Strings
	 * @param alias A String to save as an alias for this Location.
	 */
	public void addAlias(String alias) {
		// Creates the vector on first use and skips an alias already present.
		if (this.aliases == null)
			this.aliases = new Vector<String>();
		if (!this.aliases.contains(alias))
				aliases.add(alias);
	}
	
	/** 
	 * Reduce a full URL to root domain, keeping protocol, host and port.
	 */
	public void reduceToDomain() {
		if (this.url == null) {
			return;
		}
		String httpDomain = this.url.getProtocol() + "://" +
							this.url.getHost();
		
		//if port is set, show it
		if (this.url.getPort() != -1) {
			httpDomain += ":" + this.url.getPort();
		}
		httpDomain+="/";
		try {
			setURL(httpDomain);
		} catch (MalformedURLException mex) {
			// On a malformed result the old URL stays, because setURL(String) throws before
			// changing anything.
			AppLogger.logException(mex);
		}
						
	}
	/**
	 * Set URL domain based on a URL String.
	 * @param url A URL String
	 * @throws MalformedURLException Thrown if url is a MalformedURL.
	 */
	public void setURLDomain(String url)
		throws MalformedURLException
	{
		// If the string is malformed the exception leaves the previous URL in place and no
		// reduction happens.
		setURL(url);
		reduceToDomain();
	}
	
	@Override
	public boolean equals(Object obj) {
	    if (obj instanceof Location) {
	        Location other = ( (Location) obj) ;
	        // Unlike isSameAs, every field takes part, including aliases, the password and whether
	        // it is temporary.
	        if (
			Util.equals(this.url, other.url) &&
			Util.equals(other.aliases, this.aliases) &&
			
			Util.equals(this.HTTPBase, other.HTTPBase) &&
			Util.equals(this.httpDefault, other.httpDefault) &&
			Util.equals(this.httpServerName, other.httpServerName) &&
			
	          this.followLinks == other.followLinks &&
			this.caseSensitive == other.caseSensitive &&
			this.ignoreRobots == other.ignoreRobots && 
			this.invokeMultipleCGI == other.invokeMultipleCGI &&
			this.invokeDefaultForm == other.invokeDefaultForm && 
			this.passCookies == other.passCookies &&
			this.showFormDialog == other.showFormDialog &&
			
			Util.equals(this.ftpHost, other.ftpHost) &&
			Util.equals(this.ftpUser, other.ftpUser) &&
			Util.equals(this.ftpPassword, other.ftpPassword) &&
			this.temporaryFTPPassword == other.temporaryFTPPassword &&
			Util.equals(this.ftpDirectory, other.ftpDirectory) &&
			Util.equals(this.localDirectory, other.localDirectory) &&
			
			Util.equals(this.file, other.file) && this.isWindows == other.isWindows) {
	            return true;
	        } else {
		    return false;
	        }
	    }
	    else {
	        return false;
	    }
	} 
}
