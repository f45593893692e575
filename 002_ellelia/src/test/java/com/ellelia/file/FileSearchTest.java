package com.ellelia.file;

import static org.junit.Assert.assertEquals;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.file.Files;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The FileSearch command line: recursive, sorted search printing absolute paths of matching names.
 */
public class FileSearchTest {

  @Rule
  public TemporaryFolder folder = new TemporaryFolder();

  @Test
  public void recursiveSortedSearchPrintsMatchingPaths() throws Exception {
    File sub = folder.newFolder("sub");
    File b = new File(sub, "b.xml");
    File a = folder.newFile("a.xml");
    b.createNewFile();
    folder.newFile("c.txt");

    PrintStream old = System.out;
    ByteArrayOutputStream printed = new ByteArrayOutputStream();
    System.setOut(new PrintStream(printed, true, "UTF-8"));
    try {
      FileSearch.main(new String[] {"-r", "-s", "-a", folder.getRoot().getAbsolutePath(), ".xml"});
    } finally {
      System.setOut(old);
    }
    String nl = System.lineSeparator();
    assertEquals(a.getAbsolutePath() + nl + b.getAbsolutePath() + nl, printed.toString("UTF-8"));
  }

  @Test
  public void starInTheFilterStandsForAnyText() throws Exception {
    folder.newFile("a.txt");
    folder.newFile("a.txt.xml");
    folder.newFile("notes.md");
    FileSearch search = new FileSearch("*.txt", folder.getRoot().getPath());
    assertEquals("[a.txt]", search.getFileListVector().toString());
  }

  @Test
  public void recursiveSearchListsALinkToAnAncestorOnlyOnce() throws Exception {
    folder.newFile("a.xml");
    Files.createSymbolicLink(new File(folder.newFolder("sub"), "up").toPath(), folder.getRoot().toPath());
    FileSearch search = new FileSearch("*.xml");
    search.setRecurseFS(true);
    search.process(folder.getRoot().getPath());
    assertEquals("[a.xml]", search.getFileListVector().toString());
  }
}
