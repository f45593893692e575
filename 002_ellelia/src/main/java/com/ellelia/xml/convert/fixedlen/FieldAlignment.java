package com.ellelia.xml.convert.fixedlen;

import java.util.regex.Pattern;

/**
 * Field alignment (where padding is added) for fixed length fields.
 */
enum FieldAlignment implements OptionValueProvider {

    /**
     * Left alignment of fixed length fields adds padding at the end of the field.
     */
    LEFT {

        @Override
        String removePadding(String value, char padding) {
            // Strips every trailing pad character: "ab  " with ' ' becomes "ab", and a value made
            // only of padding becomes "". Pattern.quote makes characters such as '.' match
            // literally.
            return value.replaceAll(Pattern.quote(String.valueOf(padding)) + '+' + '$', ""); //$NON-NLS-1$
        }

        @Override
        String addPadding(String value, char padding, int totalLength) {
            StringBuilder builder = new StringBuilder();
            builder.append(value);
            // A value longer than totalLength gets a negative count, so nothing is added and the
            // value comes back over length: "abc", '_', 5 gives "abc__", but "abcdef" stays as it
            // is.
            addPaddingToBuilder(builder, padding, totalLength - value.length());
            return builder.toString();
        }

        /**
         * {@inheritDoc}
         */
        @Override
        public String toOptionValue() {
            return "left"; //$NON-NLS-1$
        }

    },

    /**
     * Right alignment of fixed length fields adds padding at the beginning of the field.
     */
    RIGHT {

        @Override
        String removePadding(String value, char padding) {
            // Strips every leading pad character: "0042" with '0' gives "42", and "0000" gives "".
            return value.replaceAll('^' + Pattern.quote(String.valueOf(padding)) + '+', "");
        }

        @Override
        String addPadding(String value, char padding, int totalLength) {
            StringBuilder builder = new StringBuilder();
            // The padding goes before the value: "42", '0', 5 gives "00042".
            addPaddingToBuilder(builder, padding, totalLength - value.length());
            builder.append(value);
            return builder.toString();
        }

        /**
         * {@inheritDoc}
         */
        @Override
        public String toOptionValue() {
            return "right"; //$NON-NLS-1$
        }
    };

    /**
     * Trim padding from a fixed length field that uses this alignment.
     *
     * @param value
     *            The string value to trim.
     * @param padding
     *            The pad character to trim.
     * @return value minus left or right padding
     */
    abstract String removePadding(String value, char padding);

    /**
     * Adds padding to the input value to create a fixed length string for this alignment.
     *
     * @param value
     *            The string value to align.
     * @param padding
     *            The pad character to use to align the value.
     * @param totalLength
     *            The total length of the returned string.
     * @return value, plus left or right padding to reach the expected length
     */
    abstract String addPadding(final String value, final char padding, final int totalLength);

    private static void addPaddingToBuilder(StringBuilder builder, char padding, int paddingLength) {
        // A zero or negative length appends nothing.
        for (int i = 0; i < paddingLength; i++) {
            builder.append(padding);
        }
    }
}
