package com.ellelia.util;

/**
 * Provides a short summary and details of an error.
 */
public interface ErrorDetailsProvider {
    /**
     * Returns short error message.
     */
    public String getSummary();
    
    /**
     * Returns error details. Why did the exception occur?
     * How to solve this problem? What are the side effects?
     */
    public String getDetails();
}
