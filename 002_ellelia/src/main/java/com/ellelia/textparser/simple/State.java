package com.ellelia.textparser.simple;

/**
 * State
 */
public class State {
}
