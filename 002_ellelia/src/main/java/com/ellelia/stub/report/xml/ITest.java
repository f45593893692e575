package com.ellelia.stub.report.xml;

import java.util.List;

/**
 * Represents a Test or TestSuite element.
 */
public interface ITest
{
    /**
     * Return the duration attribute value.
     * 
     * @return The duration attribute value.
     */
    public long getDuration();

    /**
     * Return the failure attribute value.
     * 
     * @return The failure attribute value.
     */
    public int getFailure();

    /**
     * Return the name attribute value.
     * 
     * @return The name attribute value.
     */
    public String getName();

    /**
     * Return the percentagePassed attribute value.
     * 
     * @return The percentagePassed attribute value.
     */
    public float getPercentagePassed();

    /**
     * Return the ran attribute value.
     * 
     * @return The ran attribute value.
     */
    public int getRan();

    /**
     * Return the skipped attribute value.
     * 
     * @return The skipped attribute value.
     */
    public int getSkipped();

    /**
     * Return the type attribute value for the Summary tag.
     * 
     * @return The type attribute value for the Summary tag.
     */
    public String getType();

    /**
     * Return a list of nonfunctional test failures.
     * 
     * @return A list of nonfunctional test failures.
     */
    public List<Error> getErrors();
}
