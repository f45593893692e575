package com.ellelia.util;

/**
 * StickyDirectoryManager
 */
public class StickyDirectoryManager {
}
