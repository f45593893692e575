package com.ellelia.app;

/** An implementation of Invoker that doesn't do anything
 */

public class NullInvoker implements Invoker {
    /**
     * Nothing is ever recorded, so undo and redo are never available and every other call does
     * nothing.
     */
    public boolean canRedo() {
        return false;
    }


    public boolean canUndo() {
        return false;
    }

    public void doCommand(AppCommand cmd) {
    }

    public void redo() {
    }

    public void undo() {
    }

    public void reset() {
        
    }
}
