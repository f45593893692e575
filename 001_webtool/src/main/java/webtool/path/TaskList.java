package webtool.path;

import java.util.LinkedList;

/**
 * The browser items a path walker still has to visit, in order.
 */
public class TaskList
{
    private final LinkedList<Task> tasks = new LinkedList<Task>();

    public TaskList()
    {
    }

    public synchronized void add(Task task)
    {
        tasks.addLast(task);
    }

    /** @return the next task, removed from the list, or null if there is none */
    public synchronized Task next()
    {
        return tasks.isEmpty() ? null : tasks.removeFirst();
    }

    public synchronized int size()
    {
        return tasks.size();
    }

    public synchronized void clear()
    {
        tasks.clear();
    }
}
