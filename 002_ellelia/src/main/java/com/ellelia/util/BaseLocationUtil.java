/*
 * Keeps a per-thread stack of base locations so code can register a location, read the innermost
 * one, and remove it again, with each thread seeing only its own entries.
 */
package com.ellelia.util;

import java.util.Stack;

public class BaseLocationUtil {
      
      private static final ThreadLocal<Stack<BaseLocation>> registeredBaseLocations = new ThreadLocal<Stack<BaseLocation>>() {
          @Override
          protected synchronized Stack<BaseLocation> initialValue() {
              return new Stack<BaseLocation>();
          }
      };
      
      public static BaseLocation getRegisteredBaseLocation() {
          BaseLocation ret = null;
          final Stack<BaseLocation> locations = registeredBaseLocations.get();
          if (!locations.isEmpty()) {
              ret = locations.peek();
          }
          return ret;
      }
  
      /**
       * Null is never pushed, so a remove paired with a null add pops whatever was registered
       * before it.
       */
      public static void addRegisteredBaseLocation(BaseLocation location) {
          if (location != null) {
              registeredBaseLocations.get().push(location);
          }
      }
  
      public static void removeRegisteredBaseLocation() {
          final Stack<BaseLocation> locations = registeredBaseLocations.get();
          if (!locations.isEmpty()) {
              locations.pop();
          }
      }

}
