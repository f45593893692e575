package com.ellelia.tool;

import static org.junit.Assert.assertEquals;

import com.ellelia.util.Argv;
import org.junit.Test;

public class CommandLineToolTest {

  @Test(timeout = 30000)
  public void largeStderrBeforeStdoutDoesNotHang() throws Exception {
    ProcessInfo pinfo = new ProcessInfo();
    Argv argv = new Argv(new String[] {"sh", "-c", "yes x | head -c 200000 >&2; echo done"});
    new CommandLineTool().applyTool(null, null, null, pinfo, argv);
    assertEquals("done", pinfo.getStdout().toString().trim());
    assertEquals(200000, pinfo.getStderr().length());
  }
}
