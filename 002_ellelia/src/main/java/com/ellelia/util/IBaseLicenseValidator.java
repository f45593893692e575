package com.ellelia.util;

/**
 * Answers the licence questions the framework asks.
 */
public interface IBaseLicenseValidator {

  boolean isMessagePacksEnabled();
}
