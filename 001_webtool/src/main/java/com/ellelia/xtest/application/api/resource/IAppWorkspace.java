package com.ellelia.xtest.application.api.resource;

/** SKELETON applayer */
public interface IAppWorkspace
{
}
