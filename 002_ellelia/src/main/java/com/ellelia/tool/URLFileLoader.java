/*
 * Turns a usable that points at a ".urls" list, given as a local file or a URL, into an
 * AssortedBatch of the usables named on its lines, and passes any other usable through unchanged.
 * Each line is split on commas into a location, an optional username and an optional password. The
 * location becomes a usable through UsableUtil, repeats are dropped, and URL usables receive the
 * credentials. A read failure is shown as a message and yields null instead of throwing.
 */
package com.ellelia.tool;

import com.ellelia.file.FileProvider;
import com.ellelia.file.FileUtil;
import com.ellelia.net.URLUtil;
import com.ellelia.util.AppLogger;
import com.ellelia.util.Util;
import com.ellelia.util.csv.CSVTokenizer;

import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.Reader;
import java.net.URL;
import java.util.Iterator;
import java.util.Vector;

public class URLFileLoader {
    
  public final static String NL_EXTENSION = "urls";

  public URLFileLoader() {
  }
  
  public Usable createUsableFromURLs(Usable usable) {
  
    // Defaults to the input, so anything that is not a .urls list is returned as given.
    Usable retUsable = usable;
    File file = null;
    URL url = null;
    
    if (usable instanceof FileProvider) {
      file = ((FileProvider)usable).getFile();
    } else if (usable instanceof FileCache) {
      file = ((FileCache)usable).getFile();
    } else if (usable instanceof URLUsable) {
      url = (URL)((URLUsable)usable).getSpecific();
    }

    // The URL branch is reached only when no file was obtained, including when a file provider
    // returns a null file.
    if (file != null) {      
      if (isURLsFile(file.getName())) {
        retUsable = parseURLs(file);
      }
    } else if ((url != null) && (isURLsFile(url.getFile()))) {
        retUsable = parseURLs(url);
    }
    return retUsable;
  }
  
  /**
   * The extension is compared ignoring case, so "list.URLS" qualifies; null or empty names give
   * false.
   */
  public static boolean isURLsFile(String fileName){
    if (fileName != null && fileName.length() > 0){
      String ext = FileUtil.getExtension(fileName);
      if (ext != null){
        if (ext.equalsIgnoreCase(NL_EXTENSION)){
          return true;
        }
      }
    }
    return false; 
  }
  
  /**
   * Get a list of the URLUsables from the specified .urls file location.
   * 
   * @param urlsFile .urls file location
   * @return URLUsables represented in the .urls file
   */
  public static Vector<URLUsable> getUrlUsables(String urlsFile) {
    // Stays null, not empty, when the path is not a .urls file, parsing fails or no entry is a
    // URLUsable, so callers must check for null.
    Vector<URLUsable> urlUsables = null;
    
    if (isURLsFile(urlsFile)) {
      File theFile = new File(urlsFile);
      BatchUsable usable = parseURLs(theFile);
      
      if (usable instanceof AssortedBatch) {
        AssortedBatch theBatch = (AssortedBatch) usable;
        
        for (Iterator<?> it = theBatch.iterator(); it.hasNext();) {
          Object aUsable = it.next();
          if (aUsable instanceof URLUsable) {
            if (urlUsables == null) {
              urlUsables = new Vector<URLUsable>();
            }
            urlUsables.addElement((URLUsable) aUsable);
          }
        }
      }
    }
    
    return urlUsables;
  }
  
  private static BatchUsable parseURLs(File file) {
    BatchUsable retUsable = null;
    try {
      // A missing file raises FileNotFoundException, an IOException, so it is reported below; the
      // reader itself is closed by parseAndBuildUsable.
      FileReader reader = new FileReader(file);
      retUsable = parseAndBuildUsable(reader);
    } catch (IOException e) {
      AppLogger.showMessage(ToolConstants.get("error.parsing.file", new Object[] {
          file.toString(), Util.getMessage(e) }));
    }
    return retUsable;
  }
  
  private static BatchUsable parseURLs(URL url) {
    BatchUsable retUsable = null;
    try {
      retUsable = parseAndBuildUsable(URLUtil.createReader(url));
    } catch (IOException e) {
      AppLogger.showMessage(ToolConstants.get
          ("error.parsing.url", new Object[] {
          url.toString(), Util.getMessage(e) }));
    }
    return retUsable;
  }
  
  
  private static BatchUsable parseAndBuildUsable(Reader reader) throws IOException {
    StringBuilder buffer = new StringBuilder();
    String line;
    AssortedBatch retBatch = new AssortedBatch();
    Vector<ToolUsable> duplicateTracker = new Vector<ToolUsable>();
    try  {
      while (FileUtil.getLine(reader, buffer)) {
        line = buffer.toString();
        ProtectedURL dummyProtectedURL = parseLine(line);
        String location = dummyProtectedURL.getUrl();
        ToolUsable usable = (ToolUsable)UsableUtil.createUsable(location);
        // Lines whose location gives no usable are skipped, and for equal usables only the first
        // line is kept, along with its credentials.
        if (usable != null && !duplicateTracker.contains(usable)){
          duplicateTracker.add(usable);
          retBatch.add(usable);
          // Only URL usables take the username and password columns; other usable types ignore
          // them.
          if (usable instanceof URLUsable) {
            URLUsable theUrlUsable = (URLUsable) usable;
            theUrlUsable.setUsername(dummyProtectedURL.getUsername());
            theUrlUsable.setPassword(dummyProtectedURL.getPassword());
          }
        }
      }
    }
    finally {
      reader.close();
    }
    
    return retBatch;
  }
  
  private static ProtectedURL parseLine(String line) throws IOException {
    String username = null;
    String password = null;
    // Falls back to the whole line if the tokenizer yields no tokens.
    String location = line;
    
    final int URL_POS = 0;
    final int USERNAME_POS = 1;
    final int PASSWORD_POS = 2;
    
    int position = URL_POS;
    
    CSVTokenizer tokenizer = new CSVTokenizer(line, ",");
    while(tokenizer.hasMoreTokens()) {
      String token = tokenizer.nextToken().trim();
      if (position == URL_POS) {
        location = token;
      }else if (position == USERNAME_POS) {
        username = token;
      }else if (position == PASSWORD_POS) {
        password = token;
        break; // we're done
      }
      position++;
    }
    
    // special case strip off * and * as username and password
    if (username != null && username.equals("*") && password != null && password.equals("*")) {
      username = null;
      password = null;
    }
    
    return new ProtectedURL(location, username, password);
    
  }

}
