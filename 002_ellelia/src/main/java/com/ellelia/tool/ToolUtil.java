package com.ellelia.tool;

import com.ellelia.api.Context;
import com.ellelia.app.App;
import com.ellelia.gui.ToolCounter;
import com.ellelia.reporting.Test;
import com.ellelia.util.AppLogger;
import com.ellelia.util.Branch;
import com.ellelia.util.BranchUtil;
import com.ellelia.util.EmptyIterator;
import com.ellelia.util.NamedObject;
import com.ellelia.util.RelocatableBranch;
import com.ellelia.util.SingleIterator;
import com.ellelia.util.StringUtil;
import com.ellelia.util.TestNameProvider;
import com.ellelia.util.UniqueNameProvider;
import com.ellelia.util.Util;

import java.io.IOException;
import java.util.Collection;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;
import java.util.Vector;

/**
 * Provides utility functions to obtain various pieces of information about {@link Tool tools}. Also provides
 * a convenience function that allows a tool to be applied to something with a single call.
 * 
 */
public final class ToolUtil {
  /**
   * Fallback name for providers that are not NamedOutputProvider.
   */
  private static final String STR_OUTPUT = ToolConstants.get("output");

  private ToolUtil() {
  }

  /**
   * Runs inside a batch under the given parent: a single usable, non-recursive, and the batch is
   * ended with the isSuccess result.
   */
  public static boolean apply(Tool tool, ToolUsable usable, Context context, Test test, int flags, BatchContext parentBatchContext) throws InterruptedException {
    BatchContext b = tool.beginBatch(new SingleBatch(usable), false, flags, context, test, parentBatchContext);
    boolean result = isSuccess(tool, usable, b, context);
    return tool.endBatch(b, context, result);
  }
  
  /**
   * Standalone run: builds its own top batch context and applies with the app context, no test and
   * flags 1. An IOException is shown to the user and rethrown as InterruptedException. Once the
   * top context has been created, it is unlocked on every exit.
   */
  public static boolean apply(Tool tool, ToolUsable usable) throws InterruptedException {
    BatchContext b = null;
    TopBatchContext topBatchContext = null;
    boolean result = false;
    try {
      topBatchContext = TopBatchContext.create(tool, usable, false, null);
      topBatchContext.setToNewPosition();
      Context context = App.getAppContext();
      b = tool.beginBatch(new SingleBatch(usable), false, 1, context, null, topBatchContext);
      result = isSuccess(tool, usable, b, context);
      return tool.endBatch(b, context, result);
    } catch (IOException e) {
      AppLogger.showMessage(Util.getMessage(e));
      throw new InterruptedException();
    } finally {
      if (topBatchContext != null) {
        topBatchContext.unlock();
      }
    }
  }
  
  /**
   * Returns true when the tool is not ready, does not accept usable, or ran without its success
   * indicator enabled. Only an enabled indicator rejecting the result gives false.
   */
  public static boolean isSuccess(Tool tool, ToolUsable usable, BatchContext batchContext, Context context) throws InterruptedException {
    // A missing batch context is reported but not fatal; the tool still runs with null.
    if (batchContext == null) {
      AppLogger.firewall("Missing BatchContext for " + Util.debugString(tool));
    }
    boolean ret = true;
    if(tool.isReady() && tool.accepts(usable)){
      Object o = tool.apply(usable, batchContext, context);
      if(tool.isEnabledSuccessIndicator() && !tool.isSuccess(o)){
        ret = false;
      }
    }
    return ret;
  }

  /**
   * Finds any existing ToolBatchContext for the given tool as a child of the given BatchContext before applying
   * the tool. Reuses existing ToolBatchContext if found otherwise creates and then applies a new one.
   * 
   * @param tool
   * @param usable
   * @param context
   * @param test
   * @param flags
   * @param parentBatchContext
   * @return true if the tool was successful false otherwise
   * @throws InterruptedException
   */
  public static boolean applyWithExistingBatchContext(Tool tool, ToolUsable usable, Context context, Test test, int flags, BatchContext parentBatchContext) throws InterruptedException {
    BatchContext b = null;
    boolean success = false;
    // A disabled tool is not applied, and this counts as failure.
    if (tool.isEnabled()) {
      // Only an OutputProviderBatchContext parent can hold a per-tool child context. With any
      // other parent, or when no child is found, apply begins and ends a fresh batch.
      if (parentBatchContext instanceof OutputProviderBatchContext) {
        b = ((OutputProviderBatchContext) parentBatchContext).get(tool);
      }
      if (b != null) {
        success = isSuccess(tool, usable, b, context);
      } else {
        success = apply(tool, usable, context, test, flags, parentBatchContext);
      }
    }
    return success;
  }

  /**
   * Transient tools are ignored, and the remaining tools must be equal in the same order. Only
   * copies are filtered, so the argument lists stay unchanged.
   */
  public static boolean matches(List<Tool> list1, List<Tool> list2) {
    List list1Reduced = new LinkedList(list1);
    for (Iterator it = list1Reduced.iterator(); it.hasNext();) {
      Tool tool = (Tool) it.next();
      if (tool.isTransient()) {
        it.remove();
      }
    }
    List list2Reduced = new LinkedList(list2);
    for (Iterator it = list2Reduced.iterator(); it.hasNext();) {
      Tool tool = (Tool) it.next();
      if (tool.isTransient()) {
        it.remove();
      }
    }
    return list1Reduced.equals(list2Reduced);
  }
  
  /**
   * An Iterator or Enumeration is consumed by this call. Only elements that are Tools with the
   * success indicator enabled count; their own outputs are not searched. For a provider of
   * providers, each provider is checked, skipping one that is the object itself.
   */
  public static boolean hasSuccessIndicators(Object obj) {
    if (obj instanceof Iterator) {
      Iterator outputs = (Iterator) obj;
      while (outputs.hasNext()) {
        Object output = outputs.next();
        if (output instanceof Tool) {
          if (((Tool)output).isEnabledSuccessIndicator()) {
            return true;
          }
        }
      }
      return false;
    } else if (obj instanceof Enumeration) {
      Enumeration outputs = (Enumeration) obj;
      while (outputs.hasMoreElements()) {
        Object output = outputs.nextElement();
        if (output instanceof Tool) {
          if (((Tool)output).isEnabledSuccessIndicator()) {
            return true;
          }
        }
      }
      return false;
    } 
    if (obj instanceof OutputProvider) {
      OutputProvider op = (OutputProvider) obj;
      Iterator it = op.getOutputs();
      if (hasSuccessIndicators(it)) {
        return true;
      }
    }
    if (obj instanceof OutputProviderProvider) {
      OutputProviderProvider opp = (OutputProviderProvider) obj;
      for (Iterator ops = opp.getOutputProviders(); ops.hasNext();) {
        // Check for reference values that are the object itself to avoid infinite loops.
        OutputProvider op = (OutputProvider) ops.next();
        if (op != obj && hasSuccessIndicators(op)) {
          return true;
        }
      }
    }
    return false;
  }
  
  /**
   * Applies the {@link Tool}s in the iterator with the same batch context, usable, test, setup flags, etc... The
   * result of this method will either be the passed in result parameter if there are no outputs that are designated
   * as success indicating (see {@link Tool#isEnabledSuccessIndicator()}) or a success indication based on the success
   * indication of the iterated tools if there is at least one.
   * 
   * @param batchContext
   * 
   * @param context
   * 
   * @param passedResult
   * 
   * @param usable
   * 
   * @param outputs
   * @return true if the tasks were success, false otherwise
   * 
   * @throws InterruptedException
   * @see Tool#isEnabledSuccessIndicator()
   * @see Tool#isSuccess(Object)
   */
  public static boolean writeToOutputs(OutputProviderBatchContext batchContext, Context context, boolean passedResult, ToolUsable usable, Iterator<?> outputs) throws InterruptedException {
    // Every ready, accepting output is applied, even after an earlier one fails. Only outputs with
    // the success indicator enabled can turn outputSuccessResult false, because isSuccess reports
    // true for all others.
    boolean hasSuccessIndicatingOutputs = false;
    boolean outputSuccessResult = true;
    while (outputs.hasNext()) {
      Tool outputTool = (Tool) outputs.next();
      if (outputTool.isReady() && outputTool.accepts(usable)) {
        // A null batch context is only logged by isSuccess; the tool is still applied.
        BatchContext b = batchContext.get(outputTool);
        if (!ToolUtil.isSuccess(outputTool, usable, b, context)) {
          outputSuccessResult = false;
        }
        if (outputTool.isEnabledSuccessIndicator()) {
          hasSuccessIndicatingOutputs = true; 
        }
      }
    }
    if(hasSuccessIndicatingOutputs) {
      return outputSuccessResult;
    }
    return passedResult;
  }

  public static Set<?> getAllOutputs(Object obj) {
    // Returns a mutable set with outputs at every depth, including outputs of nested output
    // providers.
    return getAllOutputs(obj, new LinkedHashSet<>(), new LinkedHashSet<>());
  }
  
  /**
   * outputs keeps every output found, in discovery order, and an output already present is not
   * searched again. processed does the same for output providers, so the walk ends on shared or
   * cyclic structures. A ToolReference is searched through its target tool, but the reference
   * itself is what gets collected.
   */
  private static Set<?> getAllOutputs(Object obj, Set<Object> outputs, Set<Object> processed) {
    Object searched = obj;
    if (searched instanceof ToolReference) {
      searched = ((ToolReference) searched).getTool();
    }
    if (searched instanceof OutputProvider) {
      OutputProvider op = (OutputProvider) searched;
      for (Iterator it = op.getOutputs(); it.hasNext();) {
        Object next = (Object) it.next();
        if (outputs.add(next)) {
          getAllOutputs(next, outputs, processed);
        }
      }
    }
    if (searched instanceof OutputProviderProvider) {
      OutputProviderProvider opp = (OutputProviderProvider) searched;
      for (Iterator ops = opp.getOutputProviders(); ops.hasNext();) {
        OutputProvider op = (OutputProvider) ops.next();
        if (processed.add(op)) {
          getAllOutputs(op, outputs, processed);
        }
      }
    }
    return outputs;
  }
  
  /**
   * Finds the first named tool that is tool or is an output of a child tool.
   * 
   * @param obj
   * @param name
   * @return Tool instance with the specified name or null if not found
   */
  public static Tool getNamedTool(Object obj, String name) {
    return getNamedTool(obj, name, true);
  }
  
  /**
   * With checkParent false, obj itself is skipped, so only descendants can match. The search is
   * depth-first and returns the first match. A provider that is obj itself is skipped to stop
   * recursion.
   */
  private static Tool getNamedTool(Object obj, String name, boolean checkParent) {
    if (checkParent) {
      if (obj instanceof Tool && ((Tool)obj).getName().equals(name)) {
        return (Tool) obj;
      }
    }
    if (obj instanceof OutputProvider) {
      for (Iterator it = ((OutputProvider) obj).getOutputs(); it.hasNext();) {
        Object next = (Object) it.next();
        Tool ret = getNamedTool(next, name, true);
        if (ret != null) {
          return ret;
        }
      }
    }
    if (obj instanceof OutputProviderProvider) {
      for (Iterator it = ((OutputProviderProvider) obj).getOutputProviders(); it.hasNext();) {
        OutputProvider next = (OutputProvider) it.next();
        // Check for reference values that are the object itself to avoid infinite loops.
        if (next != obj) {
          Tool ret = getNamedTool(next, name, true);
          if (ret != null) {
            return ret;
          }
        }
      }
    }
    return null;
  }
  
  /**
   * Finds a list of names of the nested {@link Tool}s from below the topmost parent {@link Tool} down to
   * the given tool, including the given tool itself. Uses a call to {@link BranchUtil#getBranch(Branch, Class)},
   * so will find the parent ToolChain of a nested Tool, not just a child of the top level ToolChain.
   * 
   * @param toolUsed
   * @return names of the tools along the path from the topmost parent tool to toolUsed
   */
  public static List<String> getToolChainPath(Tool toolUsed) {
    // The topmost tool has no Tool parent, so its name is left out. Example: for a chain where A
    // holds B and B holds C, the result for C is [B, C], and for A it is [].
    LinkedList<String> path = new LinkedList<>();
    do {
      Tool parent = (Tool) BranchUtil.getBranch(toolUsed.getParentBranch(), Tool.class);
      if (parent != null) {
        path.addFirst(toolUsed.getName());
      }
      toolUsed = parent;
    } while (toolUsed != null);
    return path;
  }
  
  /**
   * Follows the toolChainPath names into toolChain to return the resulting {@link Tool}
   * 
   * @param toolChain
   * @param toolChainPath names of each child tool along the desired branch
   * @return Tool at the specified path in toolChain, or null if toolChainPath does not result in
   *         a tool within toolChain
   */
  public static Tool getToolFromToolChainPath(Tool toolChain, List<String> toolChainPath) {
    // Each name is looked up among the descendants of the previous tool, never the tool itself, so
    // a path from getToolChainPath leads back down from the top tool. An empty path returns
    // toolChain unchanged.
    Tool toolUsed = toolChain;
    for (Iterator it = toolChainPath.iterator(); it.hasNext();) {
      String name = (String) it.next();
      toolUsed = getNamedTool(toolUsed, name, false);
      if (toolUsed == null) {
        return null;
      }
    }
    return toolUsed;
  }

  /**
   * A null usable gives an empty name.
   */
  public static String getTestName(Usable usable) {
    if (usable == null) {
      return "";
    } else if (usable instanceof TestNameProvider) {
      return ((TestNameProvider) usable).getGRSTestName();
    } else {
      return usable.toString();
    }
  }
  
  /**
   * Using a counting tool, determine how many actions a tool will produce based on an input.
   * 
   * @param tool the tool where counting will start
   * @param usable the BatchUsable to iterate
   * @param recursive 
   * @param localFlags the local (initial) setup flags.
   * @param context the app context
   * @param batchContext the top batch context
   * @return the number of {@link ToolUsable}s that would be generated by applying the tool
   * to the provided usable parameter
   * @throws InterruptedException
   */
  public static int countAppliedUsables(Tool tool, BatchUsable usable, boolean recursive, int localFlags, Context context, TopBatchContext batchContext) throws InterruptedException {
    // The count is returned whatever the success result is. Running out of memory while counting
    // shows a message and is turned into InterruptedException.
    int ct = 0;
    try {
      ToolCounter counter = new ToolCounter(tool); 
      BatchContext b = counter.beginBatch(usable, recursive, localFlags, context, null, batchContext);
      boolean isSuccess = usable.iterate(counter, b, context);
      isSuccess = counter.endBatch(b, context, isSuccess);
      ct = counter.getCount();
    } catch (OutOfMemoryError er) {
      AppLogger.showMessage(ToolConstants.get("insufficient.memory"), 0);
      throw new InterruptedException();
    }
    return ct;
  }
  
  /**
   * Creates usables from URL inputs if necessary. Assorted batches are handled element by element.
   * @param usable usable to check
   * @return the modified usable, or the original if no modifications necessary
   */
  public static Usable parseUsableIfNecessary(Usable usable) {
    // An empty AssortedBatch is returned as is. A non-empty one is rebuilt with every element
    // converted and the same arguments, and each element must be a Usable. Any other usable is
    // converted directly.
    Usable retUsable = usable;
    URLFileLoader urlFileLoader = new URLFileLoader();
    if (usable instanceof AssortedBatch) {
      AssortedBatch assortedBatch = (AssortedBatch) usable;
      if (assortedBatch.size() > 0) {
        Object[] usables = new Object[assortedBatch.size()];
        for (int i = 0; i < assortedBatch.size(); i++) {
          usables[i] = urlFileLoader.createUsableFromURLs((Usable) assortedBatch.elementAt(i));
        }
        retUsable = new AssortedBatch(usables, assortedBatch.getArguments());
      }
    } else {
      retUsable = urlFileLoader.createUsableFromURLs(usable);
    }
    return retUsable;
  }

  /**
   * Checks whether {@link RelocatableBranch} structure can take output's type as an output.
   * @param tool either an {@link OutputProvider} or {@link OutputProviderProvider}
   * @param output 
   * @return true if an output provider of tool accepts the output, false otherwise
   */
  public static boolean isValidOutput(Tool tool, Object output) {
    // Returns true on the first provider that accepts the output. A null provider iterator, or a
    // tool that is neither kind of provider, gives false.
    boolean isValid = false;
    if (tool instanceof OutputProviderProvider) {
      Iterator outputProviders = ((OutputProviderProvider)tool).getOutputProviders();
      if (outputProviders != null) {
        while (outputProviders.hasNext()) {
          OutputProvider op = (OutputProvider) outputProviders.next();
          if (op.isValidOutput(output)) {
            isValid = true;
            break;
          }
        }
      }
    } else if (tool instanceof OutputProvider) {
      if (((OutputProvider)tool).isValidOutput(output)) {
        isValid = true;
      }
    }
    return isValid;
  }
  
  /**
   * Compares the runtime class of the output's parent with that of outputProvider. Strict mode
   * also requires both to carry equal provider names. If that fails and the parent is not a Tool,
   * the grandparent is tried: its class must equal outputProvider's, and the parent's name must
   * equal the grandparent's. An output that is not a Branch, or whose parent is not an
   * OutputProvider, never matches.
   */
  private static boolean matchesOutputProviderType(OutputProvider outputProvider, Object output, boolean strict) {
    boolean matched = false;        
    if (output instanceof Branch) {
      Branch parent = ((Branch)output).getParentBranch();
      if (parent instanceof OutputProvider) {
        Class parentClass = parent.getClass();
        matched = parentClass != null && parentClass.equals(outputProvider.getClass());
        if (matched && strict) {
          matched = matchesName(outputProvider, (OutputProvider)parent);
        }
        if (!matched && !(parent instanceof Tool)) { // In case there is a 3rd level in the tree
          Branch grandParent = parent.getParentBranch();
          if ((grandParent != null) && (grandParent instanceof OutputProvider)) {
            Class grandParentClass = grandParent.getClass();
            if (grandParentClass != null) {
              matched = grandParentClass.equals(outputProvider.getClass()) && matchesName((OutputProvider)parent, (OutputProvider)grandParent);
            }
          }
        }
      }
    }
    return matched;    
  }
  
  private static boolean matchesOutputProviderName(OutputProvider outputProvider, Object output) {
    boolean matched = false;
    if (output instanceof Branch) {
      Branch parent = ((Branch)output).getParentBranch();
      if (parent instanceof OutputProvider) {
        matched = matchesName(outputProvider, (OutputProvider)parent);
      }
    }
    return matched;    
  }
  
  /**
   * Two unnamed providers, or one named and one unnamed, never count as a name match.
   */
  private static boolean matchesName(OutputProvider op1, OutputProvider op2) {
    if ((op1 instanceof NamedOutputProvider) && (op2 instanceof NamedOutputProvider)) {
      String op1Name = ((NamedOutputProvider)op1).getOutputProviderName();
      String op2Name = ((NamedOutputProvider)op2).getOutputProviderName();
      return StringUtil.equals(op1Name, op2Name);
    } else {
      return false;
    }
  }
  
  /**
   * @param tool either an {@link OutputProvider} or {@link OutputProviderProvider}
   * @param output The object to be added to the container structure of tool
   * @return true if completed successfully, false if object should be added elsewhere
   */
  public static boolean addOutput(Tool tool, Object output) {
    return addOutput(tool, output, false);
  }
  
  // first: insert at the start of the output provider instead of appending
  private static boolean addOutput(Tool tool, Object output, boolean first) {
    // Providers are tried in four tiers: same class and name as the output's current parent, same
    // name only, same class only, then all the rest. Outputs that are not Branches always fall
    // into the last tier. Within a tier, order follows getOutputProviders, and the first provider
    // that attaches the output ends the search.
    if (tool instanceof OutputProviderProvider) {
      Iterator outputProviders = ((OutputProviderProvider)tool).getOutputProviders();
      Vector exactMatchOutputProviders = new Vector();
      Vector nameMatchOutputProviders = new Vector();
      Vector looseMatchOutputProviders = new Vector();
      Vector nonMatchOutputProviders = new Vector();
      if (outputProviders != null) {
        while (outputProviders.hasNext()) {
          OutputProvider op = (OutputProvider) outputProviders.next();
          if (matchesOutputProviderType(op, output, true)) {
            exactMatchOutputProviders.add(op);
          } else if (matchesOutputProviderName(op, output)) {
            nameMatchOutputProviders.add(op);
          } else if (matchesOutputProviderType(op, output, false)) {
            looseMatchOutputProviders.add(op);
          } else {
            nonMatchOutputProviders.add(op);
          }
        }
        for (Iterator it = exactMatchOutputProviders.iterator(); it.hasNext();) {
          OutputProvider op = (OutputProvider)it.next();
          if (first) {
            if (attemptAddOutput(op, output, 0)) {
              return true;
            }
          } else {
            if (attemptAddOutput(op, output)) {
              return true;
            }            
          }
        }
        for (Iterator it = nameMatchOutputProviders.iterator(); it.hasNext();) {
          OutputProvider op = (OutputProvider)it.next();
          if (first) {
            if (attemptAddOutput(op, output, 0)) {
              return true;
            }
          } else {
            if (attemptAddOutput(op, output)) {
              return true;
            }            
          }
        }
        for (Iterator it = looseMatchOutputProviders.iterator(); it.hasNext();) {
          OutputProvider op = (OutputProvider)it.next();
          if (first) {
            if (attemptAddOutput(op, output, 0)) {
              return true;
            }
          } else {
            if (attemptAddOutput(op, output)) {
              return true;
            }            
          }
        }
        for (Iterator it = nonMatchOutputProviders.iterator(); it.hasNext();) {
          OutputProvider op = (OutputProvider)it.next();
          if (first) {
            if (attemptAddOutput(op, output, 0)) {
              return true;
            }
          } else {
            if (attemptAddOutput(op, output)) {
              return true;
            }            
          }
        }
      }
      // Non structure type matches are attempted to be added last.
    } else if (tool instanceof OutputProvider) {
      // if instanceof OutputProvider, allow the object to default into the OutputProvider, even if it doesn't appear to fit
      if (first) {
        return attemptAddOutput(((OutputProvider)tool), output, 0);
      } else {
        return attemptAddOutput(((OutputProvider)tool), output); 
      }
    }
    return false;
  }
  
  /**
   * Places output next to locatorChild, which is matched by identity among the outputs of every
   * provider. For an OutputProviderProvider, all outputs are first flattened into parallel lists
   * holding the object, its index within its own provider, and that provider. Example: with
   * providers P1 [a, b] and P2 [c], locator c and before true, the neighbours are b and c, so P1
   * would take the output at index 2 and P2 at index 0.
   */
  public static boolean addOutput(Tool tool, Object output, Object locatorChild, boolean before) {
    if (tool instanceof OutputProviderProvider) {
      Vector outputObjs = new Vector();
      Vector outputIndexes = new Vector();
      Vector outputOps = new Vector();
      Iterator outputProviders = ((OutputProviderProvider)tool).getOutputProviders();
      if (outputProviders != null) {
        while (outputProviders.hasNext()) {
          OutputProvider op = (OutputProvider) outputProviders.next();
          int index = 0;
          for (Iterator it = op.getOutputs(); it.hasNext();) {
            Object o = it.next();
            outputObjs.add(o);
            outputIndexes.add(Integer.valueOf(index));
            outputOps.add(op);
            index++;
          }
          
        }
      }
      int beforeIndex = -1;
      int afterIndex = -1;
      // There is no break here, so if locatorChild occurs more than once, its last occurrence
      // decides the neighbours.
      for (int i = 0; i < outputObjs.size(); i++) {
        Object anOutput = outputObjs.get(i);
        if (locatorChild == anOutput) {
          if (before) {
            afterIndex = i;
            if (i > 0) {
              beforeIndex = i - 1;
            }
          } else {
            beforeIndex = i;
            if (i < outputObjs.size() - 1) {
              afterIndex = i + 1;
            }
          }
        }
      }
      if (beforeIndex > -1 && afterIndex > -1) {
        int beforeInsertionIndex = ((Integer)outputIndexes.get(beforeIndex)).intValue() + 1;
        int afterInsertionIndex = ((Integer)outputIndexes.get(afterIndex)).intValue();
        OutputProvider beforeOp = ((OutputProvider)outputOps.get(beforeIndex));
        OutputProvider afterOp = ((OutputProvider)outputOps.get(afterIndex));
        boolean beforeOpMatches = matchesOutputProviderType(beforeOp, output, true);
        boolean afterOpMatches = matchesOutputProviderType(afterOp, output, true);
        if (beforeOp == afterOp) { // Place it between beforeIndex and afterIndex
          return attemptAddOutput(beforeOp, output, beforeInsertionIndex);
        } else if (beforeOpMatches && afterOpMatches) {
          // When both neighbours' providers match strictly, the before flag picks the provider on
          // the locator's side: the after neighbour's provider when inserting before, the before
          // neighbour's otherwise.
          if (before) {
            return attemptAddOutput(afterOp, output, afterInsertionIndex);
          } else { // after or middle
            return attemptAddOutput(beforeOp, output, beforeInsertionIndex);
          }
        } else if (beforeOpMatches != afterOpMatches) {
          if (beforeOpMatches) {
            return attemptAddOutput(beforeOp, output, beforeInsertionIndex);
          } else if (afterOpMatches) {
            return attemptAddOutput(afterOp, output, afterInsertionIndex);
          }
        } // If it reaches this point, neither beforeOp or afterOp matches exactly but could match one of the less exact options
        // Neither neighbour's provider is a strict match here. The output is appended to the
        // before neighbour's provider, or failing that, put at the start of the after neighbour's
        // provider.
        if (attemptAddOutput(beforeOp, output)) {
          return true;
        }
        return attemptAddOutput(afterOp, output, 0);
      } else if (beforeIndex > -1) {
        // Only a before neighbour exists, which means locatorChild is the last output overall and
        // before is false.
        OutputProvider beforeOp = ((OutputProvider)outputOps.get(beforeIndex));
        if (matchesOutputProviderType(beforeOp, output, false)) {
          int beforeInsertionIndex = ((Integer)outputIndexes.get(beforeIndex)).intValue() + 1; 
          if (attemptAddOutput(beforeOp, output, beforeInsertionIndex)) {
            return true;
          }
        }
        return addOutput(tool, output, false); // if the above code didn't place the output, append it anywhere
      } else if (afterIndex > -1) { 
        // Only an after neighbour exists, which means locatorChild is the very first output
        // overall and before is true.
        OutputProvider afterOp = ((OutputProvider)outputOps.get(afterIndex));
        if (matchesOutputProviderType(afterOp, output, false)) {
          if (attemptAddOutput(afterOp, output, 0)) {
            return true;
          }
        }
        return addOutput(tool, output, true); // if the above code didn't place the output, insert it first anywhere
      }
      // locatorChild was not found among any provider's outputs, so nothing is added.
      return false;
    } else if (tool instanceof OutputProvider) {
      // If locatorChild is not found, -1 is passed on, and attemptAddOutput then appends at the
      // end.
      int insertionIndex = -1;
      int index = 0;      
      for (Iterator it = ((OutputProvider)tool).getOutputs(); it.hasNext();) {
        Object o = it.next();
        if (o == locatorChild) {
          if (before) {
            insertionIndex = index;
          } else {
            insertionIndex = index + 1;
          }
          break;
        }
        index++;
      }
      return attemptAddOutput((OutputProvider)tool, output, insertionIndex);
    }
    return false;
  }
  
  /**
   * Attempts to append an output created from outputType to op.
   * @param op
   * @param outputType
   * @return true if the output was added, false otherwise
   */
  private static boolean attemptAddOutput(OutputProvider op, Object outputType) {
    return attemptAddOutput(op, outputType, -1);
  }

  /**
   * An index of -1 appends; any other value is used as the insertion position. Returns false when
   * op rejects the type, when createOutput gives null, or when op already holds the created
   * output.
   */
  private static boolean attemptAddOutput(OutputProvider op, Object outputType, int index) {
    if (op == null) {
      return false; // not enough information to add
    }
    if (outputType == null) {
      return false;
    }
    if (op.isValidOutput(outputType)) {
      RelocatableBranch output = op.createOutput(outputType);
      if (output != null) {
        if (output instanceof Tool) { // Necessary to set parent branch before setting name
          Tool tool = (Tool) output;
          tool.setParentBranch(op);
          tool.configure(output);
          setUniqueName(tool, op);
        }
        // When op already holds it, the new output is dropped without being attached. If it is a
        // tool, its parent and name have already been set by this point.
        if (OutputProviderUtil.hasOutput(op, output)) {
          return false;  // already exists
        } else {
          if (index > -1) {
            OutputProviderUtil.attach(op, output, index);
          } else {
            OutputProviderUtil.attach(op, output);
          }
          return true;
        }
      }
    }
    return false; // output was not valid or not created
  }

  /**
   * Names are collected from every NamedObject output currently in provider. The tool is not
   * attached yet, so its own name is not in the list. The new name is derived from the tool's
   * current name using a space separator.
   */
  private static void setUniqueName(Tool tool, OutputProvider provider) {
    Collection<String> names = new Vector<>();
    for (Iterator it = provider.getOutputs(); it.hasNext();) {
      Object obj = it.next();
      if (obj instanceof NamedObject) {
        names.add(((NamedObject)obj).getName());
      }
    }
    String name = UniqueNameProvider.getUniqueName(tool.getName(), names, " ");
    tool.setName(name);
  }

  /**
   * @param tool tool to be checked for parent relation to output
   * @param output output to find a parent preference setting 
   * @return true is the object is in either the first level of descendants of tool, or that
   * of the tool's {@link AbstractSerializableOutputObject}, false otherwise
   */
  public static boolean isOutput(Tool tool, Object output) {
    // Returns true on the first of the tool's output providers that reports output. For a
    // reference, this may build and store its serializable output object.
    for (Iterator it = getOutputProviders(tool); it.hasNext();) {
      OutputProvider op = (OutputProvider) it.next();
      if (OutputProviderUtil.isOutput(op, output)) {
        return true;
      }
    }
    return false;
  }
  
  /**
   * Returns true if the tool given is an output providing tool (ie OutputProvider or
   * OutputProviderProvider). If the tool is a reference, then the reference target is respected
   * as well.
   * 
   * @param tool the tool to check
   * @return true if the tool given is an output providing tool (ie OutputProvider or
   *         OutputProviderProvider)
   */
  public static boolean isOutputProvidingTool(Tool tool) {
    // A reference is resolved to its target first. null, and tools that are neither kind of
    // provider, give false.
    Tool theTool = tool;
    if (theTool != null) {
      theTool = theTool.getTool(); // allow tool references
    }
    if (theTool instanceof OutputProvider || theTool instanceof OutputProviderProvider) {
      return true;
    }
    return false;
  }

  /**
   * Gets the OutputProviders of the given tool. For a tool reference, the output providers of its
   * serializable output object are returned; for an OutputProviderProvider its output providers; for an
   * OutputProvider the tool itself. Otherwise an empty iterator is returned.
   * 
   * @param tool the tool to check
   * @return the OutputProviders of the tool
   */
  public static Iterator<OutputProvider> getOutputProviders(Tool tool) {
    if (tool instanceof ToolReference) {
      return getOutputProvidersFromReference((ToolReference)tool);
    } 
    if (tool instanceof OutputProviderProvider) {
      OutputProviderProvider opp = (OutputProviderProvider) tool;
      return opp.getOutputProviders();
    }
    if (tool instanceof OutputProvider) {
      OutputProvider op = (OutputProvider) tool;
      return new SingleIterator<>(op);
    }
    return new EmptyIterator<>();
  }

  /**
   * The serializable output object is created on first use and stored on the reference, but only
   * when the target tool is a SerializableOutputObjectProvider; otherwise the iterator is empty.
   */
  private static Iterator<OutputProvider> getOutputProvidersFromReference(ToolReference toolReference) {
    AbstractSerializableOutputObject asoo = toolReference.getAbstractSerializableOutputObject();
    if (asoo == null) {
      Tool nestedTool = toolReference.getTool();
      if (nestedTool instanceof SerializableOutputObjectProvider) {
        asoo = ((SerializableOutputObjectProvider)nestedTool).getSerializableOutputObject(toolReference);
        toolReference.setAbstractSerializableOutputObject(asoo);
      }
    }
    return getOutputProviders(asoo);
  }

  private static Iterator<OutputProvider> getOutputProviders(AbstractSerializableOutputObject asoo) {
    if (asoo != null) {
      return asoo.getOutputProviders();
    } else { // return blank List
      return new EmptyIterator<>();
    }
  }
  
  /**
   * Gets the {@link AggregateOutputProvider} instance for this tool, if there is one. Null is returned otherwise.
   * @param tool (can be tool reference)
   * @return the AggregateOutputProvider
   */
  public static AggregateOutputProvider getAggregateOutputProvider(Tool tool) {
    AggregateOutputProvider ret = null;
    // For a reference, only an already stored serializable output object is checked. Unlike
    // getOutputProviders, none is created here, so an unset one gives null.
    if (tool instanceof ToolReference) {
      AbstractSerializableOutputObject asoo = ((ToolReference)tool).getAbstractSerializableOutputObject();
      if (asoo instanceof AggregateOutputProvider) {
        ret = (AggregateOutputProvider) asoo;
      }
    } else {
      if (tool instanceof  AggregateOutputProvider) {
        ret = (AggregateOutputProvider) tool;
      }
    }
    return ret;
  }
  
  /**
   * @param op a non-null reference.
   * @return the declared name of the output provider, if it is a NamedOutputProvider. Otherwise the default output name (from constants).
   */
  protected static String getOutputProviderName(OutputProvider op) {
    String name = STR_OUTPUT;
    if (op instanceof NamedOutputProvider) {
      name = ((NamedOutputProvider)op).getOutputProviderName();
    }
    return name; 
  }

  /**
   * Includes the passed in tool result into the batch result only if the tool result and the
   * batch result are both true.
   * 
   * @param b
   * @param context
   * @param toolResult
   * @return boolean the tool result ANDed (&&) with the batch result
   * @throws InterruptedException If the thread is interrupted.
   */
  public static boolean defaultEndBatch(BatchContext b, Context context, boolean toolResult) throws InterruptedException {
    // b must not be null. Fatal errors in the batch turn a successful tool result into false.
    if (toolResult && !b.hasFatalErrors()) {
      return true;
    }
    return false;
  }
}
