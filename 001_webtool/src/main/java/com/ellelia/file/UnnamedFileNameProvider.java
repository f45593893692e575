package com.ellelia.file;

/**
 * UnnamedFileNameProvider
 */
public class UnnamedFileNameProvider {
}
