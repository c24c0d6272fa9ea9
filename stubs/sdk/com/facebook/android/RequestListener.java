// Stand-in for the Facebook SDK (a sign-in service, not rebuilt): hears the answer to a request,
// on the runner's background thread.
package com.facebook.android;

public interface RequestListener
{
	void onComplete(String response, Object state);

	void onFacebookError(FacebookError e, Object state);
}
