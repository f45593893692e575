package com.ellelia.java.javacc;

/**
 * Token
 */
public class Token {
}
