package webtool.app;

import com.ellelia.file.ClassDescriptor;

/**
 * Describes a page of the preferences dialog: its name, the panel class that shows it and the
 * help topic for it. The configuration file lists the pages with its Tab entries.
 */
public class TabDescriptor extends ClassDescriptor
{
    private final String help;

    public TabDescriptor(String description, Class theClass, String help)
    {
        super(description, theClass);
        this.help = help;
    }

    /**
     * @return the help topic of the page, or null
     */
    public String getHelp()
    {
        return help;
    }
}
