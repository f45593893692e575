/*
 * Describes one data format that converts to and from XML: its id and names, MIME types, the two
 * converters, option sets, sample and schema generation, data models, and which models fit a given
 * message.
 */
package com.ellelia.xml.convert;

import com.ellelia.net.ByteStringWrapper;

import java.util.List;
import java.util.Map;
import java.util.Set;

public interface XmlConversionStrategy {
	String getId();
	String getDataFormatName();
	Set<String> getAcceptableDataMimeTypes();
	String getDefaultDataMimeType();
	XmlConverter newDataToXmlConverter();
	XmlConverter newXmlToDataConverter();
	OptionSet newConversionOptionSet();
	OptionSet createOptionSet(int version, Map<String, String> options);
	SampleGenerator newSampleGenerator();
	SchemaUriGenerator getSchemaUriGenerator();
	DataModelManager getDataModelManager();

	boolean isLicensed();

	List<String> getDataModelPathNames();

	List<DataModel> getValidModels( ByteStringWrapper message, OptionSet options );
}
