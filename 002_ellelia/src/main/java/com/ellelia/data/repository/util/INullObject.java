package com.ellelia.data.repository.util;

/**
 * Marks a value that stands for a missing (null) value, such as an empty list returned for a
 * field that is not set, so that it can be told apart from an ordinary empty value.
 */
public interface INullObject
{
}
