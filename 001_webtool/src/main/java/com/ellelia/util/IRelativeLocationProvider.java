package com.ellelia.util;

/**
 * IRelativeLocationProvider
 */
public interface IRelativeLocationProvider {
}
