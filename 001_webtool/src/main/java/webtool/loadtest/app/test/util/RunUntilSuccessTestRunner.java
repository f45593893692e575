/*
 * Retries a timed test method up to _maxRunCount times, stopping at the first attempt that passes.
 * Each failed attempt's exception and stack trace are appended to a .log file, and one CSV line
 * with the verdict and attempt count goes to a .csv file; only the last allowed attempt's failure
 * is rethrown.
 */
package webtool.loadtest.app.test.util;

import java.io.File;
import java.io.FileOutputStream;
import java.io.PrintStream;

public abstract class RunUntilSuccessTestRunner extends TimeoutTestRunner {

  /**************************************
   * Constructors
   */

  public RunUntilSuccessTestRunner( String name ) {
    super( name );
  }

  /**************************************
   * Protected Fields
   */

  protected int _maxRunCount = 3;

  /**
   * Counts finished attempts; reset by each runTest and read by both log methods.
   */
  protected int _runCount = 0;

  /**************************************
   * TestCase Methods
   */

  @Override
  protected void runTest() throws Throwable {

    // With 3 allowed: fail, fail, pass leaves the count at 3 and logs "Succeeded in 3 run(s).";
    // three failures rethrow the third (count 2, equal to _maxRunCount - 1) and log "Failed after
    // 3 runs.".
    boolean succeeded = false;
    _runCount = 0;
    try {
      while( _runCount < _maxRunCount && !succeeded ) {
        try {
          super.runTest();
          succeeded = true;
        }
        catch( Throwable t ) {
          logFailureDetails( t );
          // Earlier failures are swallowed so the loop retries.
          if( _runCount >= (_maxRunCount - 1) ) {
            throw t;
          }
        }
        finally {
          // Incrementing in finally counts passing and failing attempts alike, so
          // logFailureDetails sees the zero-based attempt index.
          ++_runCount;
        }
      }
    }
    finally {
      if( succeeded ) {
        String succeededMessage = "Succeeded in " + _runCount + " run(s).";
        log( succeededMessage, true );
      }
      else {
        String failedMessage = "Failed after " + _runCount + " runs.";
        log( failedMessage, false );
      }
    }

  }

  /**************************************
   * Protected Methods
   */

  /**
   * Log the test's success/failure and number of attempts.
   */
  protected void log( String msg, boolean success ) {

    // Named after this base class, not the subclass, so every subclass appends to one shared file
    // in the working directory; write errors are swallowed so logging never fails a test.
    File log = new File( RunUntilSuccessTestRunner.class.getName() + ".csv" );
    FileOutputStream out = null;
    try {
      out = new FileOutputStream( log, true );
      String logLine = getName() + ", " //
          + this.getClass().getName() + ", " //
          + success + ", " //
          + _runCount + "\n";
      out.write( logLine.getBytes() );
    }
    catch( Throwable t ) {
      /* swallow */
    }
    finally {
      if( out != null ) {
        try {
          out.flush();
          out.close();
        }
        catch( Throwable t ) {
          /* swallow */
        }
      }
    }
  }

  /**
   * Record the details of why the test attempt failed.
   */
  protected void logFailureDetails( Throwable failure ) {

    final String indent = "    ";
    File log = new File( RunUntilSuccessTestRunner.class.getName() + ".log" );
    PrintStream out = null;
    try {
      out = new PrintStream( new FileOutputStream( log, true ) );
      String logLine = this.getClass().getName() + "." + getName() + " runCount=" + _runCount;
      out.println( logLine );
      out.println( indent + failure.getClass().getName() + " " + failure.getMessage() );
      StackTraceElement[] traceElements = failure.getStackTrace();
      for( int i = 0; i < traceElements.length; i++ ) {
        out.println( indent + indent + traceElements[i] );
      }
    }
    catch( Throwable t ) {
      /* swallow */
    }
    finally {
      if( out != null ) {
        try {
          out.flush();
          out.close();
        }
        catch( Throwable t ) {
          /* swallow */
        }
      }
    }
  }
}
