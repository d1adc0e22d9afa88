/*
 * Supplies the fixed measurement configuration to the analytics library through its configuration
 * interface: a publisher secret, a customer value, a label map and an empty stream-sense label
 * map. The label map is static, filled once in the static initializer and shared by every
 * instance. A put through getLabels is therefore seen by all of them, as when ComScoreService
 * writes the app version into it.
 */
package nl.evvevex.psw.utils.analytics;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class ComScoreConfiguration implements nl.obrorex.comscore.data.ComScoreConfiguration
{
	private static final Map<String, String> sLabels = new HashMap<String, String>();

	static
	{
		ComScoreConfiguration.sLabels.put("ns_site", "po-totaal");

		ComScoreConfiguration.sLabels.put("name", "persecondewijzer.quiz.[action]");

		ComScoreConfiguration.sLabels.put("potag1", "persecondewijzer");
		ComScoreConfiguration.sLabels.put("potag2", "app");
		ComScoreConfiguration.sLabels.put("potag3", "bnnvara");
		ComScoreConfiguration.sLabels.put("potag4", "bnnvara");

		ComScoreConfiguration.sLabels.put("potag5", "programma");

		ComScoreConfiguration.sLabels.put("potag6", "video");
		ComScoreConfiguration.sLabels.put("potag7", "npo2");

		ComScoreConfiguration.sLabels.put("potag8", "app");
		ComScoreConfiguration.sLabels.put("potag9", "app");

		ComScoreConfiguration.sLabels.put("bnnvara_title", "bnnvara.persecondewijzer.quiz");

		ComScoreConfiguration.sLabels.put("pom_appname", "persecondewijzer.spel");
		// Default that ComScoreService.onAfterInject overwrites with the package versionName; it
		// stays "unknown" if that package lookup fails.
		ComScoreConfiguration.sLabels.put("pom_appver", "unknown");
	}

	@Override
	public String getPublisherSecret()
	{
		return "YOUR_COMSCORE_PUBLISHER_SECRET";
	}

	@Override
	public String getCustomerC2()
	{
		return "YOUR_COMSCORE_CUSTOMER_C2";
	}

	@Override
	public Map<String, String> getLabels()
	{
		return ComScoreConfiguration.sLabels;
	}

	@Override
	public Map<String, String> getStreamSenseLabels()
	{
		return Collections.emptyMap();
	}
}
