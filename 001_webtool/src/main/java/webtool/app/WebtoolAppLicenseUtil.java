/*
 * Writes a license.txt file into the install directory from a Password, but only when the license
 * filename filter matches no file there, so an existing license file is never replaced. The output
 * is UTF-8 text of four labelled lines joined by CRLF. Any I/O or native failure is dropped
 * without notice.
 */
package webtool.app;

import com.ellelia.file.FileUtil;
import com.ellelia.nativecode.NativeCodeException;
import com.ellelia.nativecode.NativePassword;
import com.ellelia.password.LicenseFileUtil;
import com.ellelia.password.Password;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.Writer;

import webtool.app.license.AppLicenseValidatorImpl;

public class WebtoolAppLicenseUtil
{
  /**
   * The headers are padded so their colons line up in the written file.
   */
  private static final String NL_LICENSE_TXT = "license.txt";
  private static final String NL_TOOL_HEADER = "Tool               : ";
  private static final String NL_MACHINEHEADER = "\"Machine id\" value : ";
  private static final String NL_DATE_HEADER = "Date of expiration : ";
  private static final String NL_PASSWD_HEADER = "Password           : ";
  private static final String NL_SPACE_LPAREN = " (";
  private static final String NL_SPACE_RPAREN = " )";
  private static final String NL_CR_LF = "\r\n";

  public static void writeLicenseFile(Password password)
  {
    File installDir = WebtoolApp.getWebtoolApp().getInstallDir();
    FilenameFilter filter = LicenseFileUtil.getLicenseFilenameFilter();
    String[] files = installDir.list(filter);
    // Any file the filter accepts, whatever its exact name, suppresses the write.
    if (files.length == 0)
    {
      File licenseFile = new File(installDir, NL_LICENSE_TXT);
      try
      {
        Writer writer = FileUtil.createUTF8FileWriter(licenseFile);
        StringBuffer licenseInfo = new StringBuffer();
        // For a password with major 2 and minor 3, the first line is the tool header, the product
        // feature, then " 2.3"; the expiration and password lines each end in " ( )" because the
        // two paren constants are appended with nothing between them.
        licenseInfo.append(NL_TOOL_HEADER)
          .append(AppLicenseValidatorImpl.getProductFeature())
          .append(" ").append(password.getMajor()).append(".").append(
                                                                      password
                                                                        .getMinor())
          .append(NL_CR_LF).append(NL_MACHINEHEADER).append(
                                                            NativePassword
                                                              .getMachineID())
          .append(NL_CR_LF).append(NL_DATE_HEADER).append(
                                                          password
                                                            .getExpiration())
          .append(NL_SPACE_LPAREN).append(NL_SPACE_RPAREN).append(NL_CR_LF)
          .append(NL_PASSWD_HEADER).append(password.getPassword()).append(
                                                                          NL_SPACE_LPAREN)
          .append(NL_SPACE_RPAREN);
        // Nothing is written unless the whole text was built, since the machine id and all
        // password fields are read first.
        writer.write(licenseInfo.toString());
        writer.close();
      } catch (FileNotFoundException e)
      {
        // do nothing
      } catch (NativeCodeException e)
      {
        // do nothing
      } catch (IOException e)
      {
        // do nothing
      }
    }
  }
}
