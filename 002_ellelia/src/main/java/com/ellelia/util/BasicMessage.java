package com.ellelia.util;

/**
 * BasicMessage
 */
public class BasicMessage {
}
