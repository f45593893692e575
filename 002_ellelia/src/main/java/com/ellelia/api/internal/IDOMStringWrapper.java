package com.ellelia.api.internal;

/** SKELETON applayer */
public interface IDOMStringWrapper
{
}
