package webtool.link;

/**
 * The action of a form.
 */
public class FormLink extends LinkType
{
    /** Links of this kind found anywhere. */
    public static final FormLink type = new FormLink();

    public static final FormLink FORM_ACTION = new FormLink("form", "action");

    public FormLink()
    {
    }

    public FormLink(String tag, String attribute)
    {
        super(tag, attribute);
    }
}
