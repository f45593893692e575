package com.ellelia.gui;


/**
 * Helpers for images.
 */
public class ImageUtil {
}
