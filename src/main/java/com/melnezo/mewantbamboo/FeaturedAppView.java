/*
 * Fills the featured-app offer after its layout is inflated: the icon, the app name and the coin
 * amount come from FeaturedAppManager, and the texts and earn-button image follow the default
 * locale. The static tjDownloadAction opens the offer's redirect URL. It reads the static manager
 * that onFinishInflate sets, so it does nothing until one of these views has been inflated.
 */
package com.melnezo.mewantbamboo;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import java.util.Locale;

public class FeaturedAppView extends ViewSwitcher
{
	/**
	 * Static: set by onFinishInflate, shared by every instance, and read by tjDownloadAction.
	 */
	private static FeaturedAppManager featAppManager = null;
	private ImageButton earnButton = null;
	
	public FeaturedAppView(Context context)
	{
		super(context);
		// A view built in code gets fixed 500 by 500 pixel layout params; an inflated one takes
		// its size from the layout.
		this.setLayoutParams( new RelativeLayout.LayoutParams (500, 500) );
	}
	
	public FeaturedAppView(Context context,  AttributeSet attrs)
	{
		super(context, attrs);
	}
	
	@Override
	public void onFinishInflate()
	{
		featAppManager = FeaturedAppManager.getInstance();
		Resources r = this.getResources();
		TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 14, r.getDisplayMetrics());
		
		ImageView imgView = findViewById(R.id.imageView4);
		earnButton = findViewById(R.id.imageButton1);
		
		Drawable drawable =null;
		// The medium icon is preferred and the small one is the fallback; with neither, the image
		// view keeps whatever the layout gave it.
		Bitmap bitmap = featAppManager.getMediumIconBitmap();
		if(bitmap != null)
		{
			imgView.setImageBitmap(bitmap);
		}
		else
		{
			bitmap = featAppManager.getSmallIconBitmap();
			if(bitmap != null)
			{
				imgView.setImageBitmap(bitmap);
			}
		}
		 
		TextView headerText = findViewById(R.id.tj_header);
		TextView desc1Text = findViewById(R.id.description1);
		TextView desc2Text = findViewById(R.id.descripion2);
		TextView barText = findViewById(R.id.tj_bar_text);
		
		
	    String header =  "EARN FREE COINS";
	    String description =  "Install and Run";
	    String earnPrefix =  "Earn ";
	    String coinsSuffix =  " Coins";
	    
	    
		// Locales are compared exactly, so zh_CN matches the first branch and zh_TW the second,
		// while zh_HK falls through to English.
		if(Locale.getDefault().equals(Locale.CHINA) || Locale.getDefault().equals(Locale.SIMPLIFIED_CHINESE))
	    {
			drawable = r.getDrawable(R.drawable.tj_earn_cns);
			earnButton.setImageDrawable(drawable);
			header =  "获得免费金币"; 
		    description =  "安装并运行"; 
		    earnPrefix =  "获得"; 
		    coinsSuffix =  "金币";
	    }
	    else if(Locale.getDefault().equals(Locale.TRADITIONAL_CHINESE))
	    {
	    	drawable = r.getDrawable(R.drawable.tj_earn_cnt);
			earnButton.setImageDrawable(drawable);
			header =  "獲得免費金幣"; 
		    description =  "安裝並運行"; 
		    earnPrefix =  "獲得"; 
		    coinsSuffix =  "金幣";
	    }
	    else
	    {
	    	drawable = r.getDrawable(R.drawable.tj_earn_eng);
			earnButton.setImageDrawable(drawable);
	    	header =  "EARN FREE COINS";
		    description =  "Install and Run";
		    earnPrefix =  "Earn ";
		    coinsSuffix =  " Coins";
	    }
	    
		headerText.setText( header );
		desc1Text.setText( description );
		
		barText.setText( featAppManager.getAppName() );
		// With a coin amount of 50, English gives "Earn 50 Coins"; the Chinese prefix and suffix
		// carry no spaces.
		desc2Text.setText( earnPrefix + featAppManager.getCoinsAmount() + coinsSuffix);
	}
	
	public static void tjDownloadAction(Game game)
	{
		if(featAppManager != null)
		{
			String url = featAppManager.getRedirectUrl();
			// A null or empty URL does nothing, and no browser is started.
			if( url != null && !url.isEmpty())
			{
				Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
				game.startActivity(i);
			}
		}
	}
}
