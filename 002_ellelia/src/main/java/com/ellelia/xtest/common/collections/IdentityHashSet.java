package com.ellelia.xtest.common.collections;

/** SKELETON applayer */
public class IdentityHashSet
{
}
