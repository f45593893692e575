package com.ellelia.xml.schemas;

import com.ellelia.file.FileUtil;
import com.ellelia.util.StringUtil;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.FilenameFilter;
import java.io.IOException;

/**
 * Creates XSD index files.  Parses XSD files and extracts the target namespace URI.
 * The schema index lists the target namespace URIs and their XSD filenames.
 * 
 */
public class IndexCreator
{

  private static final String XSD_SUFFIX = ".xsd";
  private static final String DEFAULT_PATH = "com/ellelia/xml/schemas";
  private static final String SUCCESS_MESSAGE = "Index written to ";
  private static final String ERROR_MESSAGE = "Unable to read targetNamespace from ";
  private static final String TARGET_NAMESPACE_ATTR = "targetNamespace=\"";
  public static final String NL_SCHEMA_INDEX = "SchemaIndex.txt";
  /**
   * Evaluated once at class load and null when no BLDROOT is found, so callers must check it
   * before use.
   */
  public static final File DEFAULT_DIR = getDefaultDir();

  /**
   * Creates the XSD index file in the given directory.
   * Each line has the form: Namespace Filename
   * @param dir a <code>File</code> value
   * @return the index created <code>File</code>
   */
  public static File createIndex(File dir) throws IOException
  {
    File indexFile = new File(dir, NL_SCHEMA_INDEX);
    indexFile.createNewFile();
    BufferedWriter sink = null;
    try {
      sink = new BufferedWriter(new FileWriter(indexFile));
      // SchemaIndex.txt does not end in .xsd, so the index file itself is never listed here.
      File[] schemaFiles = dir.listFiles(new FilenameFilter()
        {
          public boolean accept(File dir, String name)
          {
            return StringUtil.endsWithIgnoreCase(name, XSD_SUFFIX);
          }
        });
      for (int i = 0; i < schemaFiles.length; i++) {
        String contents = FileUtil.getContents(schemaFiles[i]);
        // Only the first double-quoted targetNamespace attribute is matched; single quotes or
        // spaces around '=' are not found. For example, targetNamespace="urn:a" in a.xsd writes
        // the line "urn:a a.xsd".
        int index = contents.indexOf(TARGET_NAMESPACE_ATTR);
        if (index >= 0) {
          index += TARGET_NAMESPACE_ATTR.length();
          int endIndex = contents.indexOf('"',index);
          if (endIndex >= index) {
            String tns = contents.substring(index, endIndex);
            sink.write(tns + ' ' + schemaFiles[i].getName() + '\n');
            continue;
          }
        }
        // A file without a readable namespace is reported and left out, and the remaining files
        // are still indexed.
        System.err.println(ERROR_MESSAGE + schemaFiles[i]);
      }
    } finally {
      if (sink != null) {
        sink.close();
      }
    }
    return indexFile;
  }

  private static File getDefaultDir()
  {
    File bldroot = FileUtil.findBLDROOT();
    if (bldroot == null) {
      return null;
    }
    return new File(bldroot, DEFAULT_PATH);
  }

  /**
   * Creates the XSD schema index file.
   * @param args args[0] optional source directory, defaults to <BLDROOT>/com/ellelia/xml/schemas
   * @exception IOException if an error occurs
   */
  public static void main(String[] args) throws IOException
  {
    File schemaDir;
    if (args.length > 0) {
      schemaDir = new File(args[0]);
    } else {
      // With a null BLDROOT, File(null, path) resolves the path against the working directory.
      schemaDir = new File(FileUtil.findBLDROOT(), DEFAULT_PATH);
    }
    File indexFile = IndexCreator.createIndex(schemaDir);
    System.out.println(SUCCESS_MESSAGE + FileUtil.attemptCanonicalPath(indexFile));
  }
}
