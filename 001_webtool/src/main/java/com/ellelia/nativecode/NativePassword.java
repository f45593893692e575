package com.ellelia.nativecode;

/** SKELETON applayer */
public class NativePassword
{
}
