package com.ellelia.util;

/**
 * GroupMap
 */
public class GroupMap<T> {
}
