/*
 * Passes only on a JVM whose local policy grants all cryptographic permissions.
 */
package webtool.security;

import org.junit.Assert;
import org.junit.Test;

public class JCEUtilTest
{
  @Test
  public void testIsUnlimitedStrengthInstalled()
  {
    Assert.assertTrue(JCEUtil.isUnlimitedStrengthInstalled());
  }
}
