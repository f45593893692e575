package com.ellelia.xml.convert;

import java.net.URI;

/**
 * Basic SchemaUriGenerator which provides a blank URI.
 * Use the {@link #getInstance()} method to get a shared instance of this class.
 */
public final class NoSchemaUriGenerator implements SchemaUriGenerator {
  private NoSchemaUriGenerator() {}

  /**
   * {@inheritDoc}
   * @return <code>URI.create("")</code>
   */
  public URI generateSchemaUri(final DataModel model, final OptionSet options) {
    // Both arguments are ignored. Each call returns an empty relative URI.
    return URI.create("");
  }

  /**
   * Return a singleton instance of NoSchemaUriGenerator.
   */
  public static NoSchemaUriGenerator getInstance() {
    return SingletonHolder.INSTANCE;
  }

  /**
   * The holder class is initialized only on the first getInstance call, and class initialization
   * creates the instance exactly once.
   */
  private static final class SingletonHolder {
    static final NoSchemaUriGenerator INSTANCE = new NoSchemaUriGenerator();
  }
}
