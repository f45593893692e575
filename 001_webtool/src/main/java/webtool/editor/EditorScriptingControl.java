/*
 * Wraps a script text input in an embedded editor whose syntax colouring follows the script's
 * language, and whose popup menu gains an Evaluate item. The constructor picks the MIME type
 * through getType and builds the editor from the input's current text. It then sets the colorizer
 * and places the editor's scroll pane in a BorderLayout. Choosing Evaluate calls apply and only
 * then evaluateInput on the input control.
 */
package webtool.editor;

import com.ellelia.gui.Console;
import com.ellelia.scripting.ScriptedUserCode;
import com.ellelia.scripting.ScriptingConstants;
import com.ellelia.scripting.ScriptingTextInput;
import com.ellelia.scripting.ScriptingTextInputControl;
import com.ellelia.scripting.javascript.JavaScriptCode;
import com.ellelia.scripting.jython.JythonCode;
import com.ellelia.swing.SwingUtil;
import com.ellelia.util.AppLogger;
import com.ellelia.util.BranchUtil;
import com.ellelia.util.Util;
import com.ellelia.xtest.common.UArrays;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JMenuItem;
import javax.swing.JScrollPane;
import javax.swing.border.BevelBorder;

import webtool.app.WebtoolConstants;
import webtool.mime.MIMEType;

/** Adds an Edit scripting control to the ScriptingTextInput object. */
public class EditorScriptingControl
   extends ScriptingTextInputControl {
    private static final String EVALUATE = "evaluate";
    private static final String UNEXPECTED_NULL_CODE = WebtoolConstants.get("unexpected.null.code");
    private static final String UNEXPECTED_CODE = WebtoolConstants.get("unexpected.code");
    
    protected EditorComponent ed;
    
    protected JScrollPane localScroll;
    
    public EditorScriptingControl(Console c, ScriptingTextInput sti) {
        super(sti);
        MIMEType type = getType(sti);
        // The anonymous subclass puts Evaluate and a separator ahead of the inherited menu items,
        // but only when isTopMenu is false; top menus get just the inherited items.
        this.ed = new EditorComponent(c, sti.getText(), type, false) {
            @Override
            public void addMenuItems(Container m, boolean isTopMenu) {
                if (!isTopMenu) {
                    JMenuItem eval = new JMenuItem(ScriptingConstants.get(EVALUATE));
                    eval.addActionListener(new ActionListener() {
                        public void actionPerformed(ActionEvent e) {
                            EditorScriptingControl.this.apply();
                            EditorScriptingControl.this.control.evaluateInput();
                        }
                    });
                    String text = getText();
                    // Evaluate is disabled when the editor text is null or whitespace only; for
                    // example, "  \n" trims to an empty string.
                    if (text == null || text.trim().length() == 0) {
                        eval.setEnabled(false);
                    }
                    m.add(eval);
                    SwingUtil.addSeparator(m);
                }
                super.addMenuItems(m, isTopMenu);
            }
        };
        
        setLayout(new BorderLayout());
        this.ed.getEditorTextContent().setColorizer(type);
        this.localScroll = this.ed.getScrollPane();
        this.localScroll.setBorder(new BevelBorder(BevelBorder.LOWERED));
        add(this.localScroll);
    }
    
    @Override
    public void setEnabled(boolean b) {
        // Passing the flag on keeps the embedded editor's enabled state in step with this control.
        super.setEnabled(b);
        this.ed.setEnabled(b);
    }
    
    /**
     * Looks for the ScriptedUserCode branch that contains the input. With no branch it logs and
     * falls back to Python. Checks run in order: JavaScript by class or by extension match, then
     * Jython by class, then Groovy by extension match. The extension tests compare the code's
     * language extensions with the type's extensions through UArrays.containsAll. If nothing
     * matches, the result stays null after logging.
     */
    protected final MIMEType getType(ScriptingTextInput sti) {
        ScriptedUserCode suc = (ScriptedUserCode)BranchUtil.getBranch(sti, ScriptedUserCode.class);
        MIMEType result = null;
        if (suc == null) {
            AppLogger.firewall(UNEXPECTED_NULL_CODE);
            result = MIMEType.TEXT_PYTHON;
        }
        else if (suc instanceof JavaScriptCode || 
            (UArrays.containsAll(MIMEType.TEXT_JAVASCRIPT.getExtensions(), suc.getLanguage().getExtensions())))  {
            result = MIMEType.TEXT_JAVASCRIPT;
        }
        else if (suc instanceof JythonCode) {
            result = MIMEType.TEXT_PYTHON;
        }
        else if (UArrays.containsAll(MIMEType.TEXT_X_GROOVY.getExtensions(), suc.getLanguage().getExtensions())) {
            result = MIMEType.TEXT_X_GROOVY;
        }
        else {
            AppLogger.firewall(UNEXPECTED_CODE + " " + Util.debugString(suc));
        }
        return result;
    }
    
    public String getText() {
        return this.ed.getText();
    }
    
}
