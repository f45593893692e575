package com.ellelia.util;

/**
 * Collects the messages about problems met while reading saved data (for instance a file
 * written by a newer version), so that each is reported once. Registered as an application
 * feature while a project or test suite is read.
 */
public class SerializationMessageCollector extends MessageCollector {
}
