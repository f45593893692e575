package com.ellelia.util;

/**
 * Utility to deal with {@link Enum}s.
 */
public final class EnumUtil {

	private EnumUtil() {
		// no instances
	}

	/**
	 * Return a reference for the enum constant of the specified enum type with
	 * the given name (as specified by {@link Enum#name()}) if such constant
	 * exists.
	 * 
	 * @param <T>
	 *            the enum type.
	 * @param enumType
	 *            the class of the enum type to be searched.
	 * @param name
	 *            the name of the constant object that is returned.
	 * @param defaultValue
	 *            the default value that is returned when the given name or the
	 *            enum type are null, or when no enum constant is found in the
	 *            given enum type named by the given name.
	 * @return enum constant or {@code defaultValue} if such constant does not
	 *         exist.
	 */
	public static <T extends Enum<T>> T valueOf(final Class<T> enumType,
            final String name, final T defaultValue) {
		// A null type or name, or a name that does not exactly and case-sensitively match a
		// constant's name(), yields defaultValue.
		T result = defaultValue;
		// The null checks matter because Enum.valueOf throws NullPointerException on null
		// arguments rather than IllegalArgumentException.
		if (enumType != null && name != null) {
			try {
				result = Enum.valueOf(enumType, name);
			}
			catch (final IllegalArgumentException e) {
				// no-op
			}
		}
		return result;
	}

	/**
	 * Log error caused by method receiving unexpected enum value.
	 * 
	 * @param <T>
	 *            the enum type.
	 * @param value
	 *            the unexpected enum value.
	 */
	@SuppressWarnings("nls")
	public static <T extends Enum<T>> void logUnexpectedValueError(final T value) {
		// value must not be null. getDeclaringClass reports the enum type even for constants with
		// their own class bodies.
		AppLogger.getLogger().firewall(String.format(
				"Unexpected %s: %s",
				value.getDeclaringClass().getName(),
				value.name()));
	}

}
