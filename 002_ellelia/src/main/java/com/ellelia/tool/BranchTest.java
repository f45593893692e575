/*
 * Unit tests for branch parent chains and branch serialization. testSerialization turns exception
 * logging off while RelocatableBranchClassVisitor checks classes, and fails with the visitor's
 * collected error text. testBranchUtil builds a chain from a tool up to a trunk, through an output
 * provider and an anonymous branch, then checks that BranchUtil walks it nearest parent first.
 */
package com.ellelia.tool;

import com.ellelia.app.App;
import com.ellelia.file.BaseFile;
import com.ellelia.file.FileUtil;
import com.ellelia.util.Branch;
import com.ellelia.util.BranchUtil;
import com.ellelia.util.RelocatableBranch;
import com.ellelia.util.StringUtil;
import com.ellelia.util.Trunk;

import java.io.File;
import java.util.Iterator;

import org.junit.Assert;
import org.junit.Test;

/**
 * Unit tests for branch
 */
public class BranchTest
{
  @Test
public void testSerialization() throws Exception
  {
    // The flag is saved so that the finally block restores it even when the test fails.
    boolean oldValue = App.loggingExceptions;
    try
    {
      App.loggingExceptions = false;

      RelocatableBranchClassVisitor visitor = new RelocatableBranchClassVisitor();
      try
      {
        visitor.visit();
      }
      catch (UnsatisfiedLinkError e)
      {
        // a missing readObjID link is tolerated on Linux only
        boolean isLinux = StringUtil.equals(System.getProperty("os.name"),
            "Linux");
        // On Linux, a link error whose message names readObjID ends the visit without failing the
        // test.
        if (isLinux && e.getMessage().indexOf("readObjID") > -1)
        {
          // accept the error for now
        }
        else
        {
          throw e;
        }
      }

      // The visitor appends a line for each class it rejects, so any text at all fails the test.
      if (visitor.errors.toString().length() > 0)
      {
        Assert.fail("RelocatableBranch class without correct " +
            "readFrom method:\n" + visitor.errors.toString());
      }
    }
    finally
    {
      App.loggingExceptions = oldValue;
    }
  }

  @Test
public void testBranchUtil()
  {
    // A null branch still yields a non-null iterator.
    Assert.assertNotNull(BranchUtil.getParentBranches(null));
    final Trunk trunk = getTrunk();
    Branch intermediateBranch = new Branch()
    {
      @Override
	public Branch getParentBranch()
      {
        return trunk;
      }
    };

    ToolOutputProvider errors = new ToolOutputProvider();
    errors.setParentBranch( intermediateBranch);

    RelocatableBranch dodli = new CommandLineTool();
    // Attaching makes the output provider the tool's nearest parent, so iteration starts there.
    OutputProviderUtil.attach( errors, dodli);

    Iterator it = BranchUtil.getParentBranches( dodli);

    Object o = it.next();
    Assert.assertSame( errors, o);
    o = it.next();
    Assert.assertSame( intermediateBranch, o);
    o = it.next();
    Assert.assertSame( trunk, o);

    // The trunk has no parent, so it ends the walk.
    Assert.assertTrue( !it.hasNext());

    OutputProviderUtil.detach( errors, dodli);
  }

  protected Trunk getTrunk()
  {
    // Gives /home/house/base.txt with the platform separator, with C: in front on Windows.
    String pathname = File.separator + "home" + File.separator + "house" +
        File.separator + "base.txt";
    if (FileUtil.usingWindows())
    {
      pathname = "C:" + pathname;
    }
    Trunk trunk = new Trunk( new BaseFile( new File( pathname)), App.getApp());
    return trunk;
  }
}
