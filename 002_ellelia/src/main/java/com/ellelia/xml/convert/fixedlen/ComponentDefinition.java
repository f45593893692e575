package com.ellelia.xml.convert.fixedlen;

/**
 * DomParser accepts only FieldDefinition and SectionDefinition components and rejects any other
 * type.
 */
interface ComponentDefinition {

    /**
     * Get the name of this component.
     *
     * @return the name
     */
    String getName();
}
