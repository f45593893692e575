package com.ellelia.plugin;

/** SKELETON applayer */
public class PlugInSet
{
}
