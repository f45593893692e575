/*
 * Shows a rule's metadata description inside a result window. The constructor builds a
 * PropertyPane from that description, getComponent hands the pane to the window, and setValues
 * loads the rule into it. Saving, writing and text export are not offered.
 */
package webtool.rulewizard.treeview;

import com.ellelia.gui.ResultWindow;
import com.ellelia.util.NotYetImplementedException;
import com.ellelia.util.UnreachableCodeException;

import java.io.IOException;
import java.io.Writer;

import javax.swing.JComponent;

import webtool.app.WebtoolConstants;

import wizard.rule.GenericRule;
import wizard.rule.gui.PropertyPane;

public class DescriptionWindow extends ResultWindow
{
    private static final String STR_DESCRIPTION = WebtoolConstants
            .get("description2");
    protected PropertyPane panel;
    protected GenericRule rule;

    public DescriptionWindow(GenericRule r)
    {
        // The trailing spaces pad only the title given to the superclass; getTitle returns the
        // unpadded string.
        super(STR_DESCRIPTION + "                         ");
        this.rule = r;
        // Only the description text reaches the pane here; the rule itself is pushed in later by
        // setValues.
        panel = new PropertyPane( rule.getMetaData().getDescription(), false );
    }
    
    public boolean isReadyToClose()
    {
        return false;
    }
    

    public void close()
    {
        super.close();
    }

    public String getText()
    {
        throw new NotYetImplementedException();
    }

    public JComponent getComponent()
    {
        return panel;
    }

    public void clear()
    {
    }

    public String getTitle()
    {
        return STR_DESCRIPTION;
    }

    public void updateTitle()
    {
    }

    public void write(Writer out) throws IOException
    {
        throw new UnreachableCodeException();
    }

    public boolean allowSave()
    {
        return false;
    }
   
    public void setValues()
    {
        // Fills the pane from the rule stored at construction, so callers must invoke this before
        // the pane shows rule values.
        panel.setValues(rule);
    }
    
    
    
    
}
