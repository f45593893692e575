package com.ellelia.gui;


/**
 * Runs tasks one after another.
 */
public class BatchExecutor {
}
