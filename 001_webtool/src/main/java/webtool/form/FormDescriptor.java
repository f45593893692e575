package webtool.form;

import java.util.Vector;

/**
 * A form as seen by its tests: a name and its inputs.
 */
public interface FormDescriptor
{
    String getName();

    /**
     * @return the inputs of the form, in document order
     */
    Vector<Input> getElements();

    /**
     * @return the inputs with the name
     */
    Vector<Input> lookupInput(String name);
}
