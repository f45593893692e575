/*
 * Keeps recorded dialog values in one FIFO queue per dialog type. addDialog appends a value under
 * its type, hasDialog reports whether that type's queue still holds anything, and getNextValue
 * removes and returns the oldest value, or null when the type has none left.
 */
package webtool.browsercontroller.ie;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.Queue;

public class DialogDataHandler {

  private HashMap<String, Queue<String>> recordedDialogs = null;

  protected DialogDataHandler() {
    recordedDialogs = new HashMap<String, Queue<String>>();
  }

  protected boolean hasDialog(String type) {
    boolean ret = false;
    Queue<String> dialogs = recordedDialogs.get(type);
    if (dialogs != null && !dialogs.isEmpty()) {
      ret = true;
    }
    return ret;
  }

  protected String getNextValue(String type) {
    String ret = null;
    Queue<String> dialogs = recordedDialogs.get(type);
    if (hasDialog(type)) {
        ret = dialogs.poll();
    } 
    return ret;
  }

  protected void addDialog(String type, String value) {
    Queue<String> dialogs = recordedDialogs.get(type);
    // A type's queue is created on its first value and is kept after it empties.
    if (dialogs == null) {
      dialogs = new LinkedList<String>();
      recordedDialogs.put(type, dialogs);
    }
    dialogs.offer(value);
  }
}
