package com.ellelia.api.message;

/** SKELETON applayer */
public class DefaultXMLMessage
{
}
