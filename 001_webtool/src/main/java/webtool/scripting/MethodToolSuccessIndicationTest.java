/*
 * Checks that a MethodTool's return-value-means-success flag defaults to false for the no-argument
 * and two-argument constructors, follows the third constructor argument, survives CopyUtil.copy
 * and follows each setter call.
 */
package webtool.scripting;

import com.ellelia.scripting.UserMethod;
import com.ellelia.util.CopyUtil;

import org.junit.Assert;
import org.junit.Test;

public final
class MethodToolSuccessIndicationTest
{

@Test
public void testDefaultReturnValueIndicatesSuccess() throws Exception
{
    MethodTool tool = new MethodTool();
    Assert.assertFalse(
            "Wrong for new tool with default constructor",
            tool.returnValueMeansSuccess());
    // Copies are checked in both states, so the flag must be carried through the copy rather than
    // reset to its default.
    MethodTool copy = (MethodTool)CopyUtil.copy(tool);
    Assert.assertFalse(
            "Wrong for copied tool",
            copy.returnValueMeansSuccess());

    tool.setReturnValueMeansSuccess(true);
    Assert.assertTrue(
            "Wrong after changing",
            tool.returnValueMeansSuccess());
    copy = (MethodTool)CopyUtil.copy(tool);
    Assert.assertTrue(
            "Wrong for copied tool",
            copy.returnValueMeansSuccess());

    // Setting false after true confirms the setter also clears the flag.
    tool.setReturnValueMeansSuccess(false);
    Assert.assertFalse(
            "Wrong after changing again",
            tool.returnValueMeansSuccess());

    // Each constructor form builds a fresh tool, so earlier setter calls cannot affect these
    // checks.
    tool = new MethodTool("name", new UserMethod());
    Assert.assertFalse(
            "Wrong for new tool with 2-arg constructor",
            tool.returnValueMeansSuccess());

    tool = new MethodTool("name", new UserMethod(), false);
    Assert.assertFalse(
            "Wrong for new tool with 3-arg constructor with true",
            tool.returnValueMeansSuccess());

    tool = new MethodTool("name", new UserMethod(), true);
    Assert.assertTrue(
            "Wrong for new tool with 3-arg constructor with false",
            tool.returnValueMeansSuccess());
}

}
