/*
 * Checks with JUnit that ScriptCode lists and invokes functions on Rhino and Groovy engines; each
 * test fails early when its engine is not found. Both scripts define hi and test, and the
 * assertions cover method order, argument naming, hidden print helpers and the value that test
 * returns.
 */
package com.ellelia.scripting.jsr223;

import com.ellelia.scripting.ScriptingInput;
import com.ellelia.scripting.UserCodeArguments;
import com.ellelia.tool.DefaultScriptingContext;

import java.util.Iterator;

import org.junit.Assert;
import org.junit.Test;

public class ScriptCodeTest {

	@SuppressWarnings("boxing")
	@Test
	public void testRhino() throws Exception {
		ScriptEngineIdentifier id = UScript.getScriptEngineIdentifier( "rhino" );
		Assert.assertNotNull( "Rhino not found!  Run with Java 6 or later!", id );
		
		ScriptingInput input = new ScriptingInput();
		input.setText( "function hi(name) {\n"
				+ "    println('hello ' + name);\n"
				+ "}\n"
				+ "function test(input, context) {\n"
				+ "    hi('rhino');\n"
				+ "    return 123;\n"
				+ "}" );
		ScriptCode code = new ScriptCode( id, input );
		
		code.eval( input, null );
		
		Iterator<ScriptMethodIdentifier> it = code.getMethods( input, null );
		Assert.assertTrue( it.hasNext() );
		ScriptMethodIdentifier testMethod = it.next();
		// Rhino identifiers carry names generated from arity, so test(input, context) becomes
		// arg0, arg1; the order follows the scope's ids.
		Assert.assertEquals( new ScriptMethodIdentifier( "test", new String[]{ "arg0", "arg1" } ), testMethod );
		Assert.assertTrue( it.hasNext() );
		Assert.assertEquals( new ScriptMethodIdentifier( "hi", new String[]{ "arg0" } ), it.next() );
		//don't want to see println
		Assert.assertFalse( it.hasNext() );
		
		UserCodeArguments args = new UserCodeArguments() {
			@Override
			protected Object[] getInputArgs() {
				return new Object[]{ "input" };
			}
		};
		args.setScriptingContext( new DefaultScriptingContext( null ) );
		Object result = code.invoke( testMethod, args, null );
		Assert.assertNotNull( result );
		// Rhino returns JavaScript numbers as doubles, so 123 is compared as 123.0.
		Assert.assertEquals( 123., result );
		
	}
	
	@SuppressWarnings("boxing")
	@Test
	public void testGroovy() throws Exception {
		ScriptEngineIdentifier id = UScript.getScriptEngineIdentifier( "groovy" );
		Assert.assertNotNull( "groovy-all.jar missing from classpath", id );
		
		ScriptingInput input = new ScriptingInput();
		input.setText( "void hi(String name) {\n"
				+ "    print 'hello ' + name;\n"
				+ "}\n"
				+ "def test(def input, def context) {\n"
				+ "    hi('groovy');\n"
				+ "    return 123;\n"
				+ "}" );
		ScriptCode code = new ScriptCode( id, input );
		
		code.eval( input, null );
		
		Iterator<ScriptMethodIdentifier> it = code.getMethods( input, null );
		Assert.assertTrue( it.hasNext() );
		ScriptMethodIdentifier testMethod = it.next();
		// Groovy identifiers carry parameter class names and are sorted, so hi comes before test;
		// def parameters appear as java.lang.Object.
		Assert.assertEquals( new ScriptMethodIdentifier( "hi", new String[]{ "java.lang.String" } ), testMethod );
		Assert.assertTrue( it.hasNext() );
		testMethod = it.next();
		Assert.assertEquals( new ScriptMethodIdentifier( "test", new String[]{ "java.lang.Object", "java.lang.Object" } ), testMethod );
		Assert.assertFalse( it.hasNext() );
		
		UserCodeArguments args = new UserCodeArguments() {
			@Override
			protected Object[] getInputArgs() {
				return new Object[]{ "input" };
			}
		};
		args.setScriptingContext( new DefaultScriptingContext( null ) );
		Object result = code.invoke( testMethod, args, null );
		Assert.assertNotNull( result );
		// Groovy returns the literal as an Integer, and the expected 123 is boxed to match.
		Assert.assertEquals( 123, result );
		
	}
	
}
