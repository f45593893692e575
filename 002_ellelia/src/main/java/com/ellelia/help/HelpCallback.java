package com.ellelia.help;

/** SKELETON applayer */
public interface HelpCallback
{
}
