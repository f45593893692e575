package com.ellelia.util;

/**
 * CalculateCheckSum
 */
public class CalculateCheckSum {
}
