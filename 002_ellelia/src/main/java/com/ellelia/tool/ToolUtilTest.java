/*
 * Exercises how ToolUtil.addOutput places outputs, and copies of outputs taken from another tool,
 * into a tool's two output providers, op1 and op2. Each test builds TestTool instances, adds
 * outputs, and then checks placement through ToolUtil.isOutput for the whole tool and
 * OutputProviderUtil.isOutput for each provider. The first two tests also read
 * ToolUtil.getAllOutputs and compare names in iteration order, so they depend on that set keeping
 * provider order. The last two tests replace the default providers with named ones to show how a
 * target provider is picked when the tools differ.
 */
package com.ellelia.tool;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.ellelia.util.CopyUtil;

import java.util.Iterator;
import java.util.Set;

import org.junit.Test;

/**
 * JUnit test for {@link ToolUtil}
 */
public class ToolUtilTest
{

    /**
     * Adds outputs in various alternates
     * 
     * @throws Exception
     */
    @Test
    public void addOutput()
        throws Exception
    {
        TestTool t1 = new TestTool("tool 1");
        TestTool o1 = new TestTool("output 1");

        // With default providers and no target given, the output is expected in op1 and not op2,
        // as the next two assertions check.
        assertTrue(ToolUtil.addOutput(t1, o1));
        assertTrue(ToolUtil.isOutput(t1, o1));
        assertTrue(OutputProviderUtil.isOutput(t1.getOp1(), o1));
        assertFalse(OutputProviderUtil.isOutput(t1.getOp2(), o1));

        TestTool t2 = new TestTool("tool 2");
        TestTool o2 = new TestTool("output 2");

        // Repeats the same setup on a second, independent tool so that a copy of its output can be
        // offered to tool 1 below.
        assertTrue(ToolUtil.addOutput(t2, o2));
        assertTrue(ToolUtil.isOutput(t2, o2));
        assertTrue(OutputProviderUtil.isOutput(t2.getOp1(), o2));
        assertFalse(OutputProviderUtil.isOutput(t2.getOp2(), o2));

        // offer a copy of the output
        TestTool t2o2 = CopyUtil.copy(o2);
        // The copy of o2 comes from t2's op1 and is expected to land in t1's op1, alongside o1.
        assertTrue(ToolUtil.addOutput(t1, t2o2));
        assertTrue(ToolUtil.isOutput(t1, t2o2));
        assertTrue(OutputProviderUtil.isOutput(t1.getOp1(), t2o2));
        assertFalse(OutputProviderUtil.isOutput(t1.getOp2(), t2o2));
        
        // offer a copy of the output that is already offered
        TestTool t2o2copy = CopyUtil.copy(o2);
        // A second copy of the same output is still accepted: addOutput returns true and the copy
        // counts as an output of op1.
        assertTrue(ToolUtil.addOutput(t1, t2o2copy ));
        assertTrue(ToolUtil.isOutput(t1, t2o2copy));
        assertTrue(OutputProviderUtil.isOutput(t1.getOp1(), t2o2copy));
        assertFalse(OutputProviderUtil.isOutput(t1.getOp2(), t2o2copy));
        
        Set<?> allOutputsSet = ToolUtil.getAllOutputs(t1);
        assertEquals(3L, allOutputsSet.size());
        Iterator<?> iter = allOutputsSet.iterator();
        assertEquals("output 1", ((Tool) iter.next()).getName());
        assertEquals("output 2", ((Tool) iter.next()).getName());
        assertEquals("output 3", ((Tool) iter.next()).getName());

        // add an output to op2 of tool 2
        TestTool o3 = new TestTool("output new");
        // Attaches straight to op2, bypassing addOutput, so that o3 sits in a different provider
        // than the earlier outputs.
        OutputProviderUtil.attach(t2.getOp2(), o3);
        
        // The tool-level check finds outputs in either provider, while the provider checks below
        // show it is only in op2.
        assertTrue(ToolUtil.isOutput(t2, o3));
        assertFalse(OutputProviderUtil.isOutput(t2.getOp1(), o3));
        assertTrue(OutputProviderUtil.isOutput(t2.getOp2(), o3));
        
        // offer it to tool 1
        TestTool t2o3 = CopyUtil.copy(o3);
        // Unlike the copy of o2, this copy is expected in op2, following the provider o3 occupies
        // in t2.
        assertTrue(ToolUtil.addOutput(t1, t2o3));
        assertTrue(ToolUtil.isOutput(t1, t2o3));
        assertFalse(OutputProviderUtil.isOutput(t1.getOp1(), t2o3));
        assertTrue(OutputProviderUtil.isOutput(t1.getOp2(), t2o3));
        
        allOutputsSet = ToolUtil.getAllOutputs(t1);
        // The copy from op2 brings the count from 3 to 4 and is expected last in iteration, after
        // every op1 output.
        assertEquals(4L, allOutputsSet.size());
        iter = allOutputsSet.iterator();
        assertEquals("output 1", ((Tool) iter.next()).getName());
        assertEquals("output 2", ((Tool) iter.next()).getName());
        assertEquals("output 3", ((Tool) iter.next()).getName());
        assertEquals("output new", ((Tool) iter.next()).getName());
    }

    /**
     * Adds outputs in various alternates
     * 
     * @throws Exception
     */
    @Test
    public void addOutput2()
        throws Exception
    {
        TestTool t1 = new TestTool("tool 1");
        
        TestTool o1 = new TestTool("output 1");
        TestTool o2 = new TestTool("output 2");
        TestTool o3 = new TestTool("output 3");
        TestTool o4 = new TestTool("output 4");
        TestTool o5 = new TestTool("output 5");
        TestTool o6 = new TestTool("output 6");
        
        // The removals below go through getOp1(), so these six outputs are expected in op1, kept
        // in the order they were added.
        assertTrue(ToolUtil.addOutput(t1, o1));
        assertTrue(ToolUtil.addOutput(t1, o2));
        assertTrue(ToolUtil.addOutput(t1, o3));
        assertTrue(ToolUtil.addOutput(t1, o4));
        assertTrue(ToolUtil.addOutput(t1, o5));
        assertTrue(ToolUtil.addOutput(t1, o6));
        
        TestTool o7 = CopyUtil.copy(o4);
        // The last argument chooses the side of the reference output, o2: true places the new
        // output in front of it and false places it behind it.
        assertTrue(ToolUtil.addOutput(t1, o7, o2, true));
        
        // Renaming the original and giving its name to the copy means that, once the original is
        // removed, "output 4" in the name checks can only be the copy. The position of that name
        // then shows where the copy was inserted.
        o4.setName("to_delete");
        o7.setName("output 4");
        
        // Removes the original so that each name appears once; without this, iteration would also
        // yield "to_delete".
        t1.getOp1().removeOutput(o4);
        
        Set<?> allOutputsSet = ToolUtil.getAllOutputs(t1);
        Iterator<?> iter = allOutputsSet.iterator(); 
        
        assertEquals("output 1", ((Tool) iter.next()).getName());
        // o7 was inserted before o2
        assertEquals("output 4", ((Tool) iter.next()).getName());
        assertEquals("output 2", ((Tool) iter.next()).getName());
        assertEquals("output 3", ((Tool) iter.next()).getName());
        assertEquals("output 5", ((Tool) iter.next()).getName());
        assertEquals("output 6", ((Tool) iter.next()).getName());
        
        TestTool o8 = CopyUtil.copy(o6);
        // Same swap as for o4, but inserting after o3. The copy ends up between "output 3" and
        // "output 5" once the original o6 is removed.
        assertTrue(ToolUtil.addOutput(t1, o8, o3, false));
        
        o6.setName("to_delete");
        o8.setName("output 6");
        
        t1.getOp1().removeOutput(o6);
        
        allOutputsSet = ToolUtil.getAllOutputs(t1);
        iter = allOutputsSet.iterator(); 
        
        assertEquals("output 1", ((Tool) iter.next()).getName());
        assertEquals("output 4", ((Tool) iter.next()).getName());
        assertEquals("output 2", ((Tool) iter.next()).getName());
        assertEquals("output 3", ((Tool) iter.next()).getName());
        // o8 was inserted after o3
        assertEquals("output 6", ((Tool) iter.next()).getName());
        assertEquals("output 5", ((Tool) iter.next()).getName());
        
        TestTool o9 = new TestTool("output 7");
        // o1 is currently the first output, so this checks insertion at the head of the list.
        assertTrue(ToolUtil.addOutput(t1, o9, o1, true));
        
        allOutputsSet = ToolUtil.getAllOutputs(t1);
        iter = allOutputsSet.iterator(); 
        
        // o9 was inserted before o1
        assertEquals("output 7", ((Tool) iter.next()).getName());
        assertEquals("output 1", ((Tool) iter.next()).getName());
        assertEquals("output 4", ((Tool) iter.next()).getName());
        assertEquals("output 2", ((Tool) iter.next()).getName());
        assertEquals("output 3", ((Tool) iter.next()).getName());
        assertEquals("output 6", ((Tool) iter.next()).getName());
        assertEquals("output 5", ((Tool) iter.next()).getName());
        
        TestTool o10 = new TestTool("output 8");
        // o9 is now the head, so "after" places the new output second, ahead of everything that
        // was there before.
        assertTrue(ToolUtil.addOutput(t1, o10, o9, false));
        
        allOutputsSet = ToolUtil.getAllOutputs(t1);
        iter = allOutputsSet.iterator(); 
        
        // o10 was inserted after o9
        assertEquals("output 7", ((Tool) iter.next()).getName());
        assertEquals("output 8", ((Tool) iter.next()).getName());
        assertEquals("output 1", ((Tool) iter.next()).getName());
        assertEquals("output 4", ((Tool) iter.next()).getName());
        assertEquals("output 2", ((Tool) iter.next()).getName());
        assertEquals("output 3", ((Tool) iter.next()).getName());
        assertEquals("output 6", ((Tool) iter.next()).getName());
        assertEquals("output 5", ((Tool) iter.next()).getName());
        
        TestTool o11 = new TestTool("output 9");  
        // o5 is the last output, so this checks that inserting after the tail appends to the end.
        assertTrue(ToolUtil.addOutput(t1, o11, o5, false));
        
        allOutputsSet = ToolUtil.getAllOutputs(t1);
        iter = allOutputsSet.iterator(); 
        
        // o11 was inserted after o5
        assertEquals("output 7", ((Tool) iter.next()).getName());
        assertEquals("output 8", ((Tool) iter.next()).getName());
        assertEquals("output 1", ((Tool) iter.next()).getName());
        assertEquals("output 4", ((Tool) iter.next()).getName());
        assertEquals("output 2", ((Tool) iter.next()).getName());
        assertEquals("output 3", ((Tool) iter.next()).getName());
        assertEquals("output 6", ((Tool) iter.next()).getName());
        assertEquals("output 5", ((Tool) iter.next()).getName());
        assertEquals("output 9", ((Tool) iter.next()).getName());
        
        TestTool o12 = new TestTool("output 10");  
        // o11 is the tail, so "before" puts the new output second to last, not at the end.
        assertTrue(ToolUtil.addOutput(t1, o12, o11, true));
        
        allOutputsSet = ToolUtil.getAllOutputs(t1);
        iter = allOutputsSet.iterator(); 
        
        // o12 was inserted before o11
        assertEquals("output 7", ((Tool) iter.next()).getName());
        assertEquals("output 8", ((Tool) iter.next()).getName());
        assertEquals("output 1", ((Tool) iter.next()).getName());
        assertEquals("output 4", ((Tool) iter.next()).getName());
        assertEquals("output 2", ((Tool) iter.next()).getName());
        assertEquals("output 3", ((Tool) iter.next()).getName());
        assertEquals("output 6", ((Tool) iter.next()).getName());
        assertEquals("output 5", ((Tool) iter.next()).getName());
        assertEquals("output 10", ((Tool) iter.next()).getName());
        assertEquals("output 9", ((Tool) iter.next()).getName());
    }
    /**
     * Tests cases where output providers have the same name
     * 
     * @throws Exception
     */
    @Test
    public void addOutputNameMatch()
        throws Exception
    {
        TestTool t1 = new TestTool("tool 1");
        // Named providers replace the defaults, so that the names "abc" and "xyz" can be matched
        // against the target tool's providers below.
        t1.setOp1(new TestTool.TestOutputProvider("abc", t1));
        t1.setOp2(new TestTool.TestOutputProvider("xyz", t1));

        TestTool o1 = new TestTool("output 1");

        // With no target given, o1 goes to op1, named "abc".
        assertTrue(ToolUtil.addOutput(t1, o1));
        assertTrue(OutputProviderUtil.isOutput(t1.getOp1(), o1));
        assertFalse(OutputProviderUtil.isOutput(t1.getOp2(), o1));

        TestTool t2 = new TestTool("tool 1");
        // The target tool uses a different provider class, and its op2, not its op1, carries the
        // name "abc".
        t2.setOp1(new TestTool.DifferentTestOutputProvider("qwerty", t2));
        t2.setOp2(new TestTool.DifferentTestOutputProvider("abc", t2));

        TestTool t2o1 = CopyUtil.copy(o1);
        // The copy is expected in op2: the provider named "abc", like o1's provider in t1, is
        // chosen over the provider in the same position.
        assertTrue(ToolUtil.addOutput(t2, t2o1));
        assertTrue(ToolUtil.isOutput(t2, t2o1));
        assertFalse(OutputProviderUtil.isOutput(t2.getOp1(), t2o1));
        assertTrue(OutputProviderUtil.isOutput(t2.getOp2(), t2o1));
    }

    /**
     * Tests cases where output providers have different names but equal content
     * 
     * @throws Exception
     */
    @Test
    public void addOutputLooseMatch()
        throws Exception
    {
        TestTool t1 = new TestTool("tool 1");
        // Same source setup as the name-match test: o1 will sit in a TestOutputProvider named
        // "abc".
        t1.setOp1(new TestTool.TestOutputProvider("abc", t1));
        t1.setOp2(new TestTool.TestOutputProvider("xyz", t1));

        TestTool o1 = new TestTool("output 1");

        assertTrue(ToolUtil.addOutput(t1, o1));
        assertTrue(OutputProviderUtil.isOutput(t1.getOp1(), o1));
        assertFalse(OutputProviderUtil.isOutput(t1.getOp2(), o1));

        TestTool t2 = new TestTool("tool 1");
        // Neither target provider is named "abc" or "xyz". Only op2 shares the TestOutputProvider
        // class with the source, while op1 is a DifferentTestOutputProvider.
        t2.setOp1(new TestTool.DifferentTestOutputProvider("qwerty", t2));
        t2.setOp2(new TestTool.TestOutputProvider("zxcvb", t2));

        TestTool t2o1 = CopyUtil.copy(o1);
        // With no name match, the copy is expected in op2, the provider whose class matches the
        // source provider, rather than op1 at the matching position.
        assertTrue(ToolUtil.addOutput(t2, t2o1));
        assertTrue(ToolUtil.isOutput(t2, t2o1));
        assertFalse(OutputProviderUtil.isOutput(t2.getOp1(), t2o1));
        assertTrue(OutputProviderUtil.isOutput(t2.getOp2(), t2o1));
    }
}
