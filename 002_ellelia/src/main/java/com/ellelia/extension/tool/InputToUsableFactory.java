package com.ellelia.extension.tool;

import com.ellelia.api.tool.IToolInput;
import com.ellelia.tool.ToolUsable;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * This provides a mop up for Inputs that are not wrapping already provided
 * or known to the system, allowing a plug-in to add the ability to convert
 * custom IToolInputs to usables.  If multiple mappings to the input are 
 * made, the most specific one will be used.
 */
public class InputToUsableFactory {

  /**
   * This registry is static and shared by all callers. Registering the same class again replaces
   * its earlier factory.
   */
  private static Map<Class<? extends IToolInput>, IInputToSpecificUsableFactory> factories = new HashMap<Class<? extends IToolInput>, IInputToSpecificUsableFactory>();

  private InputToUsableFactory() {
  }

  public static void addFactory(Class<? extends IToolInput> clazz, IInputToSpecificUsableFactory factory) {
    factories.put(clazz, factory);
  }

  public static ToolUsable createToolUsable(IToolInput input) {
    ToolUsable usable = null;

    if (input != null) {
      Iterator it = factories.entrySet().iterator();
      Class<? extends IToolInput> bestMatch = null;
      while (it.hasNext()) {
        Map.Entry<Class<? extends IToolInput>, IInputToSpecificUsableFactory> entry = (Map.Entry<Class<? extends IToolInput>, IInputToSpecificUsableFactory>) it.next();
        Class<? extends IToolInput> possibleMatch = entry.getKey();
        // A possible match has been found.
        if (possibleMatch.isAssignableFrom(input.getClass())) {
          // If no best match is found yet the first one is the best one, or
          // the match is more fine grained then the previous one, the factory
          // is swapped.
          if ((bestMatch == null) || bestMatch.isAssignableFrom(possibleMatch)) {
            bestMatch = possibleMatch;
          }
        }
      }
      // If a best match is found just use the factory to create the usable
      if (bestMatch != null) {
        IInputToSpecificUsableFactory factory = factories.get(bestMatch);
        // The factory may return null, and that null is passed on unchanged.
        usable = factory.createToolUsable(input);
      }
    }
    return usable;
  }

}
