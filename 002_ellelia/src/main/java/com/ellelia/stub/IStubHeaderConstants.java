/*
 * String names for the HTTP, JMS and MQ transports, kept as shared constants.
 */
package com.ellelia.stub;

public interface IStubHeaderConstants
{
    public static final String HTTP_TRANSPORT      = "HTTP"; //$NON-NLS-1$
    public static final String JMS_TRANSPORT       = "JMS"; //$NON-NLS-1$
    public static final String MQ_TRANSPORT        = "MQ"; //$NON-NLS-1$
}
