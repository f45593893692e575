/*
 * Keeps URL encoding preferences in two mutable fields: a send-as-UTF-8 flag that starts false,
 * and a fall-back encoding name.
 */
package com.ellelia.net;

public class DefaultURLEncodingPreferenceProvider implements
        URLEncodingPreferenceProvider {

    private boolean sendURLAsUTF8;
    private String  encoding;
    
    public DefaultURLEncodingPreferenceProvider() {
        super();
        this.sendURLAsUTF8 = false;
    }

    @Override
    public boolean getSendURLAsUTF8() {
        return this.sendURLAsUTF8;
    }

    @Override
    public void setSendURLAsUTF8(boolean val) {
        this.sendURLAsUTF8 = val;

    }

    /**
     * Ignores its argument and returns the stored name, which is null until it is set.
     */
    @Override
    public String getFallBackEncoding(boolean useSystemEncoding) {
        return this.encoding;
    }

    @Override
    public void setFallBackEncoding(String encoding) {
        this.encoding = encoding;
    }

}
