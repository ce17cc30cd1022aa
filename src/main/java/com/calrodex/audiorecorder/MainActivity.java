/*
 * Entry screen. Before inflating its layout it applies the language stored under "lang" in
 * "my_settings"; the default "none" keeps the system locale. After wiring the three buttons it
 * asks Voids whether the trial has ended and whether this is the first start. On first start it
 * creates the recordings folder, writes firstst=false to the "option" preferences and shows the
 * first-start dialog. Clicks open the log, the options screen or a store page.
 */
package com.calrodex.audiorecorder;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageButton;

import com.calrodex.callrec.R;
import com.calrodex.components.Voids;

import java.io.File;
import java.util.Locale;

public class MainActivity extends Activity implements View.OnClickListener 
{
	private Button btnLog;
	private Button btnOption;

	private ImageButton btnRate;
	

	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		SharedPreferences pref = this.getSharedPreferences("my_settings", MODE_PRIVATE);
		String lang = pref.getString("lang", "none");

		// The locale is set before setContentView so that the views inflated afterward read their
		// strings from the updated configuration.
		if (lang.intern() != "none".intern()) 
		{
			Locale myLocale = new Locale(lang);

			Resources res = getResources();
			DisplayMetrics dm = res.getDisplayMetrics();
			Configuration conf = res.getConfiguration();

			conf.locale = myLocale;
			res.updateConfiguration(conf, dm);
		}

		setContentView(R.layout.activity_main);
		
		initComponents();
		
		if (Voids.isTrialEnded()) 
			Voids.dialogBuy(this);

		if (Voids.isFirstStart(this)) 
		{
			// This folder matches the default path that OptionActivity.load uses when no "path"
			// preference has been saved.
			String path = Environment.getExternalStorageDirectory() + "/CallRecords/";
		    File dir = new File(path);
		    dir.mkdirs();

		    SharedPreferences spf = getSharedPreferences("option", MODE_PRIVATE);
			SharedPreferences.Editor ved = spf.edit();
			ved.putBoolean("firstst", false);
			ved.commit();

			Voids.dialogFirst(this);
		}
	}

	private void initComponents()
	{
		// init button's
		btnLog = findViewById(R.id.btnLog);
		btnOption = findViewById(R.id.btnOption);
		btnRate = findViewById(R.id.ibRated);

		// set listener's
		btnLog.setOnClickListener(this);
		btnOption.setOnClickListener(this);
		btnRate.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) 
	{
		Intent itn = null;
		
		switch (v.getId()) 
		{
			case R.id.btnLog:

				itn = new Intent(this, LogActivity.class);
				break;
			case R.id.btnOption:

				itn = new Intent(this, OptionActivity.class);
				break;
			case R.id.ibRated:
				
				Uri uri = Uri.parse("market://details?id=com.calrodex.spcall");
				itn = new Intent(Intent.ACTION_VIEW, uri);
				break;
		}
		
		// An unknown view id leaves itn null and nothing happens. If no app can handle the store
		// link, the exception is caught and the click is ignored.
		if (itn == null) 
			return;

		try 
		{
			startActivity(itn);
		} 
		catch (ActivityNotFoundException e) 
		{
		}
	}
}
