package com.ellelia.textparser.programming;

/**
 * ProgrammingConstants
 */
public interface ProgrammingConstants {
}
