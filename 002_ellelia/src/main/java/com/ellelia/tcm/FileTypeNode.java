package com.ellelia.tcm;

import com.ellelia.gui.ActiveMutableTreeNode;

/**
 * The resource node to hold a file type.
 */
public class FileTypeNode extends ActiveMutableTreeNode {
   protected FileTypeNode(String name) {
      super(name);
   }

   /**
    * @see com.ellelia.gui.ActiveMutableTreeNode#getName()
    */
   public String getName() {
      // The constructor stores the name as the user object, which is why the String cast holds.
      return (String) getUserObject();
   }
}
