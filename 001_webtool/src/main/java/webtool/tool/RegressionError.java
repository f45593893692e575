/*
 * Represents a regression error in the error view: it ties a referring page to an optional list of
 * recorded differences and opens a diff dialog from a popup menu item or on activation.
 * writeExternal always writes version 2, which is the base error data followed by a difference
 * count and each difference. readExternal accepts versions 1 and 2, and a version 1 record leaves
 * the list null. The dialog is offered only when the referring item resolves to a PathItem that
 * has RegressionInfo and the list is non-empty.
 */
package webtool.tool;

import com.ellelia.app.App;
import com.ellelia.file.Difference;
import com.ellelia.file.StrCacheWriter;
import com.ellelia.util.SerializationInput;
import com.ellelia.util.SerializationOutput;
import com.ellelia.util.UnsupportedVersion;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.IOException;
import java.util.Iterator;
import java.util.Vector;

import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;

import webtool.app.WebtoolConstants;
import webtool.diff.CompareInput;
import webtool.diff.CompareInputProvider;
import webtool.errview.ErrorContext;
import webtool.errview.ErrorContextLoader;
import webtool.errview.ErrorContextSourceRange;
import webtool.path.PathItem;
import webtool.site.WebItem;
import webtool.site.WebItemReference;

public class RegressionError extends ErrorContext
    implements CompareInputProvider
{
  private static final String STR_REGRESSION_ERROR = WebtoolConstants.get("regression.error");
  private static final String STR_REGRESSION_ERRORS = WebtoolConstants.get("regression.errors");
  private static final String STR_REGRESSION_RESULTS = WebtoolConstants.get("regression.results2");
  
  private static final byte VERSION = 2;  // version 2 serializes the differences list
  
  private Vector<Difference> differences = null;
  /**
   * Not part of the persisted form, so it stays null after reading until setCompareInput is
   * called.
   */
  private transient CompareInput compareInput;
  
  public RegressionError()
  {
  }
  
  public RegressionError(WebItemReference ref, int line)
  {
    // Zero timestamp and no differences, so errors built this way never offer the diff dialog.
    this(ref, new ErrorContextSourceRange(line), 0L, null);
  }

  public RegressionError(WebItemReference ref, ErrorContextSourceRange range, long stamp, Vector<Difference> differences)
  {
    super(ref, range, stamp);
    this.differences = differences;
  }

  public String getMessage()
  {
    return STR_REGRESSION_ERROR;
  }
  
  public int getID()
  {
    return REGRESS_ID;
  }

  public String getHelp()
  {
    return "regerr.htm";
  }

  public String getLabel()
  {
    return STR_REGRESSION_ERRORS;
  }
  
  public int compareTo(ErrorContext e)
  {
    int ret;
    // Any two regression errors compare equal. Against another kind, the order is the difference
    // of IDs: if e's ID is 5 and this ID is 3, the result is 2.
    if (!(e instanceof RegressionError))
    {
      ret = e.getID() - getID();
    }
    else
    {
      ret = 0;
    }
    return ret;
  }

  protected void readExternal(ErrorContextLoader loader, SerializationInput in)
      throws IOException, ClassNotFoundException
  {
    byte version = in.readByteVersion();

    // Checked before super.readExternal, so no base data is consumed from an unknown layout.
    if (version < 1 || version > VERSION)
    {
      throw new UnsupportedVersion(version);
    }

    super.readExternal(loader, in);
    switch (version)
    {
      case 1: // version 1 carries no differences
        break;
      case 2:
        int diffCount = in.readInt("differencesSize");
        // A count of zero leaves the list null, as writeExternal writes zero for a null list. Null
        // and empty lists therefore both read back as null.
        if (diffCount > 0)
        {
          differences = new Vector<Difference>();
          for (; diffCount > 0; --diffCount)
          {
            Difference diff = Difference.readFrom(in);
            differences.add(diff);
          }
        }
        break;
      default:
        throw new UnsupportedVersion(version);
    }
  }

  protected void writeExternal(SerializationOutput out, StrCacheWriter scw) throws IOException
  {
    out.writeByteVersion(VERSION);
    super.writeExternal(out, scw);
    if (differences != null)
    {
      out.writeInt(differences.size(), "differencesSize");
      Iterator<Difference> diffs = differences.iterator();
      while (diffs.hasNext())
      {
        Difference diff = diffs.next();
        diff.writeOn(out);
      }
    }
    else
    {
      // The count is written even for null, so a version 2 reader always finds the size field.
      out.writeInt(0, "differencesSize");
    }
  }

  public boolean addMenu(JPopupMenu menu)
  {
    super.addMenu(menu);
    
    WebItemReference ref = getReferringPage();
    if (ref != null)
    {
      // Resolves the reference to its web item, so the PathItem check tests the actual item.
      ref = ref.getWebItem();
    }

    if (ref instanceof PathItem)
    {
      final PathItem pi = (PathItem) ref;
      final RegressionInfo info = RegressionInfo.getInfo(pi, false);
      if (info != null )
      {
        if (differences != null && differences.size() > 0)
        {
          JMenuItem item = new JMenuItem(STR_REGRESSION_RESULTS);
          item.addActionListener(new ActionListener()
          {
            public void actionPerformed(ActionEvent e)
            {
              // The listener reads the differences field when clicked, not when the menu was
              // built.
              new RegressionDiffDialog(pi, info, differences);
            }
          });
          // The lock is checked once, at menu build time. A locked app still shows the item, but
          // disabled.
          item.setEnabled(!App.isAppLocked());
          menu.add(item);
        }
      }
    }
    // Returns true whether or not the results item was added.
    return true;
  }
  
  public void doActivate()
  {
    // Unlike the menu, activation does nothing at all while the app is locked.
    if (!App.isAppLocked())
    {
      WebItemReference ref = getReferringPage();
      WebItem wi = ref != null ? ref.getWebItem() : null;
      if (wi instanceof PathItem)
      {
        PathItem pi = (PathItem) wi;
        RegressionInfo info = RegressionInfo.getInfo(pi, false);
        if (info != null 
            && differences != null && differences.size() > 0)
        {
          new RegressionDiffDialog(pi, info, differences);
        }
      }
    }
  }
  
  protected void copyFrom(ErrorContext error)
  {
  }

  /**
   * @return Returns the compareInput.
   */
  public CompareInput getCompareInput()
  {
    return compareInput;
  }

  /**
   * @param compareInput The compareInput to set.
   */
  public void setCompareInput(CompareInput compareInput)
  {
    this.compareInput = compareInput;
  }
}
