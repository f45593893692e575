package webtool.gui;

import java.util.Collection;

/**
 * A tool offered in the IDE plug-in's menus: its name, the name of its icon, and the file
 * patterns (such as "*.html") it is offered for.
 */
class WSADPlugInTool
{
    final String name;
    final String icon;
    final Collection ext;

    WSADPlugInTool(String name, String icon, Collection ext)
    {
        this.name = name;
        this.icon = icon;
        this.ext = ext;
    }

    public String toString()
    {
        return name;
    }
}
