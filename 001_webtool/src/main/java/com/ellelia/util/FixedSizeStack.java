package com.ellelia.util;

/**
 * FixedSizeStack
 */
public class FixedSizeStack {
}
