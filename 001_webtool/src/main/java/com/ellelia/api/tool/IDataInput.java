package com.ellelia.api.tool;

/** SKELETON applayer */
public interface IDataInput
{
}
