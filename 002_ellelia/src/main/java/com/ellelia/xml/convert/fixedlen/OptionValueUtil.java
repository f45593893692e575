/*
 * Maps between option providers and their persisted strings. findFromValue returns the first
 * provider, in iteration order, whose value equals the string, or null if none match.
 * toOptionValues lists the values in order.
 */
package com.ellelia.xml.convert.fixedlen;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

final class OptionValueUtil
{
  private OptionValueUtil()
  {
  }

  static <T extends OptionValueProvider> T findFromValue(
    final String optionString, final Iterable<T> providers)
  {
    for (final T provider : providers)
    {
      // equals is called on optionString, so it must not be null.
      if (optionString.equals(provider.toOptionValue()))
      {
        return provider;
      }
    }
    return null;
  }

  static <T extends OptionValueProvider> T findFromValue(
    final String optionString, final T... providers)
  {
    return findFromValue(optionString, Arrays.asList(providers));
  }

  static List<String> toOptionValues(final Iterable<? extends OptionValueProvider> providers)
  {
    final List<String> result = new ArrayList<String>();
    for (final OptionValueProvider provider : providers)
    {
      result.add(provider.toOptionValue());
    }
    return result;
  }
}
