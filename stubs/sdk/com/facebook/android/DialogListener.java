// Stand-in for the Facebook SDK (a sign-in service, not rebuilt): hears the end of a sign-in.
package com.facebook.android;

import android.os.Bundle;

public interface DialogListener
{
	void onComplete(Bundle values);

	void onFacebookError(FacebookError e);

	void onCancel();
}
