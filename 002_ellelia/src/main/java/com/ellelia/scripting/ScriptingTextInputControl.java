/*
 * Text editor for a ScriptingTextInput that builds new ScriptingTextInput objects from the
 * editor's text and adds an evaluate entry to the text component's popup menu. Evaluating first
 * applies the edited text, then asks the connected control to evaluate the input.
 */
package com.ellelia.scripting;

import com.ellelia.swing.ClipboardUtil;
import com.ellelia.swing.PopupMenuFactory;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.text.JTextComponent;

public class ScriptingTextInputControl extends DefaultTextInputControl {

  public ScriptingTextInputControl(ScriptingTextInput input) {
    super(input);
  }

  /**
   * Final, so the base class's generic creation always produces a ScriptingTextInput.
   */
  protected final TextInput createTextInput() {
    return createScriptingTextInput();
  }

  public ScriptingTextInput createScriptingTextInput() {
    // The new input takes the editor's current text and the parent branch of the input being
    // edited.
    return new ScriptingTextInput(textInput.getParentBranch(), getText());
  }

  protected void addTextMenu(final JTextComponent text) {
    PopupMenuFactory factory = new PopupMenuFactory() {
      public JPopupMenu createPopupMenu() {
        JPopupMenu menu = new JPopupMenu();
        JMenuItem eval = new JMenuItem(ScriptingConstants.get("evaluate")); //$NON-NLS-1$
        eval.addActionListener(new ActionListener() {
          public void actionPerformed(ActionEvent e) {
            apply(); // push the edited text down to the text input before evaluating
            control.evaluateInput();
          }
        });
        // The evaluate item is disabled when the text is blank or only whitespace at the moment
        // the menu is built.
        if (text.getText().trim().length() == 0) {
          eval.setEnabled(false);
        }
        menu.add(eval);
        return menu;
      }
    };
    ClipboardUtil.addMenu(factory, text);
  }
}
