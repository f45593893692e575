package com.ellelia.test;

import com.ellelia.file.FileUtil;

import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.LineNumberReader;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

import junit.framework.Test;
import junit.framework.TestSuite;
import junit.textui.TestRunner;

///////////////////////////////////////////////////////////////////////////
//
// Class Name:		TestSuiteBuilder
//
// Description:
//  Searches through directories for "*Test.java" files that use
//  the test framework.
//
///////////////////////////////////////////////////////////////////////////

public class TestSuiteBuilder extends junit.framework.TestCase
{
	/* static-only class */
	private TestSuiteBuilder() { super (""); }
	
	/**
	 * Set by "-run", and only affects directory arguments that come after it on the command line.
	 */
	static boolean run = false;
	
	/**
	 * A text heuristic: the first line matching a test import marks the file. An I/O error is
	 * printed and the file is treated as not a test.
	 */
	static boolean isTestCase( File f )
	{
		boolean foundTestJava = false;
		LineNumberReader r = null;
		try
		{
			r = new LineNumberReader( new FileReader( f ) );
			String s;
			while ( ( s = r.readLine() ) != null )
				if ( s.startsWith( "import com.ellelia.test" ) ||
						s.startsWith( "import junit.framework.*" ) ||
						s.startsWith( "import junit.framework.TestCase" ) ||
						s.indexOf( "junit.framework.TestSuite" ) > -1 )
				{
					foundTestJava = true;
					break;
				}
		}
		catch ( IOException e )
		{
			System.out.println( "Exception on " + f + ": " + e );
		}
		finally
		{
			if ( r != null ) try { r.close(); }
			catch ( IOException e ) {}
		}
		return foundTestJava;
	}
	
	/**
	 * Any Throwable, including a class that cannot be loaded, is printed so the scan continues.
	 */
	static void run( String classname )
	{
		try
		{
			System.out.println( "Tests: " + classname );
			// build a suite from the test methods of the class and run it
			Class theClass = Class.forName( classname ); 	
			Test theTest = new TestSuite( theClass );
			TestRunner.run( theTest );
		}
		catch ( Throwable t )
		{
			System.out.println( "Exception testing " + classname + ": " + t );
		}
	}
	
	// recursively print or run the test classes found under the directory
	static void show( File file, String pkg, int depth )
	{
		// ignore DV tag in package name
		if ( file.getName().equals( "dv" ) )
		{
			// Depth 0 adds no package. A "dv" directory resets the package. Example:
			// root/dv/com/x/FooTest.java gives com.x.FooTest; without dv, root/src/com/x gives
			// src.com.x.
			depth = 0;
			pkg = "";
		}
		else if ( depth != 0 )
		{
			if ( depth == 1 )
				pkg = file.getName();
			else
				pkg = pkg + "." + file.getName();
		}
		// A "nojunit" file prunes this directory and everything below it.
		if ( shouldSkip( file ) ) return;
		File[] f = file.listFiles();
		if ( f != null ) for ( int i = 0; i < f.length; i++ )
		{
			if ( f[i].isDirectory() ) show( f[i], pkg, depth + 1 );
			if ( f[i].getName().endsWith( "Test.java" ) && isTestCase( f[i] ) )
			{
				String className = f[i].getName();
				// strip ".java"; the package prefix is prepended below
				int len = className.length();
				// Drops the 5 characters of ".java".
				className = className.substring(0, len-5 );
				
				if (run)
					run( pkg + "." + className );
				else
					System.out.println( "java junit.textui.TestRunner " + pkg + "." + className );
			}
		}
	}
	
	/**
	 * SHOULD test directory be skipped?
	 * @return true if the directory should be skipped, false otherwise.
	 */
	static boolean shouldSkip( File	file )
	{
		// See if the "nojunit" file exists within this directory.
		File nojunit = new File( file, "nojunit" );
		return nojunit.exists();
	}
	
	/**
	 * Collects the suites of the test classes found under the directory.
	 */
	static void collect( TestSuite suite, File file, String pkg, int depth )
	{
		// ignore DV tag in package name
		if ( file.getName().equals( "dv" ) )
		{
			depth = 0;
			pkg = "";
		}
		else if ( depth != 0 )
		{
			if ( depth == 1 )
				pkg = file.getName();
			else
				pkg = pkg + "." + file.getName();
		}
		if ( shouldSkip( file ) ) return;
		File[] f = file.listFiles();
		if ( f != null ) for ( int i = 0; i < f.length; i++ )
		{
			if ( f[i].isDirectory() ) collect( suite, f[i], pkg, depth + 1 );
			if ( f[i].getName().endsWith( "Test.java" ) && isTestCase( f[i] ) )
			{
				String className = f[i].getName();
				int len = className.length();
				className = className.substring(0, len-5 );
				boolean addTest = true;
				// tests implementing PlatformSpecificTest are only added if the
				// name of the current platform (os.name) starts with the
				// string returned by getPlatform().
				Class c = null; 
				
				try{
					// The class must be on the classpath; forName also runs its static
					// initializers.
					Class className1 = Class.forName( pkg.length() == 0 ? className : pkg + "." + className );
                    c = className1;
					Class[] interfaces = c.getInterfaces();
					for ( int j = 0; j < interfaces.length; j++ )
						if ( interfaces[j].getName().indexOf( "PlatformSpecificTest" ) != -1 )
						{
							Class[] paramClass = new Class[]{};
							Object[] objs = new Object[]{};
							Method m = c.getMethod( "getPlatform", paramClass ); 
							
							Object obj;
							try
							{
								// getPlatform must be static; an instance method gets a null
								// target and the resulting exception skips the class through the
								// outer catch.
								obj = m.invoke( null, objs );
								// Prefix match: a platform string of "Windows" accepts an os.name
								// of "Windows 10".
								if ( !System.getProperty( "os.name" ).startsWith( obj.toString() ) )
									addTest = false;
							} catch ( IllegalAccessException e )
							{
								System.out.println( "Trouble handling PlatformSpecificTest: " + c.getName() );
							} catch ( IllegalArgumentException e )
							{
								System.out.println( "Trouble handling PlatformSpecificTest: " + c.getName() );
							} catch ( InvocationTargetException e )
							{
								System.out.println( "Trouble handling PlatformSpecificTest: " + c.getName() );
							}
						}
					if ( addTest )
					{
						// Every collected class needs a static suite() returning a TestSuite,
						// otherwise the class is reported and skipped.
						Method m = c.getMethod( "suite", (Class[])null );
						TestSuite ts = (TestSuite)m.invoke( null, (Object[])null );
						suite.addTest( ts );
					}
				}catch(Throwable t){
					// c is null when the class could not be loaded, so only the stack trace is
					// printed.
					if (c!=null)
						System.out.println( "Caught Throwable for test: " + c.getName() );
					t.printStackTrace();
				}
			}
		}
	}
	// Builds a suite of all tests found under the build root.
	public static Test suite()
	{
		TestSuite suite = new TestSuite( "DV" );
		File root = FileUtil.findBLDROOT();
		if ( root == null )
			throw new RuntimeException( "Cannot find BLDROOT" );
		// Package names are built from directory names relative to the build root, starting at
		// depth 0.
		collect( suite, root, "" , 0);
		return suite;
	}
	
	public static void main( String[] args )
	{
		for ( int i = 0; i < args.length; i++ )
		{
			if ( args[i].equals( "-run" ) )
				run = true; // run the tests instead of printing them
			else
				show( new File( args[i] ), "", 0 );
		}
	}
	

}
