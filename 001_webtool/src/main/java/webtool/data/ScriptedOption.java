/*
 * Offers a script as one choice of a dual control. Its control is an Edit button that opens a
 * dialog for the option's own copy of a user method, and getValue wraps that method in a new
 * ScriptedValue. The dialog's method list is filtered to methods taking at most maxNumArguments
 * arguments: one unless setMaxNumArguments changes it. The option is a relocatable branch whose
 * parent starts as the ScriptedValue it was built from.
 */
package webtool.data;

import com.ellelia.api.UserMethodException;
import com.ellelia.scripting.UserCode;
import com.ellelia.scripting.UserMethod;
import com.ellelia.scripting.UserMethodControl;
import com.ellelia.scripting.UserMethodDialog;
import com.ellelia.scripting.UserMethodIdentifier;
import com.ellelia.util.AppLogger;
import com.ellelia.util.Branch;
import com.ellelia.util.RelocatableBranch;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Iterator;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JPanel;

public class ScriptedOption 
    extends DualControlOption implements RelocatableBranch
{
    public static final String STR_EDIT = DataConstants.get("edit");
    public static final String STR_SCRIPT = DataConstants.get("script");
    protected static final int DEFAULT_MAX_ARGS = 1;

    private UserMethod method;
    private int maxNumArguments;
    private Branch parentBranch = null;
    
    /**
     * Create a ScriptedOption using the method of the specified value
     */
    public ScriptedOption(ScriptedValue bv) {

        // Create a copy of the original UserMethod
        UserMethod originalMethod = bv.getUserMethod();
        // The copy takes this option as its third constructor argument, so the value passed in
        // keeps its own UserMethod object.
        this.method = new UserMethod(originalMethod.getUserCode(), 
                originalMethod.getUserMethodIdentifier(), this);
        this.maxNumArguments = DEFAULT_MAX_ARGS;
        this.parentBranch = bv;
    }

    @Override
    public String getDescription() {
        return STR_SCRIPT;
    }

    @Override
    public Component createControl() {
        JPanel panel = new JPanel();
        JButton scriptButton = new JButton(STR_EDIT);
        scriptButton.addActionListener(new ActionListener()
            {
                @Override
                public void actionPerformed(ActionEvent e) {

                    // Open a dialog for editing the script method
                    UserMethodControl userMethodControl = getUserMethodControl();
                    // A new UserMethodControl is built on each click, wrapping whatever method the
                    // option holds at that moment.
                    new UserMethodDialog(userMethodControl, 
                       STR_EDIT+" "+STR_SCRIPT);
                }
            });
        panel.add(scriptButton);
        return panel;
    }

    @Override
    public TestValue getValue() {
        // Each call builds a new ScriptedValue sharing this option's method and naming this option
        // as its default.
        ScriptedValue ret = new ScriptedValue(this);
        ret.setMethod(this.method);
        ret.setDefaultOption(this);
        return ret;
    }

    protected UserMethodControl getUserMethodControl() {
        return new UserMethodControl(method) {
                @Override
                public void methodsChanged(Iterator methods) {

                    // Test allowable methods against maximum argument count
                    Vector<UserMethodIdentifier> vecMethods = new Vector();
                    // Argument counts are read against the UserCode of a method created for this
                    // option.
                    UserCode code = createUserMethod(ScriptedOption.this).getUserCode();
                    boolean hasMethods = methods.hasNext();
                    while (methods.hasNext()) {
                        UserMethodIdentifier id = (UserMethodIdentifier)methods.next();
                        try {
                          // Methods whose count cannot be read are logged and left out. With
                          // maxNumArguments 1, methods taking 0 or 1 arguments stay and one taking
                          // 2 is dropped.
                          if (id.getArgumentCount(code) <= maxNumArguments) {
                            vecMethods.add(id);
                          }
                          
                        } catch (UserMethodException e) {
                          AppLogger.logException(e);
                        }
                    }
                    
                    // The message appears only when methods were offered but all were dropped;
                    // with a limit below 1 they are dropped silently.
                    if (vecMethods.isEmpty() && hasMethods) {
                        if (maxNumArguments >= 2) {
                            AppLogger.showMessage(
                                DataConstants.get("method.x.or.less", 
                                    new Integer(maxNumArguments)));
                                
                        } else if (maxNumArguments == 1) {
                            AppLogger.showMessage(
                                DataConstants.get("method.zero.or.one"));
                        }
                    }

                    // Notify superclass
                    super.methodsChanged(vecMethods.iterator());
                }
            };
    }

    public void setMethod(UserMethod method) {
        this.method = method;
    }

    /**
     * The filter reads this field on each methodsChanged call rather than keeping a copy.
     */
    public void setMaxNumArguments(int args) {
        this.maxNumArguments = args;
    }

    @Override
    public Branch getParentBranch() {
        return this.parentBranch;
    }

    @Override
    public void setParentBranch(Branch parentBranch) {
        this.parentBranch = parentBranch;
    }
}
