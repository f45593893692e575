package com.ellelia.gui;

/**
 * An object that shows its results in a ResultWindow, kept by the console under the object's result window ID.
 */
public interface ResultWindowUser extends ResultIDProvider {
  ResultWindow createResultWindow(Console console);
}
