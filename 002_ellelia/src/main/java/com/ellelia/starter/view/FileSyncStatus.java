package com.ellelia.starter.view;

/**
 * Holds the file name and whether or not the file is synchronized.
 */
class FileSyncStatus {
   /**
    * Plain package-private value holder; fields are mutable.
    */
   String filename;
   boolean isInSync;
      
   FileSyncStatus(String filename, boolean isInSync) {
      this.filename = filename;
      this.isInSync = isInSync;
   }
};
