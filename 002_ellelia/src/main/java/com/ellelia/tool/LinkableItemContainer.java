package com.ellelia.tool;

/**
 * Marks a tool that holds items which other items can be linked to (such as
 * the assertions of an assertion tool).
 */
public interface LinkableItemContainer {
}
