/*
 * Declares a one-method contract that maps a given File to a resulting File.
 */
package com.ellelia.file;

import java.io.File;

public interface FileTransformer {

    File rename(File file);
}
