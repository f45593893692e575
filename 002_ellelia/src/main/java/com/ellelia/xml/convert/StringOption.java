/*
 * A text-valued option and its definition. The definition holds the id, default, display texts,
 * whether free text is allowed, the allowed values and an optional extra validator, and it creates
 * options that start at the default. Options are built only through newOption or createCopy,
 * because the constructor is private. Validation passes from the option to its definition, which
 * checks the allowed-values list and then any custom validator. Both classes compare by value.
 */
package com.ellelia.xml.convert;

import com.ellelia.util.StringUtil;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public final class StringOption implements Option {
    
	public static final class Definition implements Option.Definition<StringOption> {
        private final String _id;
        private final String _defaultValue;
        private final String _displayName;
        private final String _description;
        private final boolean _editable;
        private final List<String> _possibleValues;
        private final OptionValidator<StringOption> _validator;

        public Definition( String id,
        				   String defaultValue,
                           String displayName,
                           boolean editable,
                           List<String> possibleValues,
                           OptionValidator<StringOption> validator,
                           String description) {
        	_id = id;
            _defaultValue = defaultValue;
            _displayName = displayName;
            _editable = editable;
            _possibleValues = possibleValues;
            _validator = validator;
            _description = description;
        }
        
        public Definition( String id,
				   		   String defaultValue,
				   		   String displayName,
				   		   boolean editable,
				   		   List<String> possibleValues ) {
        	// Without a validator only the allowed-values check applies, and the description is
        	// the empty string.
        	this( id, defaultValue, displayName, editable, possibleValues, null, "" );
        }

        public Definition( String id,
						   String defaultValue,
						   String displayName ) {
	        // Editable with no allowed values, so any value passes validation.
	        this( id, defaultValue, displayName, true, Collections.<String>emptyList() );
        }

        public String getId() {
	        return _id;
        }

        public StringOption newOption() {
	        return new StringOption( this, _defaultValue );
        }

        public String getDisplayName() {
	        return _displayName;
        }

        public String getDescription() {
	        return _description;
        }

		public boolean getEditable() {
			return _editable;
		}

		public List<String> getPossibleValues() {
			return _possibleValues;
		}
		@Override
		public boolean equals(Object obj) {
			boolean result = this == obj;
			if(!result && obj instanceof Definition) {
				Definition other = (Definition)obj;
				result = getObjectsForEquals().equals(other.getObjectsForEquals());
			}
			return result;
		}
		@Override
		public int hashCode() {
			return getObjectsForEquals().hashCode();
		}
		/**
		 * Display name, description and validator are left out, so two definitions that differ
		 * only in those compare equal and share a hash code.
		 */
		private List<?> getObjectsForEquals() {
			return Arrays.asList(_id, _defaultValue, _editable, _possibleValues);
		}

		@Override
		public String toString() {
			return _id;
		}

		public OptionValidationResult validate(StringOption option) {
			// The list is checked only when the definition is not editable: for the normalizeSpace
			// definition, the value "yes" gives an ERROR listing "true, false". A non-editable
			// definition with an empty list rejects every value.
			if(!_editable && !_possibleValues.contains(option.getValue())) {
				return new OptionValidationResult(OptionValidationResult.Status.ERROR, 
						XmlConvertConstants.get("string.option.validation.error.not.in.list.of.acceptable.values", 
								option.getValue(), 
								StringUtil.join(", ", _possibleValues)));
			}
			// The custom validator runs only after the list check passes, and its result is
			// returned as is.
			return _validator != null ? _validator.validate(option) : OptionValidationResult.OK_RESULT;
        }
    }

    private final Definition _def;

    private String _value;

    private StringOption( Definition def, String value ) {
        _def = def;
        _value = value;
    }

	public StringOption.Definition getDefinition() {
        return _def;
    }

    public String getValue() {
        return _value;
    }

    public void setValue( String value ) {
        _value = value;
    }

    public StringOption createCopy() {
	    // The copy shares the definition and value, so it equals the original until either one
	    // changes.
	    return new StringOption( _def, _value );
    }

    public OptionValidationResult validate() {
        return getDefinition().validate( this );
    }

    public boolean equals( Object obj ) {
    	boolean result = this == obj;
    	if(!result && obj instanceof StringOption) {
    		StringOption other = (StringOption)obj;
    		result = getObjectsForEquals().equals(other.getObjectsForEquals());
    	}
    	return result;
    }

	public int hashCode() {
		return getObjectsForEquals().hashCode();
	}

	private List<?> getObjectsForEquals() {
		return Arrays.asList(_def, _value);
	}
	@Override
	public String toString() {
		// Prints the definition id and the value, e.g. [normalizeSpace, false].
		return getObjectsForEquals().toString();
	}
}
