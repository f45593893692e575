package com.ellelia.api.transport;

/** SKELETON applayer */
public interface ICustomTransport
{
}
