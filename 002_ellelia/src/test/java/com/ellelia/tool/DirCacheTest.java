package com.ellelia.tool;

import static org.junit.Assert.assertEquals;

import java.io.File;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class DirCacheTest {

  @Rule
  public TemporaryFolder folder = new TemporaryFolder();

  @Test
  public void emptiedDirectoryHasNoChildrenAfterRefresh() throws Exception {
    File f = folder.newFile("a.txt");
    DirCache cache = new DirCache(folder.getRoot());
    assertEquals(1, cache.getChildCount());
    f.delete();
    cache.refresh(true);
    assertEquals(0, cache.getChildCount());
  }
}
