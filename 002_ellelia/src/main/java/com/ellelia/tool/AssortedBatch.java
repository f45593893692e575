package com.ellelia.tool;

import com.ellelia.api.Context;
import com.ellelia.data.DataSourceUser;
import com.ellelia.data.DataSourceUserVisitor;
import com.ellelia.util.AppLogger;

import java.util.Iterator;
import java.util.Set;
import java.util.Vector;

/**
 * Represents a collection of BatchUsables and ToolUsables that should be 
 * treated as a batch.
 */
public class AssortedBatch implements BatchUsable, 
                                      BatchUsableGroupProvider,
                                      DataSourceUser {

  /**
   * Holds BatchUsable and ToolUsable items. The array constructors accept any Object, and other
   * types are only logged by iterate.
   */
  Vector<Object> items;
  /**
   * Stays null unless arguments are given or addArg is called, so getArguments may return null.
   */
  Vector<String> args = null;

  /**
   * Constructs an empty batch which can be added to.
   */
  public AssortedBatch() {
    items = new Vector<Object>();
  }

  /**
   * Constructs a batch from an array of BatchUsables and ToolUsables.
   */
  public AssortedBatch(Object[] objects) {
    this(objects, null);
  }

  public AssortedBatch(Object[] objects, Vector<String> args) {
    items = new Vector<Object>();

    // The order of the array is kept. A null array fails here.
    for (int i = 0; i < objects.length; i++) {
      items.addElement(objects[i]);
    }

    this.args = args;
  }

  /**
   * Returns the number of items in the batch.
   */
  public int size() {
    return items.size();
  }

  /**
   * Adds a BatchUsable to the batch.
   */
  public void add(BatchUsable item) {
    items.addElement(item);
  }

   /**
   * Adds a ToolUsable to the batch.
   */
  public void add(ToolUsable item) {
    items.addElement(item);
  }

  /**
   * Adds an argument string to this assortment.
   */
  public void addArg(String s) {
    if (args == null) {
      args = new Vector<String>();
    }
    args.addElement(s);
  }

  /**
   * Implementation of BatchUsable interface method.  Each item in the batch is either a BatchUsable or a ToolUsable. 
   * Nested batches are wrapped in a BatchWrapper to maintain the batch context. The exception
   * is if the tool's <code>Tool.wrapBatchUsable</code> method returns false, which will skip the wrapping
   * and call the sub-batch's <code>iterate</code> directly when the batch context is recursive.
   */
  public boolean iterate(Tool tool,
                         BatchContext batchContext,
                         Context context) throws InterruptedException {
    // Every item is run even after a failure. The result is false if any item failed.
    boolean result;
    boolean ret = true;

    for (Iterator i = items.iterator(); i.hasNext(); ) {
      Object obj = i.next();

      if (obj instanceof BatchUsable) {
        BatchUsable usable = (BatchUsable)obj;
        // Defaults to success: an unwrapped nested batch is skipped entirely when the context is
        // not recursive.
        result = true;
        if ( tool.wrapBatchUsable(usable) ) {
          result = ToolUtil.isSuccess(tool, new BatchWrapper(usable), batchContext, context);
        } else {
          if (batchContext.isRecursive()) {
            result = usable.iterate(tool, batchContext, context);
          }
        }
        if (!result) {
          ret = false;
        }
      }
      else if (obj instanceof ToolUsable) {
        // don't starve other threads
        Thread.yield();
        if (!ToolUtil.isSuccess(tool, (ToolUsable)obj,
                       batchContext, context)) {
          ret = false;
        }
      } else {
        AppLogger.firewall(ToolConstants.get("bad.type.in.assortedbatch.iterate") + " " + obj.getClass());
      }

      // Thread.interrupted clears the flag. The interrupt becomes an InterruptedException so the
      // remaining items are not run.
      if (Thread.interrupted())
        throw new InterruptedException();
    }

    return ret;
  }

  public boolean hasNestedItems() {
    for (Iterator i = items.iterator(); i.hasNext(); ) {
      Object obj = i.next();

      // Only BatchUsable items can make this batch nested.
      if (obj instanceof BatchUsable && ((BatchUsable)obj).hasNestedItems()) 
        return true;

    }

    return false;
  }

  public Iterator<?> iterator() {
    return items.iterator();
  }

  /**
  * Returns true if the ToolUsable passed is one of my items, or if one of my nested items
  * contains the ToolUsable.
  *
  * @param item  The ToolUsable in question.
  * @param deep  Should we look inside nested batches for a match?
  *
  * @return  True if this batch contains item.
  */
  public boolean contains(ToolUsable item, boolean deep) {
    for (Iterator i = items.iterator(); i.hasNext(); ) {
      Object obj = i.next();

      // Compared by identity, not equals.
      if (obj == item) return true;

      if (deep && obj instanceof BatchUsable) {
        if (((BatchUsable)obj).contains(item, true)) return true;
      }
    }

    return false;
  }

  public Vector<String> getArguments() {
    return args;
  }

  public Object elementAt(int i) {
    return items.elementAt(i);
  }

  public boolean isGroup() {
  // We are only a group if we have no children who are not also groups...
    if (items.size() == 0) { return false; }
    for (Iterator i = items.iterator(); i.hasNext(); ) {
      Object obj = i.next();
      if (!(obj instanceof BatchUsableGroupProvider)) { return false; }
    }
    return true;
  }

  /**
   * Returns the number of fully-resolved children that this group will expand into as a batch
   * executes.
   */
  public int getGroupSize() {
    // Non-provider items count as 0. Example: providers of sizes 3 and 4 plus one ToolUsable give
    // 7.
    int ct = 0;
    for (Object o : items) {
      if (o instanceof BatchUsableGroupProvider) {
        ct +=((BatchUsableGroupProvider)o).getGroupSize();
      }
    }
    return ct;
  }

  /**
  * Return the proper term for a collection of objects aggregated by this Tool.
  * @param plural Is the term used for singular (false) or plural (true) reference?
  * @return String The translated name for the collection, singular or plural.
  */
  public String getGroupName(boolean plural) {
    // The first provider found supplies the name; the generic term is used only if there is none.
    for (Iterator i = items.iterator(); i.hasNext(); ) {
      Object obj = i.next();
      if (obj instanceof BatchUsableGroupProvider) {
        return ((BatchUsableGroupProvider)obj).getGroupName(plural); 
      }
    }
    AppLogger.firewall(""); // else return the generic term
    return plural ? ToolConstants.get("items") : ToolConstants.get("item");
  }

  /**
  * Return the proper term for children of a collection aggregated by this Tool.
  * @param plural Is the term used for singular (false) or plural (true) reference?
  * @return String The translated name for the collection, singular or plural.
  */
  public String getChildrenName(boolean plural) {
    for (Iterator i = items.iterator(); i.hasNext(); ) {
      Object obj = i.next();
      if (obj instanceof BatchUsableGroupProvider) {
        return ((BatchUsableGroupProvider)obj).getChildrenName(plural);
      }
    }
    AppLogger.firewall(""); // else return the generic term
    return plural ? ToolConstants.get("children") : ToolConstants.get("child");
  }

  public void dataSourceNameChanged(String oldName, String newName) {
    for (Iterator i = items.iterator(); i.hasNext(); ) {
      Object obj = i.next();

      if (obj instanceof DataSourceUser) {
         ((DataSourceUser)obj).dataSourceNameChanged(oldName, newName); 
      }
    }
  }

  public void addDataSources(TopBatchContext context) {
    for (Iterator i = items.iterator(); i.hasNext(); ) {
      Object obj = i.next();

      if (obj instanceof DataSourceUser) {
         ((DataSourceUser)obj).addDataSources(context); 
      }
    }
  }
 
  /**
   * This batch has no columns of its own. Nested users are reached through addDataSources and
   * acceptVisitor.
   */
  public void addReferencedColumnNames(Set<String> columnNames) {
     // we don't participate here
     return;
  }
 
  public boolean directlyUsesDataSource(String name) {
     return false;
  }
 
  public String toString() {
    // 0 items gives the empty-batch text, 1 item gives that item's own text, and more gives a
    // formatted count.
    if (items.size() == 0) {
      return ToolConstants.get("empty.batch");
    } else if (items.size() == 1)  { 
      return items.elementAt(0).toString();
    } else {
      Object[] obj = { new Integer(items.size()) };
      return ToolConstants.get("batch.of.items", obj);
    }
  }

  public void acceptVisitor(DataSourceUserVisitor visitor) {
    // The batch is visited before its items, so the visitor sees parents first.
    visitor.visit(this);
    for (Iterator i = items.iterator(); i.hasNext(); ) {
      Object obj = i.next();
      
      if (obj instanceof DataSourceUser) {
         ((DataSourceUser)obj).acceptVisitor(visitor);
      }
    }
  }

}
