package webtool.tool.gui;

import com.ellelia.tool.Usable;

import javax.swing.MenuElement;

/**
 * This interface is used to let specific test suites to add their 
 * popup menu items.
 */
public interface SpecificTestSuitePopupMenuProvider
{
  /**
   * Add specific popup menu items.
   */
  public void addSpecificPopupMenuItems(MenuElement menu, Usable usable);
}
