package com.ellelia.xtest.application.api;

/** SKELETON applayer */
public interface IIDEApplication
{
}
