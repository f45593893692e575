/*
 * Draws each TCMTree row as a label inside a small flow-layout panel, choosing a folder-style icon
 * for branch and file-type nodes and a per-extension icon for file leaves. The constructor checks
 * for a plug-in and, when it is absent, swaps the shared static expand/collapse icons for the
 * webdir ones before any row is drawn. Each render also reads the GUI preferences, so gradient
 * trees leave the label and panel transparent, while otherwise the panel takes the tree's
 * background.
 */
package com.ellelia.tcm;

import com.ellelia.app.App;
import com.ellelia.app.Preferences;
import com.ellelia.gui.GUIPreferences;

import java.awt.Color;
import java.awt.Component;
import java.awt.FlowLayout;

import javax.swing.Icon;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTree;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeCellRenderer;

/* Cell renderer to display different icons on the leaf nodes of the TCMTree */

public class TCMTreeCellRenderer
 extends DefaultTreeCellRenderer
{
  private static final String NL_ST = "webtool.soap.SOAPPlugIn";

  private static final String NL_WEBDIR_EXP = "webdir_exp";
  private static final String NL_WEBDIR = "webdir";

  private static final String NL_ICON_RULE = "rule";
  private static final String NL_ICON_WK = "wk";
  private static final String NL_ICON_TEXT = "text";
  private static final String NL_ICON_WEBITEM = "webitem";
  private static final String NL_ICON_SOAPTEST = "soaptest";
  private static final String NL_EXPAND = "expand";
  private static final String NL_COLLAPSE = "collapse";
  private static final String NL_METRIC = "metric";
  private static final String NL_ENVIRONMENT = "BrowserTest";


  private static final Icon ruleIcon = App.getAppIcon(NL_ICON_RULE);
  private static final Icon wkIcon = App.getAppIcon(NL_ICON_WK);
  private static final Icon textIcon = App.getAppIcon(NL_ICON_TEXT);
  private static final Icon webitemIcon = App.getAppIcon(NL_ICON_WEBITEM);
  private static final Icon testIcon = App.getAppIcon(NL_ICON_SOAPTEST);
  private static final Icon expandedWebdir = App.getAppIcon(NL_WEBDIR_EXP);
  private static final Icon collapsedWebdir = App.getAppIcon(NL_WEBDIR);
  private static final Icon metricIcon = App.getAppIcon(NL_METRIC);
  private static final Icon environmentIcon = App.getAppIcon(NL_ENVIRONMENT);
  
  /**
   * Not final: prepareDisplaySettings replaces these for every instance of the class, so once any
   * renderer is built without the plug-in, all later renderers show the webdir icons too.
   */
  private static Icon expandedIcon = App.getAppIcon(NL_EXPAND);
  private static Icon collapsedIcon = App.getAppIcon(NL_COLLAPSE);
  private static final Color transparentColor = new Color(0, 0, 0, 0);

  private boolean soatest = true;

  public TCMTreeCellRenderer()
  {
    setBackgroundNonSelectionColor(null);
    // Presence of the NL_ST plug-in decides the icon set; it is checked once per renderer.
    soatest = (App.getAppPlugIn(NL_ST) != null) ? true : false;
    prepareDisplaySettings();
  }
  
  public Component getTreeCellRendererComponent(JTree tree,
                                                Object value,
                                                boolean sel,
                                                boolean expanded,
                                                boolean leaf,
                                                int row,
                                                boolean hasFocus)
  {
    JLabel label = (JLabel)super.getTreeCellRendererComponent
                           (tree, value, sel, expanded, leaf, row, hasFocus);
    // In Swing a row height of zero or less makes the tree ask the renderer for each row's height,
    // so the returned panel's preferred size sets the row height.
    tree.setRowHeight(0);
    DefaultMutableTreeNode node = (DefaultMutableTreeNode)value;
    // Assumes every node carries a String user object; any other type would throw
    // ClassCastException here.
    String strValue = (String)node.getUserObject();
    label.setText(strValue);
    // File-type nodes get the folder icon even when they have no children, so an empty category
    // still looks like a folder.
    if ((node instanceof FileTypeNode) || !node.isLeaf())
    {
      label.setIcon(expanded ? expandedIcon : collapsedIcon);
    }
    else
    {
      label.setIcon(getFileIcon(strValue));
    }
    label.setBackground(transparentColor);
    GUIPreferences guiPreferences = null;
    Preferences p = App.getApp().getPreferences();
    if(p != null)
    {
      guiPreferences = p.getGUIPreferences();
    }
    if(guiPreferences != null)
    {
      label.setOpaque(!guiPreferences.useGradientTrees());
    }
    // Re-reads the preferences on each isOpaque call, so the panel follows a gradient setting
    // changed after it was created; it defaults to opaque when no preferences exist.
    JPanel panel = new JPanel(new FlowLayout(FlowLayout.LEFT, 2, 1))
    {
      public boolean isOpaque()
      {
        boolean opaque = true;
        GUIPreferences guiPreferences = null;
        Preferences p = App.getApp().getPreferences();
        if(p != null)
        {
          guiPreferences = p.getGUIPreferences();
        }
        if(guiPreferences != null)
        {
          opaque = !guiPreferences.useGradientTrees();
        }
        return opaque;
      }
    };

    if(guiPreferences != null)
    {
      if(!guiPreferences.useGradientTrees())
      {
        panel.setBackground(tree.getBackground());
      }
    }
    panel.add(label);
    return panel;
  }

  /**
   * Get the icon to use for the type of file specified by filename.
   */
  private Icon getFileIcon(String filename)
  {
    int dot = filename.lastIndexOf('.');
    // Requires a character after the dot: for "notes." the dot is the last character, so it falls
    // through to the web item icon; for "Suite.WKJ" the lowercased extension wkj selects wkIcon.
    if (dot >= 0 && dot < filename.length() - 1)
    {
      String ext = filename.substring(dot + 1).toLowerCase();
      if (ext.equals("py") || ext.equals("js"))
      {
        return textIcon;
      }
      if (ext.equals("site") || ext.equals("wkj"))
      {
        return wkIcon;
      }
      if( ext.equals("tst"))
      {
        return testIcon; 
      }
      if (ext.equals("rule"))
      {
        return ruleIcon;
      }
      if (ext.equals("wkp") || ext.equals("xtp"))
      {
        return webitemIcon;
      }
      if (ext.equals("metric"))
      {
        return metricIcon;
      }
      if (ext.equals("env"))
      {
        return environmentIcon;
      }
    }
    // Unknown file types get the web item icon.
    return webitemIcon;
  }

  private void prepareDisplaySettings()
  {
    if (!soatest)
    {
      expandedIcon = expandedWebdir;
      collapsedIcon = collapsedWebdir;
    }
  }

}
