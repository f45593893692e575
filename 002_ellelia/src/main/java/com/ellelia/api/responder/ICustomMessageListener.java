package com.ellelia.api.responder;

/** SKELETON applayer */
public interface ICustomMessageListener
{
}
