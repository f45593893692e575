package webtool.form;

import java.util.Iterator;

/**
 * A form input made of several tags (e.g. the buttons of a radio group); the scripts of each
 * tag are looked at.
 */
public interface TagContainer
{
    /**
     * @return the bodies of the tags of the input
     */
    Iterator<String> getTags();
}
