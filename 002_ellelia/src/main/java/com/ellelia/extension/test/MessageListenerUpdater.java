package com.ellelia.extension.test;

import com.ellelia.api.ICustomConfiguration;
import com.ellelia.api.IVersionUpdater;

public class MessageListenerUpdater implements IVersionUpdater {

    /** The token used to signify the end of a TCP request message. */
    @SuppressWarnings("javadoc")
    public static final String NL_EOF  = "token";

    /** Port used by the simple socket message listener. */
    @SuppressWarnings("javadoc")
    public static final String NL_PORT = "port";
    
    /**
     * Configurations older than version 2 get token "$" and port "8080", overwriting any values
     * they had. Version 2 and later are left unchanged.
     */
    public void updateVersion(int version, ICustomConfiguration config) {
        if (version < 2) {
            config.setString(NL_EOF, "$");
            config.setString(NL_PORT, "8080");
        }
    }

}
