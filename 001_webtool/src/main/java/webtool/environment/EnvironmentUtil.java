package webtool.environment;

import com.ellelia.util.UniqueNameProvider;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

/**
 * This is utility class for Environments
 * */
public class EnvironmentUtil {

	/**
	 * Separator placed between the base name and the numeric suffix.
	 */
	public final static String NL_UNDERSCORE = "_";

	private EnvironmentUtil(){
		//Do nothing.
	}

	/**
	 * Gets unique new variable name.
	 *
	 * @param uniqueNameBase the base of new variable name.
	 *
	 * @return the unique name.
	 */
	public static String getUniqueName(String uniqueNameBase, EnvironmentVariableProvider provider, EnvironmentConfiguration config){
		return UniqueNameProvider.getUniqueName(uniqueNameBase, getExistingNames(provider, config), NL_UNDERSCORE);
	}

	/**
	 * A null config contributes nothing, leaving only the provider's names. Names present in both
	 * sources are listed twice, which does not affect the uniqueness check.
	 */
	private static List getExistingNames(EnvironmentVariableProvider provider, EnvironmentConfiguration config) {
		ArrayList ret = new ArrayList();
		if (config != null) {
			ret.addAll(config.getAllVariableNames());
		}
		ret.addAll(provider.getVariableNames());
		return ret;
	} // getExistingNames

	/**
	 * This method returns list of all environments. If there are reference
	 * environments then each referenced environment is unwrapped and
	 * in returned list.
	 *
	 * E.g. if we have configuration with following set of environments
	 * env1, env2, ref_env3 and ref_env3 references env3 and env4 then resulting
	 * list will contain env1, env2 and env3, env4 (list will not contain ref_env3)
	 *
	 * @param configuration
	 *            environment configuration to get all environments from
	 */
	public static List<Environment> getFlatListOfEnvironments(
			EnvironmentConfiguration configuration) {
		// Order follows the top-level list, with each reference's members inserted in place of the
		// reference.
		List<Environment> flat = new LinkedList<Environment>();
		List<Environment> topLevelEnvironments = configuration.getEnvironments();

		for (Environment environment : topLevelEnvironments) {
			if (!isReferenceEnvironment(environment)) {
				flat.add(environment);
			} else {
				EnvironmentReference reference = (EnvironmentReference) environment;
				// Passing false reuses loaded members and reads the file only on first use.
				// References with no location or no members add nothing.
				List<Environment> referencedEnvironments = reference.getReferencedEnvironments(false);
				if (referencedEnvironments != null
						&& !referencedEnvironments.isEmpty()){
					for (Environment refEnvironment : referencedEnvironments) {
						flat.add(refEnvironment);
					}
				}
			}
		}

		return flat;
	}

	 public static boolean isReferenceEnvironment(Environment environment) {
		    return environment instanceof EnvironmentReference;
		}
}
