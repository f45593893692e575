package webtool.monkey;

import com.ellelia.util.AppLogger;
import com.ellelia.util.Util;

import java.util.Vector;

import webtool.app.WebtoolConstants;
import webtool.data.IntegerTestValue;
import webtool.data.StringTestValue;
import webtool.data.TestValue;
import webtool.form.EmptyTestValue;
import webtool.form.FormErrorCollector;
import webtool.form.FormMultiValue;
import webtool.form.Input;
import webtool.form.InputButton;
import webtool.form.InputCheckBox;
import webtool.form.InputFile;
import webtool.form.InputHidden;
import webtool.form.InputImage;
import webtool.form.InputPassword;
import webtool.form.InputRadio;
import webtool.form.InputSubmit;
import webtool.form.InputText;
import webtool.form.InputVisitor;
import webtool.form.Select;
import webtool.form.SelectTestValue;
import webtool.form.TextArea;

/**
 * Used to validate form input parameters for this monkey.  Does not do every type of Input, just
 * those required for special processing by the test form classes.
 */

public class InputValidator implements InputVisitor {
   /**
    * Prefix for the firewall log line written when a Select's fixed value is of a type this
    * validator does not handle.
    */
   private static final String NL_UNEXPECTED = "Unexpected ";
   FormMultiValue  value;
   /**
    * Result of the current traversal. Set true once per validate() or update() call, and only ever
    * cleared during the visit.
    */
   boolean ok;
   /**
    * When true, each visit that finds a problem also resets the value to its default. Only
    * update() sets it.
    */
   boolean modify = false;
   FormErrorCollector collector;

/**
 * Simple creator.
 */
public InputValidator() {
}
/**
 * Used if the caller wants to collect error messages for each Input element
 * rather than just returning boolean values.
 * @param collector webtool.form.FormErrorCollector
 */
public InputValidator(FormErrorCollector collector) {
   this.collector = collector;
}
/**
 * Convenience checks to see if a given Input and MultiValue
 * are "compatable".  That is they will not throw any errors when
 * processed by this validator.
 * @param input a hierarchy that can be validated
 * @param value the values associated with this hierarchy
 * @return whether they are compatble
 */
public boolean validate(Input input, FormMultiValue value) {
   // Kept in a field because the visit methods receive only the Input.
   this.value = value;
   ok = true;
   modify = false;
   input.accept(this);
   return ok;
}
/**
 * Validates the given Input and MultiValue, resetting invalid
 * selections to their default values.
 * @param input a hierarchy that can be validated
 * @param value the values associated with this hierarchy
 * @return the given values
 */
public FormMultiValue  update(Input input, FormMultiValue value) {
   this.value = value;
   ok = true;
   modify = true;
   input.accept(this);
   return value;
}
/**
 * Visit method.
 */
public void visit(InputButton b) {}

/**
 * Visit method.
 */
public void visit(InputCheckBox c) {}

/**
 * Visit method.
 */
public void visit(InputFile f) {}

/**
 * Visit method.
 */
public void visit(InputHidden h) {}

/**
 * Visit method.
 */
public void visit(InputImage i) {}

/**
 * Visit method.
 */
public void visit(InputPassword i) {}

/**
 * Visit method.
 */
public void visit(InputRadio r) {
   // A fixed value takes precedence. The index is checked only when no fixed value is selected.
   TestValue fixed = getFixedValueIfSelected();
   if (fixed != null) {
      if ((fixed instanceof StringTestValue) && fixed.toString() != null) {
         Vector options = r.getOptions();
         // The comparison is by String equality against the radio's option list.
         if (!options.contains(fixed.toString())) {
            ok = false;
            if (collector != null) {
               collector.report(WebtoolConstants.get("radio.button.element.compound", r.getName(), fixed.toString()));
            }
            if (modify) {
               // We changed the option to an invalid value so change it to a valid default value.
               value.selectDefaultValue();
            }
         }
      }
   } else if (value != null) {
         // Verify that we are selecting a valid index and not something greater than the options size.
      TestValue testValue = value.getIndexTestValue();
      // Reference comparison. The index is checked only when the index value is the one currently
      // selected, so a stale index that is not in use is left alone.
      if (testValue == value.getSelectedTestValue() && testValue instanceof IntegerTestValue) {
         int index = ((IntegerTestValue) testValue).intValue();
         // Only the upper bound is tested. With 3 options, index 3 fails and index 2 passes.
         if (index >= r.getOptions().size()) {
            ok = false;
            reportBadIndex(r, index);
            if (modify) {
               // We changed the option index to an invalid value so change it to a valid default value.
               value.selectDefaultValue();
            }
         }
      }
   }
}

/**
 * Visit method.
 */
public void visit(InputSubmit s) {}

/**
 * Visit method.
 */
public void visit(InputText t) {}

/**
 * Visit method.
 */
public void visit(Select s) {
   TestValue fixed = getFixedValueIfSelected();
   if (fixed != null) {
      if (fixed instanceof StringTestValue) {
            // selected string value stored in MultiValue must match with a valid Select option.
         if (validateIsSingle(s)) {// if VALID so validateOption()
            if (!validateOption(s, fixed.toString())) {
               ok = false;
            }
         }
      } else if (fixed instanceof SelectTestValue) {
         // A SelectTestValue is valid only for a Select that allows multiple selections.
         if (validateIsMultiple(s)) {// if VALID so validateOption()
            String[] opts = ((SelectTestValue) fixed).getStringValues();
            for (int i = 0; i < opts.length; i++) {
               if (!validateOption(s, opts[i])) {
                  ok = false;
                  // Stops at the first missing option, so only that one is reported.
                  break;
               }
            }
         }
      } else if (!(fixed instanceof EmptyTestValue)) {
         // An EmptyTestValue is accepted silently. Any other type is logged but does not clear ok.
         AppLogger.firewall(NL_UNEXPECTED + Util.debugString(fixed));
      }
      // The value is reset once per visit, not once per bad option.
      if (!ok && modify) {
         value.selectDefaultValue();
      }
   } else if (value != null) {
         // Verify that we are selecting a valid index and not something greater than the options size.
      TestValue testValue = value.getIndexTestValue();
      // As with radios, the index is validated only when it is the selected value.
      if (testValue == value.getSelectedTestValue()) {
         if (testValue instanceof IntegerTestValue) {
            if (validateIsSingle(s)) {// if VALID so validateIndex()
               int index = ((IntegerTestValue) testValue).intValue();
               if (!validateIndex(s, index)) {
                  ok = false;
               }
            }
         } else if (testValue instanceof SelectTestValue) {
            if (validateIsMultiple(s)) {// if VALID so validateIndex()
               int[] ints = ((SelectTestValue) testValue).getIntValues();
               for (int i = 0; i < ints.length; i++) {
                  if (!validateIndex(s, ints[i])) {
                     ok = false;
                     break;
                  }
               }
            }
         }
      }
      if (!ok && modify) {
         value.selectDefaultValue();
      }
   }
}

/**
 * Visit method.
 */
public void visit(TextArea t) {}

/**
 * Indicates whether two given Input's are compatible.  They are compatible if they are
 * the same class or if each of them is an InputText or a TextArea.
 */
public static boolean inputsAreCompatible(Input a, Input b) {
   // Inputs of the same class are always compatible. Text fields and text areas are also
   // interchangeable with each other.
   if (a.getClass() == b.getClass()) {
      return true;
   }
   if ((a instanceof InputText) || (a instanceof TextArea)) {
      if ((b instanceof InputText) || (b instanceof TextArea)) {
         return true;
      }
   }
   return false;
}
/**
 * Returns the TestValue for the Input if it is "selected".
 */
private TestValue getFixedValueIfSelected() {
   if ((value != null) && value.isFixed()) {
      return value.getFixedTestValue();
   }
   return null;
}
/**
 * Validate that selected the given index for the given Select.
 */
private boolean validateIndex(Select s, int index) {
   // Same upper-bound-only rule as for radios. With 3 options, index 3 is rejected.
   if (index >= s.getOptions().size()) { // not valid
      reportBadIndex(s, index);
      return false;
   } else { // valid
      return true;
   }
}
/**
 * Report bad index into the select.
 */
private void reportBadIndex(Input input, int index) {
   if (collector != null) {
      // The message arguments are, in order: input type, name, and the bad index.
      Object[] obj = {input.getType(), input.getName(), String.valueOf(index)};
      collector.report(WebtoolConstants.get("input.element.named", obj));
   }
}
/**
 * Validate that multiple selecrtions were allowed.
 */
private boolean validateIsMultiple(Select s) {
   if (!s.isMultiple()) { // not valid
      ok = false;
      if (collector != null) {
         collector.report(WebtoolConstants.get("select.element.named.compound3", s.getName()));
      }
      return false;
   } else { // valid
      return true;
   }
}
/**
 * Validate that single selection was allowed.
 */
private boolean validateIsSingle(Select s) {
   if (s.isMultiple()) { // not valid
      ok = false;
      if (collector != null) {
         collector.report(WebtoolConstants.get("select.element.named.compound", s.getName()));
      }
      return false;
   } else { // valid
      return true;
   }
}
/**
 * Validate that the given option exists in the given Select.
 */
private boolean validateOption(Select s, String option) {
   if (!s.containsOption(option)) { // not valid
      ok = false;
      if (collector != null) {
         Object[] obj = {s.getType(), s.getName(), option};
         collector.report(WebtoolConstants.get("input.element.named2", obj));
      }
      return false;
   } else { // valid
      return true;
   }
}
}
