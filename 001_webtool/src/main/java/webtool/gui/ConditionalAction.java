package webtool.gui;

import java.awt.event.ActionEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.AbstractAction;
import javax.swing.Action;

/**
 * Stands for another action on a tool bar button: it shows the action's name and icon, follows
 * its enabled state, and runs it only while it is enabled.
 */
public class ConditionalAction extends AbstractAction
{
    private static final long serialVersionUID = 1L;

    private final Action action;

    public ConditionalAction(Action action)
    {
        this.action = action;
        setEnabled(action.isEnabled());
        action.addPropertyChangeListener(new PropertyChangeListener() {
            public void propertyChange(PropertyChangeEvent evt) {
                if ("enabled".equals(evt.getPropertyName())) //$NON-NLS-1$
                    setEnabled(ConditionalAction.this.action.isEnabled());
                else
                    firePropertyChange(evt.getPropertyName(), evt.getOldValue(), evt.getNewValue());
            }
        });
    }

    public Action getAction()
    {
        return action;
    }

    public Object getValue(String key)
    {
        Object value = super.getValue(key);
        return value != null ? value : action.getValue(key);
    }

    public void actionPerformed(ActionEvent e)
    {
        if (action.isEnabled())
            action.actionPerformed(e);
    }
}
