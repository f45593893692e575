package com.ellelia.xtest.common.reflect;

/** SKELETON applayer */
public class GenericObjectValue
{
}
