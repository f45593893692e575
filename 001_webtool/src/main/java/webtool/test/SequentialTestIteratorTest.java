/*
 * Builds a flat suite of 37 fresh ToolTests and checks that SequentialTestIterator yields exactly
 * that many ToolTest items and then reports none left.
 */
package webtool.test;

import com.ellelia.tool.CommandLineTool;

import org.junit.Assert;

public class SequentialTestIteratorTest
{

  @org.junit.Test
  public void testSimpleTestSuite() throws Exception
  {
    final int NUM_TESTS = 37;
    TestSuite top = new TestSuite();
    for (int i = 0; i < NUM_TESTS; i++) {
      top.addTestWithoutRefresh(new ToolTest(new CommandLineTool(), top));
    }
    SequentialTestIterator seqIter = new SequentialTestIterator(top);
    for (int i = 0; i < NUM_TESTS; i++) {
      Assert.assertTrue(seqIter.hasNext());
      Object obj = seqIter.next();
      Assert.assertTrue(obj instanceof ToolTest);
    }
    Assert.assertFalse(seqIter.hasNext());
  }

}
