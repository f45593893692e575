package webtool.app;

import com.ellelia.util.BaseLocation;
import com.ellelia.util.criteria.CriteriaParserFactory;

/**
 * Strategy pattern used to determine the correct interpretation
 * of criteria sets and expressions depending on the kind 
 * of the {@link BaseLocation} associated with a given Data Source feature.
 */
public interface DataSourceCorrelationStrategy {

	/**
	 * Gets the criterion expression parser factory to use to 
	 * parse criterion expressions for the given base location.
	 *  
	 * @param base The base location associated with the Data Source feature
	 * @return The criterion expression parser factory capable of parsing
	 * expressions appropriate for the base location, and their associated
	 * criteria.
	 */
	public CriteriaParserFactory getCriteriaParserFactory(BaseLocation base);
}
