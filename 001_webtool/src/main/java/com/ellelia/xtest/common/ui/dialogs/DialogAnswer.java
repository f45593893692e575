package com.ellelia.xtest.common.ui.dialogs;

/** SKELETON applayer */
public class DialogAnswer
{
}
