package webtool.xml.xslt;

import com.ellelia.file.BaseFile;
import com.ellelia.file.FileUtil;
import com.ellelia.test.TestCase;
import com.ellelia.util.CopyFailedException;
import com.ellelia.util.CopyUtil;
import com.ellelia.util.RelativeLocation;
import com.ellelia.util.Trunk;
import com.ellelia.util.Util;

import java.io.File;

import junit.framework.Test;
import junit.framework.TestSuite;

/**
 * JUnit test class which tests copying <code>XSLT_Tool</code> objects with relative paths
 */
public class XSLT_ToolTest extends TestCase {

    /**
     * Each test attaches its tools to this trunk, so relative locations resolve against its base.
     */
    private final Trunk trunk = getTrunk();
    /**
     * The assertions below expect this to be /home/house (C:\home\house on Windows): dir/foo.txt
     * must print as that absolute path.
     */
    private final File dir = ((BaseFile) trunk.getBaseLocation()).getFile().getParentFile();

    public XSLT_ToolTest(String name) {
        super(name);
    }

    /**
     * Checks that tools with relative and absolute xsl locations survive copying.
     * 
     * @throws com.ellelia.util.CopyFailedException if copy failed
     */
    public void testRelativePath() throws CopyFailedException {
        XSLT_Tool tool = new XSLT_Tool();
        tool.setParentBranch(trunk);
        // The third argument is the persist-as-relative flag that later assertions read back
        // through getPersistAsRelativePath.
        tool.setXsl(new RelativeLocation(FileUtil.attemptCanonicalPath(new File(dir, "foo.txt")),
                tool, true));
        // Only the path style of the system running the test is checked.
        assertEquals(tool, CopyUtil.copy(tool));
        tool = new XSLT_Tool();
        tool.setParentBranch(trunk);
        // Check that a file path outside the current directory is still handled.
        String str;
        // On Windows a path needs a drive letter to be absolute; a bare leading separator is not
        // enough.
        if (FileUtil.usingWindows()) {
            str = "C:" + File.separator + "foo.txt";
        } else {
            str = File.separator + "foo.txt";
        }
        tool.setXsl(new RelativeLocation(FileUtil.attemptCanonicalPath(new File(str)), tool, false));
        assertEquals(tool, CopyUtil.copy(tool));
    }

    /**
     * This test makes sure that file paths starting with a root folder are not mistaken for
     * relative paths.
     * 
     * @throws com.ellelia.util.CopyFailedException if copy failed
     */
    public void testAbsolutePath() throws CopyFailedException {
        // Check that file paths starting with typical Unix or Windows root folders are not
        // mistaken for a relative path.
        String f1;
        if (FileUtil.usingWindows()) {
            f1 = "C:" + File.separator + "home" + File.separator + "foo.txt";
        } else {
            f1 = File.separator + "home" + File.separator + "foo.txt";
        }
        XSLT_Tool tool = new XSLT_Tool();
        // The false flag asks for the location to stay absolute after copying.
        tool.setXsl(new RelativeLocation(FileUtil.attemptCanonicalPath(new File(f1)), tool, false));
        tool.setParentBranch(trunk);
        XSLT_Tool copyTool = null;
        copyTool = (XSLT_Tool) CopyUtil.copy(tool);
        assertEquals(tool, copyTool);
        // The flag must survive the copy unchanged.
        assertTrue(!copyTool.getXsl().getPersistAsRelativePath());
        // An absolute location prints as the same path it was built from.
        assertEquals(copyTool.getXsl().toString(), f1);
        String f2 = "foo.txt";
        tool = new XSLT_Tool();
        tool.setXsl(new RelativeLocation(FileUtil.attemptCanonicalPath(new File(dir, f2)), tool,
                false));
        tool.setParentBranch(trunk);
        copyTool = (XSLT_Tool) CopyUtil.copy(tool);
        assertEquals(tool, copyTool);
        // A path inside the base directory still stays absolute when the flag is false.
        assertTrue(!copyTool.getXsl().getPersistAsRelativePath());
        if (FileUtil.usingWindows()) {
            f2 =
                "C:" + File.separator + "home" + File.separator + "house" + File.separator
                        + "foo.txt";
        } else {
            f2 =
                File.separator + "home" + File.separator + "house" + File.separator + "foo.txt";
        }
        // The path is built under dir but printed in full, so it must equal /home/house/foo.txt.
        assertEquals(copyTool.getXsl().toString(), f2);
    }

    /**
     * This test makes sure that the relative paths are copied correctly on the current system.
     * 
     * @throws com.ellelia.util.CopyFailedException if copy failed
     */
    public void testRelativePathWithBase() throws CopyFailedException {
        String f1;
        if (FileUtil.usingWindows()) {
            f1 = "C:" + File.separator + "home" + File.separator + "foo.txt";
        } else {
            f1 = File.separator + "home" + File.separator + "foo.txt";
        }
        XSLT_Tool tool = new XSLT_Tool();
        // With the flag true, /home/foo.txt should persist relative to the base directory.
        tool.setXsl(new RelativeLocation(FileUtil.attemptCanonicalPath(new File(f1)), tool, true));
        XSLT_Tool copyTool = null;
        // The parent branch is set before copying, so the copy has a base to relativize against.
        tool.setParentBranch(trunk);
        copyTool = (XSLT_Tool) CopyUtil.copy(tool);
        assertEquals(tool, copyTool);
        assertTrue(copyTool.getXsl().getPersistAsRelativePath());
        // The copied location is expected one level above the base directory.
        f1 = ".." + File.separator + "foo.txt";
        // Relative to /home/house, /home/foo.txt is ../foo.txt; resolving it against dir must give
        // the same location.
        assertTrue(Util.equals(copyTool.getXsl(),
                new RelativeLocation(FileUtil.attemptCanonicalPath(new File(dir, f1)), tool, true)));
        // Check that a directory starting with one of typical Unix or Windows root folders is
        // correctly interpreted.
        String f2;
        if (FileUtil.usingWindows()) {
            f2 =
                "C:" + File.separator + "home" + File.separator + "house" + File.separator
                        + "foo.txt";
        } else {
            f2 =
                File.separator + "home" + File.separator + "house" + File.separator + "foo.txt";
        }
        tool = new XSLT_Tool();
        tool.setXsl(new RelativeLocation(FileUtil.attemptCanonicalPath(new File(f2)), tool, true));
        tool.setParentBranch(trunk);
        copyTool = (XSLT_Tool) CopyUtil.copy(tool);
        assertEquals(tool, copyTool);
        assertTrue(copyTool.getXsl().getPersistAsRelativePath());
        // The copied location is expected directly in the base directory.
        f2 = "foo.txt";
        // /home/house/foo.txt lies in the base directory itself, so its relative form is just
        // foo.txt.
        assertTrue(Util.equals(copyTool.getXsl(),
                new RelativeLocation(FileUtil.attemptCanonicalPath(new File(dir, f2)), tool, true)));
        // Check again that a directory starting with one of typical Unix or Windows root folders is
        // correctly interpreted.
        String f3;
        if (FileUtil.usingWindows()) {
            f3 =
                "C:" + File.separator + "home" + File.separator + "house" + File.separator
                        + "mansion" + File.separator + "foo.txt";
        } else {
            f3 =
                File.separator + "home" + File.separator + "house" + File.separator + "mansion"
                        + File.separator + "foo.txt";
        }
        tool = new XSLT_Tool();
        tool.setXsl(new RelativeLocation(FileUtil.attemptCanonicalPath(new File(f3)), tool, true));
        tool.setParentBranch(trunk);
        copyTool = (XSLT_Tool) CopyUtil.copy(tool);
        assertEquals(tool, copyTool);
        assertTrue(copyTool.getXsl().getPersistAsRelativePath());
        // The copied location is expected in a subdirectory of the base directory.
        f3 = "mansion" + File.separator + "foo.txt";
        // One level below the base gives mansion/foo.txt.
        assertTrue(Util.equals(copyTool.getXsl(),
                new RelativeLocation(FileUtil.attemptCanonicalPath(new File(dir, f3)), tool, true)));
        // Check that the correct directories are inferred when the relative path starts with ..
        String f4;
        if (FileUtil.usingWindows()) {
            f4 =
                "C:" + File.separator + "home" + File.separator + "junkyard" + File.separator
                        + "foo.txt";
        } else {
            f4 =
                File.separator + "home" + File.separator + "junkyard" + File.separator + "foo.txt";
        }
        tool = new XSLT_Tool();
        tool.setXsl(new RelativeLocation(FileUtil.attemptCanonicalPath(new File(f4)), tool, true));
        tool.setParentBranch(trunk);
        copyTool = (XSLT_Tool) CopyUtil.copy(tool);
        assertEquals(tool, copyTool);
        assertTrue(copyTool.getXsl().getPersistAsRelativePath());
        // The copied location is expected in a sibling directory of the base directory.
        f4 = ".." + File.separator + "junkyard" + File.separator + "foo.txt";
        // A sibling of the base directory needs a leading .. before junkyard.
        assertTrue(Util.equals(copyTool.getXsl(),
                new RelativeLocation(FileUtil.attemptCanonicalPath(new File(dir, f4)), tool, true)));
    }

    public static Test suite() {
        return new TestSuite(XSLT_ToolTest.class);
    }

    /**
     * Runs this class outside a suite runner.
     */
    public static void main(String[] args) {
        start(XSLT_ToolTest.class, args);
    }

}
