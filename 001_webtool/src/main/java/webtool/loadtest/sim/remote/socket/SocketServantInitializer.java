package webtool.loadtest.sim.remote.socket;

import com.ellelia.simulator.Simulator;
import com.ellelia.simulator.remote.ServantInitializer;

import webtool.app.WebtoolApp;
import webtool.app.WebtoolServer;

/**
 * Calls standalone startup of the webtool in servant mode for socket policy.
 * 
 */
public class SocketServantInitializer implements ServantInitializer {
	protected WebtoolServer server;
	
	public void init(Simulator sim, int port) throws Exception {
		server = new WebtoolServer(WebtoolApp.getWebtoolApp(), port);
		server.run();
	}
	
	public void stop() {
		server.interrupt();
	}
}
