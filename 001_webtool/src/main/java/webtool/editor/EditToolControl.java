package webtool.editor;

import com.ellelia.gui.ToolControl;

/** The control of the editor tool: its name and data source panels. */
public class EditToolControl extends ToolControl {

    public EditToolControl(Edit edit) {
        super(edit);
    }
}
