package com.ellelia.api.message;

/** SKELETON applayer */
public interface ICustomXMLConverter
{
}
