package webtool.compiler;

import com.ellelia.api.Context;
import com.ellelia.reporting.Test;
import com.ellelia.tool.BatchContext;
import com.ellelia.tool.Tool;

import java.util.Vector;

/**
 * Collects the absolute path of every file applied during a batch so that one javac run can
 * compile them all.
 */
public class CompilerBatchContext extends BatchContext
{  /**
  * Constructs the batch context based on a BatchContext.
  *
  * @see BatchContext#BatchContext(boolean, Context, Test, BatchContext, Tool)
  */

  public CompilerBatchContext (boolean isRecursive, Context ctx, Test test, BatchContext parent, Tool tool)
  {
    super (isRecursive, ctx, test, parent, tool);
  }


  private final Vector args = new Vector();


  public void addArg (String arg) {
    args.add (arg);
  }

  /**
   * Returns a new array on each call, in the order the files were added. It is empty if nothing
   * was added.
   */
  public String[] getArgs () {
    return (String [])args.toArray (new String[0]);
  }
}
