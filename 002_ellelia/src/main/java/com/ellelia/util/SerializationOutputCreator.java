package com.ellelia.util;

import java.io.IOException;
import java.io.OutputStream;

/**
 * Creates the {@link SerializationOutput} that writes to a stream.
 */
public interface SerializationOutputCreator {

  SerializationOutput createOutput(OutputStream out, SerializationOutputContext context) throws IOException;
}
