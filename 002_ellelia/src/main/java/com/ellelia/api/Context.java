package com.ellelia.api;

/** SKELETON applayer */
public interface Context
{
}
