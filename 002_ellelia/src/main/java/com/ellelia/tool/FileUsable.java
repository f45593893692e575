package com.ellelia.tool;

import com.ellelia.api.Context;
import com.ellelia.api.tool.IToolInput;
import com.ellelia.file.FileProvider;

import java.io.File;
import java.io.IOException;
import java.util.Vector;

/**
* This class implements <code>BatchUsable</code> for a local file or directory.
@see BatchUsable
@see #iterate
*/
public class FileUsable implements BatchUsable, FileProvider, ToolUsable {

  protected File file;

  /**
  * Initializes an instance for the specified file.
  *
  @param file The file to use for this instance.
  */
  public FileUsable (File file) {
  this.file = file;
  }

  /**
  * @see ToolUsable#getKeyValue(char)
  */
  public String getKeyValue (char key) {
  switch (key) {
  case 'f':
  // Only 'f' (name) and 'F' (absolute path) are supported. Line and URL keys give null.
  return file.getName();
  case 'F':
  return file.getAbsolutePath();
  default:
  return null;
  }
  }

  public Object getSpecific () {
  return file;
  }

  /**
  * This method does nothing and always returns false.
  @return <code>false</code>
  */
  public boolean setFileAliasing (boolean arg) {
  return false;
  }

  /**
  * Returns the pathname of this instance, as a canonical path if possible.
  @return The canonical path of this instance or <code>null</code> for
  failure.
  */
  public String toString() {
  // Null when the canonical path cannot be resolved, so callers of toString must allow for null.
  String ret = null;
  try {
  ret = file.getCanonicalPath();
  } catch(IOException ioe) {
  // canonical path unavailable, null is returned
  }
  return ret;
  }

  // implement BatchUsable
/**
* This is the default implementation of the <code>BatchUsable</code> interface.
Various behaviors can be established via a <code>Tool</code>'s wrapper
interface.
@param tool The tool to use in the <code>isSuccess()</code> test.
@param batchContext The batch context to use in the <code>isSuccess</code>
test.
@param context The context to use in the <code>isSuccess()</code> test.
@return Whether all nested files for this instance are successful for
running the specified tool.
@exception InterruptedException If this instance is interrupted during
the calling thread's execution.
*/
public boolean iterate (Tool tool, BatchContext batchContext,
Context context) throws InterruptedException {
boolean ret = true;

// The usable itself is checked first, then each direct child. One failure makes the result false,
// but the remaining children are still processed.
Thread.yield();
ret = ToolUtil.isSuccess(tool, this, batchContext, context);

// listFiles gives null for plain files or on an I/O error, so these have no children.
File[] list = file.listFiles();
if (list != null) {
for (int i = 0; i < list.length; i++) {
boolean success;
FileUsable childUsable = new FileUsable(list[i]);
// A child is wrapped if the tool asks for it. Otherwise it is walked recursively in recursive
// batches, or checked alone.
if (tool.wrapBatchUsable(childUsable)) {
success = ToolUtil.isSuccess(tool,
new BatchWrapper(childUsable),
batchContext, context);
} else if (batchContext.isRecursive()) {
success = childUsable.iterate(tool, batchContext, context);
} else {
Thread.yield();
success = ToolUtil.isSuccess(tool, childUsable,
batchContext, context);
}
if (!success) {
ret = false;
}
// Interruption is checked after each child. Thread.interrupted clears the flag before the
// exception is thrown.
if (Thread.interrupted()) {
throw new InterruptedException();
}
}
}
return ret;
}

public boolean hasNestedItems() {
// Only subdirectories count as nested items. Plain files inside do not.
File[] list = file.listFiles();
if(list == null)
return false;
for (int i = 0; i < list.length; i++) {
if(list[i].isDirectory())
return true;
}
return false;
}

public boolean contains(ToolUsable usable, boolean direct) {
// no nested tool usable
return false;
}

/**
 * @see FileProvider#getArguments()
 */
public Vector<String> getArguments() {
	// no arguments
	return null;
}

public boolean isDirectory() {
return file.isDirectory();
}

/*
 * @see com.ellelia.file.FileProvider#getFile()
 */
public File getFile() {
  return file;
}

/**
 * @see ToolUsable#getToolInput()
 * <p>
 * Creates IToolInput wrapper.
 */
public IToolInput getToolInput() {
  return new ToolInputWrapper(this);
}

}
