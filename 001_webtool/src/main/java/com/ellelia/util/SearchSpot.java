package com.ellelia.util;

/**
 * SearchSpot
 */
public class SearchSpot {
}
