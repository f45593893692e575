/*
 * Holds JUnit 3 tests for Scenario. suite() builds the tests by reflection, and main runs them
 * through the text runner. The serialization round trip uses the source and target fields, which
 * carry no setup of their own in setUp.
 */
package com.ellelia.simulator.test;

import com.ellelia.simulator.Scenario;
import com.ellelia.test.TestCase;
import com.ellelia.util.ObjectSerializationInputStream;
import com.ellelia.util.ObjectSerializationOutputStream;
import com.ellelia.util.SerializationOutput;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;

import junit.framework.Test;
import junit.framework.TestSuite;
import junit.textui.TestRunner;

public class ScenarioTest extends TestCase {

    protected Scenario source;
    
    protected Scenario target;

    public ScenarioTest(String name) {
        super(name);
    }

    protected void setUp() throws Exception {
        super.setUp();
    }

    protected void tearDown() throws Exception {
        super.tearDown();
    }
    
    public void testEmpty() {
        
    }
    
   /**
    * Round-trips a scenario. The source writes itself into an in-memory buffer that starts at 1024
    * bytes and grows as needed, and the target then reads the same bytes back.
    */
   public void _testSerialization() throws IOException, ClassNotFoundException {
        ByteArrayOutputStream out = new ByteArrayOutputStream(1024);
        SerializationOutput oos = 
            new ObjectSerializationOutputStream(out);
        
        source.writeExternal(oos);
        // Flushes before toByteArray so any output still held by the stream reaches the buffer the
        // target reads from.
        oos.flush();
        
        ByteArrayInputStream in = new ByteArrayInputStream(out.toByteArray());
        target.readExternal(
            new ObjectSerializationInputStream(in));
    }

    /**
     * TestSuite collects each public method whose name starts with "test", so here it picks up
     * testEmpty.
     */
    public static Test suite() {
        return new TestSuite(ScenarioTest.class);
    }

    public static void main(String args[]) {
        TestRunner.run(suite());
    }
}
