package webtool.gui;

import com.ellelia.gui.BatchExecutor;
import com.ellelia.gui.TextFieldPanel;
import com.ellelia.tool.Tool;
import com.ellelia.tool.Usable;
import com.ellelia.tool.UsableUtil;
import com.ellelia.util.AppFeatureProvider;
import com.ellelia.util.AppLogger;

import java.io.File;
import java.io.IOException;

import javax.swing.JComponent;

import webtool.app.WebtoolConstants;
import webtool.editor.Edit;

/**
 * Creates a new, empty file of the name entered and opens it in the editor.
 */
class SimpleFileCreator extends FileCreator
{
    private static final String STR_NEW_FILE = WebtoolConstants.get("new.file");
    private static final String STR_FILE = WebtoolConstants.get("file");

    SimpleFileCreator()
    {
        super(STR_NEW_FILE);
    }

    public String getWizardTitle()
    {
        return STR_NEW_FILE;
    }

    public JComponent getComponent(NewFileWizard w)
    {
        return new TextFieldPanel(STR_FILE, ""); //$NON-NLS-1$
    }

    public boolean isReady(JComponent options)
    {
        return options instanceof TextFieldPanel
            && ((TextFieldPanel) options).getText().trim().length() > 0;
    }

    public boolean create(JComponent options)
    {
        if (!isReady(options))
            return false;
        File file = new File(((TextFieldPanel) options).getText().trim());
        try {
            if (!file.exists()) {
                if (file.getParentFile() != null)
                    file.getParentFile().mkdirs();
                file.createNewFile();
            }
        } catch (IOException e) {
            AppLogger.showMessage(e.getMessage());
            return false;
        }
        Usable usable = UsableUtil.createUsable(file.getPath());
        Tool tool = AppFeatureProvider.getAppFeature(Edit.class);
        if (usable != null && tool != null)
            BatchExecutor.doActionPerformed(tool, options, usable);
        return true;
    }
}
