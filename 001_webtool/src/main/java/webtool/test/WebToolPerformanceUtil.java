package webtool.test;

import com.ellelia.util.Branch;

import webtool.test.performance.PerformanceController;
import webtool.test.performance.PerformanceProfile;
import webtool.test.performance.TestSuitePerformanceOptions;

public class WebToolPerformanceUtil
{
  /**
   * Sleeps so that the response takes the profile's delay plus additionalDelay. A non-negative
   * startTime is a millisecond timestamp, and time already spent since then counts toward the
   * delay; a negative startTime sleeps the full amount. Example: 300 ms from the profile plus 50
   * ms additional, with 120 ms elapsed, sleeps 230 ms.
   */
  public static void doPerformanceProfileResponseDelay( Branch parentBranch, long startTime, long additionalDelay )
    throws InterruptedException
  {
    // Get the ToolTest and parent TestSuite from the parent branch
    // of one of our sub-branches, like a ParamNode, RequestNode, etc.
    // Then find the Performance Group ID for the ToolTest.
    // Then use that PG ID to find the PerformanceProfile associated
    // with that ToolTest's TestSuite.
    // Then let the suite's PerformanceController count this as another invocation
    // of the ToolTest.
    // Then use the activeDelay that is part of the PerformanceProfile to get
    // the next delayTime in milliseconds that we should delay for, based on
    // the controller's hits-per-second rate.

    // Add the additional delay time to our delay time.

    // If we have a start time millisecond timestamp passed in, then use that to figure out how long to delay.

    long delayTime = getPerformanceProfileResponseDelay( parentBranch ) + additionalDelay;

    // Now calculate the elapsed time so far and adjust our delay accordingly.
    if( startTime >= 0 )
    {
      // If more time has passed than the delay, delayTime becomes zero or negative.
      long elapsedTime = System.currentTimeMillis() - startTime;
      delayTime = delayTime - elapsedTime;
    }

    // If we're delaying for more than 0 milliseconds, then sleep.
    if( delayTime > 0 )
    {
      // Only reached for positive values, because Thread.sleep rejects a negative argument.
      Thread.sleep( delayTime );
    }
  }

  /**
   * Returns 0 unless there is a ToolTest ancestor with a performance group id and a TestSuite
   * ancestor whose options hold a profile for that id. The invocation is logged only when such a
   * profile is found.
   */
  private static long getPerformanceProfileResponseDelay( Branch parentBranch )
  {
    long delayTime = 0;

    ToolTest toolTest = getToolTest( parentBranch );

    // Make sure we got a ToolTest ready, otherwise return 0ms for the delayTime
    if( toolTest != null )
    {
      TestSuite parentSuite = getParentSuite( parentBranch );

      if( parentSuite != null )
      {
        TestSuitePerformanceOptions testSuitePerformanceOptions = parentSuite.getPerformanceOptions();
        String performanceGroupId = toolTest.getPerformanceGroupId();

        if( performanceGroupId != null )
        {
          PerformanceProfile performanceProfile = testSuitePerformanceOptions.getProfileByGroupId( performanceGroupId );

          if( performanceProfile != null )
          {
            // Log the invocation, and then respond with the delay from the profile's signature
            PerformanceController performanceController = testSuitePerformanceOptions.getPerformanceController();

            // The invocation is counted before the rate is read for the next delay.
            performanceController.logInvocation();
            delayTime = performanceProfile.getSignature().getActiveDelay().getNextDelayMs( performanceController.getHpsRate() );
          }
        }
      }
    }

    return delayTime;
  }

  /**
   * Walks up the parent chain and returns the branch itself or its nearest ancestor that is a
   * ToolTest, or null if there is none.
   */
  private static ToolTest getToolTest( Branch parentBranch )
  {
    ToolTest toolTest = null;

    if( parentBranch != null )
    {
      if( parentBranch instanceof ToolTest )
      {
        toolTest = ( ToolTest )parentBranch;
      }
      else
      {
        toolTest = WebToolPerformanceUtil.getToolTest( parentBranch.getParentBranch() );
      }
    }

    return toolTest;
  }

  /**
   * Same walk as getToolTest, but it stops at the nearest TestSuite.
   */
  private static TestSuite getParentSuite( Branch parentBranch )
  {
    TestSuite parentSuite = null;

    if( parentBranch != null )
    {
      if( parentBranch instanceof TestSuite )
      {
        parentSuite = ( TestSuite )parentBranch;
      }
      else
      {
        parentSuite = WebToolPerformanceUtil.getParentSuite( parentBranch.getParentBranch() );
      }
    }

    return parentSuite;
  }

}
