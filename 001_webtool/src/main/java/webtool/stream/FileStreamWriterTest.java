/*
 * Checks that a FileStreamWriter keeps its target pattern and target directory when it is copied
 * through CopyUtil.copy. It does this once with the directory marked relative and once with it
 * marked absolute. Each tool is attached to the shared test trunk before its settings are made,
 * and is closed afterwards.
 */
package webtool.stream;

import com.ellelia.file.FileUtil;
import com.ellelia.test.TestCase;
import com.ellelia.util.CopyFailedException;
import com.ellelia.util.CopyUtil;
import com.ellelia.util.RelativeLocation;
import com.ellelia.util.Trunk;

import java.io.File;
import java.io.IOException;

import junit.framework.Test;
import junit.framework.TestSuite;

/**
 *  Test cases for FileStreamWriter serialization.
 */
public class FileStreamWriterTest extends TestCase
{
	/**
	 * One trunk per test instance serves as the parent branch of each tool.
	 */
	private final Trunk trunk = getTrunk();
	
	public FileStreamWriterTest(String name)
	{
		super(name);
	}

	
	/**
	 * Tests case of one relative path.
	 */
	public void testRelativePath()
		throws CopyFailedException, IOException
	{
		// Platform-neutral slash string
		String dir = FileUtil.usingWindows()?
		   ("C:" + File.separator + "home"):
		     (File.separator + "home");
		
		FileStreamWriter tool = new FileStreamWriter();
		try {
			tool.setParentBranch(trunk);

			tool.setTargetDirectory(new RelativeLocation(dir, tool, true));
			tool.setTargetPattern("foo.txt");
	
			FileStreamWriter copyTool = null;
			copyTool = (FileStreamWriter) CopyUtil.copy(tool);
			// This equality goes through FileStreamWriter.equals, which compares only the two
			// writers' properties.
			assertEquals(tool, copyTool);
			assertEquals("foo.txt", copyTool.getTargetPattern());
            // In the relative case the copy reports the directory as two parent steps followed by
            // home, not the absolute path that was set, so dir is reassigned to that expected
            // form.
            dir=".." + File.separator + ".." + File.separator + "home";
			assertEquals(dir, copyTool.getTargetDirectory().getPath());
		} finally {
			if (tool != null)
				tool.close();
		}
	}
	
	/**
	 * Tests case of one absolute path.
	 */
	public void testAbsolutePath()
		throws CopyFailedException, IOException
	{
		// Platform-neutral slash string
		String dir = FileUtil.usingWindows()?
		   ("C:" + File.separator + "home"):
		     (File.separator + "home");
		
		FileStreamWriter tool = new FileStreamWriter();
		try {
			tool.setParentBranch(trunk);

			tool.setTargetDirectory(new RelativeLocation(dir, tool, false));
			tool.setTargetPattern("foo.txt");

			FileStreamWriter copyTool = null;
			copyTool = (FileStreamWriter) CopyUtil.copy(tool);
			assertEquals(tool, copyTool);
			assertEquals("foo.txt", copyTool.getTargetPattern());
			// With the relative flag false, the path comes back exactly as given.
			assertEquals(dir, copyTool.getTargetDirectory().getPath());
		} finally {
			if (tool != null)
				tool.close();
		}
	}

	public static Test suite()
	{
		return new TestSuite(FileStreamWriterTest.class);
	}

	/**
	 * Independent start point for running these tests.
	 */
	public static void main(String[] args)
	{
		start(FileStreamWriterTest.class, args);
	}
}
