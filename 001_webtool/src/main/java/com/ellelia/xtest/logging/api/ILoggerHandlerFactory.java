package com.ellelia.xtest.logging.api;

/** SKELETON applayer */
public interface ILoggerHandlerFactory
{
}
