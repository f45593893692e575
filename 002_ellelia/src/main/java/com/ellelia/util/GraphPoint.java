package com.ellelia.util;

/**
 * GraphPoint
 */
public class GraphPoint {
}
