package com.ellelia.gui;

import com.ellelia.api.Context;
import com.ellelia.app.App;
import com.ellelia.tool.BatchContext;
import com.ellelia.tool.BatchUsable;
import com.ellelia.tool.PrepareContext;
import com.ellelia.tool.Tool;
import com.ellelia.tool.ToolUsable;
import com.ellelia.tool.ToolUtil;
import com.ellelia.tool.TopBatchContext;
import com.ellelia.tool.Usable;
import com.ellelia.util.AppLogger;
import com.ellelia.util.Util;

import java.awt.event.ActionEvent;
import java.io.IOException;

/**
 * Runs tools on usables from the GUI: menu and tool bar actions run the tool on the selected
 * usable, on a thread of their own, so that the GUI stays responsive.
 */
public final class BatchExecutor {
  // NON-NLS-START
  private static final String NL_THREAD_NAME = "BatchExecutor: ";
  // NON-NLS-END

  /** The preference that says whether the user is asked before a tool iterates over a batch. */
  public static int askIterate = 0;

  /** The largest number of items a batch run from the GUI may hold. */
  public static int maximumBatch = 10000;

  private BatchExecutor() {
  }

  /** Whether the tool can run on the usable (a null usable only when the tool ignores arguments). */
  public static boolean toolAccepts(Tool tool, Usable usable) {
    if (tool == null) {
      return false;
    }
    if (usable == null) {
      return tool.ignoreArguments();
    }
    if (usable instanceof BatchUsable && tool.accepts((BatchUsable)usable)) {
      return true;
    }
    if (usable instanceof ToolUsable) {
      return tool.accepts((ToolUsable)usable);
    }
    return false;
  }

  /**
   * Runs the tool on the usable in this thread: a batch usable that the tool does not take as one
   * item (a directory, say) iterates the tool over its items, anything else is applied directly.
   *
   * @return whether the run succeeded
   */
  public static boolean apply(Tool tool, Usable usable) throws InterruptedException {
    if (usable instanceof BatchUsable && !(usable instanceof ToolUsable && tool.accepts((ToolUsable)usable))) {
      Context context = App.getAppContext();
      BatchUsable batch = (BatchUsable)usable;
      // as for a single usable, the batch runs below a top context of its own
      TopBatchContext top = null;
      try {
        top = TopBatchContext.create(tool, usable, false, null);
        top.setToNewPosition();
        BatchContext batchContext = tool.beginBatch(batch, batch.hasNestedItems(), 1, context, null, top);
        boolean success = batch.iterate(tool, batchContext, context);
        return tool.endBatch(batchContext, context, success);
      } catch (IOException e) {
        AppLogger.showMessage(Util.getMessage(e));
        throw new InterruptedException();
      } finally {
        if (top != null) {
          top.unlock();
        }
      }
    }
    return ToolUtil.apply(tool, (ToolUsable)usable);
  }

  /**
   * Prepares the tool for a run from the GUI, then applies it to the item the preparing chose, when
   * the tool accepts that item. A tool that does not prepare (or that ran itself while preparing, as
   * a refreshing tool does) is not applied.
   *
   * @return whether the tool was applied and succeeded
   */
  public static boolean prepareAndApply(Tool tool, Usable usable) throws InterruptedException {
    PrepareContext context = new PrepareContext(usable);
    if (!tool.prepare(context)) {
      return false;
    }
    if (!toolAccepts(tool, context.getItem())) {
      AppLogger.firewall("Tool " + tool + " does not accept " + context.getItem());
      return false;
    }
    return apply(tool, context.getItem());
  }

  /** Runs the tool on the usable selected in the application, for a menu or button action. */
  public static void doActionPerformed(Tool tool, ActionEvent e) {
    App app = App.getApp();
    doActionPerformed(tool, (e == null) ? null : e.getSource(), (app == null) ? null : app.getSelectedUsable());
  }

  /**
   * Runs the tool on the usable in a thread of its own: the tool's preparing may choose another
   * item, and the tool runs when it accepts the item chosen.
   *
   * @param source what started the run
   */
  public static void doActionPerformed(final Tool tool, Object source, final Usable usable) {
    Thread thread = new Thread(new Runnable() {
      public void run() {
        try {
          prepareAndApply(tool, usable);
        } catch (InterruptedException e) {
          // The user stopped the run.
        } catch (RuntimeException e) {
          AppLogger.logException(e);
        }
      }
    }, NL_THREAD_NAME + tool);
    thread.start();
  }
}
