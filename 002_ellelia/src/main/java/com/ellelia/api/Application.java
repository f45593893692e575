package com.ellelia.api;

/** SKELETON applayer */
public class Application
{
}
