/*
 * Shared integer codes for HTML cleanup: DTD choices numbered 0 to 6 and three severity levels 0
 * to 2, plus the XML declaration text, alongside the inherited HTMLConstants.
 */
package webtool.html.cleanup;

import com.ellelia.html.HTMLConstants;

public interface CleanupConstants extends HTMLConstants {

  public static final int DTD_NONE=0;
  public static final int DTD_TRANSITIONAL=1;
  public static final int DTD_STRICT=2;
  public static final int DTD_FRAMESET=3;
  public static final int DTD_AUTOMATIC=4;
  public static final int DTD_HTML=5;
  public static final int DTD_XHTML_FRAGMENT=6;
  
  public static final int INFORMATIONAL=0;
  public static final int SIGNIFICANT=1;
  public static final int ERROR=2;

	public final static String XML_VERSION_HEADER="<?xml version=\"1.0\"?>";
}
