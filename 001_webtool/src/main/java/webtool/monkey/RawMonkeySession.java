/*
 * Drives one simulated user: each doClick waits until the scheduled start time, then sends each
 * non-null request the subclass supplies. It fills URLs and post bodies from a per-session data
 * row cache, reads each response while timing it, and passes the timings to the shared report and
 * graph. It then asks the subclass for the next delay. A negative delay ends the session through
 * finish, which releases the profile lock and cached rows and takes a fresh user id from the
 * manager.
 */
package webtool.monkey;

import com.ellelia.data.DataRetrievedListener;
import com.ellelia.data.DataRow;
import com.ellelia.data.DataRowCache;
import com.ellelia.data.DataSourceException;
import com.ellelia.net.URLConnectionHandle;
import com.ellelia.util.AppLogger;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

import webtool.app.WebtoolApp;
import webtool.errview.ExceptionError;
import webtool.site.CookieJar;
import webtool.site.HttpLoader;
import webtool.site.SiteUtil;
import webtool.site.URLReference;
import webtool.site.WebItem;
import webtool.site.WebItemReference;

public abstract class RawMonkeySession extends HttpLoader implements BasicSession {
	
	MonkeyManager manager;
	Monkey monkey = null;
	protected MonkeyProfile profile;
	MonkeyReport report;
	
	int profileID;
		
	long requestStartTime = 0;
	long assignmentTime = 0;
	int status = 0; 
	
	int vuID;
	
	URL url = null; 
		
	/**
	 * Shared by all sessions; it ignores retrieved values and only fills getDataRow's listener
	 * argument.
	 */
	static DataRetrievedListener listener = new DataRetrievedListener() {
		public void dataRetrieved(String name, String value) {
			
			// no impl
		}
	}; 

	DataRowCache rowCache;

	public RawMonkeySession(MonkeyManager m, MonkeyProfile p, int id) throws DataSourceException {
		super(WebtoolApp.getWebtoolApp().getProject(), new CookieJar());
				
		manager = m;		
		profile = p;
		profileID = id;
		report = manager.getMonkeyReport();
		
		vuID = manager.getNewUserID();
		
		rowCache = new DataRowCache();
		// Rows are cached for the profile's position in the manager before any request is sent.
		rowCache.doCache(manager.getPosition(p));
	}
	
	public void doClick(Monkey monkey)
		throws InterruptedException {
		this.monkey = monkey;
		
		if(vuID < 0) {
			vuID = manager.getNewUserID();
		}
		
		// On the first click requestStartTime is 0, and after finish it is -1, so snooze is
		// negative and nothing waits. A start set 500 ms ahead sleeps about 500 ms.
		long snooze = requestStartTime - System.currentTimeMillis();
		if(snooze > 1) {
			Thread.sleep(snooze);
		}		
	
		status = 1;
		
		long actualDelay = -1;
		// Stays -1 on the first click or after finish, since assignmentTime is then 0 or -1.
		if(assignmentTime > 0) {
			actualDelay = System.currentTimeMillis() - assignmentTime;
		}
		
		boolean success = true;
		RequestData[] list = getRequests();
		
		if (list != null) { 		
		
			for(int i = 0; i < list.length; i++) {
				
				if (list[i] != null) {
				
					try {
						DataRow row = rowCache.getDataRow(list[i].getDataSourceName(), listener);
						URL u = list[i].getURL(row);
						// Kept so that error logs, getReference and getStatus name the last URL
						// attempted.
						this.url = u;
						if(u != null) {
							byte[] post = list[i].getPost(row);
							
							long start = System.currentTimeMillis();
														
							URLConnectionHandle handle;
							if(post == null) {
								handle = SiteUtil.openConnection2(this, this, u, null);
							} else {
								handle = SiteUtil.openPostConnection(this, this, u, post);
							}
							
							int code = handle.getResponseCode();
							addCookies(handle);
							InputStream in = handle.getInputStream();
							long resp = System.currentTimeMillis();
							long respTime = resp - start;
							long netTime = manager.getNetworkTime(u);
							// Subtracts the manager's network time and clamps at zero: a 120 ms
							// measurement with 150 ms network time reports 0.
							respTime = Math.max(0, respTime - netTime);
							
							byte[] data = new byte[1024];
							int b, total = 0;
							try {
								// The body is read only to count its bytes and time the transfer;
								// the content is dropped.
								while ((b = in.read(data)) != -1) {
									total += b; 
								}
							} finally {
								in.close();
							}
														
							long done = System.currentTimeMillis();
							
							report.updateReport(this, u.toString(), 
												start, code, netTime, respTime, 0, done - resp, 
												done - start, total, total, respTime, 
												0, false, true, 
												vuID, monkey == null ? -1 : monkey.getId(),																							
												actualDelay);
							manager.updateGraph(this, 1, (int) (done-resp));
						}
					} catch(DataSourceException e) {
						MonkeySession.logError(manager, new ExceptionError(getReference(), e), String.valueOf(url),
				    			profileID);
					} catch (IOException e) {
						MonkeySession.logLinkError(manager, new ExceptionError(getReference(), e), String.valueOf(url),
				    			profileID);
					}
				}
			}	
		}
		
		if(!success) {
			finish();
		} else {	
			long delay = getDelay();		
			if(delay < 0) {
				finish();
			} else {
				// With a delay of 2000, the next doClick sleeps until 2000 ms after this moment.
				assignmentTime = System.currentTimeMillis();
				requestStartTime = assignmentTime + delay;
			}
		}
		status = 0;

	}

	public int getID() {
		return profileID;
	}
	
	public long getRequestedStartTime() {
		return requestStartTime;
	}
	
	public MonkeyManager getManager() {
		return manager;
	}

	protected void logFailure(int code) {
		AppLogger.firewall("");	
	}
	
	protected void accept(WebItem item, URLConnectionHandle handle) {
		AppLogger.firewall("");	
	}
	
	protected void acceptRedirect(WebItem item, String url) {		
		AppLogger.firewall("");	
	}
	
	protected abstract RequestData[] getRequests();

	protected abstract long getDelay();

	public void finish() {
		// The -1 times make the next doClick skip its sleep and report an actual delay of -1.
		requestStartTime = -1;
		assignmentTime = -1;

		if (profile.getUnique()) {
			profile.releaseLock();
		}
		rowCache.unlockDataRows();
		monkey = null;
		vuID = manager.getNewUserID();
	}
	
	public String getStatus() {				
		int monkeyID = (monkey == null) ? -1 : monkey.getId(); 
		// Pipe-separated fields: user id, monkey id or -1, profile id, status (1 while requests
		// run, else 0), and the last URL.
		return vuID + "|" + monkeyID + "|" + profileID + "|" + status + "|" + url;
	}
	
	public boolean isRestricted(URL url) {
		return false;
	}
	
    protected WebItemReference getReference() {
        return new URLReference(url);
    }
	

}
