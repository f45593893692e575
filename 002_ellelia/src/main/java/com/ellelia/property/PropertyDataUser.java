package com.ellelia.property;

/** SKELETON applayer */
public interface PropertyDataUser
{
}
