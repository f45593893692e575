/*
 * Scans each search directory for files ending in ".datamodel" and parses each one into a
 * DataModelDefinition. Each definition is converted into a model by its strategy's adapter and
 * registered with that strategy's data model manager. Each file is handled on its own: parse,
 * format and conversion failures are logged at debug level and the next file is tried. Paths that
 * are not directories and definitions naming an unregistered strategy are also logged and skipped.
 */
package com.ellelia.xml.convert;

import com.ellelia.xml.XMLUtil;

import java.io.File;
import java.io.FileFilter;
import java.io.IOException;
import java.util.List;

import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.xml.sax.SAXException;

public final class DataModelLoader {
	private static final String NL_DATAMODEL_FILE_EXTENSION = ".datamodel";

	private final List<File> _searchPaths;

	public DataModelLoader(List<File> searchPaths) {
		_searchPaths = searchPaths;
	}

	public void load() {
		FileFilter filter = new DataModelFileFilter();
		for (File path : _searchPaths) {
			if (path.isDirectory()) {
				// listFiles returns null when the directory cannot be read, which is why the
				// result is checked before looping.
				File[] modelFiles = path.listFiles(filter);
				if (modelFiles != null) {
					for (File modelFile : modelFiles) {
						loadFile(modelFile);
					}
				}
			} else {
				Logger.getLogger().debug(
						"Path is not a directory: " + path.getAbsolutePath());
			}
		}
	}

	private void loadFile(File modelFile) {
		try {
			Document defDom = XMLUtil.buildDocument(modelFile);
			// Deserialization already rejects strategies without an adapter, so the adapter used
			// below is present whenever the strategy is found.
			DataModelDefinition dmd = DataModelDefinitionXmlSerializer.deserialize(defDom);
			XmlConversionStrategy strategy = XmlConversionManager.getInstance().getStrategyById(
					dmd.getStrategyId());
			if (strategy != null) {
				DataModel model = strategy.getDataModelManager().getAdapter()
						.convertDefinitionToModel(dmd);
				// The model is registered under the same strategy that parsed its definition.
				strategy.getDataModelManager().registerModel(model);
				Logger.getLogger().debug(
						String.format("Registered data model: strategy '%s', model id '%s', from file '%s'",
								strategy.getId(), model.getId(), modelFile.getAbsolutePath()));
			} else {
				Logger.getLogger().debug(
						String.format(
								"Strategy '%s' is not registered; trying to load data model id='%s' in '%s',",
								dmd.getStrategyId(), dmd.getId(), modelFile.getAbsolutePath()));
			}
		} catch (IOException e) {
			Logger.getLogger().debug(modelFile.getAbsolutePath(), e);
		} catch (ParserConfigurationException e) {
			Logger.getLogger().debug(modelFile.getAbsolutePath(), e);
		} catch (SAXException e) {
			Logger.getLogger().debug(modelFile.getAbsolutePath(), e);
		} catch (DataModelException e) {
			Logger.getLogger().debug(modelFile.getAbsolutePath(), e);
		}
	}

	private static final class DataModelFileFilter implements FileFilter {
		public boolean accept(File pathname) {
			// The match is a case-sensitive suffix test; "orders.datamodel" is accepted but
			// "orders.DATAMODEL" is not.
			return pathname.getName().endsWith(NL_DATAMODEL_FILE_EXTENSION);
		}
	}
}
