/*
 * Decides which tests a command-line run should execute and keeps per-test data source options. A
 * test is selected if its own name, or the name of any enclosing suite, equals an added test name.
 * It is also selected if one of those names contains an added match phrase as a substring. With no
 * names or phrases added, nothing is selected. Data source options are grouped by test name in the
 * order they were added.
 */
package webtool.test.cli;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Vector;

import webtool.test.Test;
import webtool.test.TestSuite;

public class TestNameOptions
{
  /**
   * Exact names added by addTest; a set, so duplicates collapse.
   */
  private final HashSet<String> testNames = new HashSet<String>(); 
  
  /**
   * Substring phrases added by addMatch.
   */
  private final HashSet<String> matchNames = new HashSet<String>(); 

  private final HashMap<String,Vector<DataSourceCliOptions>> dataSourceOptions = new HashMap<String,Vector<DataSourceCliOptions>>();

  public void addTest( String name )
  {
    testNames.add( name );
  }
  
  public void addMatch( String name )
  {
    matchNames.add( name );
  }
  
  /**
   * Returns the live set itself, so changes made by the caller affect later shouldRun checks.
   */
  public HashSet<String> getTestName()
  {
    return testNames;
  }
 
  /**
   * Walks up the parent chain one suite at a time. It returns true at the first ancestor whose
   * name equals suiteName, and false at the root or when suiteName is null.
   */
  private boolean parentTestSuiteHasName( String suiteName, Test test )
  {
    boolean ret = false;
    TestSuite ts = test.getParentTestSuite();
    if( ts != null && suiteName != null )
    {
      if( suiteName.equals( ts.getName() ) )
      {
        ret = true;
      }
      else
      {
        ret = parentTestSuiteHasName( suiteName, ts );
      }
    }
    else
    {
      ret = false;
    }
    return ret;
  }

  /**
   * Same upward walk as parentTestSuiteHasName, but a suite qualifies when its name contains
   * suiteName. For example, "Smoke" matches a suite named "Smoke Suite".
   */
  private boolean parentTestSuiteMatchesName( String suiteName, Test test )
  {
    boolean ret = false;
    TestSuite ts = test.getParentTestSuite();
    if( ts != null && suiteName != null )
    {
      if( ts.getName() != null && ts.getName().indexOf( suiteName ) >= 0 )
      {
        ret = true;
      }
      else
      {
        ret = parentTestSuiteMatchesName( suiteName, ts );
      }
    }
    else
    {
      ret = false;
    }
    return ret;
  }

  /**
   * Exact names are tried before substring phrases, and the first hit returns true. A null test,
   * or null entries in either set, never select anything.
   */
  public boolean shouldRun( Test test )
  {
    boolean ret = false;
    if( test!=null )
    {
      Iterator<String> it = testNames.iterator();
      while( it.hasNext() )
      {
        String testName = it.next();
        if( testName != null )
        {
           if( testName.equals(test.getName() ) )
           {
             return true;
           }
           else
           {
             ret = parentTestSuiteHasName( testName, test);
             if( ret ) return true;
           }
        }
      }
    }
    if( test!=null )
    {
      Iterator<String> it = matchNames.iterator();
      while( it.hasNext() )
      {
        String matchPhrase = it.next();
        if( matchPhrase !=null )
        {
          if( test.getName() != null && test.getName().indexOf( matchPhrase ) >= 0 )
          {
            return true;
          }
          else
          {
            ret = parentTestSuiteMatchesName( matchPhrase, test );
            if( ret ) return true;
          }
        }
      }
    }
    return ret;
  }

  /**
   * Returns null, not an empty vector, for a test with no options added.
   */
  public Vector<DataSourceCliOptions> getDataSourceOptions( String testName )
  {
    return dataSourceOptions.get( testName );
  }

  /**
   * Creates the list on first use, so options for one test accumulate in call order.
   */
  public void addDataSourceOptions( String testName, DataSourceCliOptions option )
  {
    if( dataSourceOptions.get( testName ) == null )
    {
      dataSourceOptions.put( testName, new Vector<DataSourceCliOptions>() );
    }
    dataSourceOptions.get( testName ).add( option );
  }
}
