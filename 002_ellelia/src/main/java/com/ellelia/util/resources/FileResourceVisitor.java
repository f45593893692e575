/*
 * Collects resources handed over by a resource walk and turns them into text descriptions. Files
 * are kept as they are. Relative locations are resolved with the default variable resolver and
 * kept only when they resolve and open without an IOException. getResourceDecriptions lists all
 * file paths first, then location identifiers, each group in visit order.
 */
package com.ellelia.util.resources;

import com.ellelia.file.FileUtil;
import com.ellelia.util.AppLogger;
import com.ellelia.util.BaseLocation;
import com.ellelia.util.RelativeLocation;
import com.ellelia.util.VariableResolverUtil;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.List;
import java.util.Vector;

public class FileResourceVisitor implements ResourceVisitor {

  private List<File> files = new Vector<File>();
  private List<NamedInputStream> namedStreams = new Vector<NamedInputStream>();

  @Override
  public void visit(File resource) {
    files.add(resource);
  }

  @Override
  public void visit(RelativeLocation resource) {
    BaseLocation location = resource.getFile(VariableResolverUtil.getDefaultResolver());
    // A location that resolves to null is skipped without logging.
    if (location != null) {
      try {
        NamedInputStream nis = new NamedInputStream();
        nis.name = location.getIdentifier();
        nis.inputStream = location.openInputStream();
        // The stream is closed straight after opening; only the identifier is read later.
        FileUtil.close(nis.inputStream);
        namedStreams.add(nis);
      } catch (IOException e) {
        AppLogger.logException(e);
      }
    }
  }

  public List<String> getResourceDecriptions() {
    List<String> descs = new Vector<String>();
    for (File f : files) {
      try {
        descs.add(f.getCanonicalPath());
      } catch (IOException e) {
        // Falls back to the absolute path when canonical resolution fails, so every file still
        // gets one entry.
        descs.add(f.getAbsolutePath());
      }
    }
    for (NamedInputStream is : namedStreams) {
      descs.add(is.name);
    }
    return descs;
  }

  private static class NamedInputStream {
    private String name;
    private InputStream inputStream;
  }
}
