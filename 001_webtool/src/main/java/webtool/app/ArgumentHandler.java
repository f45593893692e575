/*
 * Contract for components that take an array of command strings and return an int.
 */
package webtool.app;

public interface ArgumentHandler{
    public  int processArguments(String commands[]);
}
