package com.ellelia.xml.convert;

import com.ellelia.api.Context;

/**
 * Basic implementation of a ConversionContext.  Holds an optionSet, and provides a
 * simple error handler.
 */
public class DefaultConversionContext implements ConversionContext {
  /**
   * Create a new ConversionContext with a set of options.
   * By default, error handling will simply re-throw all errors that are fed
   * to the error handler.
   *
   * @see DefaultConversionContext#DefaultConversionContext(OptionSet, ConversionErrorHandler)
   */
  public DefaultConversionContext(final OptionSet options) {
    // The default handler rethrows both fatal and non-fatal errors, so any reported error
    // propagates to the code that reported it.
    this(options, new DefaultConversionErrorHandler());
  }

  /**
   * Create a new DefaultConversionContext based on some set of options and the provided
   * error handler.  Uses a <code>null</code> context provider.
   *
   * @see #DefaultConversionContext(OptionSet, ConversionErrorHandler, Context)
   */
  public DefaultConversionContext(final OptionSet options, final ConversionErrorHandler errorHandler) {
    // With no context supplied, getContext returns null.
    this(options, errorHandler, null);
  }

  /**
   * Create a new DefaultConversionContext based on some set of options and the provided
   * error handler.
   *
   * @param options the conversion context options.
   * @param errorHandler the error handler to use when errors are encountered.
   * @param c the {@link Context} to provide conversion values from input/output sources.
   */
  public DefaultConversionContext(final OptionSet options, final ConversionErrorHandler errorHandler,
      final Context c) {
    // Arguments are stored as given with no null checks, so a null option set or handler is kept
    // as null.
    _options = options;
    _errorHandler = errorHandler;
    _context = c;
  }

  /**
   * Get the option set that applies to a conversion being completed under this context.
   *
   * @return an optionSet representing the user options for this conversion.
   */
  public OptionSet getOptionSet() {
    return _options;
  }

  /**
   * Create and return a new DefaultConversionContext with all options set to default values
   * based on the given XmlConversionStrategy.
   *
   * @param strategy The strategy whose default options should be used.
   * @return A newly created DefaultConversionContext with default options.
   */
  public static DefaultConversionContext newDefaultContext(final XmlConversionStrategy strategy) {
    // Each call builds a fresh option set from the strategy, so contexts never share option
    // objects.
    return new DefaultConversionContext(strategy.newConversionOptionSet());
  }

  /**
   * Get the error handler associated with this context.
   */
  public ConversionErrorHandler getErrorHandler() {
    return _errorHandler;
  }

  private final OptionSet _options;
  private final ConversionErrorHandler _errorHandler;
  private Context _context;

  /**
   * error and fatalError behave the same: neither lets processing continue past the reported
   * exception.
   */
  private static final class DefaultConversionErrorHandler implements ConversionErrorHandler {
    /**
     * Immediately re-throw the given exception.
     */
    public void fatalError(final ConversionException e) throws ConversionException {
      throw e;
    }

    /**
     * Immediately re-throw the given exception.
     */
    public void error(final ConversionException e) throws ConversionException {
      throw e;
    }
  }

  @Override
  public Context getContext() {
    return _context;
  }
}
