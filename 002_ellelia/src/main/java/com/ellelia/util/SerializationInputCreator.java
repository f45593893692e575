package com.ellelia.util;

import java.io.IOException;
import java.io.InputStream;

/**
 * Creates the {@link SerializationInput} that reads from a stream.
 */
public interface SerializationInputCreator {

  SerializationInput createInput(InputStream in) throws IOException;
}
