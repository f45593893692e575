package com.ellelia.gui.stub;

/**
 * Supplies an XPath expression, starting from the given one.
 */
@Deprecated
public interface XPathExpressionChooser {

    /**
     * The caller ignores a result without content and keeps its current expression.
     */
    public String getXPathExpression(String initialExpression);
}
