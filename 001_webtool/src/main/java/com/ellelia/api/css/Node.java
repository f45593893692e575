package com.ellelia.api.css;

/** SKELETON applayer */
public interface Node
{
}
