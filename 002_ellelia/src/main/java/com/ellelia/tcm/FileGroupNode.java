package com.ellelia.tcm;

/**
 * The resource node to group file resources
 */
public class FileGroupNode extends ResourceNode {
   String name;
   String baseFile;
   
   public FileGroupNode(String name, String baseFile) {
      // The tree label reads "name (baseFile)", while getFullPath returns only the base file.
      super(name + " (" + baseFile + ")"); //$NON-NLS-1$ //$NON-NLS-2$
      this.name = name;
      this.baseFile = baseFile;
   }

   public String getName() {
      return name;
   }
   
   public String getFullPath() {
      return baseFile;
   }
}
