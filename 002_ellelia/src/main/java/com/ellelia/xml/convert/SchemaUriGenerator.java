/*
 * Produces a schema URI for a data model under given conversion options.
 */
package com.ellelia.xml.convert;

import java.net.URI;

public interface SchemaUriGenerator {

	URI generateSchemaUri(DataModel model, OptionSet options);

}
