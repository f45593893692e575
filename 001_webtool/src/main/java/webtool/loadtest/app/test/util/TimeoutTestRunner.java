package webtool.loadtest.app.test.util;

import com.ellelia.test.TestCase;

/**
 * Forces the completion of test methods that timeout
 * (returns test as FAILED), but does not stop their execution
 * until completion.
 */

public abstract class TimeoutTestRunner extends TestCase {
  
  /**************************************
   * Constructors
   */

  public TimeoutTestRunner(String name) {
    super(name);
  }
  
  /**************************************
   * Protected Fields
   */
  
  // Timeout in milliseconds
  protected long _methodTimeoutSec = 900000L;
  
  protected boolean _timeout = false;
  
  protected Throwable _exception;
  
  /**************************************
   * TestCase Methods
   */

  @Override
  protected void runTest() throws Throwable {
    // Set before the worker starts and cleared only by the worker. If it is still true after join,
    // the wait expired while the worker keeps running.
    _timeout = true;
    _exception = null;
    // Each attempt's worker writes only to its own holders, so a worker left running by an
    // earlier attempt cannot change the outcome of a later one.
    final boolean[] timeout = { true };
    final Throwable[] exception = { null };
    
    Thread testRunner = new Thread( new Runnable() {
      public void run() {
        try {
          TimeoutTestRunner.super.runTest();
        }
        catch( Throwable t ) {
          exception[0] = t;
          return;
        }
        finally {
          timeout[0] = false;
        }
      }
    } );
    
    testRunner.start();
    // A timeout of 0 waits without limit.
    testRunner.join( _methodTimeoutSec );
    _timeout = timeout[0];
    _exception = exception[0];
    
    if( _timeout ) {
      throw new Exception( "TimeoutTestCase timed out after "
          + ( _methodTimeoutSec / 1000 ) + " seconds." );
    }
    
    if( _exception != null ) {
      throw _exception;
    }

  }
}
