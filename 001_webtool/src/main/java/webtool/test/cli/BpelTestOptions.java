package webtool.test.cli;

import com.ellelia.util.AppLogger;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.StringTokenizer;

/**
 * The command line's -imports option for static BPEL tests: the documents the process imports.
 * The option names a file that lists them, one a line, or lists them itself, separated by
 * commas or semicolons.
 */
public class BpelTestOptions
{
  private static final String NL_SEPARATORS = ",;";

  private final List<String> imports = new ArrayList<String>();

  public BpelTestOptions( String importsArg )
  {
    if (importsArg == null) {
      return;
    }
    File file = new File(importsArg);
    if (file.isFile()) {
      readImportsFile(file);
    } else {
      StringTokenizer st = new StringTokenizer(importsArg, NL_SEPARATORS);
      while (st.hasMoreTokens()) {
        addImport(st.nextToken());
      }
    }
  }

  private void readImportsFile( File file )
  {
    BufferedReader reader = null;
    try {
      reader = new BufferedReader(new FileReader(file));
      String line;
      while ((line = reader.readLine()) != null) {
        addImport(line);
      }
    } catch (IOException e) {
      AppLogger.logException(e);
    } finally {
      if (reader != null) {
        try {
          reader.close();
        } catch (IOException e) {
          AppLogger.logException(e);
        }
      }
    }
  }

  private void addImport( String s )
  {
    String trimmed = s.trim();
    if (trimmed.length() > 0) {
      imports.add(trimmed);
    }
  }

  /**
   * @return the imported documents, in the order given
   */
  public List<String> getImports()
  {
    return imports;
  }
}
