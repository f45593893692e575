package webtool.data;

/**
 * Makes a test value from the current state of its owner, e.g. the terms listed in a control.
 */
public interface TestValueProvider
{
    TestValue createTestValue();
}
