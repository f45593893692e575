package com.ellelia.property;

/** SKELETON applayer */
public class PropertyUtil
{
}
