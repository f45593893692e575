/*
 * Edits a site's Location through three text fields (URL, local directory, and FTP typed as
 * [user@]host[/directory]) plus a spinner for the depth of the first scan. The fields are filled
 * from the Location when the panel is built and are written back only when apply is called. The
 * FTP parts are joined by toFTP for display and split again in apply, at the first '@' and then at
 * the first '/'. isReady and addReadyListener let a surrounding dialog react while the fields
 * change, and lock and unlock switch every input on or off together.
 */
package webtool.site.gui;

import com.ellelia.app.Lockable;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.net.MalformedURLException;
import java.net.URL;

import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSpinner;
import javax.swing.JTextField;
import javax.swing.SpinnerNumberModel;
import javax.swing.event.DocumentListener;

import webtool.app.WebtoolConstants;
import webtool.site.Location;

/**
 * The source tab of a site: where the site's files are read from (its URL, a local directory,
 * an FTP host and directory) and how deep a first scan goes.
 */
public class LocationPanel extends JPanel implements Lockable
{
  private static final long serialVersionUID = 1L;

  private static final String STR_URL = WebtoolConstants.get("url");
  private static final String STR_LOCAL = WebtoolConstants.get("local.directory2");
  private static final String STR_FTP = WebtoolConstants.get("ftp.location");
  private static final String STR_BROWSE = WebtoolConstants.get("browse");
  private static final String STR_DEPTH = WebtoolConstants.get("depth3");

  private static final String NL_AT = "@";
  private static final String NL_SLASH = "/";

  /** The directory the local directory chooser last showed (kept in the preferences). */
  public static String lastDirectory = null;

  private final Location location;
  private final JTextField url = new JTextField(30);
  private final JTextField local = new JTextField(30);
  private final JTextField ftp = new JTextField(30);
  private final JButton browse = new JButton(STR_BROWSE);
  private final ScanningOptionsControl scanning;

  public LocationPanel(Location location, int depth)
  {
    super(new GridBagLayout());
    this.location = location;
    this.scanning = new ScanningOptionsControl(depth);

    if (location.getURL() != null) {
      url.setText(location.getURL().toString());
    }
    if (location.getLocalDirectory() != null) {
      local.setText(location.getLocalDirectory());
    }
    // The FTP field is filled only when a host is set; a user or directory stored without a host
    // is not shown.
    if (location.getFTPHost() != null) {
      setFTP(toFTP(location.getFTPUser(), location.getFTPHost(), location.getFTPDirectory()));
    }

    browse.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        chooseDirectory();
      }
    });

    GridBagConstraints c = new GridBagConstraints();
    c.insets = new Insets(2, 4, 2, 4);
    c.anchor = GridBagConstraints.WEST;
    addRow(c, 0, STR_URL, url);
    addRow(c, 1, STR_LOCAL, local);
    // The browse button goes in column 2 of row 1, which addRow has just set; fill and weight are
    // reset so the button keeps its own size beside the stretched local field.
    c.gridx = 2;
    c.fill = GridBagConstraints.NONE;
    c.weightx = 0;
    add(browse, c);
    addRow(c, 2, STR_FTP, ftp);
    addRow(c, 3, STR_DEPTH, scanning);
  }

  private void addRow(GridBagConstraints c, int row, String label, java.awt.Component field)
  {
    c.gridy = row;
    c.gridx = 0;
    c.fill = GridBagConstraints.NONE;
    c.weightx = 0;
    add(new JLabel(label), c);
    c.gridx = 1;
    c.fill = GridBagConstraints.HORIZONTAL;
    c.weightx = 1;
    add(field, c);
  }

  /**
   * For user "u", host "h" and directory "d" this gives "u@h/d"; a directory "/d" is appended as
   * it is, and an empty user or directory is left out.
   */
  private static String toFTP(String user, String host, String dir)
  {
    StringBuffer sb = new StringBuffer();
    if (user != null && user.length() > 0) {
      sb.append(user).append(NL_AT);
    }
    sb.append(host);
    if (dir != null && dir.length() > 0) {
      if (!dir.startsWith(NL_SLASH)) {
        sb.append(NL_SLASH);
      }
      sb.append(dir);
    }
    return sb.toString();
  }

  private void chooseDirectory()
  {
    // The chooser opens at the typed local directory, else at the one last chosen; when both are
    // missing, JFileChooser falls back to its default directory.
    JFileChooser chooser = new JFileChooser(local.getText().length() > 0 ? local.getText() : lastDirectory);
    chooser.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
    if (chooser.showOpenDialog(this) == JFileChooser.APPROVE_OPTION) {
      setLocalPath(chooser.getSelectedFile());
    }
  }

  public Location getSiteLocation()
  {
    return location;
  }

  public ScanningOptionsControl getScanningOptionsControl()
  {
    return scanning;
  }

  public void setURL(URL u)
  {
    url.setText((u == null) ? "" : u.toString());
  }

  public void setLocalPath(File dir)
  {
    local.setText((dir == null) ? "" : dir.getAbsolutePath());
    if (dir != null) {
      // The remembered directory is the chosen path itself, or its parent when the path is not a
      // directory.
      lastDirectory = dir.isDirectory() ? dir.getAbsolutePath() : dir.getParent();
    }
  }

  /** @param text the FTP location as [user@]host[/directory] */
  public void setFTP(String text)
  {
    ftp.setText((text == null) ? "" : text);
  }

  /** @return the URL typed, or null when it is empty or malformed */
  public URL getURL()
  {
    // Surrounding blanks are ignored; malformed text gives null, so a bad URL alone does not make
    // the panel ready.
    String text = url.getText().trim();
    if (text.length() == 0) {
      return null;
    }
    try {
      return new URL(text);
    } catch (MalformedURLException e) {
      return null;
    }
  }

  /** @return true if the site has somewhere to be read from */
  public boolean isReady()
  {
    // The local and FTP fields count as soon as they are not blank; their contents are not checked
    // here.
    return getURL() != null || local.getText().trim().length() > 0 || ftp.getText().trim().length() > 0;
  }

  public void addReadyListener(DocumentListener listener)
  {
    url.getDocument().addDocumentListener(listener);
    local.getDocument().addDocumentListener(listener);
    ftp.getDocument().addDocumentListener(listener);
  }

  /**
   * Writes the fields into the site's location.
   * @return false when the URL is not valid (nothing is written then)
   */
  public boolean apply()
  {
    String text = url.getText().trim();
    if (text.length() > 0) {
      // The URL is handled first, so a malformed one returns false before the local and FTP fields
      // are written.
      try {
        location.setURL(text);
      } catch (MalformedURLException e) {
        return false;
      }
    } else {
      location.clearURL();
    }
    String dir = local.getText().trim();
    location.setLocalDirectory(dir.length() == 0 ? null : dir);
    String f = ftp.getText().trim();
    // An empty field clears only the host; the user and directory already in the Location are left
    // as they were.
    if (f.length() == 0) {
      location.setFTPHost(null);
    } else {
      String user = null;
      // Splitting "u@h/d" gives user "u", host "h" and directory "/d", which keeps its leading
      // slash; text without '@' sets the user to null.
      int at = f.indexOf(NL_AT);
      if (at >= 0) {
        user = f.substring(0, at);
        f = f.substring(at + 1);
      }
      int slash = f.indexOf(NL_SLASH);
      location.setFTPUser(user);
      location.setFTPHost(slash < 0 ? f : f.substring(0, slash));
      location.setFTPDirectory(slash < 0 ? null : f.substring(slash));
    }
    return true;
  }

  public void lock()
  {
    setFieldsEnabled(false);
  }

  public void unlock()
  {
    setFieldsEnabled(true);
  }

  private void setFieldsEnabled(boolean b)
  {
    url.setEnabled(b);
    local.setEnabled(b);
    ftp.setEnabled(b);
    browse.setEnabled(b);
    // The depth spinner is switched too, so a locked panel accepts no change at all.
    scanning.setEnabled(b);
  }

  /**
   * How deep the first scan of the site goes (0 loads the start page only).
   */
  public static class ScanningOptionsControl extends JSpinner
  {
    private static final long serialVersionUID = 1L;

    public ScanningOptionsControl(int depth)
    {
      // The model runs from 0 to 1000 in steps of 1 and a negative depth starts at 0; callers must
      // pass at most 1000, because SpinnerNumberModel rejects a starting value above its maximum.
      super(new SpinnerNumberModel(Math.max(depth, 0), 0, 1000, 1));
    }

    public int getDepth()
    {
      return ((Number) getValue()).intValue();
    }

    public void setDepth(int depth)
    {
      // A negative depth is stored as 0, matching the model's minimum.
      setValue(Integer.valueOf(Math.max(depth, 0)));
    }
  }
}
