/*
 * Writes a DataModelDefinition to a DOM document and reads one back. The root "model" element
 * holds strategyId, id, description and the option set, in that order. Reading requires exactly
 * this order. It looks up the strategy by id and asks that strategy's adapter for a blank
 * definition. It then fills in the definition's id, description and option set. It rejects unknown
 * strategies, strategies without an adapter, wrong tag names and any trailing element.
 */
package com.ellelia.xml.convert;

import com.ellelia.xml.DomUtil;
import com.ellelia.xml.NodeListUtil;
import com.ellelia.xml.XMLUtil;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public final class DataModelDefinitionXmlSerializer {
	private static final String NL_DESCRIPTION_TAG_NAME = "description";
	private static final String NL_ID_TAG_NAME = "id";
	private static final String NL_MODEL_TAG_NAME = "model";
	private static final String NL_PATH_PART_TAG_NAME = "part";
	private static final String NL_STRATEGY_ID_TAG_NAME = "strategyId";
	/**
	 * Only written on serialize; deserialize does not check this attribute.
	 */
	private static final String NL_OPTION_SET_TYPE_ATTRIBUTE = "modelDefinitionType";
	private static final String NL_DEFINITION_OPTION_SET = "definition";

	/**
	 * Convert a {@link DataModelDefinition} into an xml document
	 *
	 * @param definition
	 * @return the xml document describing the definition
	 * @throws DataModelException
	 *             if a new document cannot be created
	 */
	public static Document serialize(DataModelDefinition definition) throws DataModelException {
		Document document;
		try {
			document = XMLUtil.newDocument();
		} catch (ParserConfigurationException e) {
			throw new DataModelException(e);
		}

		Element root = DomUtil.createAndAppendElement(document, NL_MODEL_TAG_NAME);

		DomUtil.createAndAppendElement(root, NL_STRATEGY_ID_TAG_NAME).setTextContent(
				definition.getStrategyId());

		Element id = DomUtil.createAndAppendElement(root, NL_ID_TAG_NAME);
		// Each path part becomes its own element; for example, parts ["a","b"] give
		// <id><part>a</part><part>b</part></id>.
		for (String part : definition.getId().getParts()) {
			DomUtil.createAndAppendElement(id, NL_PATH_PART_TAG_NAME).setTextContent(part);
		}

		Element description = DomUtil.createAndAppendElement(root, NL_DESCRIPTION_TAG_NAME);
		description.setTextContent(definition.getDescription());

		// The option set is written as the last child of the root, and its returned element is
		// tagged as a definition option set.
		Element optionSetElement = OptionXmlSerializer.serializeOption(root,
				definition.getDefinitionOptionSet());
		optionSetElement.setAttribute(NL_OPTION_SET_TYPE_ATTRIBUTE, NL_DEFINITION_OPTION_SET);

		return document;
	}

	public static DataModelDefinition deserialize(Document document) throws DataModelException {
		Element root = document.getDocumentElement();
		// Only element children are iterated, so whitespace and other non-element nodes between
		// tags do not break the positional reads below.
		Iterator<Element> elementIter = NodeListUtil.createElementIterator(root.getChildNodes());

		// strategy id
		Element current = elementIter.next();
		validateTagName(NL_STRATEGY_ID_TAG_NAME, current);
		String strategyId = current.getTextContent();

		XmlConversionStrategy strategy = XmlConversionManager.getInstance().getStrategyById(
				strategyId);
		if (strategy == null) {
			throw new DataModelException("Unknown strategy " + strategyId);
		}
		// The adapter is required because it supplies the blank definition whose option set the
		// serialized values are read into.
		DataModelAdapter adapter = strategy.getDataModelManager().getAdapter();
		if (adapter == null) {
			throw new DataModelException("Strategy " + strategyId
					+ " cannot use custom data model definitions.");
		}

		// The definition comes from the adapter, so its strategy id and option set are the
		// adapter's; only the id and description are set from the XML.
		DataModelDefinition def = adapter.newDefinition();
		// id
		current = elementIter.next();
		def.setId(deserializeId(current));

		// description
		current = elementIter.next();
		validateTagName(NL_DESCRIPTION_TAG_NAME, current);
		def.setDescription(current.getTextContent());

		// optionset
		current = elementIter.next();
		validateTagName("optionSet", current);
		OptionXmlSerializer.deserializeOption(current, def.getDefinitionOptionSet());

		// Any element after the option set makes the whole document invalid.
		if (elementIter.hasNext()) {
			throw new DataModelException("Unexpected element " + elementIter.next());
		}

		return def;
	}

	/**
	 * Every child of the id element must be a part element, and their order becomes the path
	 * order; an id with no parts gives an empty path.
	 */
	private static DataModelPath deserializeId(Element pathElement) throws DataModelException {
		validateTagName(NL_ID_TAG_NAME, pathElement);
		List<String> parts = new ArrayList<String>();
		for (Element e : NodeListUtil.createElementIterable(pathElement.getChildNodes())) {
			validateTagName(NL_PATH_PART_TAG_NAME, e);
			parts.add(e.getTextContent());
		}
		return new DataModelPath(parts);
	}

	/**
	 * Tag names are compared exactly, so case and namespace prefixes must match.
	 */
	private static void validateTagName(String tagName, Element element) throws DataModelException {
		if (!element.getTagName().equals(tagName)) {
			throw new DataModelException("Unexpected tag name: " + element.getTagName());
		}
	}
}
