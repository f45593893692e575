package com.ellelia.xtest.insure.client.event;

/** SKELETON applayer */
public interface ITracedMethodDataEvent
{
}
