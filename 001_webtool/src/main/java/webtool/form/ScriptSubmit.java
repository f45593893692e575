package webtool.form;

/**
 * An input and the event of it whose script submits the form, as read from a test file.
 */
class ScriptSubmit
{
    final Input input;
    final String event;

    ScriptSubmit(Input input, String event)
    {
        this.input = input;
        this.event = event;
    }
}
