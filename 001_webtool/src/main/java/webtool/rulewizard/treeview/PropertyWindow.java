/*
 * Shows a rule's target properties in a scrollable result window. The constructor builds a
 * TargetPane from the rule's metadata and its GUI property provider, then wraps the pane in a
 * JScrollPane. getComponent returns that scroll pane, and setValues loads the rule into the inner
 * pane. Saving, writing and text export are not offered.
 */
package webtool.rulewizard.treeview;

import com.ellelia.gui.ResultWindow;
import com.ellelia.util.NotYetImplementedException;
import com.ellelia.util.UnreachableCodeException;

import java.io.IOException;
import java.io.Writer;

import javax.swing.JComponent;
import javax.swing.JScrollPane;

import webtool.app.WebtoolConstants;

import wizard.rule.GenericRule;
import wizard.rule.gui.TargetPane;

public class PropertyWindow extends ResultWindow
{
    private static final String STR_PROPERTIES = WebtoolConstants
            .get("properties2");
    protected JScrollPane scroller = null;
    protected TargetPane panel;
    protected GenericRule rule;

    public PropertyWindow(GenericRule r)
    {
        // The padded title goes only to the superclass; getTitle returns STR_PROPERTIES without
        // the spaces.
        super(STR_PROPERTIES + "                         ");
        this.rule = r;
        panel = new TargetPane(rule.getMetaData(), rule
                .getGuiPropertyProvider(), false);
        // getComponent returns this scroller rather than the pane, so the window displays the pane
        // inside the scroll pane.
        scroller = new JScrollPane(panel);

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
        return scroller;
    }

    public void clear()
    {
    }

    public String getTitle()
    {
        return STR_PROPERTIES;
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
        // Updates the inner TargetPane, which the scroller keeps displaying.
        panel.setValues(rule);
    }
    
    
    
    
}
