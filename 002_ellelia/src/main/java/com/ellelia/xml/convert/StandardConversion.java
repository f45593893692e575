/*
 * Lists the built-in conversion formats. Each constant builds its strategy through initialize,
 * which also records the strategy's id. getStrategy keeps no instance but looks the strategy up by
 * that id in the manager, whose constructor calls initialize for every constant.
 */
package com.ellelia.xml.convert;

import com.ellelia.xml.convert.csv.Activator;

public enum StandardConversion {
	CSV {
		XmlConversionStrategy _createStrategy() {
			return Activator.initialize();
		}
	}, FIXED_LENGTH {
		XmlConversionStrategy _createStrategy() {
			return com.ellelia.xml.convert.fixedlen.Activator.initialize();
		}
	}, LINE {
		XmlConversionStrategy _createStrategy() {
			return com.ellelia.xml.convert.line.Activator.initialize();
		}
	}, PLAIN_TEXT {
		XmlConversionStrategy _createStrategy() {
			return new PlainTextConversionStrategy();
		}
	};

	private String _id;

	XmlConversionStrategy initialize() {
		final XmlConversionStrategy strategy = _createStrategy();
		_id = strategy.getId();
		return strategy;
	}

	public final XmlConversionStrategy getStrategy() {
		// getInstance runs before _id is read, so a first call here builds the manager, which sets
		// _id before the lookup.
		return XmlConversionManager.getInstance().getStrategyById(_id);
	}
	
	abstract XmlConversionStrategy _createStrategy();
}
