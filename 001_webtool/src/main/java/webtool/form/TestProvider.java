package webtool.form;

/**
 * Gives the value each input of a form takes in one test.
 */
public interface TestProvider
{
    /**
     * @return the value of the input in the test, or null
     */
    FormMultiValue getValue(Input input);

    /**
     * @return the provider of data source values the test uses, or null
     */
    FormTestDataProvider getDataProvider();
}
