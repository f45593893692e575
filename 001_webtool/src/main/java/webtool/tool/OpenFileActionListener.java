package webtool.tool;

import com.ellelia.file.BaseFile;
import com.ellelia.util.CancelException;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;

import webtool.app.FileTypeInfo;
import webtool.app.WebtoolApp;

/**
 * Opens a file with what handles its kind (a project, a report, a test...) when its menu item
 * is chosen.
 */
public class OpenFileActionListener implements ActionListener {
    private final File file;

    public OpenFileActionListener(File file) {
        this.file = file;
    }

    public void actionPerformed(ActionEvent e) {
        try {
            FileTypeInfo.open(WebtoolApp.getWebtoolApp(), new BaseFile(file));
        } catch (CancelException ex) {
            // the user cancelled the opening
        }
    }
}
