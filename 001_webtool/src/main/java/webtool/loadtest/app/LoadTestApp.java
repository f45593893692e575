/*
 * Application descriptor for the load-test tool, obtained as a lazily created shared instance
 * through getApp. It reports the install root and build date held by WebtoolApp.
 */
package webtool.loadtest.app;

import com.ellelia.simulator.Application;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import webtool.app.WebtoolApp;

public class LoadTestApp implements Application {
	private static LoadTestApp theApp;

	public static LoadTestApp getApp() {
		if (theApp == null) {
			theApp = new LoadTestApp();
		}
		return theApp;
	}

	public java.util.Date getAppBuildDate() {
		String NL_DATE_FORMAT = "MMM dd, yyyy";
		String buildDateStr = WebtoolApp.getWebtoolApp().getBuildDate();
		SimpleDateFormat format = new SimpleDateFormat(NL_DATE_FORMAT);
		Calendar calToday = Calendar.getInstance();
		calToday.set(Calendar.HOUR_OF_DAY, 0);
		calToday.set(Calendar.MINUTE, 0);
		calToday.set(Calendar.SECOND, 0);
		calToday.set(Calendar.MILLISECOND, 0);
		// Midnight today is the fallback: any failure to parse the build string as "MMM dd, yyyy"
		// is swallowed and this value is returned.
		Date buildDate = calToday.getTime();
		try {
			buildDate = format.parse(buildDateStr);
		} catch (Exception ex1) {}
		return buildDate;
	}

	public File getInstallRoot() {
		return new File(WebtoolApp.getInstallRoot());
	}

}
