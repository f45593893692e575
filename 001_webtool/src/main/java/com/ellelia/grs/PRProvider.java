package com.ellelia.grs;

/** SKELETON applayer */
public interface PRProvider
{
}
