package com.ellelia.textparser;

/**
 * EnclosingNode
 */
public interface EnclosingNode {
}
