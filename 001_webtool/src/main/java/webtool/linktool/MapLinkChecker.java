package webtool.linktool;

import com.ellelia.util.AppLogger;

import java.util.Iterator;
import java.util.Vector;

import webtool.app.WebtoolConstants;

/**
 * MapLinkChecker checks the map references against map names.
 */
public class MapLinkChecker
{
  /** Map names (USEMAP). */
  private Vector<String> myMaps = null;
  /** Map refs (USEMAP). */
  private Vector<DeferredCheck> mapChecks = null;
  /** Checker being used. */
  private LinkChecker   linkChecker = null;
  
  MapLinkChecker(LinkChecker linkChecker)
  {
    this.linkChecker = linkChecker;
  }
  
  /**
   * Process USEMAP reference
   * @param s USEMAP reference
   * @throws InterruptedException if interrupted.
   */
  void processMapUse(String s)
    throws InterruptedException
  {
    if (linkChecker.checkWhitespace(s))
    {
      // Handle the USEMAP portion.
      String ref = s.trim();

      // Only "#name" with at least one character after '#' is deferred. Other forms are logged as
      // unsupported and never checked.
      if ((ref.length() >= 2) && (ref.charAt(0) == '#'))
      {
        if (mapChecks == null)
        {
          mapChecks = new Vector<DeferredCheck>();
        }
  
        // The check is deferred because the matching MAP name may appear later in the page.
        // doMapChecks compares against all names collected by then.
        mapChecks.addElement(linkChecker.getDeferredCheck(ref, linkChecker.getResponsible()));
      }
      else
      {
        AppLogger.showMessage(WebtoolConstants.get(
          "unsupported.map.link.compound", s));
      }
    }
  }
  
  /**
   * Process MAP reference
   * @param s MAP
   * @throws InterruptedException if interrupted
   */
  void processMapName(String s)
    throws InterruptedException
  {
    // Names are trimmed, and empty names are ignored.
    s = s.trim();
    if (s.length() > 0)
    {
      if (myMaps == null)
      {
        myMaps = new Vector<String>();
      }
  
      myMaps.add(s);
    }
  }
  
  void doMapChecks()
  {
    if (mapChecks != null)
    {
      Iterator<DeferredCheck> it = mapChecks.iterator();
      while (it.hasNext())
      {
        DeferredCheck check = it.next();
  
        String ref = check.getAnchor();
        // With no MAP names collected at all, every USEMAP reference is reported, and null is
        // passed as the list of available names.
        if ((myMaps == null) || !myMaps.contains(ref))
        {
          linkChecker.reportMissingAnchor(check, myMaps);
        }
      }
    }
  }
}
