package webtool.path.browser;

/**
 * An exception which is thrown when a broken link is encountered
 */

class BrokenLinkException extends RuntimeException {

    /**
     * Unchecked, so it can be thrown through walker code without throws clauses.
     */
    BrokenLinkException() {

    }

    BrokenLinkException(String message) {
        super(message);
    }
}
