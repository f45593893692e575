package com.ellelia.xtest.application.api.tool;

/** SKELETON applayer */
public interface IApplicationTool
{
}
