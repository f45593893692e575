/*
 * Tracks the HTTP traffic a proxy reports in order to tell when asynchronous requests are pending
 * or have finished. An inner listener passes each request, response, abort and fatal error to
 * synchronized handlers. These handlers update a shared pending-request count and the time of the
 * last counted event. While tracking is on, they also keep a list of outstanding text-typed
 * requests. Tracking turns on with onUserAction or setPageLoading(false) and off with
 * setPageLoading(true), and each of these calls resets the completion flag and the recorded
 * interval. After a tracked request gets a text or unknown-type response with a body, the gaps
 * between later counted events are measured until one gap exceeds the threshold.
 */
package webtool.browsercontroller;

import com.ellelia.regex.BadRegExException;
import com.ellelia.regex.RegularExpression;

import java.util.Vector;

import webtool.mime.MIMEManager;
import webtool.mime.MIMEType;
import webtool.proxy.HTTPMessageHeader;
import webtool.proxy.HTTPRequestMessage;
import webtool.proxy.HTTPResponseMessage;
import webtool.proxy.ProxyAdapter;
import webtool.proxy.ProxyErrorEvent;
import webtool.proxy.ProxyEvent;
import webtool.proxy.ProxyListener;

public class HttpTrafficMonitor {
    private static final String NL_CONTENT_TYPE = "Content-Type";

    /** The maximum interval in milliseconds between proxy events for them to be considered continuous after an asynchronous request completes. */
    public static int MAX_POST_ASYNC_CONTINUOUS_REQUEST_INTERVAL = 1000;

    private ProxyListener proxyListener = new MonitorProxyListener();

    private MIMEManager manager = MIMEManager.getDefault();

    /**
     * Requests seen but not yet answered or aborted, excluding those whose URL matches the
     * push-polling pattern; decrementPendingRequests keeps it from going below zero.
     */
    private int pendingRequests;
    private long lastProxyEventTime;
    private String pushPollingURLPattern;
    private boolean asyncRequestCompletedSinceLastUserAction;
    /**
     * Null means asynchronous tracking is off; a non-null, possibly empty, list holds the request
     * messages tracked since tracking last turned on, removed later by equals on the message.
     */
    private Vector<HTTPRequestMessage> pendingAsyncRelatedRequests;
    /**
     * Set when a tracked request completes with a text response; cleared when a gap exceeds the
     * threshold or when tracking is reset.
     */
    private boolean recordMaxPostAsyncContinuousRequestInterval;
    private int maxPostAsyncContinuousRequestInterval;

    public synchronized boolean getAsyncRequestCompletedSinceLastUserAction() {
        return this.asyncRequestCompletedSinceLastUserAction;
    }

    /**
     * Return true if any asyn requests begun after the last user action are
     * still pending, otherwise false.
     * @return true if any asyn requests begun after the last user action are
     * still pending, otherwise false.
     */
    public synchronized boolean getAsyncRequestsArePending() {
        // A null list, meaning tracking is off, reads as nothing pending.
        if (pendingAsyncRelatedRequests != null && pendingAsyncRelatedRequests.size() > 0) {
            return true;
        }
        return false;
    }

    /**
     * Return the longest interval in milliseconds recorded between continuous
     * proxy events after an asynchronous request completed.
     * @return the longest recorded interval in milliseconds.
     */
    public synchronized int getMaxPostAsyncContinuousRequestInterval() {
        return this.maxPostAsyncContinuousRequestInterval;
    }

    protected ProxyListener getProxyListener() {
        return this.proxyListener;
    }

    protected synchronized int getPendingRequests() {
        return this.pendingRequests;
    }

    protected synchronized long getLastProxyEventTime() {
        return this.lastProxyEventTime;
    }

    protected void setPushPollingURLPattern(String urlPattern) {
        this.pushPollingURLPattern = urlPattern;
    }

    protected void onUserAction() {
        setAsyncRequestsExpected(true);
    }

    protected void setPageLoading(boolean loading) {
        setAsyncRequestsExpected(!loading);
    }

    /**
     * Replacing the list discards earlier entries, so responses to those requests fail the remove
     * in handleResponse and cannot set the completion flag.
     */
    private synchronized void setAsyncRequestsExpected(boolean expected) {
        if (expected) {
            this.pendingAsyncRelatedRequests = new Vector<HTTPRequestMessage>();
        } else {
            this.pendingAsyncRelatedRequests = null;
        }
        this.asyncRequestCompletedSinceLastUserAction = false;
        this.recordMaxPostAsyncContinuousRequestInterval = false;
        maxPostAsyncContinuousRequestInterval = 0;
    }

    private synchronized void handleRequest(ProxyEvent event) {
        if (influencesPendingRequests(event)) {
            recordProxyEventTime();
            pendingRequests++;
        }
        if (pendingAsyncRelatedRequests != null) {
            HTTPRequestMessage request = event.getRequest();
            // The type check uses the well-formed request string, but the list stores the message
            // object, since responses and aborts remove by message.
            if (isValidAsyncRequest(event.getWellFormedRequest())) {
                pendingAsyncRelatedRequests.add(request);
            }
        }
    }

    private synchronized void handleResponse(ProxyEvent event) {
        decrementPendingRequests(event);
        if (pendingAsyncRelatedRequests != null) {
            HTTPRequestMessage request = event.getRequest();
            boolean removed = pendingAsyncRelatedRequests.remove(request);
            // Only a request that handleRequest added can mark completion; a bodiless or non-text
            // response still removes it from the list but leaves both flags unchanged.
            if (removed && isValidAsyncResponse(event.getResponse())) {
                asyncRequestCompletedSinceLastUserAction = true;
                recordMaxPostAsyncContinuousRequestInterval = true;
            }
        }
    }

    private synchronized void handleAbort(ProxyEvent event) {
        decrementPendingRequests(event);
        if (pendingAsyncRelatedRequests != null) {
            pendingAsyncRelatedRequests.remove(event.getRequest());
        }
    }

    /**
     * Not synchronized itself; its only callers are the synchronized handlers, which already hold
     * the lock.
     */
    private void decrementPendingRequests(ProxyEvent event) {
        if (influencesPendingRequests(event)) {
            recordProxyEventTime();
            if (pendingRequests > 0) {
                pendingRequests--;
            } else {
                Logger.getLogger().warn("Trying to set pendingRequests less than zero");
            }
        }
    }

    /**
     * Also runs only under the handlers' lock. Example: last event at 10,000 ms and now at 10,400
     * gives a diff of 400, which is within 1000, so the maximum rises to 400 if it was lower; a
     * diff of 1,500 instead stops recording until another tracked completion.
     */
    private void recordProxyEventTime() {
        if (recordMaxPostAsyncContinuousRequestInterval) {
            long diff = System.currentTimeMillis() - lastProxyEventTime;
            if (diff <= MAX_POST_ASYNC_CONTINUOUS_REQUEST_INTERVAL) {
                if (diff > maxPostAsyncContinuousRequestInterval) {
                    maxPostAsyncContinuousRequestInterval = (int) diff;
                }
            } else {
                recordMaxPostAsyncContinuousRequestInterval = false;
            }
        }
        lastProxyEventTime = System.currentTimeMillis();
    }

    /**
     * Return true if the MIME type of the request is text or unknown, so that
     * requests for non-text types such as images are not tracked.
     * @param request the request
     * @return true if the request is for a valid asych request type.
     */
    private boolean isValidAsyncRequest(String request) {
        // A null request is never tracked; with no manager, any non-null request is accepted after
        // a warning.
        boolean retValue = request != null;
        if (manager != null && request != null) {
            MIMEType type = manager.getType(request, false);
            retValue = type.isText() || type.isUnknown();
        } else if (manager == null) {
            Logger.getLogger().warnTrace("Unable to determine type of request because manager was not defined: " + request);
        }
        return retValue;
    }

    private boolean isValidAsyncResponse(HTTPResponseMessage response) {
        HTTPMessageHeader header = response.getHeader();
        String type = header.getValue(NL_CONTENT_TYPE);
        // When manager is null, the result depends only on whether the response has a body.
        boolean retValue = !response.isResponseWithoutBody();
        if (retValue && manager != null) {
            MIMEType mimeType = manager.getType(type);
            retValue = mimeType.isText() || mimeType.isUnknown();
        } else if (manager == null) {
            Logger.getLogger().warnTrace("Unable to determine type of request because manager was not defined");
        }
        return retValue;
    }

    private boolean influencesPendingRequests(ProxyEvent event) {
        // The pattern is rebuilt on every call. Matching requests neither change pendingRequests
        // nor update the event time, while an invalid pattern counts every request, as if no
        // pattern were set.
        if (pushPollingURLPattern != null && pushPollingURLPattern.length() > 0) {
            try {
                RegularExpression pattern = RegularExpression.create();
                pattern.setPattern(pushPollingURLPattern, true);
                return !pattern.matches(event.getWellFormedRequest());
            } catch (BadRegExException e) {
                return true;
            }
        }
        return true;
    }

    /**
     * Fatal errors go through handleAbort, so a failed request is dropped from the count and the
     * tracking list just as an aborted one is.
     */
    private class MonitorProxyListener extends ProxyAdapter {
        @Override
        public void receivedRequest(ProxyEvent event) {
            handleRequest(event);
        }

        @Override
        public void receivedResponse(ProxyEvent event) {
            handleResponse(event);
        }

        @Override
        public void requestAborted(ProxyEvent event) {
            handleAbort(event);
        }

        @Override
        public void onFatalError(ProxyErrorEvent event) {
            handleAbort(event);
        }
    }
}
