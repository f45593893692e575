/*
 * Picks the criteria parser by base location: virtual assets use the standard
 * DefaultCriteriaParserFactory, and every other location gets a parser that treats the entire
 * expression text as a single like-match value.
 */
package webtool.app;

import com.ellelia.tool.FeatureNameStrategy;
import com.ellelia.util.BaseLocation;
import com.ellelia.util.criteria.CriteriaParser;
import com.ellelia.util.criteria.CriteriaParserFactory;
import com.ellelia.util.criteria.DefaultCriteriaParserFactory;
import com.ellelia.util.criteria.LikeExpression;
import com.ellelia.util.criteria.ParsedExpression;
import com.ellelia.util.criteria.StringValue;

import java.text.ParseException;

public class DefaultDataSourceCorrelationStrategy implements DataSourceCorrelationStrategy {

	private final FeatureNameStrategy _featureNameStrategy;
	
	public DefaultDataSourceCorrelationStrategy(FeatureNameStrategy featureNameStrategy){
		_featureNameStrategy = featureNameStrategy;
	}
	
	@Override
	public CriteriaParserFactory getCriteriaParserFactory(BaseLocation base) {
		// A new factory is created on every call. The virtual-asset test is delegated to the
		// injected FeatureNameStrategy.
		return _featureNameStrategy.isVirtualAsset(base) ? new DefaultCriteriaParserFactory() : new SoatestCriteriaParserFactory();
	}
    
	private static class SoatestCriteriaParserFactory implements CriteriaParserFactory {

		/* (non-Javadoc)
		 * @see com.ellelia.util.criteria.CriteriaParserFactory#createParser(java.lang.String)
		 */
		public CriteriaParser createParser(String expressionText) {
			return new SoatestCriteriaParser(expressionText);
		}
		
	}

	private static class SoatestCriteriaParser implements CriteriaParser {

		private final String _expressionText;
		
		public SoatestCriteriaParser(String expressionText){
			_expressionText = expressionText;
		}
		
		/* (non-Javadoc)
		 * @see com.ellelia.util.criteria.CriteriaParser#parse()
		 */
		public ParsedExpression parse() throws ParseException {
			// Nothing is parsed here: input such as "a AND b" becomes one LikeExpression over the
			// literal string "a AND b", and this method never throws ParseException.
			return new ParsedExpression(_expressionText, new LikeExpression(new StringValue(_expressionText)));
		}
		
	}
}
