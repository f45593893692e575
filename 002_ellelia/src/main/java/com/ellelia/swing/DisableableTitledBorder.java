package com.ellelia.swing;


/**
 * A titled border whose title greys out when its component is disabled.
 */
public class DisableableTitledBorder extends javax.swing.border.TitledBorder {
}
