package webtool.app;

import webtool.browsercontroller.ie.ParasoftCertificateInstaller;

/**
 * Basic early load entry point for MelriRix that should force the appropriate
 * stuff to load
 */
public class MelriRixInitializer
{
  private static final String NL_DASH_INSTALLCERTIFICATE = "-installcertificate";
  private static final String NL_DASH_UNINSTALLCERTIFICATE = "-uninstallcertificate";

  /**
   * Only the first argument is checked, and the match is case-sensitive. Any argument at all loads
   * the common native libraries, even one that is not recognized. With no arguments, nothing
   * happens.
   */
  public static void main(String[] args)
  {
    if (args.length > 0)
    {
      NativeLibraryUtil.loadCommonLibraries();
      if (args[0].equals(NL_DASH_INSTALLCERTIFICATE))
      {
        ParasoftCertificateInstaller.installCertificate();
      }
      else if (args[0].equals(NL_DASH_UNINSTALLCERTIFICATE))
      {
        ParasoftCertificateInstaller.uninstallCertificate();
      }
    }
  }
}
