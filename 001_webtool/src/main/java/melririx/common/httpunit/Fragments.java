package melririx.common.httpunit;

import com.meterware.httpunit.WebConversation;
import com.meterware.httpunit.WebResponse;

/**
 * The base class for home-grown traditional and global fragments.
 */
public class Fragments {
    /**
     * Stays null until setContext is called, so getResponse and getConversation throw a
     * NullPointerException before then.
     */
    private TestContext context;

    /**
     * Get the current response.
     **/
    public WebResponse getResponse() {
        return context.getResponse();
    }

    /**
     * Get the web conversation.
     **/
    public WebConversation getConversation() {
        return context.getConversation();
    }

    /**
     * Set the test context.
     **/
    public void setContext(TestContext context) {
        this.context = context;
    }

    /**
     * Get the test context.
     **/
    public TestContext getContext() {
        return context;
    }

}
