package com.ellelia.tcm;

/**
 * This class is just for holding a group of files.
 */
public class FileGroup {
   String   name;
   String   baseFile;
   String[] files;
   
   /**
    * The array is stored by reference, so getFiles returns the same array the caller passed in.
    */
   public FileGroup(String name, String baseFile, String[] files) {
      this.name = name;
      this.baseFile = baseFile;
      this.files = files;
   }
   
   public String getName() {
      return name;
   }
   
   public String getBaseFile() {
      return baseFile;
   }
   
   public String[] getFiles() {
      return files;
   }
}
