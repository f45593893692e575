package com.ellelia.util;

/**
 * Position
 */
public class Position {
}
