/*
 * A Swing panel for editing the class name of a JavaCode, laid out as one row with a label and a
 * text field. Every change to the field's text recomputes the method list for the typed name and
 * passes it to the listener. apply copies the trimmed name into the edited JavaCode, while
 * createUserCode builds a separate one. evaluateInput tries to load the name and shows an error
 * message when it cannot.
 */
package com.ellelia.scripting.java;

import com.ellelia.scripting.ScriptingConstants;
import com.ellelia.scripting.UserCode;
import com.ellelia.scripting.UserCodeControl;
import com.ellelia.scripting.UserMethodListener;
import com.ellelia.util.AppLogger;
import com.ellelia.util.ClassUtil;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.util.Iterator;

import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JTextField;
import javax.swing.border.EmptyBorder;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

/**
 * Java code control.
 */
public class JavaCodeControl extends UserCodeControl
{

    private JavaCode code;

    private JTextField classField;

    private UserMethodListener listener;

    /**
     * Creates an instance of <code>JavaCodeControl</code>.
     * @param theCode The Java code.
     * @param theListener The listener.
     */
    public JavaCodeControl(JavaCode theCode, UserMethodListener theListener)
    {
        super(theCode);
        code = theCode;
        listener = theListener;
        GridBagLayout bag = new GridBagLayout();
        setLayout(bag);
        GridBagConstraints c = new GridBagConstraints();
        c.anchor = GridBagConstraints.NORTHWEST;
        // RELATIVE placement puts each component after the previous one; REMAINDER on the field
        // ends the row.
        c.gridx = -1;
        c.gridy = -1;
        c.fill = GridBagConstraints.BOTH;
        c.insets = new Insets(2, 2, 2, 2);
        // The label keeps its preferred width, and the field, with weightx 1, takes all extra
        // horizontal space.
        c.weightx = 0;
        c.gridwidth = 1;

        setBorder(new EmptyBorder(4, 4, 4, 4));

        JLabel label = new JLabel(ScriptingConstants.get("class"));
        bag.setConstraints(label, c);
        add(label);

        c.gridwidth = GridBagConstraints.REMAINDER;
        c.weightx = 1;
        classField = new JTextField(code.getClassName());
        bag.setConstraints(classField, c);
        add(classField);
        
        // Fires on every insertion and removal, so each keystroke calls getMethods. Partial names
        // that fail to load are cached by JavaCode as empty lists.
        classField.getDocument().addDocumentListener(new DocumentListener(){

            public void changedUpdate(DocumentEvent event)
            {
                listener.methodsChanged(getMethods());
            }

            public void insertUpdate(DocumentEvent event)
            {
                listener.methodsChanged(getMethods());
            }

            public void removeUpdate(DocumentEvent event)
            {
                listener.methodsChanged(getMethods());
            }});
    }

    /* (non-Javadoc)
     * @see com.ellelia.scripting.UserCodeControl#getMethods()
     */
    public Iterator getMethods()
    {
        // Uses the field's current text, not the JavaCode's stored name, so the list reflects
        // edits not yet applied.
        return code.getMethods(getClassName());
    }

    /**
     * Get the class name.
     * @return The class name.
     */
    public String getClassName()
    {
        // Trimmed, so leading and trailing spaces are never stored or looked up.
        return classField.getText().trim();
    }

    /* (non-Javadoc)
     * @see com.ellelia.scripting.UserCodeControl#apply()
     */
    public void apply()
    {
        super.apply();
        // The superclass's apply runs first, then the name is copied into the existing JavaCode.
        code.setClassName(getClassName());
    }

    /* (non-Javadoc)
     * @see com.ellelia.scripting.UserCodeControl#getUserCode()
     */
    public UserCode getUserCode()
    {
        return code;
    }

    /* (non-Javadoc)
     * @see com.ellelia.scripting.UserCodeControl#createUserCode()
     */
    public UserCode createUserCode()
    {
        // Builds a new JavaCode from the field and leaves the edited one unchanged.
        return new JavaCode(getClassName());
    }

    /* (non-Javadoc)
     * @see com.ellelia.scripting.UserCodeControl#setEnabled(boolean)
     */
    public void setEnabled(boolean enabled)
    {
        super.setEnabled(enabled);
        classField.setEnabled(enabled);
    }

    /**
     * Checks that the entered class name can be loaded.
     * @return <code>true</code> if the input is valid.
     */
    public boolean evaluateInput()
    {
        boolean isValid = true;
        String className = getClassName();
        // An empty name counts as valid, and no load is attempted.
        if (className != null && className.length() > 0)
        {
            try
            {
                // No explicit class loader is passed here, unlike JavaCode.getClassForName.
                ClassUtil.forName(className);
            }
            catch (java.lang.ClassNotFoundException left)
            {
                isValid = false;
                AppLogger.showMessage(ScriptingConstants.get("class.was.not.found", new Object[]{ className }), JOptionPane.ERROR_MESSAGE);
            }
            catch (java.lang.NoClassDefFoundError left)
            {
                isValid = false;
                AppLogger.showMessage(ScriptingConstants.get("class.definition.is.not.defined", new Object[]{ className }), JOptionPane.ERROR_MESSAGE);
            }
            catch (java.lang.UnsupportedClassVersionError left)
            {
                isValid = false;
                // This error means the class was compiled for a newer runtime, so the message
                // includes the running Java version.
                AppLogger.showMessage(ScriptingConstants.get("newer.java.class.version",
                    new Object[]{ className, System.getProperty("java.version") }), JOptionPane.ERROR_MESSAGE);
            }
            
        }

        return isValid;
    }

}
