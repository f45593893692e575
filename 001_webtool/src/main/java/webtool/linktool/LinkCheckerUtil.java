package webtool.linktool;

import com.ellelia.file.FileUtil;
import com.ellelia.net.URLUtil;
import com.ellelia.util.AppLogger;
import com.ellelia.util.StringUtil;

import java.io.File;
import java.net.MalformedURLException;
import java.net.URL;

import webtool.site.FileReference;
import webtool.site.NamedReference;
import webtool.site.URLReference;
import webtool.site.WebItem;
import webtool.site.WebItemReference;
import webtool.site.WebRoot;
import webtool.site.WebSite;

/**
 * LinkCheckerUtil provides utilites for LinkChecker
 */
public class LinkCheckerUtil
{
  /** The file protocol. */
  private static final String NL_FILE_PROTOCOL = "file:/";

  /** Mail to string. */
  final static String NL_MAILTO = "mailto:";

  /**
   * Indicates whether the url is mailto.
   * @param url The url.
   * @return boolean true if url is mailto.
   */
  public static boolean isMailto(String url)
  {
    return StringUtil.startsWithIgnoreCase(url, NL_MAILTO);
  }
  
  /**
   * Removes mailto part from url.
   * @param url The url to process.
   * @return The url without "mailto:" part.
   */
  public static String trimMailto(String url)
  {
    // This removes the first seven characters without checking that they are "mailto:", so callers
    // test isMailto first, and any query part. A value of exactly "mailto:" or shorter is returned
    // unchanged.
    if (url != null && (url.length() > NL_MAILTO.length()))
    {
      url = url.substring(NL_MAILTO.length());
      int query = url.indexOf('?');
      if (query >= 0)
      {
        url = url.substring(0, query);
      }
    }
    return url;
  }

  /**
   * Removes anchor from url.
   * @param url The url to process.
   * @return The url without anchor.
   */
  public static String trimAnchor(String url)
  {
    // Everything from the first '#' onward is cut. url must not be null.
    int idx = url.indexOf('#');
    if (idx > -1)
    {
      url = url.substring(0, idx);
    }
    return url;
  }

  /**
   * Cleans up the URL.
   * <UL>
   * <LI>Resolves '../' against the preceding directory
   * <LI>Changes all '\' to '/'
   * <LI>Removes './'
   * </UL>
   * Parameters are left out of the cleanup and appended again afterwards.
   * A file:/ URL followed directly by a drive letter is changed to file:///.
   */
  public static String cleanURL(String dirtyURL)
  {
    // Create a new String to work with.
    String cleanURL = dirtyURL;

    // Remove any parameters.
    int argIndex = dirtyURL.indexOf('?');

    // The query string is set aside so that its '\', '../' and './' are not rewritten. It is
    // appended again from the original string.
    if (argIndex > -1)
    {
      cleanURL = cleanURL.substring(0, argIndex);
    }
    
    // changes all '\' to '/'
    cleanURL = cleanURL.replace('\\', '/');

    // Search for the '../' string.
    final String DOTDOTSLASH = "../";
    int slashIndex = cleanURL.indexOf(DOTDOTSLASH);
    // The search restarts from the start after each rewrite, so chained "../../" sequences are
    // resolved one at a time.
    while (slashIndex > -1)
    {
      // Get a substring up to the '..'.
      String firstHalf = cleanURL.substring(0, Math.max(slashIndex - 1, 0));
      // Get a substring from the '../'
      String secondHalf = cleanURL.substring(slashIndex + DOTDOTSLASH.length());

      // Find the directory up to go up.
      int newEnd = firstHalf.lastIndexOf('/');
      // Cut the directory out.
      firstHalf = firstHalf.substring(0, newEnd + 1);

      // New we are going to put back a new cleanURL String.
      cleanURL = firstHalf + secondHalf;

      // Point again to the first ../ in case there is anothe one.
      slashIndex = cleanURL.indexOf(DOTDOTSLASH);
    }
    // Remove ./ since it is just equivalent to /
    cleanURL = cleanURL.replace("./", "");
    // Re-append the arguments.
    if (argIndex > -1)
    {
      cleanURL += dirtyURL.substring(argIndex);
    }
    // Check here for a broken file:// URL.
    if (isMalformedFileURL(cleanURL))
    {
      cleanURL = cleanURL.substring(NL_FILE_PROTOCOL.length());
      cleanURL = "file:///" + cleanURL;
    }
    return cleanURL;
  }

  /**
   * Checks for a malformed file URL, i.e. file:/ followed directly by a
   * letter such as a drive letter (file:/C:/Blah/). It should be file:///
   * as part of the URI spec.
   */
  private static boolean isMalformedFileURL(String url)
  {
    boolean isMalformedURL = false;
    if (url.startsWith(NL_FILE_PROTOCOL))
    {
      char c = url.charAt(NL_FILE_PROTOCOL.length());
      isMalformedURL = Character.isLetter(c);
    }
    return isMalformedURL;
  }
  
  /**
   * Creates the URL from file or URL URLReference, resolving relatively
   * denoted URLs.
   * 
   * @param urlPath The string to be make URL from
   * @param checker LinkChecker
   * @return The fully resolved URL.
   * @exception MalformedURLException Thrown when cannot make URL from base and
   *              urlPath strings.
   */
  public static URL createURL(String urlPath, LinkChecker checker) 
    throws MalformedURLException
  {
    URL url = null;
    
    URL base = checker.getBase();
    // Resolution order is: the checker's base, then its base URL, then urlPath as an absolute URL.
    // In the last case a relative path yields null instead of an exception.
    if (base == null)
    {
      URL baseURL = checker.getBaseURL();
      if (baseURL == null)
      {
        try
        {
          url = new URL(urlPath);
        }
        catch(MalformedURLException e)
        {
          url = null;
        }
      }
      else
      {
        url = URLUtil.newURL(baseURL, urlPath);
      }
    }
    else
    {
      if (isFileURL(base))
      {
        url = createFileURL(base, urlPath, checker);
      }

      // If createFileURL did not handle the path or returned null, the path is resolved normally
      // against the base. That call may throw MalformedURLException.
      if (url == null)
      {
        url = new URL(checker.getBase(), urlPath);
      }
    }

    return url;
  }
  
  /**
   * Handle FileReference relative link options
   * @param base Parent url
   * @param urlPath To resolve agains parent
   * @param checker LinkChecker
   * @return File URL, or null if no processing needed
   */
  private static URL createFileURL(URL base, String urlPath, LinkChecker checker)
  {
    URL fileURL = null;
    
    RelativeLinkInfo info = checker.getInfo();
    // Only a root-relative path with selection 0 is handled here: the leading '/' is dropped and
    // the rest is resolved against the site root.
    if (info != null &&
        info.getSelection() == 0 &&
        urlPath.startsWith("/"))
    {
      urlPath = urlPath.substring(1);

      WebItem page = checker.getPage();
      WebSite site = page.getSite();
      
      if (site != null)
      {
        WebRoot root = site.getRoot();
         
        try
        {
          fileURL = root.resolveURL(urlPath);
        }
        catch (MalformedURLException mue)
        {
          // The failure is passed to the checker and null is returned, so createURL falls back to
          // resolving against the base.
          checker.malformedURL(urlPath, mue);
        }
      }
    }
    
    return fileURL;
  }
  
  /**
   * Check if the URL should be file.
   */
  private static boolean isFileURL(URL url)
  {
    String protocol = url.getProtocol();
    // This tests whether the protocol is a prefix of "file:/", so "file" matches.
    return NL_FILE_PROTOCOL.startsWith(protocol);
  }
  
  /**
   * Retrieve URL from WebItemReference.
   * The result is passed through cleanURL.
   * @param reference for which to determine URL
   * @return URL for reference
   */
  public static String getFullURL(WebItemReference reference)
  {
    String fullURL = "";

    if (reference instanceof URLReference)
    {
      URLReference urlRef = (URLReference)reference;
      fullURL = urlRef.getURL().toString();
    }
    else if (reference instanceof FileReference)
    {
      FileReference fileRef = (FileReference)reference;
      File file = fileRef.getFile();
      fullURL = FileUtil.toURLString(file);
      // The file URL is decoded so escapes such as %20 become plain characters before cleaning.
      fullURL = URLUtil.decode(fullURL, null, false);
    }
    else if (reference instanceof WebItem)
    {
       WebItem itemReference = (WebItem)reference;
       fullURL = itemReference.getURL();
    }
    else if (reference instanceof NamedReference)
    {
      NamedReference namedReference = (NamedReference)reference;
      fullURL = namedReference.getName();
    }
    else
    {
      // An unknown reference type is logged and leaves fullURL as "".
      AppLogger.firewall("Unexpected reference type: " + reference);
    }
      
    // The getters above may return null; a null value skips cleaning and is returned as is.
    if (fullURL != null)
    {
      fullURL = LinkCheckerUtil.cleanURL(fullURL);
    }
    
    return fullURL;
  }
  
  /**
   * Create WebItemReference based on absolute URL.
   * @param urlPath Absolute URL
   * @return WebItemReference for specified URL, or null if it is malformed
   */
  public static WebItemReference createReference(String urlPath)
  {
    WebItemReference ref = null;
    
    try
    {
      URL url = new URL(urlPath);
      ref = createReference(url);
    }
    catch (MalformedURLException e)
    {
      // A malformed URL yields a null reference.
    } 
    
    return ref;
  }
  
  /**
   * Create FileReference for file URLs, URLReference otherwise.
   * @param url Absolute URL
   * @return WebItemReference for specified URL
   */
  public static WebItemReference createReference(URL url)
  {
    WebItemReference ref = null;
    
    // A file URL becomes a FileReference built from the URL's path; every other protocol becomes a
    // URLReference.
    if (url.getProtocol().equals("file"))
    {
      ref = new FileReference(new File(URLUtil.decode(url.getPath(), null, false)));
    }
    else
    {
      ref =  new URLReference(url);
    }
    
    return ref;
  }
}
