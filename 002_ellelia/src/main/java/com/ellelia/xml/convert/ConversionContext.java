/*
 * Supplies a conversion with its application context, options and error handler.
 */
package com.ellelia.xml.convert;

import com.ellelia.api.Context;

public interface ConversionContext {
	Context getContext();

	OptionSet getOptionSet();

	ConversionErrorHandler getErrorHandler();
}
