package com.ellelia.gui;


/**
 * An object with its owner.
 */
public class OwnedObject {
}
