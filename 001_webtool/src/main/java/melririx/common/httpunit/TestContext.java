package melririx.common.httpunit;

import com.meterware.httpunit.WebConversation;
import com.meterware.httpunit.WebResponse;

/**
 * The state of a test that fragments work on: the web conversation and its latest response.
 */
public class TestContext {

    private WebConversation conversation;
    private WebResponse response;

    public TestContext() {
        this(new WebConversation());
    }

    public TestContext(WebConversation conversation) {
        this.conversation = conversation;
    }

    /**
     * Get the web conversation.
     **/
    public WebConversation getConversation() {
        return conversation;
    }

    public void setConversation(WebConversation conversation) {
        this.conversation = conversation;
    }

    /**
     * Get the current response: the one set last, or else the conversation's current page.
     **/
    public WebResponse getResponse() {
        if (response == null && conversation != null) {
            return conversation.getCurrentPage();
        }
        return response;
    }

    public void setResponse(WebResponse response) {
        this.response = response;
    }
}
