/*
 * An option made of a string parent option and a child option that the Definition's
 * ChildOptionGenerator builds from the parent's value. Each time the parent value is set, the
 * child is rebuilt, so the child always follows the current parent value. Definition creates
 * instances and holds the generator. Definition equality uses the id, the parent definition and
 * the generator. Option equality uses the definition, the parent and the child.
 */
package com.ellelia.xml.convert;

import java.util.Arrays;
import java.util.List;

public final class CompoundOption implements Option {
	private final Definition _def;
	private final StringOption _parentOption;
	private Option _childOption;

	/**
	 * Implementations must define equals and hashCode, because the generator is part of Definition
	 * equality and hashing.
	 */
	public interface ChildOptionGenerator {
		Option generate(StringOption parentValue);

		boolean equals(Object rhs);

		int hashCode();
	}

	public static final class Definition implements Option.Definition<CompoundOption> {
		private final String _id;
		private final String _displayName;
		private final String _description;
		private final StringOption.Definition _parentOptionDef;
		private final ChildOptionGenerator _generator;

		public Definition(String id, String displayName,
				StringOption.Definition parentOptionDef, ChildOptionGenerator generator,
				String description) {
			_id = id;
			_displayName = displayName;
			_description = description;
			_parentOptionDef = parentOptionDef;
			_generator = generator;
		}

		public String getId() {
			return _id;
		}

		public String getDisplayName() {
			return _displayName;
		}

		public String getDescription() {
			return _description;
		}

		/**
		 * Creating the parent from its own definition triggers child generation in the
		 * constructor, so a new option already has a child.
		 */
		public CompoundOption newOption() {
			return new CompoundOption(this, _parentOptionDef.newOption());
		}

		/**
		 * Every compound option is accepted; the parent and child are not validated here.
		 */
		public OptionValidationResult validate(CompoundOption option) {
			return OptionValidationResult.OK_RESULT;
		}

		/**
		 * Display name and description are ignored, so two definitions that differ only in those
		 * are equal.
		 */
		public boolean equals(Object obj) {
			boolean result = this == obj;
			if (!result && obj instanceof Definition) {
				Definition other = (Definition) obj;
				result = getObjectsForEquals().equals(other.getObjectsForEquals());
			}
			return result;
		}

		public int hashCode() {
			return getObjectsForEquals().hashCode();
		}

		private List<?> getObjectsForEquals() {
			return Arrays.asList(_id, _parentOptionDef, _generator);
		}

		@Override
		public String toString() {
			return getObjectsForEquals().toString();
		}
	}

	private CompoundOption(Definition def, StringOption parentOption) {
		this(def, parentOption, null);
	}

	/**
	 * Re-setting the parent's existing value generates the child first. A non-null childOption
	 * then replaces it, which lets createCopy keep the copied child. A null one leaves the
	 * generated child.
	 */
	private CompoundOption(Definition def, StringOption parentOption, Option childOption) {
		_def = def;
		_parentOption = parentOption;
		setParentOptionValue(parentOption.getValue());
		if (childOption != null) {
			_childOption = childOption;
		}
	}

	public Definition getDefinition() {
		return _def;
	}

	/**
	 * Returns the top-level option.
	 *
	 * @return the top-level option
	 */
	public Option getParentOption() {
		return _parentOption;
	}

	/**
	 * Returns the value of the parent option as a String value. This method merely is a shortcut to
	 * calling <code>getParentOption().getValue()</code>.
	 *
	 * @return the value of the parent option
	 */
	public String getParentOptionValue() {
		return _parentOption.getValue();
	}

	/**
	 * Sets the value of the parent option as a String and regenerates the child option from it.
	 */
	public void setParentOptionValue(String value) {
		_parentOption.setValue(value);
		// Any changes made to the previous child are lost, because the generator builds a new
		// child from the new value.
		_childOption = _def._generator.generate(_parentOption);
	}

	/**
	 * Returns the option contained within the parent option.
	 *
	 * @return the child option contained within the parent
	 */
	public Option getChildOption() {
		return _childOption;
	}

	public CompoundOption createCopy() {
		// The child is copied separately so the copy keeps its child's state rather than a freshly
		// generated one.
		final Option childCopy = _childOption != null ? _childOption.createCopy() : null;
		return new CompoundOption(_def, _parentOption.createCopy(), childCopy);
	}

	public OptionValidationResult validate() {
		return getDefinition().validate(this);
	}

	public boolean equals(Object obj) {
		boolean result = this == obj;
		if (!result && obj instanceof CompoundOption) {
			CompoundOption other = (CompoundOption) obj;
			result = getObjectsForEquals().equals(other.getObjectsForEquals());
		}
		return result;
	}

	/**
	 * The hash includes the parent and the current child, so it can change after
	 * setParentOptionValue; a mutated option may no longer be found as a hash key.
	 */
	public int hashCode() {
		return getObjectsForEquals().hashCode();
	}

	private List<?> getObjectsForEquals() {
		return Arrays.asList(_def, _parentOption, _childOption);
	}
}
