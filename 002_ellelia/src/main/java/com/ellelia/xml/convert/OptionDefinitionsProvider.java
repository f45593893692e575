package com.ellelia.xml.convert;

import java.util.Collection;

/**
 * {@code OptionDefinitionsProvider} is used by {@code Option.Definition} to provide a list of available
 * options {@code Option.Definitions}
 */
public interface OptionDefinitionsProvider {

  /**
   * @return list of available {@code Option} implementations
   */
  Collection<Option.Definition<? extends Option>> getDefinitions();
}
