/*
 * Provides a panel that edits a file adaptor's file and its persist-as-relative-path flag. The
 * text field and check box start from the adaptor's current values. Browse only fills the text
 * field, and nothing reaches the adaptor until apply() copies both values back.
 */
package webtool.file;

import com.ellelia.gui.Applyable;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

import webtool.app.WebtoolConstants;

/**
 * Edits a file input: the file (typed or chosen with Browse) and whether its path is saved
 * relative to the project. The changes take effect on apply.
 */
public class FileAdaptorControl extends JPanel implements Applyable
{
    private static final long serialVersionUID = 1L;
    private static final String STR_FILE = WebtoolConstants.get("file");
    private static final String STR_BROWSE = WebtoolConstants.get("browse");
    private static final String STR_PERSIST_RELATIVE = WebtoolConstants.get("persist.as.relative.path");

    private final FileAdaptor adaptor;
    private final JTextField path;
    private final JCheckBox relative;

    public FileAdaptorControl(FileAdaptor adaptor)
    {
        super(new BorderLayout(5, 5));
        this.adaptor = adaptor;
        File f = adaptor.getFile();
        // An adaptor without a file shows an empty field.
        path = new JTextField(f != null ? f.getPath() : "");
        JButton browse = new JButton(STR_BROWSE);
        browse.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e)
            {
                browse();
            }
        });
        relative = new JCheckBox(STR_PERSIST_RELATIVE, adaptor.getPersistAsRelativePath());
        JPanel row = new JPanel(new BorderLayout(5, 5));
        row.add(new JLabel(STR_FILE), BorderLayout.WEST);
        row.add(path, BorderLayout.CENTER);
        row.add(browse, BorderLayout.EAST);
        add(row, BorderLayout.NORTH);
        add(relative, BorderLayout.CENTER);
    }

    private void browse()
    {
        JFileChooser chooser = new JFileChooser();
        // A typed path makes the chooser open on that file. Blank text leaves the chooser at its
        // default place.
        String p = path.getText().trim();
        if (p.length() > 0)
            chooser.setSelectedFile(new File(p));
        // Only an approved choice replaces the text; cancelling keeps what was typed.
        if (chooser.showOpenDialog(this) == JFileChooser.APPROVE_OPTION)
            path.setText(chooser.getSelectedFile().getPath());
    }

    public void apply()
    {
        String p = path.getText().trim();
        // Blank or whitespace-only text leaves the adaptor's file as it was, so apply never sets
        // an empty file. The relative flag is applied either way.
        if (p.length() > 0)
            adaptor.setFile(new File(p));
        adaptor.setPersistAsRelativePath(relative.isSelected());
    }

    public void setEnabled(boolean enabled)
    {
        // Passes the state down to the field and check box, which do not follow their parent panel
        // on their own.
        super.setEnabled(enabled);
        path.setEnabled(enabled);
        relative.setEnabled(enabled);
    }
}
