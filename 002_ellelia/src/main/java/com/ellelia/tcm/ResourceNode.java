package com.ellelia.tcm;

import com.ellelia.gui.ActiveMutableTreeNode;

/**
 * Common node for the resources in the Tree View
 */
public class ResourceNode extends ActiveMutableTreeNode {
   public ResourceNode(String name) {
      super(name);
   }

   /**
    * @see com.ellelia.gui.ActiveMutableTreeNode#getName()
    */
   public String getName() {
      return (String) getUserObject();
   }
   
   /**
    * By default the path is the display name; FileGroupNode overrides this to return its base
    * file.
    */
   public String getFullPath() {
      return getName();
   }
}
