package com.ellelia.gui;


/**
 * The window of a load test.
 */
public class LoadTestWindow {
}
