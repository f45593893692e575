package com.ellelia.xml.convert;

import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Utility class for working with Options.
 */
public final class OptionUtil {
  private OptionUtil() {}

  /**
   * Create a new general option set with specified version and using the provided definitions.
   *
   * @param version version of the new options set 
   * @param defs options to be added to the new options set
   * @return a new general option set
   */
  public static OptionSet createGeneralOptionSet(final int version,
                                                 final List<? extends Option.Definition<?>> defs) {
    // The version is applied after the set is built, because newOption leaves it at 0.
    final OptionSet optionSet =  createGeneralOptionSet(defs);
    optionSet.setVersion(version);
    return optionSet;
  }

  /**
   * Create a new general option set using the provided definitions.
   *
   * @param defs options to be added to the new options set
   * @return a new general option set
   */
  public static OptionSet createGeneralOptionSet(final List<? extends Option.Definition<?>> defs) {
    // A new definition with ID "general" is built on each call. Definition equality uses ID and
    // definitions, so sets built from the same definitions still compare equal.
    return new OptionSet.Definition("general", 
                                     XmlConvertConstants.get("general.option.set.display.name"), 
                                     defs).newOption();
  }

  /**
   * Update a StringOption contained in an OptionSet with provided ids and values.
   *
   * @param version version of the new options set 
   * @param optionset set of options with StringOptions
   * @param values values to set the options with
   * @return updated options set
   */
  public static OptionSet updateStringOptionSet(int version, OptionSet optionset, Map<String, String> values) {
    // Iteration order follows the map's entry set.
    return updateStringOptionSet(version, optionset, values.entrySet());
  }

  public static OptionSet updateStringOptionSet(int version, OptionSet optionset, Set<Map.Entry<String, String>> entrySet) {
    // Changes the given set in place and returns the same instance. IDs with no option, or whose
    // option is not a StringOption, are skipped silently.
    for (Map.Entry<String, String> value : entrySet) {
      Option option = optionset.getOptionById(value.getKey());
      if (option instanceof StringOption) {
        ((StringOption) option).setValue(value.getValue());
      }
    }
    // The version is set even when no value was changed.
    optionset.setVersion(version);
    return optionset;
  }
}
