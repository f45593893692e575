package com.ellelia.simulator.startup.view;

import javax.swing.JPanel;

/**
 * Base type for the panel that StartUpManagerProgressView swaps into its progress area.
 */
public class StartUpTaskProgressView extends JPanel {
    // Sub class me to reflect the progress of the startup task
    // and have the startuptask impl. return it where it initates the
    // start up task.
}
