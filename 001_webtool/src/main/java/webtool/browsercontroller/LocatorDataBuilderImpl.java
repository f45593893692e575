/*
 * Creates LocatorData in one of two shapes: an XPath holder, or a description made of element
 * name, attribute or property name, value and index. Both factory methods ignore the parent
 * branch. The objects they return never report an extracted state or a CSV column.
 */
package webtool.browsercontroller;

import com.ellelia.util.Branch;

/**
 * A class for building new locator data.
 */
public class LocatorDataBuilderImpl implements LocatorDataBuilder {
    /** {@inheritDoc} */
    @Override
    public LocatorData createLocatorData(String elementXPath, Branch parentBranch) {
        return new LocatorDataInner(elementXPath);
    }

    /** {@inheritDoc} */
    @Override
    public LocatorData createLocatorData(String elementName,
                                         String attributeName,
                                         String attributeValue,
                                         int index,
                                         Branch parentBranch)
    {
        return new LocatorDataInner(elementName, attributeName, attributeValue, index);
    }

    /**
     * Fields are set only in the constructors and have no setters, so an instance does not change
     * after creation.
     */
    private class LocatorDataInner implements LocatorData
    {
        private String elementName;
        private String attributeName;
        private String attributeValue;
        private String xpath;
        private int index;

        public LocatorDataInner(String elementName, String attributeName, String attributeValue, int index) {
            this.elementName = elementName;
            this.attributeName = attributeName;
            this.attributeValue = attributeValue;
            this.index = index;
        }

        /**
         * The attribute fields stay null and the index stays 0, so usesAttributeData returns false
         * for XPath-based data.
         */
        public LocatorDataInner(String xpath) {
            this.xpath = xpath;
        }

        /** {@inheritDoc} */
        @Override
        public String getElementName() {
            return this.elementName;
        }

        /** {@inheritDoc} */
        @Override
        public String getAttributeName() {
            return this.attributeName;
        }

        /** {@inheritDoc} */
        @Override
        public String getFixedAttributeValue() {
            return this.attributeValue;
        }

        /** {@inheritDoc} */
        @Override
        public int getIndex() {
            return this.index;
        }

        /** {@inheritDoc} */
        @Override
        public String getXPath() {
            return this.xpath;
        }

        /** {@inheritDoc} */
        @Override
        public boolean usesAttributeData() {
            // Example: ("any", "id", "login", 0) gives true, while an XPath-built instance or an
            // index of -1 gives false.
            if (this.elementName != null && attributeName != null && attributeValue != null && index >= 0) {
                return true;
            }
            return false;
        }

        /** {@inheritDoc} */
        @Override
        public String getAttributeValueColumn() {
            // No column is ever bound, since neither factory method takes a column name.
            return null;
        }

        /** {@inheritDoc} */
        @Override
        public boolean isExtracted() {
            return false;
        }
    }
}
