package webtool.site;

import javax.swing.JPopupMenu;

import webtool.errview.ErrorContext;

/**
 * A named reference whose source can be edited from an error's popup menu.
 * Subclasses add the actions that edit their source.
 */
public abstract class EditableNamedReference extends NamedReference
{
    public EditableNamedReference()
    {
    }

    public EditableNamedReference(String name)
    {
        super(name);
    }

    /**
     * Adds the actions editing the source to an error's popup menu.
     */
    public abstract JPopupMenu standardPopup(JPopupMenu menu, ErrorContext error);
}
