package com.ellelia.app;

import java.awt.event.ActionEvent;
import java.util.Enumeration;
import java.util.Vector;

import javax.swing.AbstractAction;

/** An action that upon invocation runs commands from a list.
 *  When the command is executed, it's command string is parsed and executed
 *  
 */

public class ScriptAction extends AbstractAction {

 
    /**
     * The App is fetched once, when the action is created, not per invocation.
     */
    App app = App.getApp();
    
    Vector commands = new Vector();

    /**
     * Commands run in list order and the first one returning false stops the rest. Every entry
     * must be a String.
     */
    public void actionPerformed(ActionEvent event) {
        Enumeration enumr = commands.elements();
        while (enumr.hasMoreElements()) {
            String cmd = (String)enumr.nextElement();
            boolean success = app.execute(cmd);
            if (!success) { break; } //if an cmd in a script failed, don't do any more!
        }

    }
}
