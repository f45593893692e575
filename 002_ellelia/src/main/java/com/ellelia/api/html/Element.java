package com.ellelia.api.html;

/** SKELETON applayer */
public interface Element
{
}
