package com.ellelia.stub;

/**
 * Base stub exception class.
 */
public class StubException extends Exception
{
    /**
     * MQ configuration classes
     */

    private static final String NL_COM_IBM_MQ = "com/ibm/mq"; //$NON-NLS-1$


    /**
     * Construct.
     */
    public StubException()
    {
        // no-op
    }

    /**
     * Construct.
     * @param message exception message
     */
    public StubException(String message)
    {
        super(message);
    }

    /**
     * Construct.
     * @param t root exception to wrap
     */
    public StubException(Throwable t)
    {
        super(t);
    }

    /**
     * Construct.
     * @param message exception message
     * @param t root exception to wrap
     */
    public StubException(String message, Throwable t)
    {
        super(message, t);
    }


    /**
     * Tells whether the chained nested exceptions include a NoClassDefFoundError with the message,
     * pointing to a missing MQ JAR.
     * @return <code>true</code> if missing MQ JAR
     */
    public boolean isMissingMQJars() {
        boolean ret = false;

        // The walk starts at the cause, not at this exception, and goes down the whole chain. The
        // first NoClassDefFoundError whose message names the com/ibm/mq package ends it.
        for(Throwable t = this.getCause(); t != null; t = t.getCause()) {
            if(t instanceof NoClassDefFoundError) {
                NoClassDefFoundError ne = (NoClassDefFoundError)t;
                String nif = ne.getMessage();
                // A null message counts as no match, and the search goes on to deeper causes. The
                // slash form matches how the JVM writes class names in this error.
                ret = (nif != null) ? nif.contains( NL_COM_IBM_MQ ) : false;
                if(ret) {
                    break;
                }
            }
        }

        return ret;
    }
}
