package com.ellelia.gui;

import com.ellelia.util.ClipboardItem;

/**
 * Something that can be copied to the clipboard and pasted.
 */
public interface Pasteable {
  ClipboardItem getClipboardCopy();
}
