package webtool.path;

import com.ellelia.api.Context;
import com.ellelia.app.App;
import com.ellelia.tool.BatchContext;

import webtool.project.WebProject;
import webtool.tool.TestPathContext;
import webtool.tool.TestPathTool;

/**
 * Use this Tool to construct something that follows the paths.
 * <p>
 * These will be passed to <code>PathAction</code>s.
 */
public class PathUtilTool extends TestPathTool {

  private PathAction specifiedAction;

  private PathWalkerCreationOptions options;

  /**
   * Constructor
   * 
   * @param action
   *          the action that the <code>PathWalker</code> should use
   * @param options
   *          walker creation options
   */
  public PathUtilTool(PathAction action, PathWalkerCreationOptions options) {
    specifiedAction = action;
    this.options = options;
    setCheckControls(false);
  }

  /**
   * Creates the <code>PathWalker</code> to use.
   * 
   * @param pathContext
   *          the path context
   * @param context
   *          the scripting context (not used)
   * @param project
   *          the project
   * @return the walker
   */
  protected PathWalker createPathWalker(TestPathContext pathContext, Context context,
                                        WebProject project) {
    PathWalker pw = new PathWalker(project) {
      public boolean visitPath(BrowserItem item, PathAction overrideAction, boolean showPathTab)
              throws InterruptedException {
        // An action passed to visitPath wins over the one given to the constructor.
        PathAction useAction = overrideAction;
        if (useAction == null) {
          useAction = specifiedAction;
        }
        // Knowledgeable actions get this walker before the walk starts.
        if (useAction instanceof KnowledgeablePathAction) {
          ((KnowledgeablePathAction) useAction).setPathWalker(this);
        }
        return super.visitPath(item, useAction, showPathTab);
      }
    };
    // options may be null, which leaves the walker's defaults in place.
    if (options != null) {
      options.update(pw);
    }
    // The walker watches the app lock only if the app is locked when the walker is created.
    if (App.isAppLocked()) {
      pw.watchAppLock();
    }
    return pw;
  }

  /**
   * A method that is called after a batch has been processed by this tool.
   * 
   * @param b
   *          the batch
   * @param context
   *          the scripting context
   * @param success
   *          a flag that is true if the batch contains no errors. False if the batch contains
   *          errors
   * @return <code>true</code> if everything was interpreted successfully
   */
  public boolean endBatch(BatchContext b, Context context, boolean success)
    throws InterruptedException {

    return super.endBatch(b, context, success);
  }

  /** @return 0; there is no error output for this Tool */
  public int hasErrorOutput() {
    return 0;
  }
}
