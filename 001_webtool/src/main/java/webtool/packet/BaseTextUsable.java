package webtool.packet;

import com.ellelia.file.BaseFile;
import com.ellelia.file.FileProvider;

import java.io.File;

import webtool.mime.MIMEType;

/**
 * Text produced from a file (e.g. the result of transforming it): it carries the file it came
 * from, so that outputs that work on files can find it.
 */
public class BaseTextUsable extends TextUsable implements FileProvider
{
  private transient BaseFile baseFile;

  public BaseTextUsable()
  {
  }

  public BaseTextUsable(String text, MIMEType type, BaseFile baseFile)
  {
    super(text, type);
    this.baseFile = baseFile;
  }

  public BaseFile getBaseFile()
  {
    return baseFile;
  }

  /**
   * @return the file the text came from, or null
   */
  public File getFile()
  {
    return baseFile != null ? baseFile.getFile() : null;
  }

  /**
   * The file answers for File; anything else is looked up as for any text.
   */
  public Object getSpecific(Class<?> theClass)
  {
    if (theClass.isAssignableFrom(File.class) && getFile() != null) {
      return getFile();
    }
    return super.getSpecific(theClass);
  }
}
