package webtool.site;

import java.net.URL;
import java.util.LinkedList;

/**
 * The URLs and items still to be loaded during a scan, in the order they
 * were found (so the scan is breadth first).
 */
public class ToDoList
{
    private final LinkedList<Object> list = new LinkedList<Object>();

    public ToDoList()
    {
    }

    public synchronized void push(URL url)
    {
        list.addLast(url);
        notifyAll();
    }

    public synchronized void push(WebItem item)
    {
        list.addLast(item);
        notifyAll();
    }

    /** @return the next URL or WebItem, or null if the list is empty */
    public synchronized Object pop()
    {
        return list.isEmpty() ? null : list.removeFirst();
    }

    public synchronized boolean empty()
    {
        return list.isEmpty();
    }

    public synchronized int size()
    {
        return list.size();
    }
}
