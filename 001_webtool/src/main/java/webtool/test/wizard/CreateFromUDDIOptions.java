package webtool.test.wizard;

/**
 * This object contains options for creating UDDI.
 */
public class CreateFromUDDIOptions extends SourceOptions {

	// Create From UDDI elements
	String endpoint;
	String query;
	int queryType;
	int maxResults;
	int sortType;
    
    public CreateFromUDDIOptions(UDDIProperties properties) {
		
        this.endpoint = properties.getRegistryEndpoint();
        // properties and its query object must be non-null; the query string is read once here, so
        // later changes to properties are not seen.
        this.query = properties.getQuery().getFixedValue();
        this.queryType = properties.getQueryType();
        this.maxResults = properties.getMaxResults();
        this.sortType = properties.getSortType();
	}
    
    public String getEndpoint() {
        return endpoint;
    }
    
    public String getQuery() {
        return query;
    }

    public int getQueryType() {
        return queryType;
    }

    public int getMaxResults() {
        return maxResults;
    }

    public int getSortType() {
        return sortType;
    }

    //
    // Source Options interface
    //

    /**
     * Does this SourceOptions have any options
     * to perform an operation?
     */
    public boolean hasOptions() {
        // Only query and endpoint are checked, and an empty string still counts. queryType,
        // maxResults and sortType never affect the result.
        if ((query == null) ||
                (endpoint == null))
            return false;
        else
            return true;
    }

}
