package com.ellelia.gui;


/**
 * An OK/Cancel dialog around an Applyable.
 */
public class OkCancelApplyableDialog extends OkCancelDialog {
}
