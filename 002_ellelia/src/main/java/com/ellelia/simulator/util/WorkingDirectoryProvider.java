package com.ellelia.simulator.util;

/**
 * Interface to support specifying working directory
 */
public interface WorkingDirectoryProvider {

    void setWorkingDirectory(String workingDirectory);

    String getWorkingDirectory();

}
