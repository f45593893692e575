/*
 * Converts an option tree into nested DOM elements and reads such elements back into an existing
 * option tree. serializeOption and deserializeOption both branch on the concrete option type and
 * recurse through sets, sequences and compound options, so nesting in the XML mirrors nesting of
 * options. Each element's tag names the option kind, and its id attribute carries the definition
 * id. Reading checks both against the target option before filling it. Reading fills options that
 * already exist, except in a sequence, where a new option is created for each child element.
 */
package com.ellelia.xml.convert;

import com.ellelia.xml.DomUtil;
import com.ellelia.xml.NodeListUtil;

import java.util.Iterator;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

final class OptionXmlSerializer {
	/**
	 * Package-visible, unlike the other names, so code elsewhere in the package can use the
	 * option-set tag.
	 */
	static final String NL_OPTION_SET_TAG_NAME = "optionSet";
	private static final String NL_COMPOUND_OPTION_TAG_NAME = "compoundOption";
	private static final String NL_ID_ATTRIBUTE = "id";
	private static final String NL_OPTION_SEQUENCE_TAG_NAME = "optionSequence";
	private static final String NL_STRING_OPTION_TAG_NAME = "option";

	private OptionXmlSerializer() {
	}
	
	/**
	 * The target option decides what is expected: the element's id must equal its definition id,
	 * and the tag must be the one for its concrete type, e.g. a StringOption needs an element
	 * named option. Either mismatch raises DataModelException instead of filling the wrong option.
	 */
	static void deserializeOption(Element optionElement, Option option) throws DataModelException {
		final String tagName = optionElement.getTagName();
		if(!option.getDefinition().getId().equals(optionElement.getAttribute(NL_ID_ATTRIBUTE))) {
			throw new DataModelException("Unexepected element " + tagName + 
								   " or definition type " + option.getDefinition());
		}
		if(option instanceof StringOption && NL_STRING_OPTION_TAG_NAME.equals(tagName)) {
			deserializeStringOption(optionElement, (StringOption)option);
		}
		else if(option instanceof OptionSet && NL_OPTION_SET_TAG_NAME.equals(tagName)) {
			deserializeOptionSet(optionElement, (OptionSet)option);
		}
		else if(option instanceof OptionSequence && NL_OPTION_SEQUENCE_TAG_NAME.equals(tagName)) {
			deserializeOptionSequence(optionElement, (OptionSequence)option);
		} 
		else if(option instanceof CompoundOption && NL_COMPOUND_OPTION_TAG_NAME.equals(tagName)) {
			deserializeCompoundOption(optionElement, (CompoundOption)option);
		} 
		else {
			throw new DataModelException("matches nothing");
		}
	}
	private static void deserializeStringOption(Element elem, StringOption option) {
		option.setValue(elem.getTextContent());
	}
	private static void deserializeOptionSet(Element elem, OptionSet options) throws DataModelException {
		// Each child element is matched by id to an option already in the set, so element order
		// does not matter and options with no element keep their current values.
		for(Element child : NodeListUtil.createElementIterable(elem.getChildNodes())) {
			final String id = child.getAttribute(NL_ID_ATTRIBUTE);
			final Option childOption = options.getOptionById(id);
			if(childOption == null) {
				throw new DataModelException("Unexpected option id " + id);
			}
			deserializeOption(child, childOption);
		}
	}
	private static void deserializeOptionSequence(Element elem, OptionSequence seq) throws DataModelException {
		for(Element child : NodeListUtil.createElementIterable(elem.getChildNodes())) {
			final String childId = child.getAttribute(NL_ID_ATTRIBUTE);
			
			Option.Definition<? extends Option> childDef = null;
			// The definition is found by a linear scan of the sequence definition's list; the
			// first definition with that id wins.
			for(Option.Definition<?> def : seq.getDefinition().getDefinitions()) {
				if(def.getId().equals(childId)) {
					childDef = def;
					break;
				}
			}
			if(childDef == null) {
				throw new DataModelException("Unrecognized option id " + childId);
			}
			
			// Children are appended in document order, and nothing here clears options the
			// sequence already held. A null result means the sequence refuses this child
			// definition.
			final Option childOption = seq.createAndAddOption(childDef);
			if(childOption == null) {
				throw new DataModelException(String.format(
							"Invalid option: sequence %s does not support child option %s",
							seq.getDefinition().getId(), childDef.getId()));
			}
			deserializeOption(child, childOption);
		}
	}
	private static void deserializeCompoundOption(Element elem, CompoundOption option) throws DataModelException {
		// The first child element fills the parent option, an optional second fills the child
		// option, and a third is an error, matching what serializeCompoundOption writes.
		final Iterator<Element> it = NodeListUtil.createElementIterator(elem.getChildNodes());
		Element current = it.next();
		deserializeOption(current, option.getParentOption());
		option.setParentOptionValue(option.getParentOptionValue());
		
		if(it.hasNext()) {
			current = it.next();
			deserializeOption(current, option.getChildOption());
		}
		
		if(it.hasNext()) {
			throw new DataModelException("Unexpected element " + it.next());
		}
	}
	
	static Element serializeOption(Element parent, Option option) {
		if(option instanceof StringOption) {
			return serializeStringOption(parent, (StringOption)option);
		}
		if(option instanceof OptionSet) {
			return serializeOptionSet(parent, (OptionSet)option);
		}
		if(option instanceof OptionSequence) {
			return serializeOptionSequence(parent, (OptionSequence)option);
		}
		if(option instanceof CompoundOption) {
			return serializeCompoundOption(parent, (CompoundOption)option);
		}
		// Reading reports problems with DataModelException, but an unknown option type here raises
		// IllegalArgumentException.
		throw new IllegalArgumentException("Unexepcted option " + option);
	}
	
	private static Element serializeStringOption(Element parent, StringOption option) {
		final Element optionElement = createAndAppendOptionElement(parent, NL_STRING_OPTION_TAG_NAME, option);
		optionElement.setTextContent(option.getValue());
		return optionElement;
	}
	private static Element serializeOptionSet(Element parent, OptionSet options) {
		final Element setElement = createAndAppendOptionElement(parent, NL_OPTION_SET_TAG_NAME, options);
		for(Option option : options.getOptions()) {
			serializeOption(setElement, option);
		}
		return setElement;
	}
	private static Element serializeOptionSequence(Element parent, OptionSequence seq) {
		final Element seqElement = createAndAppendOptionElement(parent, NL_OPTION_SEQUENCE_TAG_NAME, seq);
		for(Option option : seq.getOptions()) {
			serializeOption(seqElement, option);
		}
		return seqElement;
	}
	private static Element serializeCompoundOption(Element parent, CompoundOption option) {
		final Element compoundElement = createAndAppendOptionElement(parent, NL_COMPOUND_OPTION_TAG_NAME, option);
		serializeOption(compoundElement, option.getParentOption());
		// The child element is written only when a child option exists, which is why the reader
		// treats the second element as optional.
		if(option.getChildOption() != null) {
			serializeOption(compoundElement, option.getChildOption());
		}
		return compoundElement;
	}
	private static Element createAndAppendOptionElement(Node parent, String optionType, Option option) {
		final Element elem = DomUtil.createAndAppendElement(parent, optionType);
		// This id attribute is what deserializeOption compares with the definition id before
		// reading the element back.
		elem.setAttribute(NL_ID_ATTRIBUTE, option.getDefinition().getId());
		return elem;
	}

}
