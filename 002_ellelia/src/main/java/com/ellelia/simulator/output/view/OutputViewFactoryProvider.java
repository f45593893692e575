package com.ellelia.simulator.output.view;

import com.ellelia.simulator.output.OutputFilter;
import com.ellelia.simulator.output.ProfileOutput;
import com.ellelia.simulator.output.SimulationOutput;

import java.util.Enumeration;
import java.util.Vector;

/**
 *This class provides possibility to obtain understandable for OutputView set of viewers
 * for the same test
 */
public class OutputViewFactoryProvider {

  protected Vector factories = new Vector();
  protected OutputFilter filter;
  protected SimulationOutput simOutput;

  /**
   *
   * @param output wrapper to get tests from
   * @param simOutput test scenario
   * @param filter output filter
   */
  public OutputViewFactoryProvider(ProfileOutput output, SimulationOutput simOutput, OutputFilter filter) {
    // Both fields must be set before addFactories, because the factory it creates is built from
    // them.
    this.simOutput = simOutput;
    this.filter = filter;
    addFactories(output);
  }

  /**
   * Fill available viewers for the test
   * @param output wrapper to get tests from, must not be null
   */
  protected void addFactories(ProfileOutput output){
    // A null output is rejected here, so a provider always holds the factory added below.
    if( output == null )
      throw new IllegalArgumentException();
    factories.add(new CommonTestOutputTableViewFactory( output.getOutputs(), simOutput, filter));
  }


  public Enumeration getAllFactoryNames() {
    Vector names = new Vector();
    for(int i=0; i< factories.size();i++){
      names.add(((OutputViewFactory)factories.elementAt(i)).getName());
    }
    return names.elements();
  }

  /**
   * Get vector of non-empty viewers names
   * @return vector of viewers being after testing for emptiness
   */
  public Vector getNonEmptyFactoryNames() {
    // Keeps the order of factories and skips any whose isEmpty reports true.
    Vector names = new Vector();
    for(int i=0; i< factories.size();i++){
      OutputViewFactory f = (OutputViewFactory)factories.elementAt(i);
      if(!f.isEmpty()){
        names.add(((OutputViewFactory)factories.elementAt(i)).getName());
      }
    }
    return names;
  }

  /**
   * Gets OutputViewFactory by name
   * @param name must be among factories' names
   * @return factory with given name or <b>null</b> if no matches found
   */
  public OutputViewFactory getFactory(String name) {
    // Returns the first factory whose name equals the argument. A null or unknown name gives null.
    for(int i=0; i< factories.size();i++){
      if(((OutputViewFactory)factories.elementAt(i)).getName().equals(name))
        return (OutputViewFactory)factories.elementAt(i);
    }
    return null;
  }

}
