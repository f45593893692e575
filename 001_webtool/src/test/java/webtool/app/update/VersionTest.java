package webtool.app.update;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import org.junit.Test;

/**
 * The version numbers the update check compares: a four-part version major.minor.sub.build is a
 * release like its three-part peer, and prints with all its parts.
 */
public class VersionTest {

  @Test
  public void aFourPartVersionIsAReleaseAndPrintsWhole() throws Exception {
    Version build = new Version("6.1.2.345");
    assertFalse(build.isBeta());
    assertEquals(0, build.compareTo(new Version("6.1.2")));
    assertEquals("6.1.2.345", build.toString());
    assertEquals("6.1.0.7", new Version("6.1.0.7").toString());
  }

  @Test
  public void aBetaOfAHigherSubminorIsNewerThanAnOlderRelease() throws Exception {
    assertEquals(1, new Version("6.1.2b").compareTo(new Version("6.1.1")));
  }
}
