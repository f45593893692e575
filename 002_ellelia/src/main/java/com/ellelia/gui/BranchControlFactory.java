package com.ellelia.gui;


/**
 * Creates controls for objects with a parent branch.
 */
public interface BranchControlFactory {
}
