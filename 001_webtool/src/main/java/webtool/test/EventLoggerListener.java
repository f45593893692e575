/*
 * Forwards test execution callbacks to the shared event logger. Construction opens a new test
 * configuration run. Start and finish are logged as TestEvents with codes 1 and 2, and a stop as a
 * code-3 TestEvent with no test data. Each reported error is logged as a FailureEvent built from
 * its message, details, test identifier, tool name and fatal flag. testExecutionDone logs nothing,
 * and isFinished and isRunning both return true.
 */
package webtool.test;

import com.ellelia.event.EventLogger;
import com.ellelia.event.EventLoggerProvider;
import com.ellelia.event.ExecutionType;
import com.ellelia.event.FailureEvent;
import com.ellelia.event.TestEvent;
import com.ellelia.event.TestIdentifierData;
import com.ellelia.tool.BatchResultProvider;

import webtool.errview.ErrorContext;

public class EventLoggerListener implements TestExecutionListener {
   /**
    * The field initialiser runs before the constructor body, so the logger is already set when the
    * constructor opens the new run.
    */
   private EventLogger logger = EventLoggerProvider.getEventLogger();

   public EventLoggerListener() {
      logger.createNewTestConfigurationRun();
   }

   public void startTestExecution( TestIdentifierData testIdentifierData, String iterationDescription ) {
      logger.log( new TestEvent( 1, testIdentifierData, 0, iterationDescription ), null );
   }

   public void finishTestExecution( TestIdentifierData testIdentifierData, int result, String iterationDescription,
                                    BatchResultProvider resultProvider, ExecutionType type ) {
      // The result is logged, but resultProvider and type are not used.
      logger.log( new TestEvent( 2, testIdentifierData, result, iterationDescription ), null );
   }

   public void testExecutionStopped() {
      logger.log( new TestEvent( 3, null, 0, null ), null );
   }

   public void testExecutionDone( TestSummary results ) {
   }

   public void errorReported( ErrorContext error ) {
      logger.log( new FailureEvent( error.getMessage(),
                                    error.getGRSErrorDetails(),
                                    error.getTestIdentifierData(),
                                    error.getToolName(),
                                    error.isFatal() ), null );
   }

   public boolean isFinished() {
      return true;
   }

   public boolean isRunning() {
      return true;
   }
}
