/*
 * Converts between a fixed-length data model and its generic option-tree form, in both directions.
 * Going to a definition, the root section is walked recursively, and each section becomes a
 * "section" option set that holds a "general" set and a "components" sequence. The general set
 * carries the name, record name, separator and record-owner choice. The sequence carries field
 * sets and nested section sets in document order. Going back, each option set or sequence is
 * compared with its static definition before its values are read, and the tree is rebuilt into
 * section and field definitions. Both directions share the static option definitions, and a static
 * initializer closes the recursive section-in-components link.
 */
package com.ellelia.xml.convert.fixedlen;

import com.ellelia.xml.convert.CompoundOption;
import com.ellelia.xml.convert.DataModel;
import com.ellelia.xml.convert.DataModelAdapter;
import com.ellelia.xml.convert.DataModelDefinition;
import com.ellelia.xml.convert.DataModelException;
import com.ellelia.xml.convert.DataModelPath;
import com.ellelia.xml.convert.Option;
import com.ellelia.xml.convert.OptionSequence;
import com.ellelia.xml.convert.OptionSet;
import com.ellelia.xml.convert.OptionValidationResult;
import com.ellelia.xml.convert.OptionValidator;
import com.ellelia.xml.convert.StringOption;
import com.ellelia.xml.convert.util.option.CommonSpecialValues;
import com.ellelia.xml.convert.util.option.SpecialValue;
import com.ellelia.xml.convert.util.option.SpecialValueMap;
import com.ellelia.xml.convert.util.option.valid.IntegerRangeValidator;
import com.ellelia.xml.convert.util.option.valid.StringLengthValidator;
import com.ellelia.xml.convert.util.option.valid.XPathValidator;
import com.ellelia.xml.convert.util.option.valid.XmlTagNameValidator;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.EnumSet;
import java.util.List;

/**
 * 處理資料模型與表示資料模型的{@link DataModelDefinition}之間的轉換
 * <p>
 * 此類別的實例是執行緒安全的。
 * </p>
 * 
 */
final class FixedLengthModelAdapter implements DataModelAdapter
{
	/**
	 * Only the "section" child of the definition's option set is read; the model takes its id and
	 * description straight from the definition.
	 */
	public FixedLengthModel convertDefinitionToModel(DataModelDefinition definition) throws DataModelException
	{
		SectionDefinition docDef = SectionAdapter.createSectionDefinition(definition.getDefinitionOptionSet().getOption(
				SectionAdapter.SECTION_DEF));
		return new FixedLengthModel(definition.getId(), definition.getDescription(), docDef);
	}

	public DataModelDefinition convertModelToDefinition(DataModel model) throws DataModelException
	{
		// A model of another kind is reported as a DataModelException rather than failing on the
		// cast below.
		if (!(model instanceof FixedLengthModel))
			throw new DataModelException("Unexpected data model " + model);
		FixedLengthModel fixedModel = (FixedLengthModel) model;
		SectionDefinition docDef = fixedModel.getDocumentDefinition();
		OptionSet docDefOptions = SectionAdapter.createOptionSet(docDef);
		// The "fixedlen" type id given here must match the one used in newDefinition and the
		// top-level option set id, so that definitions made either way look alike.
		OptionSet topLevel = MODEL_DEFINITION_OPTION_SET.newOption();
		topLevel.putOption(docDefOptions);
		return new DataModelDefinition("fixedlen", model.getId(), model.getDescription(),
				topLevel);
	}

	/**
	 * Builds a definition with the top-level set's default options, a fixed three-part path and
	 * the literal description "Description".
	 */
	public DataModelDefinition newDefinition()
	{
		return new DataModelDefinition("fixedlen", new DataModelPath("Parasoft",
				"example", "New Data Model"), "Description", getDefinitionOptionSetDefinition().newOption());
	}

	private static OptionSet.Definition getDefinitionOptionSetDefinition()
	{
		return MODEL_DEFINITION_OPTION_SET;
	}

	/**
	 * Top-level definition with a single child, the section definition. Reading
	 * SectionAdapter.SECTION_DEF here loads SectionAdapter, which in turn loads the
	 * component-sequence and field adapters before this constant is assigned.
	 */
	private static final OptionSet.Definition MODEL_DEFINITION_OPTION_SET = new OptionSet.Definition(
			"fixedlen", "fixedlen",
			Collections.singletonList(SectionAdapter.SECTION_DEF));

	private static final class SectionAdapter
	{
		/**
		 * The general options come first and the component sequence second. Referencing SEQ_DEF
		 * loads SectionComponentSequenceAdapter, whose sequence at that point allows only field
		 * sets.
		 */
		static final OptionSet.Definition SECTION_DEF = new OptionSet.Definition("section",
				FixedLenConstants.get("section.option.set.display.name"), Arrays.<Option.Definition<?>> asList(
						SectionGeneralOptionsAdapter.GENERAL_DEF, SectionComponentSequenceAdapter.SEQ_DEF),
				Collections.<OptionSet.AutoConfig> emptyList(), FixedLenConstants
						.get("section.option.set.description"));

		/**
		 * SECTION_DEF can't be listed in SEQ_DEF's constructor because it doesn't exist yet. It is
		 * appended here so sections can nest, which leaves the field definition at index 0 and the
		 * section definition at index 1. The raw List cast bridges the two generic element types.
		 */
		static
		{
			List<Option.Definition<? extends Option>> defs = new ArrayList<Option.Definition<? extends Option>>(
					SectionComponentSequenceAdapter.SEQ_DEF.getDefinitions());
			defs.add(SECTION_DEF);
			SectionComponentSequenceAdapter.SEQ_DEF.setDefinitions((List) defs);
		}

		/**
		 * Starts from a new set with default values, then overwrites them from the section
		 * definition, recursing into nested sections.
		 */
		static OptionSet createOptionSet(SectionDefinition def) throws DataModelException
		{
			OptionSet sectionOptions = SECTION_DEF.newOption();
			fillOptionSet(def, sectionOptions);
			return sectionOptions;
		}

		/**
		 * Walks the components in order, so the sequence keeps the same order as the section.
		 * Field entries use the sequence's definition at index 0 and section entries the one at
		 * index 1, matching the order set by the static initializer above.
		 */
		static void fillOptionSet(SectionDefinition def, OptionSet sectionOptions) throws DataModelException
		{
			OptionSet generalOptions = sectionOptions.getOption(SectionGeneralOptionsAdapter.GENERAL_DEF);
			SectionGeneralOptionsAdapter.fillOptionSet(def, generalOptions);

			OptionSequence componentSeq = sectionOptions.getOption(SectionComponentSequenceAdapter.SEQ_DEF);
			for (ComponentDefinition componentDef : def.getDefinitions())
			{
				if (componentDef instanceof FieldDefinition)
				{
					OptionSet fieldSet = (OptionSet) componentSeq.createAndAddOption((Option.Definition) componentSeq.getDefinition()
							.getDefinitions().get(0));
					FieldDefinitionAdapter.fillOptionSet((FieldDefinition) componentDef, fieldSet);
				}
				else if (componentDef instanceof SectionDefinition)
				{
					OptionSet section = (OptionSet) componentSeq.createAndAddOption((Option.Definition) componentSeq.getDefinition()
							.getDefinitions().get(1));
					// Recursion fills the nested section set in place, so a tree of any depth
					// becomes nested option sets.
					fillOptionSet((SectionDefinition) componentDef, section);
				}
				else
				{
					// Unlike the reverse direction, an unknown component kind here is an
					// IllegalArgumentException, not a DataModelException.
					throw new IllegalArgumentException("Unexepcted component definition " + componentDef);
				}
			}
		}

		/**
		 * The set must be exactly SECTION_DEF; a field set or general set passed here is rejected.
		 * General options are read first, then the components, which may recurse back into this
		 * method for nested sections.
		 */
		static SectionDefinition createSectionDefinition(OptionSet options) throws DataModelException
		{
			if (!SECTION_DEF.equals(options.getDefinition()))
			{
				throw new DataModelException("Unexpected option set " + options);
			}
			SectionGeneralOptions generalOptions = SectionGeneralOptionsAdapter.createGeneralOptions(options
					.getOption(SectionGeneralOptionsAdapter.GENERAL_DEF));
			List<ComponentDefinition> componentDefs = SectionComponentSequenceAdapter
					.createComponentDefinitions(options.getOption(SectionComponentSequenceAdapter.SEQ_DEF));
			return new SectionDefinition(generalOptions.getName(), generalOptions.getRecordName(), generalOptions
					.getRecordSeparator(), componentDefs, generalOptions.getRecordOwnerFactory());
		}
	}

	private static final class SectionComponentSequenceAdapter
	{
		static final OptionSequence.Definition SEQ_DEF = new OptionSequence.Definition("components",
				FixedLenConstants.get("section.components.sequence.display.name"), Arrays
						.<OptionSet.Definition> asList(FieldDefinitionAdapter.FIELDSET_DEF
				// recursive section definition
				// will be added after
				// SectionAdapter.SECTION_DEF is initialized
				), FixedLenConstants.get("section.components.sequence.description"));

		/**
		 * Entries are dispatched by comparing each option's definition with the field and section
		 * definitions. An empty sequence yields an empty list, and any other entry aborts the
		 * whole conversion.
		 */
		static List<ComponentDefinition> createComponentDefinitions(OptionSequence seq) throws DataModelException
		{
			if (!SEQ_DEF.equals(seq.getDefinition()))
			{
				throw new DataModelException("Unexpected option sequence: " + seq);
			}
			// The list is presized to the entry count, since each entry yields exactly one
			// component.
			List<ComponentDefinition> componentDefinitions = new ArrayList<ComponentDefinition>(seq.getOptions().size());
			for (Option option : seq.getOptions())
			{
				Option.Definition<?> optionDef = option.getDefinition();
				ComponentDefinition componentDef;
				if (FieldDefinitionAdapter.FIELDSET_DEF.equals(optionDef))
				{
					componentDef = FieldDefinitionAdapter.createFieldDefinition((OptionSet) option);
				}
				else if (SectionAdapter.SECTION_DEF.equals(optionDef))
				{
					componentDef = SectionAdapter.createSectionDefinition((OptionSet) option);
				}
				else
				{
					throw new DataModelException("Unexpected option: " + option);
				}
				componentDefinitions.add(componentDef);
			}
			return componentDefinitions;
		}
	}

	private static final class SectionGeneralOptionsAdapter
	{
		/**
		 * Default section name is "section", and it must pass the XML tag-name check.
		 */
		private static final StringOption.Definition NAME_DEF = new StringOption.Definition("name", "section", FixedLenConstants.get("section.option.name.display.name"), true, Collections
				.<String> emptyList(), new XmlTagNameValidator(), FixedLenConstants
				.get("section.option.name.description"));

		/**
		 * An empty record name is accepted as is; any other value must be a valid XML tag name.
		 * For example, "" gives OK_RESULT, while "row" goes through XmlTagNameValidator.
		 */
		private static final OptionValidator<StringOption> RECORD_NAME_VALIDATOR = new OptionValidator<StringOption>()
		{
			public OptionValidationResult validate(StringOption option)
			{
				if (option.getValue().length() == 0)
				{
					return OptionValidationResult.OK_RESULT;
				}
				return new XmlTagNameValidator().validate(option);
			}
		};
		private static final StringOption.Definition RECORD_NAME_DEF = new StringOption.Definition("recordName",
				"row", FixedLenConstants.get("section.option.record.name.display.name"), true,
				Collections.<String> emptyList(), RECORD_NAME_VALIDATOR, FixedLenConstants
						.get("section.option.record.name.description"));
		/**
		 * Maps between actual separator strings and the option values shown for them.
		 * fillOptionSet uses toOptionValue and createGeneralOptions uses toValue, so a separator
		 * survives the round trip.
		 */
		private static final SpecialValueMap RECORD_SEPARATORS = SpecialValueMap.create(Arrays
				.<SpecialValue> asList(CommonSpecialValues.PLATFORM_NEWLINE, CommonSpecialValues.LF, CommonSpecialValues.CRLF,
						CommonSpecialValues.CR, CommonSpecialValues.SPACE, CommonSpecialValues.TAB));
		/**
		 * The default separator is the empty string, and the listed choices come from
		 * RECORD_SEPARATORS; no validator is given.
		 */
		private static final StringOption.Definition RECORD_SEPARATOR_DEF = new StringOption.Definition(
				"recordSeparator", "", FixedLenConstants.get("section.option.record.separator.display.name"), true,
				RECORD_SEPARATORS.getOptionValues(), null, FixedLenConstants
						.get("section.option.record.separator.description"));
		/**
		 * The order of the four child definitions fixes the order of options in every general set.
		 */
		private static final OptionSet.Definition GENERAL_DEF = new OptionSet.Definition("general", FixedLenConstants
				.get("section.general.option.set.display.name"), Arrays.<Option.Definition<?>> asList(NAME_DEF,
				RECORD_NAME_DEF, RECORD_SEPARATOR_DEF, RecordOwnerOptionsAdapter.OWNER_DEF), Collections
				.<OptionSet.AutoConfig> emptyList(), FixedLenConstants.get("section.general.option.set.description"));

		static void fillOptionSet(SectionDefinition def, OptionSet options)
		{
			options.getOption(NAME_DEF).setValue(def.getName());
			options.getOption(RECORD_NAME_DEF).setValue(def.getRecordName());
			// The raw separator is turned into its option value before storing, the reverse of the
			// toValue call when reading.
			options.getOption(RECORD_SEPARATOR_DEF).setValue(RECORD_SEPARATORS.toOptionValue(def.getRecordSeparator()));
			// The record-owner compound option is set last; it needs the section's factory, not
			// just strings.
			RecordOwnerOptionsAdapter.configureCompoundOption(def, options.getOption(RecordOwnerOptionsAdapter.OWNER_DEF));
		}

		/**
		 * Reads the four values back into a plain holder, translating the separator and building a
		 * fresh owner factory from the compound option.
		 */
		static SectionGeneralOptions createGeneralOptions(OptionSet options) throws DataModelException
		{
			if (!GENERAL_DEF.equals(options.getDefinition()))
			{
				throw new DataModelException("Unexpected option set: " + options);
			}
			String name = options.getOption(NAME_DEF).getValue();
			String recordName = options.getOption(RECORD_NAME_DEF).getValue();
			String recordSeparator = RECORD_SEPARATORS.toValue(options.getOption(RECORD_SEPARATOR_DEF).getValue());
			RecordOwnerFactory ownerFactory = RecordOwnerOptionsAdapter.createRecordOwnerFactory(options
					.getOption(RecordOwnerOptionsAdapter.OWNER_DEF));
			return new SectionGeneralOptions(name, recordName, recordSeparator, ownerFactory);
		}
	}

	private static final class FieldDefinitionAdapter
	{
		/**
		 * Used as the default length option value ("10") and as the length in every type
		 * auto-config.
		 */
		private static final int DEFAULT_FIELD_LENGTH = 10;

		private static final StringOption.Definition NAME_DEF = new StringOption.Definition("name", "fieldName",
				FixedLenConstants.get("field.option.name.display.name"), true, Collections.<String> emptyList(),
				new XmlTagNameValidator(), FixedLenConstants.get("field.option.name.description"));
		/**
		 * Allowed values are the option values of every ValueType constant, with STRING as the
		 * default.
		 */
		private static final StringOption.Definition TYPE_DEF = new StringOption.Definition("type", ValueType.STRING
				.toOptionValue(), FixedLenConstants.get("field.option.type.display.name"), false, OptionValueUtil
				.toOptionValues(EnumSet.allOf(ValueType.class)), null, FixedLenConstants
				.get("field.option.type.description"));
		/**
		 * Length is kept as text and must pass a positive-integer check; createFieldDefinition
		 * parses it back.
		 */
		private static final StringOption.Definition LENGTH_DEF = new StringOption.Definition("length", String
				.valueOf(DEFAULT_FIELD_LENGTH), FixedLenConstants.get("field.option.length.display.name"), true, Collections
				.<String> emptyList(), IntegerRangeValidator.createPositiveValidator(), FixedLenConstants
				.get("field.option.length.description"));
		private static final StringOption.Definition ALIGNMENT_DEF = new StringOption.Definition("alignment",
				FieldAlignment.LEFT.toOptionValue(), FixedLenConstants.get("field.option.alignment.display.name"),
				false, OptionValueUtil.toOptionValues(EnumSet.allOf(FieldAlignment.class)), null, FixedLenConstants
						.get("field.option.alignment.description"));
		/**
		 * Only the space special value is mapped, so padding is stored as the space option value
		 * or as the character itself.
		 */
		private static final SpecialValueMap PADDING_VALUES = SpecialValueMap.create(Arrays
				.<SpecialValue> asList(CommonSpecialValues.SPACE));
		/**
		 * The padding value must pass a one-to-one length check that is aware of the space special
		 * value.
		 */
		private static final StringOption.Definition PADDING_DEF = new StringOption.Definition("padding",
				CommonSpecialValues.SPACE.getOptionValue(), FixedLenConstants.get("field.option.padding.display.name"), true, Collections.<String> emptyList(),
				new StringLengthValidator(1, 1, PADDING_VALUES), FixedLenConstants
						.get("field.option.padding.description"));

		/**
		 * Applying this auto-config replaces all five field options with those of a new decimal
		 * field: an empty name, length 10, and whatever type, alignment and padding
		 * newDecimalDefinition sets.
		 */
		private static final OptionSet.AutoConfig DECIMAL_AUTO_CONFIG = new OptionSet.AutoConfig()
		{
			public String getDisplayName()
			{
				return ValueType.DECIMAL.toOptionValue();
			}

			public void configure(OptionSet options)
			{
				fillOptionSet(FieldDefinition.newDecimalDefinition("", FieldDefinitionAdapter.DEFAULT_FIELD_LENGTH),
						options);
			}
		};
		private static final OptionSet.AutoConfig INTEGER_AUTO_CONFIG = new OptionSet.AutoConfig()
		{
			public String getDisplayName()
			{
				return ValueType.INTEGER.toOptionValue();
			}

			public void configure(OptionSet options)
			{
				fillOptionSet(FieldDefinition.newIntegerDefinition("", FieldDefinitionAdapter.DEFAULT_FIELD_LENGTH),
						options);
			}
		};
		private static final OptionSet.AutoConfig STRING_AUTO_CONFIG = new OptionSet.AutoConfig()
		{
			public String getDisplayName()
			{
				return ValueType.STRING.toOptionValue();
			}

			public void configure(OptionSet options)
			{
				fillOptionSet(FieldDefinition.newStringDefinition("", FieldDefinitionAdapter.DEFAULT_FIELD_LENGTH),
						options);
			}
		};
		/**
		 * Three auto-configs are offered in the order string, integer, decimal; the five options
		 * use the order given here.
		 */
		private static final OptionSet.Definition FIELDSET_DEF = new OptionSet.Definition("field",
				FixedLenConstants.get("field.option.set.display.name"), Arrays
						.<StringOption.Definition> asList(NAME_DEF, TYPE_DEF, LENGTH_DEF, ALIGNMENT_DEF, PADDING_DEF), Arrays
						.<OptionSet.AutoConfig> asList(STRING_AUTO_CONFIG, INTEGER_AUTO_CONFIG, DECIMAL_AUTO_CONFIG),
				FixedLenConstants.get("field.option.set.description"));

		static void fillOptionSet(FieldDefinition fieldDef, OptionSet options)
		{
			options.getOption(NAME_DEF).setValue(fieldDef.getName());
			options.getOption(TYPE_DEF).setValue(fieldDef.getType().toOptionValue());
			options.getOption(LENGTH_DEF).setValue(String.valueOf(fieldDef.getLength()));
			options.getOption(ALIGNMENT_DEF).setValue(fieldDef.getAlignment().toOptionValue());
			// The padding char is turned into a one-character string, then into its option value,
			// so ' ' is stored as the space special value.
			options.getOption(PADDING_DEF).setValue(PADDING_VALUES.toOptionValue(String.valueOf(fieldDef.getPadding())));
		}

		/**
		 * Rejects any set that isn't a field set, then reads and converts each option. Type and
		 * alignment are looked up among their enum constants by option value.
		 */
		static FieldDefinition createFieldDefinition(OptionSet options) throws DataModelException
		{
			if (!FIELDSET_DEF.equals(options.getDefinition()))
			{
				throw new DataModelException("Unexpected option set: " + options);
			}
			String name = options.getOption(NAME_DEF).getValue();
			String typeName = options.getOption(TYPE_DEF).getValue();
			ValueType type = OptionValueUtil.findFromValue(typeName, Arrays.asList(ValueType.values()));
			String lengthString = options.getOption(LENGTH_DEF).getValue();
			int length;
			try
			{
				// The validator on LENGTH_DEF isn't relied on here. A value such as "abc" still
				// gets a DataModelException reading "abc is not an integer".
				length = Integer.parseInt(lengthString);
			}
			catch (NumberFormatException e)
			{
				throw new DataModelException(String.format("%s is not an integer", lengthString));
			}
			String alignmentName = options.getOption(ALIGNMENT_DEF).getValue();
			FieldAlignment alignment = OptionValueUtil.findFromValue(alignmentName, Arrays.asList(FieldAlignment
					.values()));
			String paddingValue = options.getOption(PADDING_DEF).getValue();
			// Maps the stored option value back to the real padding text; only its first char is
			// used, so " " gives ' '.
			paddingValue = PADDING_VALUES.toValue(paddingValue);
			if (paddingValue.length() > 0)
			{
				char padding = paddingValue.charAt(0);
				return new FieldDefinition(name, type, length, alignment, padding);
			}
			else
			{
				// An empty padding value can't give a char, so the field is rejected.
				throw new DataModelException("No padding");
			}
		}
	}

	private static class RecordOwnerOptionsAdapter
	{
		/**
		 * Builds the child option whenever the owner type changes. It returns null for an unknown
		 * type and for GREEDY, which has no child definition.
		 */
		private static final CompoundOption.ChildOptionGenerator OWNER_OPTIONS_GENERATOR = new CompoundOption.ChildOptionGenerator()
		{
			public Option generate(StringOption parentOption)
			{
				OwnerType ownerType = OptionValueUtil.findFromValue(parentOption.getValue(), OwnerType.values());
				return ownerType == null || ownerType.getOptionDefinition() == null ? null : ownerType
						.getOptionDefinition().newOption();
			}
		};
		/**
		 * The owner type defaults to GREEDY; its choices are the option values of all OwnerType
		 * constants.
		 */
		private static final StringOption.Definition OWNER_TYPE_DEF = new StringOption.Definition("ownerType",
				OwnerType.GREEDY.toOptionValue(), FixedLenConstants.get("record.owner.option.type.display.name"), false,
				OptionValueUtil.toOptionValues(Arrays.asList(OwnerType.values())), null, FixedLenConstants
						.get("record.owner.option.type.description"));
		private static final CompoundOption.Definition OWNER_DEF = new CompoundOption.Definition("recordOwner",
				FixedLenConstants.get("record.owner.option.type.display.name"), OWNER_TYPE_DEF, OWNER_OPTIONS_GENERATOR,
				FixedLenConstants.get("record.owner.option.type.description"));

		/**
		 * Each owner type pairs its option value with the definition of its child option, or with
		 * null when it needs none. FIXED_COUNT takes a positive count defaulting to "1", and XPATH
		 * takes an expression that must pass XPathValidator.
		 */
		private static enum OwnerType implements OptionValueProvider
		{
			FIXED_COUNT("fixedCount", new StringOption.Definition("recordCount", "1", FixedLenConstants
					.get("record.owner.fixed.count.option.record.count.display.name"), true, Collections
					.<String> emptyList(), IntegerRangeValidator.createPositiveValidator(), FixedLenConstants
					.get("record.owner.fixed.count.option.record.count.description"))), GREEDY("greedy", null), XPATH(
					"xpath", new StringOption.Definition("xpath", "count($section/*) < 1", FixedLenConstants
							.get("record.owner.xpath.option.xpath.display.name"), true, Collections.<String> emptyList(), new XPathValidator(
							XPathRecordOwnerFactory.createXPathObject()), FixedLenConstants
							.get("record.owner.xpath.option.xpath.description")));

			private final String _optionValue;
			private final Option.Definition<?> _optionDef;

			private OwnerType(String optionValue, Option.Definition<?> def)
			{
				_optionValue = optionValue;
				_optionDef = def;
			}

			public String toOptionValue()
			{
				return _optionValue;
			}

			Option.Definition<?> getOptionDefinition()
			{
				return _optionDef;
			}
		}

		/**
		 * Sets the parent value first, because the child option is read only after that. A missing
		 * child is logged as a warning and its value is left unset. A factory of any other class
		 * raises IllegalArgumentException.
		 */
		static void configureCompoundOption(SectionDefinition def, CompoundOption option)
		{
			RecordOwnerFactory ownerFactory = def.getRecordOwnerFactory();
			if (ownerFactory instanceof GreedyRecordOwnerFactory)
			{
				option.setParentOptionValue(OwnerType.GREEDY.toOptionValue());
			}
			else if (ownerFactory instanceof FixedCountRecordOwnerFactory)
			{
				String optionValue = OwnerType.FIXED_COUNT.toOptionValue();
				option.setParentOptionValue(optionValue);
				StringOption fixedCountOption = (StringOption) option.getChildOption();
				if (fixedCountOption != null)
				{
					fixedCountOption.setValue(String.valueOf(((FixedCountRecordOwnerFactory) ownerFactory)
							.getTargetCount()));
				}
				else
				{
					Logger.getLogger().warn("Unrecognized option value: " + optionValue);
				}
			}
			else if (ownerFactory instanceof XPathRecordOwnerFactory)
			{
				String optionValue = OwnerType.XPATH.toOptionValue();
				option.setParentOptionValue(optionValue);
				StringOption xpathOption = (StringOption) option.getChildOption();
				if (xpathOption != null)
				{
					xpathOption.setValue(((XPathRecordOwnerFactory) ownerFactory).getXPath());
				}
				else
				{
					Logger.getLogger().warn("Unrecognized option value: " + optionValue);
				}
			}
			else
			{
				throw new IllegalArgumentException("Unexpected owner factory type " + ownerFactory.getClass().getName());
			}
		}

		/**
		 * Checks run in this order: the definition, a known owner type, a child present only when
		 * one is required, and a child of the right definition. After the null check at 451 the
		 * child can be dereferenced at 456.
		 */
		static RecordOwnerFactory createRecordOwnerFactory(CompoundOption option) throws DataModelException
		{
			if (!OWNER_DEF.equals(option.getDefinition()))
				throw new DataModelException("Unexpected option: " + option);
			OwnerType type = OptionValueUtil.findFromValue(option.getParentOptionValue(), OwnerType.values());
			Option child = option.getChildOption();
			if (type == null)
				throw new DataModelException("Unexpected value for record owner factory: "
						+ option.getParentOptionValue());
			if (type.getOptionDefinition() != null && child == null)
				throw new DataModelException("No child option but expected " + type.getOptionDefinition().getId());
			if (type.getOptionDefinition() == null && child != null)
				throw new DataModelException("Should not be any child option but found "
						+ child.getDefinition().getId());
			if (type.getOptionDefinition() != null && !type.getOptionDefinition().equals(child.getDefinition()))
				throw new DataModelException("Unexpected option: " + child);

			RecordOwnerFactory factory;
			switch (type)
			{
			case GREEDY:
				factory = new GreedyRecordOwnerFactory();
				break;
			// For example, a child value of "3" gives a fixed-count factory with target 3, while
			// "x" becomes a DataModelException wrapping the NumberFormatException.
			case FIXED_COUNT:
				try
				{
					int count = Integer.parseInt(((StringOption) child).getValue());
					factory = new FixedCountRecordOwnerFactory(count);
				}
				catch (NumberFormatException e)
				{
					throw new DataModelException(e);
				}
				break;
			case XPATH:
				String xpath = ((StringOption) child).getValue();
				factory = new XPathRecordOwnerFactory(xpath);
				break;
			// Every current constant has a case, so this is reached only for a constant without
			// one.
			default:
				throw new IllegalArgumentException("Unexpected owner type: " + type.name());
			}
			return factory;
		}
	}

	/**
	 * Immutable holder that carries the general-set values into the SectionDefinition constructor
	 * in createSectionDefinition.
	 */
	private static final class SectionGeneralOptions
	{
		private final String _name;
		private final String _recordName;
		private final String _recordSeparator;
		private final RecordOwnerFactory _recordOwnerFactory;

		SectionGeneralOptions(String name, String recordName, String recordSeparator,
				RecordOwnerFactory recordOwnerFactory)
		{
			_name = name;
			_recordName = recordName;
			_recordSeparator = recordSeparator;
			_recordOwnerFactory = recordOwnerFactory;
		}

		String getName()
		{
			return _name;
		}

		String getRecordName()
		{
			return _recordName;
		}

		String getRecordSeparator()
		{
			return _recordSeparator;
		}

		RecordOwnerFactory getRecordOwnerFactory()
		{
			return _recordOwnerFactory;
		}
	}
}
