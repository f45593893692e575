package com.ellelia.gui;


/**
 * Controls a group of WholeNumberFields.
 */
public interface WholeNumberFieldGroupController {
}
