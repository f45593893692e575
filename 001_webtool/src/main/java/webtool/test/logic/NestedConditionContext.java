package webtool.test.logic;

import java.util.Vector;

import webtool.test.TestBatchContext;
import webtool.test.TestSummary;

/**
 * Context class for NestedCondition. Handles resetting and checking for loop conditions of both outer and sub 
 * conditions.
 * 
 */
public class NestedConditionContext implements FlowConditionContext
{
  /**
   * Drives the outer loop. With no outer condition it is a DefaultFlowConditionContext, which
   * gives one outer pass.
   */
  private FlowConditionContext parentContext;
  private Vector subConditionContexts;
  private boolean inited = false; // need to inform outer context that we've started

  public NestedConditionContext()
  {
  }

  public NestedConditionContext(NestedCondition condition)
  {
    // construct contexts for outer and subconditions
    FlowCondition parentCondition = condition.getOuterCondition();
    parentContext = parentCondition != null ? parentCondition.createContext() : new DefaultFlowConditionContext();
    subConditionContexts = new Vector();
    initSubConditions(condition.getSubConditions());
  }

  // start of outer loop, here keepRunning is somewhat misleadingly
  // just telling us that we haven't yet been run at all
  @Override
  public boolean keepRunning(TestBatchContext context, TestSummary testSummary)
  {
    // The result of this first outer call is discarded. The outer answer is only used after a full
    // round of sub-condition passes.
    if( !inited )
    {
      parentContext.keepRunning(context, testSummary);
      inited = true;
    }
    // A round ends only when every sub-context says stop. Any one still running keeps the round
    // going.
    if( !getSubConditionKeepRunning(context, testSummary) )
    {
      // The outer counts one pass per full round. With no outer and no sub-conditions, both
      // defaults allow one pass, so the body runs exactly once.
      parentContext.ran(context, testSummary);
      // we're at the end of the loop so next time ask outer again if we must run
      boolean keepRunning = !context.hasFatalErrors() && parentContext.keepRunning(context, testSummary);
      // reset the subconditions; if we keep running, let them start up again
      reset(context, false, keepRunning, testSummary);
      return keepRunning;
    }

    return true;
  }

  @Override
  public void ran(TestBatchContext context, TestSummary testSummary)
  {
    // Only sub-contexts are told of each pass. The outer learns of a pass only when a round ends
    // in keepRunning.
    for( int i = 0; i < subConditionContexts.size(); i++ )
    {
      ((FlowConditionContext)subConditionContexts.get(i)).ran(context, testSummary);
    }
  }

  private boolean getSubConditionKeepRunning(TestBatchContext context, TestSummary testSummary)
  {
    boolean subContextKeepRunning = false;
    for( int i = 0; i < subConditionContexts.size(); i++ )
    {
      // With |= every sub-context is polled on each call, with no short-circuit.
      subContextKeepRunning |= ((FlowConditionContext)subConditionContexts.get(i)).keepRunning(context, testSummary);
    }
    return subContextKeepRunning;
  }

  private void initSubConditions(Vector subConditions)
  {
    // construct the subcondition contexts
    if( subConditions != null && subConditions.size() > 0 )
    {
      for( int i = 0; i < subConditions.size(); i++ )
      {
        subConditionContexts.add(((FlowCondition)subConditions.get(i)).createContext());
      }
    }
    else
    {
      // if no subconditions, then just add a default context to be able to loop once
      subConditionContexts.add(new DefaultFlowConditionContext());
    }
  }

  /**
   * Resets the outer context and all subcondition contexts.
   */
  @Override
  public void reset(TestBatchContext context, TestSummary summary)
  {
    // Restarts both levels. Clearing inited makes the next keepRunning start the outer loop again.
    reset(context, true, true, summary);
  }

  private void reset(TestBatchContext context, boolean resetOuterContext, boolean keepRunning,
      TestSummary testSummary)
  {
    if( resetOuterContext )
    {
      parentContext.reset(context, testSummary);
      inited = false;
    }
    for( int i = 0; i < subConditionContexts.size(); i++ )
    {
      FlowConditionContext flowContext = (FlowConditionContext)subConditionContexts.get(i);
      flowContext.reset(context, testSummary);
      if( keepRunning )
      {
        // this is a trick to ask subcontext if it should start up again
        flowContext.keepRunning(context, testSummary);
      }
    }
  }

  /**
   * This method always returns ConditionMetStatus.UNUSED since a NestedConditionContext is 
   * a collection of FlowConditionContexts; the details are left to their respective contexts.
   */
  @Override
  public ConditionMetStatus getSuccessIndicatingConditionMetStatus()
  {
    return ConditionMetStatus.UNUSED;
  }
}
