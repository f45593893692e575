/*
 * Represents one regression difference found in a page as an error-view entry. It holds a
 * Difference plus, while in memory, an IgnoreTextDifference built from that Difference and a
 * DiffTool. getMessage turns the difference's type string into a localized message that states how
 * many lines changed. The menu and activation either show the difference's details or let the user
 * ignore it. The Difference is serialized after the RegressionError state. The ignore helper is
 * transient, so an instance read from a stream offers no ignore entry unless copyFrom supplies
 * one.
 */
package webtool.tool;

import com.ellelia.app.App;
import com.ellelia.file.Difference;
import com.ellelia.file.StrCacheWriter;
import com.ellelia.util.AppLogger;
import com.ellelia.util.IntegerUtil;
import com.ellelia.util.SerializationInput;
import com.ellelia.util.SerializationOutput;
import com.ellelia.util.UnsupportedVersion;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.IOException;

import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;

import webtool.app.WebtoolConstants;
import webtool.diff.DiffTool;
import webtool.diff.IgnoreDifference;
import webtool.diff.IgnoreDifferenceProvider;
import webtool.diff.IgnoreTextDifference;
import webtool.errview.ErrorContext;
import webtool.errview.ErrorContextLoader;
import webtool.site.WebItemReference;

public class RegressionDifference extends RegressionError
    implements IgnoreDifferenceProvider
{
  private static final String STR_ADDED_1_LINE = WebtoolConstants.get("added.1.line");
  private static final String STR_DELETED_1_LINE = WebtoolConstants.get("deleted.1.line");
  private static final String STR_VIEW_DETAILS = WebtoolConstants.get("view.details");
  private static final String STR_REGRESSION_ERRORS = WebtoolConstants.get("regression.errors");
  
  private static final byte VERSION = 1;
  
  private Difference diff;
  /**
   * Built only by the full constructor or taken over in copyFrom. After deserialization it stays
   * null, which hides the ignore menu entry.
   */
  private transient IgnoreTextDifference textDifference;
  
  public RegressionDifference()
  {
  }
  
  public RegressionDifference(WebItemReference ref, int line, Difference diff, DiffTool tool)
  {
    super(ref, line);
    this.diff = diff;
    textDifference = new IgnoreTextDifference(diff, tool);
  }

  public String getMessage()
  {
    String type = diff.getType();
    // An 'a' at index 0 is not taken as an addition, because only positions greater than 0 count.
    int pos = type.indexOf('a');
    if (pos > 0)
    {
      // addition of lines
      int comma = type.indexOf(',');
      // Without a comma, exactly one added line is reported.
      if (comma > 0)
      {
        int lineCount = IntegerUtil.parseInt(type.substring(comma + 1))
            - IntegerUtil.parseInt(type.substring(pos + 1)) + 1;
        return WebtoolConstants.get("added.lines.compound", Integer.toString(lineCount));
      }
      return STR_ADDED_1_LINE;
    }
    // Deletions follow the same pattern as additions, with one line reported when there is no
    // comma.
    pos = type.indexOf('d');
    if (pos > 0)
    {
      int comma = type.indexOf(',');
      if (comma > 0)
      {
        int lineCount = IntegerUtil.parseInt(type.substring(comma + 1))
            - IntegerUtil.parseInt(type) + 1;
        return WebtoolConstants.get("deleted.lines.compound", Integer.toString(lineCount));
      }
      return STR_DELETED_1_LINE;
    }
    // Anything that is neither an addition nor a deletion is read as a change, split at 'c' into
    // the range before and the range after.
    pos = type.indexOf('c');
    String beforeRange = type.substring(0, pos);
    String afterRange = type.substring(pos + 1);
    int before;
    int after;
    int comma = beforeRange.indexOf(',');
    // A range with no comma counts as one line.
    if (comma > 0)
    {
      before = IntegerUtil.parseInt(beforeRange.substring(comma + 1))
          - IntegerUtil.parseInt(beforeRange) + 1;
    }
    else
    {
      before = 1;
    }
    comma = afterRange.indexOf(',');
    if (comma > 0)
    {
      after = IntegerUtil.parseInt(afterRange.substring(comma + 1))
          - IntegerUtil.parseInt(afterRange) + 1;
    }
    else
    {
      after = 1;
    }
    // Equal counts use a single-count message. Otherwise the message is chosen by whether each
    // side is one line: before=3 and after=1 gives changed.lines.into.line.
    if (before == after)
    {
      if (after == 1)
      {
        return WebtoolConstants.get("changed.line", Integer.toString(before));
      }
      return WebtoolConstants.get("changed.lines", Integer.toString(before));
    }
    else if (before != 1 && after != 1)
    {
      return WebtoolConstants.get("changed.lines.into.lines", Integer.toString(before),
          Integer.toString(after));
    }
    else if (before != 1 && after == 1) 
    {
      return WebtoolConstants.get("changed.lines.into.line", Integer.toString(before),
          Integer.toString(after));
    }
    else if (before == 1 && after != 1)  
    {
      return WebtoolConstants.get("changed.line.into.lines", Integer.toString(before),
          Integer.toString(after));
    }
    else
    {
      return WebtoolConstants.get("changed.line.into.line", Integer.toString(before),
          Integer.toString(after));
    }
  }

  public String getLabel()
  {
    return STR_REGRESSION_ERRORS;
  }
  
  public int compareTo(ErrorContext e)
  {
    int ret;
    if (!(e instanceof RegressionDifference))
    {
      // Entries of other kinds are ordered by the difference of their IDs, and two regression
      // differences by comparing their type strings lexicographically.
      ret = e.getID() - getID();
    }
    else
    {
      ret = diff.getType().compareTo(((RegressionDifference)e).diff.getType());
    }
    return ret;
  }

  protected void readExternal(ErrorContextLoader loader, SerializationInput in)
      throws IOException, ClassNotFoundException
  {
    // The byte version is checked before the superclass reads its own versioned state, then the
    // Difference follows.
    byte version = in.readByteVersion();

    if (version < 1 || version > VERSION)
    {
      throw new UnsupportedVersion(version);
    }

    super.readExternal(loader, in);
    switch (version)
    {
      case 1:
        diff = Difference.readFrom(in);
        break;
      default:
        throw new UnsupportedVersion(version);
    }
  }

  protected void writeExternal(SerializationOutput out, StrCacheWriter scw) throws IOException
  {
    out.writeByteVersion(VERSION);
    super.writeExternal(out, scw);
    // Must stay in the same order as readExternal: version, superclass state, Difference.
    diff.writeOn(out);
  }

  public boolean addMenu(JPopupMenu menu)
  {
    JMenuItem item = null;
    // The ignore entry appears only when a text difference exists and reports a differ. It is
    // disabled while the application is locked, and the superclass entries are added after it.
    if (textDifference != null && textDifference.hasDiffer())
    {
      item = new JMenuItem(textDifference.getName());
      item.addActionListener(new ActionListener()
      {
        public void actionPerformed(ActionEvent e)
        {
          textDifference.ignoreDifference(null);
        }
      });
      item.setEnabled(!App.isAppLocked());
      menu.add(item);

    }
    super.addMenu(menu);
    return true;
  }
  
  protected void addViewDetailsMenu(JPopupMenu menu)
  {
    JMenuItem item = new JMenuItem(STR_VIEW_DETAILS);
    item.addActionListener(new ActionListener()
    {
      public void actionPerformed(ActionEvent e)
      {
        // Shows this difference's details, not the superclass dialog.
        AppLogger.showMessage(RegressionDifference.this.diff.getDetails(), -1);
      }
    });
    item.setEnabled(!App.isAppLocked());
    menu.add(item);
  }
  
  protected String getDetails()
  {
    return diff.getDetails();
  }

  public boolean showSuppressMenu()
  {
    // Regression differences never offer the suppress menu.
    return false;
  }
  
  public void doActivate()
  {
    if (!App.isAppLocked())
    {
      AppLogger.showMessage(diff.getDetails(), -1);
    }
  }

  /**
   * @see webtool.errview.ErrorContext#copyFrom(webtool.errview.ErrorContext)
   */
  public void copyFrom(ErrorContext error)
  {
    super.copyFrom(error);
    if (error instanceof RegressionDifference)
    {
      // Shares the other entry's Difference and ignore helper by reference, so no copies are made.
      diff = ((RegressionDifference)error).diff;
      textDifference = ((RegressionDifference)error).textDifference;
    }
  }

  /**
   * @return Returns the diff.
   */
  public Difference getDiff()
  {
    return diff;
  }
  
  public IgnoreDifference getIgnoreDifference()
  {
    return textDifference;
  }
}
