package com.ellelia.gui;


/**
 * A string setting chosen from a list.
 */
public class ApplyableStringEnumerationConfiguration extends AbstractApplyableConfiguration {
}
