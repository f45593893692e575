package com.ellelia.api.tool;

/**
 * The input a custom tool runs on. Its sub-interfaces say what kind of input it is (text, XML,
 * a stream of data, traffic, browser contents).
 */
public interface IToolInput
{
}
