package webtool.loadtest.monitorapp;

import com.ellelia.util.AppFeatureProvider;

import webtool.test.TomcatServerProvider;

public class MonitorAppInitializer 
{
	private static MonitorAppInitializer init;
	
	private LoadTestProgress progress = new LoadTestProgress();
	
	public static MonitorAppInitializer getMonitorAppInitializer()
	{
		if(init == null)
			init = new MonitorAppInitializer();
		return init;
	}
	
	private MonitorAppInitializer()
	{
		super();
	}
	
	public void start()
	{
		new Thread()
		{
			public void run()
			{
				initialize();
			}
		}.start();		
	}
	
	private void initialize()
	{
		boolean hasServer = false;

		String NL_FACES_SERVLET = "Faces Servlet";
		String NL_LOAD_TEST_PROGRESS = "LoadTestProgress";
		
		// Limit the amount of time we wait for the server to initialize:
		// A value of 60 means we will retry 60 times (wait ~1 minute).
		final int MAX_ATTEMPTS = 60;
		int attemptCount = 0;  // Keep track of the number of attempts.
		
		// Wait for ServerProvider until this is true or attempts run out:
		while(hasServer == false && attemptCount < MAX_ATTEMPTS)
		{
			try
			{
				// Get the TomcatServerProvider.
				TomcatServerProvider serverProvder = 
					(TomcatServerProvider)AppFeatureProvider.getAppFeature(TomcatServerProvider.class);
				
				// Check for null (not found).
				if(serverProvder != null)
				{
					// If not null, check if it is running.
					hasServer = serverProvder.isRunning();
					if(hasServer)
					{
						serverProvder.setAttribute(NL_FACES_SERVLET, 
								NL_LOAD_TEST_PROGRESS, progress);
						
						// Exit method.
						return;
					}
				}
				
				Thread.sleep(1000);
				
				// Increment the attempt count.
				attemptCount++;
			}
			catch (Throwable th)
			{
				attemptCount++;
			}
		}		
	}
}
