package webtool.monkey;

import webtool.form.Input;

/**
 * A submit done by a script of an input: the input, and the key and value it sets.
 */
class InputKeyValue
{
    final Input input;
    final String key;
    final String value;

    InputKeyValue(Input input, String key, String value)
    {
        this.input = input;
        this.key = key;
        this.value = value;
    }
}
