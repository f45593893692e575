package webtool.errview;

/**
 * The application feature that makes error views and outputs for tools. It is looked up with
 * AppFeatureProvider.getAppFeature(ErrorOutputFactory.class).
 */
public interface ErrorOutputFactory
{
    /**
     * Creates a new, empty error view with the given name.
     */
    ErrorView createErrorView(String name);

    /**
     * Creates a new ErrorOutput for the user, fitting the way the application runs (a view
     * with a console, a stream or nothing without one).
     */
    ErrorOutput createErrorOutput(ErrorViewUser user);
}
