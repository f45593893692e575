/*
 * Copies the contents of a previously written report file into a given Writer, character by
 * character.
 */
package webtool.test.cli;

import com.ellelia.util.AppLogger;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.io.Writer;

public class WrittenReportWriter
{
  private File file;

  public WrittenReportWriter(File file)
  {
    this.file = file;
  }
  
  /**
   * If the file is missing, a message is shown and nothing is written. The output is flushed only
   * after a full copy, the reader is always closed, and out is left open for the caller.
   */
  void write(Writer out) throws IOException 
  {
    FileReader reader = null;
    try
    {
      reader = new FileReader(file);
      int read = reader.read();
      while (read != -1)
      {
        out.write(read);
        read = reader.read();
      }
      out.flush();
    }
    catch(FileNotFoundException fnfe)
    {
      AppLogger.showMessage(fnfe.getMessage());
    }
    finally
    {
      if (reader != null)
      {
        reader.close(); 
      }
    }
  }
}
