package webtool.tool;

/**
 * <code>ServiceInfoProvider</code> gives access to a {@link ServiceInfo}.
 */
public interface ServiceInfoProvider {

	/** Retrieves service information. */
	public ServiceInfo getServiceInfo();

	/** Stores service information for future calls on <code>getServiceInfo</code>. */
	public void setServiceInfo(ServiceInfo serviceInfo);
}
