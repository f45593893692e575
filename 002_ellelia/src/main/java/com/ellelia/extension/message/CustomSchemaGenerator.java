/*
 * Turns a data model into a schema URI for a custom message format, either by handing the matching
 * message type to a configured generator class or by copying that type's bundled XSD resource into
 * a temporary file. The configuration given at construction supplies the generator class, the
 * message types and the version. The method never returns null; when no schema is produced it
 * returns an empty URI.
 */
package com.ellelia.extension.message;

import com.ellelia.api.message.ISchemaGenerator;
import com.ellelia.extension.CustomConfigurationProvider;
import com.ellelia.extension.ExtensionConstants;
import com.ellelia.file.FileUtil;
import com.ellelia.preferences.ClassInstanceManager;
import com.ellelia.util.AppLogger;
import com.ellelia.util.ExceptionUtil;
import com.ellelia.xml.convert.DataModel;
import com.ellelia.xml.convert.OptionSet;
import com.ellelia.xml.convert.SchemaUriGenerator;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URI;
import java.util.List;

import org.apache.poi.util.IOUtils;

public class CustomSchemaGenerator implements SchemaUriGenerator
{
    private CustomMessageFormatConfiguration _config;

    public CustomSchemaGenerator(CustomMessageFormatConfiguration config)
    {
        _config = config;
    }

    @Override
    public URI generateSchemaUri( DataModel model, OptionSet options )
    {
        // The generator is looked up by its configured class name; a null result selects the
        // bundled-XSD branch below.
        ISchemaGenerator generator = ClassInstanceManager.getManager().getInstance(_config.getGeneratorClass(), ISchemaGenerator.class);
        if(generator != null) {
        	MessageType type = _config.getMessageType(model.getModelName());
        	// An unknown model name yields an empty URI without calling the generator.
        	if(type == null) {
        		return URI.create("");
        	}
        	
        	URI uri = null;
        	try {
        		uri = generator.generateSchema(new DefaultMessageType(type.getID(), type.getName()), CustomXMLConversionStrategy.getCustomConfiguration(_config.getVersion(), options, null));
        	} catch (Throwable e) {
				Logger.getLogger().warn(e);
				AppLogger.showMessage(ExtensionConstants.get("failed.to.generate.schema", type.getName(), ExceptionUtil.getExceptionStackTrace(e)));
			}

        	return uri != null ? uri : URI.create("");
        }else {
        	List<MessageType> types = _config.getMessageTypes();
        	URI ret = null;
        	// No generator class: copy the schema bundled with the extension to a temp file
            for (MessageType type : types)
            {
                // Types are matched by ID against the model name; if several types share the ID,
                // each is copied and the last successful copy wins.
                if (type.getID().equals(model.getModelName()))
                {
                    InputStream stream = null;
					try {
						File temp = File.createTempFile("schema_" + type.getID(), NL_XSD_SUFFIX );
						stream = CustomConfigurationProvider.getResourceAsStream(type.getXSD());
						if(stream != null) {
							try (FileOutputStream out = new FileOutputStream(temp)) {
								IOUtils.copy(stream, out);
							}
							ret = temp.toURI();
						} else {
							// When the resource is missing, the temp file is deleted so no empty
							// schema file is left behind.
							temp.delete();
						}						
					} catch (IOException e) {
						Logger.getLogger().error(ExtensionConstants.get("unable.to.locate.schema", type.getXSD()), e);
					} finally {
						FileUtil.close(stream);
					}
                }
            }
            return ret != null ? ret : URI.create("");            
        }
    }

    private static final String NL_XSD_SUFFIX = ".xsd";
}
