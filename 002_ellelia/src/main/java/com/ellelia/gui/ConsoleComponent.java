package com.ellelia.gui;


/**
 * A component of the console.
 */
public class ConsoleComponent {
}
