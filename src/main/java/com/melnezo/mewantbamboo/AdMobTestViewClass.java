/*
 * A ViewSwitcher that, when built in code, sizes itself to a fixed 500 by 500 relative-layout box,
 * and does nothing extra once inflated from XML.
 */
package com.melnezo.mewantbamboo;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;
import android.widget.ViewSwitcher;

public class AdMobTestViewClass extends ViewSwitcher
{
	public AdMobTestViewClass(Context context)
	{
		super(context);
		this.setLayoutParams( new RelativeLayout.LayoutParams (500, 500) );
	}
	
	public AdMobTestViewClass(Context context,  AttributeSet attrs)
	{
		super(context, attrs);
	}

	@Override
	public void onFinishInflate()
	{
	}
}
