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
	private static FeaturedAppManager featAppManager = null;
	private ImageButton earnButton = null;
	
	public FeaturedAppView(Context context)
	{
		super(context);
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
		
		ImageView imgView = (ImageView)findViewById(R.id.imageView4);
		earnButton = (ImageButton) findViewById(R.id.imageButton1);
		
		Drawable drawable =null;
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
		 
		TextView headerText = (TextView) findViewById(R.id.tj_header);
		TextView desc1Text = (TextView) findViewById(R.id.description1);
		TextView desc2Text = (TextView) findViewById(R.id.descripion2);
		TextView barText = (TextView) findViewById(R.id.tj_bar_text);
		
		
	    String str1 =  "EARN FREE COINS";
	    String str2 =  "Install and Run";
	    String str3 =  "Earn ";
	    String str4 =  " Coins";
	    
	    
		if(Locale.getDefault().equals(Locale.CHINA) || Locale.getDefault().equals(Locale.SIMPLIFIED_CHINESE))
	    {
			drawable = r.getDrawable(R.drawable.tj_earn_cns);
			earnButton.setImageDrawable(drawable);
			str1 =  "获得免费金币"; 
		    str2 =  "安装并运行"; 
		    str3 =  "获得"; 
		    str4 =  "金币";
	    }
	    else if(Locale.getDefault().equals(Locale.TRADITIONAL_CHINESE))
	    {
	    	drawable = r.getDrawable(R.drawable.tj_earn_cnt);
			earnButton.setImageDrawable(drawable);
			str1 =  "獲得免費金幣"; 
		    str2 =  "安裝並運行"; 
		    str3 =  "獲得"; 
		    str4 =  "金幣";
	    }
	    else
	    {
	    	drawable = r.getDrawable(R.drawable.tj_earn_eng);
			earnButton.setImageDrawable(drawable);
	    	str1 =  "EARN FREE COINS";
		    str2 =  "Install and Run";
		    str3 =  "Earn ";
		    str4 =  " Coins";
	    }
	    
		headerText.setText( str1 );
		desc1Text.setText( str2 );
		
		barText.setText( featAppManager.getDescription2() );
		desc2Text.setText( str3 + featAppManager.getCoinsAmount() + str4);
	}
	
	public static void tjDownloadAction(Game game)
	{
		if(featAppManager != null)
		{
			String url = featAppManager.getRedirectUrl();
			if( url != null && !url.isEmpty())
			{
				Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
				game.startActivity(i);
			}
		}
	}
}
