package com.ellelia.app;

/** SKELETON applayer */
public class App
{
}
