package webtool.app;

import com.ellelia.app.AppCommand;
import com.ellelia.app.Invoker;

import java.util.Stack;

/**
 * Runs the application's commands and keeps them for undo and redo. A new command forgets the
 * commands undone before it.
 */
public class CommandInvoker implements Invoker
{
    /** number of commands kept for undo */
    private static final int MAX_UNDO = 50;

    private final Stack<AppCommand> undoStack = new Stack<AppCommand>();
    private final Stack<AppCommand> redoStack = new Stack<AppCommand>();

    public synchronized void doCommand(AppCommand cmd)
    {
        cmd.execute();
        undoStack.push(cmd);
        if (undoStack.size() > MAX_UNDO)
            undoStack.remove(0);
        redoStack.clear();
    }

    public synchronized boolean canUndo()
    {
        return !undoStack.isEmpty();
    }

    public synchronized boolean canRedo()
    {
        return !redoStack.isEmpty();
    }

    public synchronized void undo()
    {
        if (undoStack.isEmpty())
            return;
        AppCommand cmd = undoStack.pop();
        cmd.undo(null);
        redoStack.push(cmd);
    }

    public synchronized void redo()
    {
        if (redoStack.isEmpty())
            return;
        AppCommand cmd = redoStack.pop();
        cmd.execute();
        undoStack.push(cmd);
    }

    public synchronized void reset()
    {
        undoStack.clear();
        redoStack.clear();
    }
}
