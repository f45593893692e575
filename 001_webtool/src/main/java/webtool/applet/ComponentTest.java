/*
 * Predicate that accepts or rejects a single AWT component.
 */
package webtool.applet;

import java.awt.Component;

interface ComponentTest 
{
  boolean accept(Component component);
}
