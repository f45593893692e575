package com.ellelia.test;

/**
 * Classes implementing this interface will be tested only on certain platforms.
 */
public interface PlatformSpecificTest
{
// Implementing classes must provide a static getPlatform() method; it is
// called via reflection.  It must return something whose toString() method
// describes the platform.  For instance, it could return something from
// the system property os.name.
}
