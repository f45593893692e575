package com.ellelia.api.transport;

/** SKELETON applayer */
public class CustomTransportConfiguration
{
}
