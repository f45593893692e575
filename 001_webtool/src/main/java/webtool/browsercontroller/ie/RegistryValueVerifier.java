/*
 * Checks a registry value, read through NativeRegistry under two modes, against a condition
 * supplied by a subclass. isValid picks the integer or string read path by the flag set in the
 * constructor, and each path reads mode 1 first, reads mode 2 only if mode 1 passed, and feeds
 * each read to isSpecificValueValid. A NativeCodeException from either read makes the result
 * false. The nested subclasses supply the conditions: present, absent, equal to an expected
 * string, or equal to an expected int.
 */
package webtool.browsercontroller.ie;

import com.ellelia.nativecode.NativeCodeException;
import com.ellelia.nativecode.NativeRegistry;
import com.ellelia.util.StringUtil;

/**
 * Helper class for searching and verifying registry values.
 */
public abstract class RegistryValueVerifier {
    private String _key;

    private String _name;

    /**
     * Decides in isValid whether the read text is parsed as an integer before the check; the
     * string and int verifiers fix it, while the defined and undefined verifiers take it from the
     * caller.
     */
    private boolean _isIntValue;

    public static class IsDefinedVerifier extends RegistryValueVerifier {
        public IsDefinedVerifier(String key, String name, boolean isIntValue) {
            super(key, name, isIntValue);
        }

        @Override
        public boolean isSpecificValueValid(Object value) {
            // With the int flag set, a stored non-numeric text is rejected before this check, so
            // it does not count as defined.
            if (value != null) {
                return true;
            } else {
                return false;
            }
        }
    }

    public static class IsUndefinedVerifier extends RegistryValueVerifier {
        public IsUndefinedVerifier(String key, String name, boolean isIntValue) {
            super(key, name, isIntValue);
        }

        @Override
        public boolean isSpecificValueValid(Object value) {
            if (value == null) {
                return true;
            } else {
                return false;
            }
        }
    }

    public static class StringValueVerifier extends RegistryValueVerifier {

        private String _expected;

        public StringValueVerifier(String key, String name, String expected) {
            super(key, name, false);
            _expected = expected;
        }

        @Override
        public boolean isSpecificValueValid(Object value) {
            boolean isValid = false;
            if (value instanceof String) {
                // instanceof is false for null, so an absent value never matches, even when
                // _expected is null.
                isValid = StringUtil.equals((String) value, _expected);
            }
            return isValid;
        }

    }

    public static class IntValueVerifier extends RegistryValueVerifier {

        private int _expected;

        public IntValueVerifier(String key, String name, int expected) {
            super(key, name, true);
            _expected = expected;
        }

        @Override
        public boolean isSpecificValueValid(Object value) {
            boolean isValid = false;
            if (value instanceof Integer) {
                // _expected is autoboxed to Integer; since the text is parsed first, a stored "05"
                // parses to 5 and matches an expected 5.
                isValid = value.equals(_expected);
            }
            return isValid;
        }
    }

    public RegistryValueVerifier(String key, String name, boolean isIntValue) {
        _key = key;
        _name = name;
        _isIntValue = isIntValue;
    }

    /**
     * Receives null for an absent value, an Integer for a parsed int read, or the raw String for a
     * string read.
     */
    public abstract boolean isSpecificValueValid(Object value);

    public boolean isValid() {
        boolean isValid = false;
        try {
            if (_isIntValue) {
                isValid = isValidIntValue();
            } else {
                isValid = isValidStringValue();
            }
        } catch (NativeCodeException e) {
        }
        return isValid;
    }

    private boolean isValidIntValue() throws NativeCodeException {
        boolean isValid = false;

        // the value has to be valid in both registry modes
        if (isValidIntValue(1)) {
            isValid = isValidIntValue(2);
        }

        return isValid;
    }

    private boolean isValidIntValue(int mode) throws NativeCodeException {
        boolean isValid = false;

        String value = NativeRegistry.getRegistryKey(_key, _name, mode);

        // An absent value is passed to the check as null. A non-numeric value is invalid.
        if (value != null) {
            try {
                // Decimal parsing with an optional sign; text such as " 5" or "0x5" throws and
                // leaves the result false.
                Integer number = new Integer(value);
                isValid = isSpecificValueValid(number);
            } catch (NumberFormatException e) {
                // this was not a number
            }
        } else {
            isValid = isSpecificValueValid(null);
        }
        return isValid;
    }

    private boolean isValidStringValue() throws NativeCodeException {
        boolean isValid = false;

        // the value has to be valid in both registry modes
        String value = NativeRegistry.getRegistryKey(_key, _name, 1);

        if (isSpecificValueValid(value)) {
            // Reached only when the mode 1 read passed, so a failing first read skips the second
            // native call.
            value = NativeRegistry.getRegistryKey(_key, _name, 2);
            isValid = isSpecificValueValid(value);
        }
        
        return isValid;
    }
}
