package webtool.tool;

import webtool.errview.ErrorContext;

/**
 * An error held back by an {@link ErrorBuffer}, with the batch context to report it through
 * and whether it is fatal.
 */
class ErrorReference {
    final ErrorContext error;
    final ErrorOutputBatchContext eobc;
    final boolean fatal;

    ErrorReference(ErrorContext error, ErrorOutputBatchContext eobc, boolean fatal) {
        this.error = error;
        this.eobc = eobc;
        this.fatal = fatal;
    }
}
