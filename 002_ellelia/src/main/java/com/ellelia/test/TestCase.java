package com.ellelia.test;

import com.ellelia.app.App;
import com.ellelia.file.BaseFile;
import com.ellelia.file.FileUtil;
import com.ellelia.util.AppLogger;
import com.ellelia.util.Logger;
import com.ellelia.util.MessageCollector;
import com.ellelia.util.StringUtil;
import com.ellelia.util.Trunk;
import com.ellelia.util.Util;

import java.beans.XMLEncoder;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;

import junit.framework.AssertionFailedError;
import junit.framework.TestSuite;
import junit.textui.TestRunner;

///////////////////////////////////////////////////////////////////////////
//
// Class Name:		TestCase
//
// Description:
//  Extended junit.framework.TestCase with these additions:
//		1. Exceptions reported through logging are turned into assertion
//		   failures of the test.
//		2. A firewall method allows for a test to identify any possible firewall errors, and fail on
//		   all such errors.
//		3. Methods for locating test files.
//
///////////////////////////////////////////////////////////////////////////
public abstract class TestCase extends junit.framework.TestCase implements Logger
{	
	/**
	 * Creates a <code>TestCase</code>.
	 * @param name name of the test.
	 */
	protected TestCase( String name )
	{
		super( name );
		// The test root is the directory of the class file, trying two lookups and then
		// findTestRoot; construction fails if none yields a directory.
		File classFile = FileUtil.findClassFile(this.getClass());
		if (classFile==null)
			classFile = FileUtil.findClassFile2( this.getClass() );
		if (classFile!=null)
			testRoot = classFile.getParentFile();	// the directory of the class file
		else
		{
			testRoot = this.findTestRoot();
		}
		
		if ( testRoot == null )
			throw new RuntimeException( "Cannot find test root" );
	}
	
	// NOTE: Override this method if you want a handle on the test root!
	protected File findTestRoot()
	{
		// Called from the TestCase constructor, before subclass fields are initialized, so an
		// override must not rely on them.
		return null;
	}

	/**
	 * Returns a file, maybe w/ data, that is relative to the test root.  Typically, the 
	 * test root is the directory where the test class file is located.  The file name must begin
	 * with an underscore, the simple name of the Test class, another
	 * underscore('_'), the name of test method, another underscore, then 
	 * the <code>name</code> for the file.  If no such file exists in the test root,
	 * the file is looked up in the package directory below the build root.
	 */
	public File getFile( String name )
	{
		String          theClassName = this.getClass().getName();
		int             x = theClassName.lastIndexOf( '.' );
		if ( x > 0 ) theClassName = theClassName.substring( x + 1 );
		// Example: class a.b.FooTest, method testBar and name "in.xml" give
		// "_FooTest_testBar_in.xml".
		String          fname = "_" + theClassName + "_" + this.getName() + "_" + name; // use underscore so directory tree not needed
		File file = new File( this.testRoot, fname );
		if ( file.exists() ) return file;
		// file not found - look in build root directory using package name
		Package pkg = this.getClass().getPackage();
		String          packageString = "";
		File top = FileUtil.findBLDROOT();
		// The default package yields an empty prefix, so the name is resolved directly under the
		// build root.
		if ( pkg != null )
		{
			packageString = pkg.getName();
			packageString = packageString.replace( '.', File.separatorChar );
		}
		return new File( top, packageString + File.separator + fname );
	}
	
	/**
	 * Returns a file with the given <code>name</code> in the directory where
	 * <code>getFile</code> looks up test files.
	 */
	public File getLocalFile( String name )
	{
		// "nonexistent" is used only to find the lookup directory: testRoot if that file exists
		// there, otherwise the package directory under the build root.
		File file = this.getFile( "nonexistent" );
		file = file.getParentFile();
		file = new File( file, name );
		return file;
	}
	
	protected Trunk getTrunk() {
		String value = File.separator+"home"+File.separator+"house"+File.separator+"base.txt";
		if(FileUtil.usingWindows())
			value = "C:"+value;
		return new Trunk(new BaseFile(new File(value)), App.getApp());
	}
	
	/**
	 * Like <code>getFile</code>, but the file name does not contain the name
	 * of the test method: an underscore, the simple name of the Test class,
	 * another underscore, then the <code>name</code> for the file.
	 */
	public File getTestFile( String name )
	{
		String          theClassName = this.getClass().getName();
		int             x = theClassName.lastIndexOf( '.' );
		if ( x > 0 ) theClassName = theClassName.substring( x + 1 );
		// Example: class a.b.FooTest and name "in.xml" give "_FooTest_in.xml".
		String          fname = "_" + theClassName + "_" + name; // use underscore so directory tree not needed
		File file = new File( this.testRoot, fname );
		if ( file.exists() ) return file;
		// file not found - look in build root directory using package name
		Package pkg = this.getClass().getPackage();
		String          packageString = "";
		File top = FileUtil.findBLDROOT();
		if ( pkg != null )
		{
			packageString = pkg.getName();
			packageString = packageString.replace( '.', File.separatorChar );
		}
		return new File( top, packageString + File.separator + fname );
	}
	
	/**
	 * Like <code>getFile</code>, but determines directory to add the <code>name</code>
	 * by traversing back from the package of the current class and then into the given
	 * <code>packageString</code> as the package.
	 */
	public File getFile( String packageString, String name )
	{
		String          fname;
		{
			packageString = packageString.replace( '.', File.separatorChar );
			fname = packageString + File.separatorChar + name;
		}
		String theClassName = this.getClass().getName();
		int currentPosition = 0;
		boolean firstTime = true;
		// One ".." is added per dot in the class name. Example: class a.b.CTest with packageString
		// "x.y" and name "f.txt" gives "../../x/y/f.txt" relative to testRoot.
		while ( currentPosition >= 0 && currentPosition < theClassName.length() )
		{
			if ( firstTime )
				firstTime = false;
			else
			{
				// go back to parent directory!
				fname = ".." + File.separatorChar + fname;
			}
			currentPosition = theClassName.indexOf( '.', currentPosition + 1 );
		}
		return new File( this.testRoot, fname );
	}
	
	public File getInstallRoot()
	{
		// The install.root system property takes precedence over any search of the build tree.
		String installRoot = System.getProperty( "install.root" );
		if ( installRoot != null )
			return new File( installRoot );
		// No install.root from test configuration, determine based on file system
		File bldroot = FileUtil.findBLDROOT();
		if ( bldroot == null ) return null;
		
		// Search for the HTML.cwd file.
		File base = new File( new File( bldroot.getAbsolutePath()
				+ File.separatorChar + "webtool" + File.separatorChar + "lib" ), "HTML.cwd" );
		if (!base.exists())
			base = seekFile( new File(bldroot.getAbsolutePath() + File.separatorChar + "product"), "HTML.cwd" );
		
		// The install root is the grandparent of HTML.cwd. Example: bldroot/webtool/lib/HTML.cwd
		// gives bldroot/webtool.
		if ( base != null )
			return base.getParentFile().getParentFile();
		return null;
	}
	

	/**
	 * Depth-first search returning the first file whose name matches case-insensitively;
	 * directories never match themselves, and the order follows listFiles.
	 */
	protected File seekFile( File file, String name )
	{
		if (file.isDirectory())
		{
			File[] list = file.listFiles();
			if ( list != null )
				for (int i=0; i<list.length; ++i)
				{
					File f = this.seekFile( list[i], name );
					if ( f != null ) return f;
				}
		}
		else if ( file.getName().equalsIgnoreCase( name ) )
		{
			return file; // found it!
		}
		return null; // did not find it
	}
	
	protected File seekFile( String name )
	{
		File bldroot = FileUtil.findBLDROOT();
		if ( bldroot == null ) return null;
		return this.seekFile( bldroot, name );
	}

	/**
	 * Holds the previous App.loggingExceptions value between setUp and tearDown.
	 */
	protected boolean                   oldLogging = true;
	/**
	 * Number of attempts runTest makes; 1 means run once with no retry.
	 */
	protected int                       retryCount = 1;
	protected File testRoot;
	
	protected void setUp() throws Exception
	{
		super.setUp();
		// Saved before it is overridden, so tearDown can restore the previous value.
		this.oldLogging = App.loggingExceptions;
		App.loggingExceptions = true;
		// Only without an App does this test become the logger, so logged exceptions turn into
		// test failures.
		if (App.getApp()==null)
		{
			// set up Logger
			AppLogger.setLogger( this );
		}
	}
		
	protected void tearDown() throws Exception
	{
		super.tearDown();
		this.nullOutFields();
		App.loggingExceptions = this.oldLogging;
	}

	private void nullOutFields() throws IllegalAccessException
	{
	}
	
	/**
	 * Runs a test in a daemon thread, failing with an exception if it does not
	 * finish in time.
	 * @param runnable the test to run.
	 * @param timeout the timeout in milliseconds
	 */

	public void runWithTimeout(Runnable runnable, int timeout) throws Exception
	{
		try
		{
			// Daemon, so a hung runnable cannot keep the JVM alive. An exception inside the
			// runnable does not reach the caller. A timeout of 0 waits forever.
			Thread t = new Thread(runnable);
			t.setDaemon(true);
			t.start();
			t.join(timeout);
			if(t.isAlive()) {
				throw new InterruptedException();
			}
		} catch (InterruptedException e)
		{
			// An interrupt of the waiting thread is reported the same way as a timeout.
			throw new Exception("Timeout!");
		}
	}
	

	/**
	 * Runs the test method, retrying it up to <code>retryCount</code> times.
	 */
	protected void runTest() throws Throwable
	{
		Method method = null;
		try
		{ 
			method = this.getClass().getMethod( getName(), (Class[])null );
		} catch( NoSuchMethodException e ) {
			fail("Method \""+getName()+"\" not found");
		}
		if ( method != null )
		{
			if ( !Modifier.isPublic( method.getModifiers() ) )
				fail( "Method \"" + getName() + "\" should be public" );
			// Trace test method names when debugging is enabled
			if ( StringUtil.equals( System.getProperty( "com.ellelia.test.debug" ), "true" ) )
				System.out.println( this.getClass().getName() + "." + method.getName() + "()" );
			Throwable ex = null;
			// Only the last failure is thrown after all attempts fail; with retryCount below 1 the
			// method is never invoked.
			for ( int i = 0; i < this.retryCount; i++ )
				try { method.invoke( this ); return; } 
				// try to recover stack traces
				catch( IllegalAccessException e ) { e.fillInStackTrace(); throw e; }
				catch( Throwable e ) 
				{
			        ex = e;
			        if (ex instanceof InvocationTargetException)
					{
						// try to recover stack traces
						e.fillInStackTrace();
						// Unwrapped so the test's own assertion or exception is reported, not the
						// reflection wrapper.
						ex = ((InvocationTargetException)e).getCause();
					}
			        if ( this.retryCount > 1 )
						System.err.println( this.getClass().getName() + "." + method.getName() + "() " +
							"failed on run attempt " + (i+1) + " out of " + this.retryCount + ": " + ex );
				}
			throw ex;
		}
		else
		{
			fail( "Method \"" + getName() + "\" not found" );
		}
	}

	/**
	 * Starts a static test runner.
	 */
	public static void start( Class<?> c, String[] args )
	{
		try
		{
			TestSuite suite = null;
			// Arguments are test method names, each built through the class's String constructor;
			// with no arguments the class's static suite() is used. Reflection errors are only
			// printed.
			if ( args.length != 0 )
			{
				suite = new TestSuite();
				Constructor cons = c.getDeclaredConstructor( new Class[]{String.class} );
				for ( int i = 0; i < args.length; i++ )
					suite.addTest( (junit.framework.TestCase)cons.newInstance( new Object[]{args[i]} ) );
			}
			else
			{
				Method m = c.getDeclaredMethod( "suite", (Class[])null );
				suite = (TestSuite) m.invoke( null, (Object[])null );
			}
			TestRunner.run( suite );
		}
		catch ( NoSuchMethodException e ) { System.err.println( e.getMessage() ); }
		catch ( IllegalAccessException e ) { System.err.println( e.getMessage() ); }
		catch ( InstantiationException e ) { System.err.println( e.getMessage() ); }
		catch ( InvocationTargetException e ) { System.err.println( e.getMessage() ); }
	}
	
	/**
	 * Compares and asserts that two objects have equal XML
	 * representations via the <code>toXML</code> method.
	 * @param obj1 first object.
	 * @param obj2 second object.
	 */
	public static void assertMatch( Object obj1, Object obj2 )
	{
		// Only what XMLEncoder writes counts, that is, bean properties that differ from their
		// defaults.
		assertEquals( toXML( obj1 ), toXML( obj2 ) );
	}

	/**
	 * Returns an XML String for serializable objects.
	 */
	public static String toXML( Object obj )
	{
		ByteArrayOutputStream   out     = new ByteArrayOutputStream();
		XMLEncoder              encoder = new XMLEncoder( out );
		encoder.writeObject( obj );
		encoder.close();
		// Decoded with the platform default charset.
		return out.toString();
	}
	
	/**
	 * Some tests will need SOAP so these may be excluded. 
	 */
	public boolean needsSOAP() { return false; }
		
	/**
	 * Overridden checks to see which exceptions to ignore.
	 * when a TestCase is logging exceptions.
	 */
	public boolean ignoreThisException( Throwable e ) { return false; }
		
	/**
	 * Fails immediately here; FirewallDelayingTestCase defers it until tearDown.
	 */
	public void firewall( String s ){ 
		fail( s );
	}
	
	public void logException( Throwable e )
	{
		// Assertion failures, including ones wrapped as a cause, are rethrown unchanged so their
		// message is not hidden inside AssertionFailedExceptionError.
		if ( e instanceof AssertionFailedError ) throw (AssertionFailedError)e;
		if ( Util.getCause(e) instanceof AssertionFailedError ) 
			throw (AssertionFailedError)Util.getCause(e);
		if ( ignoreThisException( e ) ) return;
		throw new AssertionFailedExceptionError(e);
	}

	/**
	 * These Logger callbacks are no-ops for tests.
	 */
	public void showMessage( String s ) {}

	public void showMessage( String s, String t ) {}
	
	public void showMessage( String s, int t ) {}
	
	public void logUniqueMessage( MessageCollector c, String s, Throwable x ) {}
	
}
