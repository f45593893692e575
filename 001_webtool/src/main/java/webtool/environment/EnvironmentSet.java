package webtool.environment;

import com.ellelia.tcm.MasterFile;
import com.ellelia.util.AppLogger;
import com.ellelia.util.BaseLocation;
import com.ellelia.util.NamedByteArrayInputStream;
import com.ellelia.util.StringUtil;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

import webtool.environment.file.EnvironmentConfigurationException;
import webtool.environment.file.EnvironmentFileUtil;

/**
 * Several environments kept together in one environment set file (extension "envs"). For upload
 * to TCM each environment is handed out as a file of its own.
 */
public class EnvironmentSet implements MasterFile {

  private static final String NL_ENV_EXT = ".env"; //$NON-NLS-1$
  private static final String NL_SEPARATOR = ", "; //$NON-NLS-1$

  private final List<Environment> environments;
  /** name of the file the set was read from; null for a set built in memory */
  private String name;

  public EnvironmentSet(List<Environment> environments) {
    this.environments = (environments != null) ? environments : new Vector<Environment>();
  }

  /**
   * Reads the environments of an environment set file.
   */
  public static EnvironmentSet open(BaseLocation location) throws EnvironmentConfigurationException {
    EnvironmentSet set = new EnvironmentSet(EnvironmentFileUtil.readEnvironments(location));
    set.name = location.getName();
    return set;
  }

  public List<Environment> getEnvironments() {
    return environments;
  }

  public void writeFile(File file) throws EnvironmentConfigurationException {
    EnvironmentFileUtil.writeFile(environments, file);
  }

  /* (non-Javadoc)
   * @see com.ellelia.tcm.MasterFile#getTCMDisplayName()
   */
  public String getTCMDisplayName() {
    if (StringUtil.hasContent(name)) {
      return name;
    }
    StringBuffer buf = new StringBuffer();
    for (Environment environment : environments) {
      if (buf.length() > 0) {
        buf.append(NL_SEPARATOR);
      }
      buf.append(environment.getName());
    }
    return buf.toString();
  }

  /**
   * Returns each environment as a named stream holding its environment file, in the file charset.
   */
  public Iterator getReferencedFiles() {
    Vector<NamedByteArrayInputStream> streams = new Vector<NamedByteArrayInputStream>();
    for (Environment environment : environments) {
      try {
        byte[] bytes = EnvironmentFileUtil.toXML(environment).getBytes(EnvironmentFileUtil.getCharsetString());
        streams.add(new NamedByteArrayInputStream(bytes, StringUtil.smush(environment.getName()) + NL_ENV_EXT));
      } catch (EnvironmentConfigurationException e) {
        AppLogger.logException(e);
      } catch (UnsupportedEncodingException e) {
        AppLogger.logException(e);
      }
    }
    return streams.iterator();
  }

  /* (non-Javadoc)
   * @see com.ellelia.tcm.MasterFile#getStreamForTCM(java.lang.String)
   */
  public InputStream getStreamForTCM(String referencedFilePathForUpload) {
    try {
      return new ByteArrayInputStream(EnvironmentFileUtil.toXML(environments).getBytes(EnvironmentFileUtil.getCharsetString()));
    } catch (Exception e) {
      AppLogger.logException(e);
      return new ByteArrayInputStream(new byte[0]);
    }
  }

  public String toString() {
    return getTCMDisplayName();
  }
}
