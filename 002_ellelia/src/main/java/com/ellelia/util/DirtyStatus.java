package com.ellelia.util;

/**
 * DirtyStatus
 */
public class DirtyStatus {
}
