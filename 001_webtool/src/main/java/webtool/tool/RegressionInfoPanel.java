/*
 * Provides a panel for editing a RegressionInfo's control text and its suppressions. When the info
 * has other controls, a list of the current control followed by the others is placed on top.
 * Selecting an entry saves the editor text into the previously selected control and loads the new
 * one. Without other controls the editor edits the info's control directly. Any suppressions
 * appear below the editor in a vertical split, and apply() writes all edits back.
 */
package webtool.tool;

import com.ellelia.app.App;
import com.ellelia.app.Lockable;
import com.ellelia.util.StringUtil;

import java.awt.BorderLayout;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.util.Iterator;
import java.util.Vector;

import javax.swing.DefaultListModel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.ListSelectionModel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

import webtool.app.WebtoolConstants;
import webtool.diff.IgnoredDiffUser;
import webtool.diff.TextIgnoreControl;
import webtool.editor.EditorComponent;
import webtool.mime.MIMEType;
import webtool.path.PathItem;

public class RegressionInfoPanel extends JPanel
    implements Lockable, IgnoredDiffUser
{
  private static final String STR_SUPPRESSIONS = WebtoolConstants.get("suppressions");
  private static final String STR_DELETE = WebtoolConstants.get("delete");
  
  private static final String NL_NORTH = "North";
  private static final String NL_CENTER = "Center";
  private static final String NL_WEST = "West";
  
  /**
   * controlList and ignoreControl stay null when their parts are not built, and every method that
   * uses them checks for null.
   */
  RegressionInfo info;
  EditorComponent editor;
  JList controlList;
  TextIgnoreControl ignoreControl;

  public RegressionInfoPanel(PathItem pi, RegressionInfo regressionInfo)
  {
    this(pi.getMIMEType(), regressionInfo);
  }
  
  public RegressionInfoPanel(MIMEType mimeType, RegressionInfo regressionInfo)
  {
    super(new BorderLayout());
    
    info = regressionInfo;

    // Make control list 1st
    final DefaultListModel controls = new DefaultListModel();
    Vector otherControls = info.getOtherControls();
    // The list is filled only when other controls exist, so it then holds at least two entries.
    // One other control gives the current control plus that one.
    if (otherControls != null && otherControls.size() > 0)
    {
      controls.addElement(info.getCurrentControl());
      Iterator it = otherControls.iterator();
      while (it.hasNext()) 
      {
        RegressionControl control = (RegressionControl)it.next();
        controls.addElement(control); 
      }
    }
    
    // Editor
    String control = info.getControl();
    // The editor starts with the info's control, with null shown as empty text.
    editor = new EditorComponent(App.getAppConsole(), control == null? "" : control, mimeType, false);
    
    // This is true exactly when other controls were added above.
    if (controls.size() > 1) 
    {
      controlList = new JList(controls);
      controlList.setVisibleRowCount(5);
      controlList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
      controlList.addListSelectionListener(new ListSelectionListener() {
        public void valueChanged(ListSelectionEvent e)
        {
          // Intermediate selection events are skipped so that text is saved and loaded once per
          // change.
          if (controlList.getValueIsAdjusting()) 
          {
            return;
          }
          // An enabled editor holds the previous entry's text. The event range spans the old and
          // new selection, so the end that is not the new selection is the old one. For example,
          // moving from 3 to 1 gives first 1 and last 3, so text is saved into entry 3.
          if (editor.isEnabled()) 
          {
            // save current display state
            int prev = 0;
            if (e.getFirstIndex() == controlList.getSelectedIndex())
            {
              prev = e.getLastIndex();
            }
            else
            {
              prev = e.getFirstIndex();
            }
            RegressionControl control = (RegressionControl)controls.get(prev);
            control.setValue(editor.getText());
          }
          RegressionControl control = (RegressionControl)controlList.getSelectedValue();
          // With nothing selected the editor is cleared and disabled, so the next change has
          // nothing to save.
          if (control != null) 
          {
            editor.setText(control.getValue());
            editor.setEnabled(true);
          }
          else 
          {
            editor.setText("");
            editor.setEnabled(false);
          }
        }
      });
      add(NL_NORTH, new JScrollPane(controlList));
      // Selecting entry 0 fires the listener, which loads that control's value into the editor.
      controlList.setSelectedIndex(0);
    }
    
    Vector suppressions = info.getSuppressions();
    if (suppressions != null && suppressions.size() > 0)
    {
      ignoreControl = new TextIgnoreControl(suppressions, this);
      final JSplitPane split = new JSplitPane(JSplitPane.VERTICAL_SPLIT, editor.getScrollPane(), ignoreControl);
      addComponentListener(new ComponentAdapter() 
      {
        public void componentResized(ComponentEvent e)
        {
          // The divider is placed at 70% of the height only while it has never had a location, so
          // a position the user has set is kept on later resizes.
          int last = split.getLastDividerLocation();
          if (last < 0) 
          {
            split.setDividerLocation(0.7);
          }
        }
      });
      add(NL_CENTER, split);
    }
    else
    {
      add(NL_CENTER, editor.getScrollPane());
    }
  }
  
  /**
   * In list mode only the selected control needs saving, because other entries were saved when the
   * selection moved away from them. In single mode the info is updated only when the text changed.
   */
  public void apply()
  {
    String text = editor.getText();
    if (controlList != null) 
    {
      RegressionControl control = (RegressionControl)controlList.getSelectedValue();
      if (control != null)
      {
        control.setValue(text);
      }
    }
    else
    {
      if (!StringUtil.equals(text, info.getControl())) 
      {
        info.setControl(text);
      }
    }
    if (ignoreControl != null) 
    {
      // Suppression edits are applied together with the control text.
      ignoreControl.apply();
    }
  }
  
  public void lock()
  {
    setEnabled(false);
  }
  
  public void unlock()
  {
    setEnabled(true);
  }

  /**
   * Overridden so that lock and unlock reach the editor, the list and the suppression control, not
   * only the panel.
   */
  public void setEnabled(boolean b)
  {
    super.setEnabled(b);
    editor.setEnabled(b);
    if (controlList != null)
    {
      controlList.setEnabled(b);
    }
    if (ignoreControl != null)
    {
      ignoreControl.setEnabled(b);
    }
  }

  /*
   * @see webtool.diff.IgnoredDiffUser#setIgnoredDiffs(java.util.Vector)
   */
  public void setIgnoredDiffs(Vector v)
  {
    // Ignored differences chosen in the suppression control are stored on the RegressionInfo.
    info.setIgnoredDiffs(v);
  }

  /*
   * @see webtool.diff.IgnoredDiffUser#diffTypeSelected(java.lang.String)
   */
  public void diffTypeSelected(String type)
  {
    // Shows the selected difference type in this panel's editor.
    RegressionDiffPanel.setDiff(type, editor, null);
  }
}
