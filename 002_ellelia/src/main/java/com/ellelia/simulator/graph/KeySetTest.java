/*
 * Unit tests for KeySet's end and neighbour lookups. They cover an empty set, a single key and
 * five evenly spaced keys, checking exact hits, gaps between keys and args beyond both ends. setUp
 * gives each test a fresh empty KeySet and tearDown drops it.
 */
package com.ellelia.simulator.graph;

import com.ellelia.test.TestCase;

import junit.framework.Test;
import junit.framework.TestSuite;
import junit.textui.TestRunner;

public class KeySetTest extends TestCase {

    protected KeySet keySet;
    
    public KeySetTest(String name) {
        super(name);
    }

    /**
     * An empty set answers null to every end and neighbour query.
     */
    public void testZeroKeys() {
        keySet = new KeySet();
        assertEquals(keySet.getLeftmostKey(),null);
        assertEquals(keySet.getRightmostKey(),null);
        assertEquals(keySet.getLeftKey(1.5f),null);
        assertEquals(keySet.getRightKey(1.5f),null);
    }
    
    /**
     * A key at arg 1 is the left neighbour of 1.5 and the right neighbour of -1.5, with nothing on
     * the other side.
     */
    public void testOneKey() {
        keySet = new KeySet();
        Key key = new Key(1,1);
        keySet.addKey(key);
        assertEquals(keySet.getLeftmostKey(),key);
        assertEquals(keySet.getRightmostKey(),key);
        assertEquals(keySet.getLeftKey(1.5f),key);
        assertEquals(keySet.getRightKey(1.5f),null);
        assertEquals(keySet.getLeftKey(-1.5f),null);
        assertEquals(keySet.getRightKey(-1.5f),key);
    }

    /**
     * Uses the set built by setUp rather than creating one; the keys sit at args 0 to 16 in steps
     * of 4.
     */
    public void testTwoAndMoreKeys( ) {
        Key k0 = new Key(0,0);
        Key k1 = new Key(4,10);
        Key k2 = new Key(8,20);
        Key k3 = new Key(12,20);
        Key k4 = new Key(16,0);
        
        keySet.addKey(k0);
        keySet.addKey(k1);
        keySet.addKey(k2);
        keySet.addKey(k3);
        keySet.addKey(k4);

        assertEquals(k0, keySet.getLeftmostKey());
        assertEquals(k4, keySet.getRightmostKey());

        // On an exact arg, both inclusive lookups return the same key.
        assertEquals( k0, keySet.getLeftKey(0));
        assertEquals( k0, keySet.getRightKey(0));
        assertEquals( k1,  keySet.getLeftKey(4));
        assertEquals( k1, keySet.getRightKey(4));
        assertEquals( k2,  keySet.getLeftKey(8));
        assertEquals( k2, keySet.getRightKey(8));
        assertEquals( k3,  keySet.getLeftKey(12));
        assertEquals( k3, keySet.getRightKey(12));
        assertEquals( k4,  keySet.getLeftKey(16));
        assertEquals( k4, keySet.getRightKey(16));

        // Midway args such as 2 fall between two keys, so the left and right neighbours differ.
        assertEquals(  k0, keySet.getLeftKey(2));
        assertEquals(  k1, keySet.getRightKey(2));
        assertEquals(  k1,  keySet.getLeftKey(6));
        assertEquals(  k2, keySet.getRightKey(6));
        assertEquals(   k2,  keySet.getLeftKey(10));
        assertEquals(   k3, keySet.getRightKey(10));
        assertEquals(   k3,  keySet.getLeftKey(14));
        assertEquals(   k4, keySet.getRightKey(14));

        // Before the first key only a right neighbour exists, and past the last key only a left
        // one.
        assertEquals(   null,  keySet.getLeftKey(-1));
        assertEquals(   k0, keySet.getRightKey(-1));
    
        assertEquals(   k4,  keySet.getLeftKey(100));
        assertEquals(   null, keySet.getRightKey(100));
    }

    protected void setUp() throws Exception {
        super.setUp(); 
        keySet = new KeySet();
    }

    protected void tearDown() throws Exception {
        super.tearDown(); 
        keySet = null;
    }
    
    public static Test suite() {
        return new TestSuite(KeySetTest.class);
    }

    /**
     * Runs the suite from the command line with the JUnit text runner.
     */
    public static void main(String[] args) {
            TestRunner.run(suite());
    }

}
