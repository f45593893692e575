package com.ellelia.swing;


/**
 * Helpers for the clipboard.
 */
public class ClipboardUtil {
}
