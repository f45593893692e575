package com.ellelia.api.tool;

import com.ellelia.api.BrowserContentsInput;

/**
 * Represents browser input inside of a custom tool plug-in.
 *
 */
public interface IBrowserContentsInput
    extends IToolInput, BrowserContentsInput
{
}
