// Stand-in for the Flurry analytics SDK (outside code, not served as a jar): it keeps the events
// that it is given instead of sending them.
package com.flurry.android;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class FlurryAgent
{
	// each logged event: its name, then its parameters
	public static final List<Object[]> loggedEvents = new ArrayList<Object[]>();

	public static void logEvent(String eventId, Map<String, String> parameters)
	{
		loggedEvents.add(new Object[] { eventId, parameters });
	}
}
