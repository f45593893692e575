/*
 * Runs one test class per JVM and leaves its console output in a file whose suffix records the
 * outcome. main redirects System.out into outputBase/className.txt, vets the class with canRun,
 * then starts a watchdog thread and runs the class as a JUnit TestSuite. Either the watchdog, once
 * its sleep ends, or main's finally block copies the capture to a .SUCCESS, .FAILURE, .TIMEOUT or
 * .SKIPPED file, deletes the raw .txt and calls System.exit. The static out stream is shared by
 * both threads.
 */
package webtool.loadtest.app.test.runner;

import com.ellelia.simulator.TimeConstants;
import com.ellelia.test.TestCase;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.lang.reflect.Modifier;

import junit.framework.TestResult;
import junit.framework.TestSuite;
import junit.textui.TestRunner;

import webtool.loadtest.app.test.EltProjectTest;

public class JUnitTestRunner implements TimeConstants {

  public static final String NL_TEST_MODE_PROP = "test.mode";

  public static final String NL_TEST_MODE_SOURCE = "SOURCE";

  public static final String NL_TEST_MODE_RELEASE = "RELEASE";

  /**
   * Watchdog delay in milliseconds: 1800000 ms is 30 minutes for the whole test class.
   */
  public static final long TEST_TIMEOUT = 1800000L;

  private static final String TXT_SUFFIX = ".txt";

  /**
   * Set in main before canRun reads it; RELEASE_TEST unless the test.mode property is exactly
   * SOURCE.
   */
  private static JUnitBatchRunner.TestMode testMode;

  private static FileOutputStream out = null; // Multithreaded

  /**
   * Walks only the ancestors, comparing class names rather than Class objects, so TestCase itself
   * gives false; reaching Object's null superclass ends the recursion with false.
   */
  private static boolean isTest( Class clazz ) {
    boolean isTest = false;
    Class superClazz = clazz.getSuperclass();
    if( superClazz != null ) {
      if( superClazz.getName().equals( TestCase.class.getName() ) ) {
        isTest = true;
      }
      else {
        isTest = isTest( superClazz );
      }
    }
    return isTest;
  }

  private static boolean isEltTest( Class clazz ) {
    boolean isTest = false;
    Class superClazz = clazz.getSuperclass();
    if( superClazz != null ) {
      if( superClazz.getName().equals( EltProjectTest.class.getName() ) ) {
        isTest = true;
      }
      else {
        isTest = isEltTest( superClazz );
      }
    }
    return isTest;
  }

  private enum TestResults {
    SUCCESS, FAILURE, TIMEOUT, SKIPPED;
  }

  /**
   * Reads f's path plus .txt and writes f's path plus the result suffix, leaving the source for
   * the caller to delete; e.g. out/a.FooTest with FAILURE copies out/a.FooTest.txt to
   * out/a.FooTest.FAILURE.txt.
   */
  private static void copy( File f, TestResults testResult ) throws Exception {
    final String successSuffix = ".SUCCESS" + TXT_SUFFIX;
    final String failureSuffix = ".FAILURE" + TXT_SUFFIX;
    final String timeoutSuffix = ".TIMEOUT" + TXT_SUFFIX;
    final String skippedSuffix = ".SKIPPED" + TXT_SUFFIX;
    StringBuffer fileName = new StringBuffer( f.getAbsolutePath() );
    switch( testResult ) {
      case SUCCESS:
        fileName.append( successSuffix );
        break;
      case FAILURE:
        fileName.append( failureSuffix );
        break;
      case TIMEOUT:
        fileName.append( timeoutSuffix );
        break;
      case SKIPPED:
        fileName.append( skippedSuffix );
        break;
    }

    FileOutputStream out = null;
    FileInputStream in = null;
    try {
      out = new FileOutputStream( fileName.toString() );
      in = new FileInputStream( f.getAbsolutePath() + TXT_SUFFIX );

      for( int b = in.read(); b != -1; b = in.read() ) {
        out.write( b );
      }
      out.flush();
    }
    finally {
      if( in != null ) {
        try {
          in.close();
        }
        catch( IOException e ) {
          // ignore
        }
      }
      if( out != null ) {
        out.close();
      }
    }
  }

  /**
   * The first failing check decides: not a TestCase descendant, not an EltProjectTest in release
   * mode, or abstract. The verdict goes to the already redirected System.out, so it lands in the
   * result file.
   */
  private static boolean canRun( Class clazz ) {

    final String classPrefix = "Class ";
    final String notJUnitMessage = " is not a JUnit test.";
    final String notEltProjectTestMessage = " is not an EltProjectTest.";
    final String abstractMessage = " is abstract.";
    final String okMessage = " is OK.";

    boolean canRun = true;

    if( !isTest( clazz ) ) {
      canRun = false;
      System.out.println( classPrefix + clazz.getName() + notJUnitMessage );
    }
    else if( ( testMode == JUnitBatchRunner.TestMode.RELEASE_TEST ) && !isEltTest( clazz ) ) {
      canRun = false;
      System.out.println( classPrefix + clazz.getName() + notEltProjectTestMessage );
    }
    else if( Modifier.isAbstract( clazz.getModifiers() ) ) {
      canRun = false;
      System.out.println( classPrefix + clazz.getName() + abstractMessage );
    }
    else {
      System.out.println( classPrefix + clazz.getName() + okMessage );
    }

    return canRun;
  }

  /**
   * args[0] is the test class name and args[1] the output directory; a missing argument throws
   * before the try, so no result file is written.
   */
  public static void main( String[] args ) {

    String className = args[0];
    String outputBase = args[1];
    String testModeStr = System.getProperty( JUnitTestRunner.NL_TEST_MODE_PROP );
    testMode = JUnitBatchRunner.TestMode.RELEASE_TEST;
    if( testModeStr != null && testModeStr.equals( NL_TEST_MODE_SOURCE ) ) {
      testMode = JUnitBatchRunner.TestMode.SOURCE_TEST;
    }
    TestResult result = null;
    final String outFileName = outputBase + "/" + args[0];

    try {

      out = new FileOutputStream( outFileName + TXT_SUFFIX );
      System.setOut( new PrintStream( out ) );

      Class clazz = Class.forName( className );

      if( canRun( clazz ) ) {

        // The watchdog is not a daemon thread, so the JVM would wait out the full timeout; both
        // exit paths therefore end with System.exit, and the exit status is 0 whatever the
        // outcome.
        new Thread( new Runnable() {
          @Override
          public void run() {
            try {
              Thread.sleep( TEST_TIMEOUT );
            }
            catch( Exception e1 ) {
              return;
            }
            finally {
              try {
                copy( new File( outFileName ), TestResults.TIMEOUT );
              }
              catch( Throwable e1 ) { /* ignore */}

              if( out != null ) {
                try {
                  out.flush();
                  out.close();
                }
                catch( Throwable e1 ) { /* ignore */}
              }

              new File( outFileName + TXT_SUFFIX ).delete();
              System.exit( 0 );
            }
          }
        } ).start();

        // The text runner prints its report to the redirected System.out and returns the
        // TestResult that picks the suffix below.
        TestSuite suite = new TestSuite( clazz );
        result = TestRunner.run( suite );
      }
    }
    catch( Throwable t ) {
      System.out.println( t.getMessage() );
    }
    finally {
      // Closing first flushes everything into the .txt file before it is copied.
      if( out != null ) {
        try {
          out.flush();
          out.close();
        }
        catch( Throwable e ) {
          // ignore
        }
      }

      try {
        if( result != null ) {
          if( result.failureCount() == 0 && result.errorCount() == 0 ) {
            copy( new File( outFileName ), TestResults.SUCCESS );
          }
          else {
            copy( new File( outFileName ), TestResults.FAILURE );
          }
        }
        else {
          // A null result means canRun rejected the class or something threw, such as an unknown
          // class name, before the suite returned.
          copy( new File( outFileName ), TestResults.SKIPPED );
        }

        new File( outFileName + TXT_SUFFIX ).delete();
      }
      catch( Throwable t ) {
        System.out.println( t.getMessage() );
      }

      // Clears files named RUNNING in the parent of outputBase, e.g. outputBase a/b/out deletes
      // a/b/RUNNING.
      File base = new File( outputBase );
      base = base.getParentFile();
      File[] files = base.listFiles();
      String runningMarker = "RUNNING";
      for( int i = 0; i < files.length; i++ ) {
        File f = files[i];
        if( f.getName().equals( runningMarker ) ) {
          f.delete();
        }
      }

      System.exit( 0 );
    }
  }

}
