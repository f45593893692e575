package webtool.environment.file;

/**
 * Container interface to hold the constants values that are used with Environment files.
 */
public interface EnvironmentFileConstants {

	/**
	 * The bare extensions are for endsWith filters. The DOT_ forms are for building file names.
	 */
	public static final String EXT_ENVIRONMENT = "env";

	public static final String EXT_ENVS = "envs";

	public static final String DOT_ENV = "." + EXT_ENVIRONMENT;

	public static final String DOT_ENVS = "." + EXT_ENVS;

}
