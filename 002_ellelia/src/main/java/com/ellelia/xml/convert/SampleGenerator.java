package com.ellelia.xml.convert;

import org.w3c.dom.Document;

/**
 * Built per model by a strategy; a strategy may return null instead of a generator.
 */
public interface SampleGenerator {
    /**
     * Generates sample data for the given model.
     * 
     * @throws ConversionException if the sample cannot be generated
     */
    String getSampleData(DataModel source) throws ConversionException;
    
    /**
     * Generates a sample XML document for the given model.
     * 
     * @throws ConversionException if the sample cannot be generated
     */
    Document getSampleXml(DataModel source) throws ConversionException;

}
