/*
 * Combines several container factories into one. createContainer asks each registered factory in
 * list order and returns the first non-null container. When none matches, it logs the state's
 * class through AppLogger and returns null. Factories can be added at the end or inserted at an
 * index, so earlier entries win for states that more than one factory supports.
 */
package com.ellelia.gui.wizard;

import com.ellelia.gui.WizardModelState;
import com.ellelia.util.AppLogger;

import java.util.Iterator;
import java.util.List;
import java.util.Vector;

public class CompositeWizardContainerFactory implements WizardContainerFactory {
  
  /**
   * The delegate factories, asked in order; the first one that returns a
   * container for a given state wins.
   */
  private List<WizardContainerFactory> factories;

  public CompositeWizardContainerFactory() {
    // Passing null to the other constructor leaves the list empty, so createContainer logs and
    // returns null until a factory is added.
    this(null);
  }
  
  public CompositeWizardContainerFactory(WizardContainerFactory factory) {
    factories = new Vector<WizardContainerFactory>();
    if (factory != null) {
      factories.add(factory);
    }
  }
  
  public WizardContainer createContainer(WizardModelState state) {
    WizardContainer ret = null;
    WizardContainerFactory factory;
    Iterator<WizardContainerFactory> it = factories.iterator();
    
    while (it.hasNext()) {
      factory = (WizardContainerFactory)it.next();
      ret = factory.createContainer(state);
      if (ret != null) {
        break;
      }
    }
    
    if (ret == null) {
      // no registered factory supports this state
      AppLogger.firewall("WizardContainer for state " + state.getClass() + " could not be instantiated!");
    }
    
    return ret;
  }

  public void addFactory(WizardContainerFactory factory) {
    factories.add(factory);
  }
  
  public void insertFactory(int insertAt, WizardContainerFactory factory) {
    // The index follows List.add(int, E): 0 makes this factory the first one asked, and an index
    // past the current size throws IndexOutOfBoundsException.
    factories.add(insertAt, factory);
  }

}
