/*
 * Accepts only directories, rejecting plain files and other entries.
 */
package com.ellelia.file;

import java.io.File;
import java.io.FileFilter;

public class DirFilter implements FileFilter {

   @Override
   public boolean accept(File pathname) {
      return pathname.isDirectory();
   }
   

}
