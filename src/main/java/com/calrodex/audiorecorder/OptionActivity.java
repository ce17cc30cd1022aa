/*
 * Settings screen backed by the "option" preferences: auto-record, auto-delete, recording quality
 * 1 to 3, call count and storage path. load reads them into fields with defaults and syncs the
 * widgets. Every change sets a field and then calls save, which writes all five values together
 * and refreshes the quality label. Quality, count, delete-all and language are chosen in dialogs,
 * and the path comes back from a directory browser through onActivityResult. Choosing a language
 * stores it in "my_settings", updates the resources' locale and restarts at MainActivity.
 */
package com.calrodex.audiorecorder;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.database.sqlite.SQLiteDatabase;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.calrodex.callrec.R;
import com.calrodex.components.SQLHelper;
import com.calrodex.components.Typefaces;
import com.calrodex.components.Voids;
import com.calrodex.libFileDialog.FileBrowserActivity;

import java.io.File;
import java.util.Locale;

public class OptionActivity extends TrackedActivity implements View.OnClickListener, CompoundButton.OnCheckedChangeListener
{
	// components
	private LayoutInflater inflater;

	/**
	 * The three quality labels are loaded once in init and reused by load, save and the quality
	 * dialog.
	 */
	private String strQLow;
	private String strQNorm;
	private String strQHigh;

	private RelativeLayout rlAutoRec;
	private RelativeLayout rlPath;
	private RelativeLayout rlAutoDel;
	private RelativeLayout rlCount;
	private RelativeLayout rlQuality;

	private CheckBox cbAutoRec;
	private CheckBox cbAutoDel;

	private TextView stvQuality;
	private TextView stvCount;
	private TextView stvPath;
	private TextView tvCount;
	private TextView tvlang;
	
	private TextView tvdCount;
	private SeekBar sbdCount;
	
	/**
	 * Kept as a field because the radio group's listener closes it. The listener is attached
	 * before ad is assigned but can only fire after show, when ad is set.
	 */
	AlertDialog ad;
	private AlertDialog adC;
	
	private Button btnOk;
	private Button btnCancel;
	private Button btnAllDel;
	private Button btnBuy;

	// for lang
	String[] str_ar;
	String[] value_ar;
	
	/**
	 * 1 is low, 2 normal, 3 high; any other value leaves the quality label unchanged in load and
	 * save.
	 */
	private int intQuality;
	private int intCount;

	private String strPath;

	private boolean bRec;
	private boolean bDel;

	private SharedPreferences spf;
	
	RadioGroup rtg;
	
	/**
	 * init must run before load, because load reads spf and writes to the views that init looks
	 * up.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_option);
		init();
		load();
	}
	
	private void load()
	{
		// Keys must match the ones written in save exactly. The defaults are auto-record on,
		// auto-delete off, quality 1, count 25.
		bRec = spf.getBoolean("aurorec", true);
		bDel = spf.getBoolean("autodel", false);
		intQuality = spf.getInt("quality", 1);
		intCount = spf.getInt("countcall", 25);
		
		String cPath = Environment.getExternalStorageDirectory() + "/CallRecords/"; 
		strPath = spf.getString("path", cPath);
		
		// The count row is usable only while auto-delete is on, the same rule that
		// onCheckedChanged applies.
		rlCount.setEnabled(bDel);
		rlCount.setClickable(bDel);
		tvCount.setEnabled(bDel);
		stvCount.setEnabled(bDel);
		
		// The check listeners are already attached, so if a value differs from the layout's
		// initial state, onCheckedChanged fires and calls save. Every field is loaded by then, so
		// this rewrites the stored values unchanged.
		cbAutoDel.setChecked(bDel);
		cbAutoRec.setChecked(bRec);
		
		stvPath.setText(strPath);
		
		switch (intQuality) 
		{
			case 1:
		
				stvQuality.setText(strQLow);
				break;
			case 2:
				
				stvQuality.setText(strQNorm);
				break;
			case 3:
				
				stvQuality.setText(strQHigh);
				break;
		}
		
		stvCount.setText(intCount + "");
	}
	
	/**
	 * Writes every setting, not only the one that changed, so all fields must hold current values
	 * before any call. commit writes synchronously.
	 */
	private void save()
	{
		SharedPreferences.Editor ed = spf.edit();
		ed.putBoolean("aurorec", bRec);
		ed.putBoolean("autodel", bDel);
		ed.putInt("quality", intQuality);
		ed.putString("path", strPath);
		ed.putInt("countcall", intCount);
		
		ed.commit();
		
		switch (intQuality) 
		{
			case 1:
		
				stvQuality.setText(strQLow);
				break;
			case 2:
				
				stvQuality.setText(strQNorm);
				break;
			case 3:
				
				stvQuality.setText(strQHigh);
				break;
		}
	}
	
	private void init()
	{
		spf = getSharedPreferences("option", MODE_PRIVATE);

		rlAutoRec = findViewById(R.id.roRecords);
		rlPath = findViewById(R.id.roPath);
		rlAutoDel = findViewById(R.id.roAutoDel);
		rlCount = findViewById(R.id.roCCall);
		rlQuality = findViewById(R.id.roQuality);

		stvPath = findViewById(R.id.stvPath);
		stvCount = findViewById(R.id.stvCCall);
		stvQuality = findViewById(R.id.stvQuality);
		tvCount = findViewById(R.id.tvCCall);
		tvlang = findViewById(R.id.tvlang);

		btnAllDel = findViewById(R.id.btnAllDel);
		btnBuy = findViewById(R.id.btnBuy);
		
		cbAutoRec = findViewById(R.id.cbRecords);
		cbAutoDel = findViewById(R.id.cbAutoDel);

		strQLow = getString(R.string.str_qualiti_low);
		strQNorm = getString(R.string.str_qualiti_norm);
		strQHigh = getString(R.string.str_qualiti_high);

		inflater = getLayoutInflater();

		rlAutoRec.setOnClickListener(this);
		rlPath.setOnClickListener(this);
		rlAutoDel.setOnClickListener(this);
		rlCount.setOnClickListener(this);
		rlQuality.setOnClickListener(this);
		tvlang.setOnClickListener(this);

		btnAllDel.setOnClickListener(this);
		btnBuy.setOnClickListener(this);
		
		cbAutoRec.setOnCheckedChangeListener(this);
		cbAutoDel.setOnCheckedChangeListener(this);
	}

	@Override
	public void onClick(View v) 
	{
		// Row taps toggle the check boxes, which runs onCheckedChanged and so saves. The path row
		// starts the directory browser with request code 1, which onActivityResult checks.
		switch (v.getId()) 
		{
			case R.id.roRecords:

				cbAutoRec.setChecked(!cbAutoRec.isChecked());
				break;
			case R.id.roQuality:

				showQualityDialog();
				break;
			case R.id.roPath:

				Intent fileExploreIntent = new Intent("ua.com.vassiliev.androidfilebrowser.SELECT_DIRECTORY_ACTION", null, this, FileBrowserActivity.class);
				startActivityForResult(fileExploreIntent, 1);
				break;
			case R.id.tvlang:

				showLangDialog();
				break;
			case R.id.roAutoDel:

				cbAutoDel.setChecked(!cbAutoDel.isChecked());
				break;
			case R.id.roCCall:

				showCountDialog();
				break;
			case R.id.btnAllDel:

				showRemoveDialog();
				break;
			case R.id.btnBuy:
				
				Voids.buy(this);
				break;
		}
	}
	
	/**
	 * Deletes each entry directly inside strPath, then empties the table. File.delete fails on
	 * non-empty subfolders, so their contents remain.
	 */
	private void removeAll()
	{
		File dir = new File(strPath);
		if (dir.isDirectory()) 
		{
		    String[] children = dir.list();
		    for (int i = 0; i < children.length; i++) 
		    {
		        new File(dir, children[i]).delete();
		    }
		}
		
		SQLHelper sql = new SQLHelper(this);
		SQLiteDatabase db = sql.getWritableDatabase();
	
		db.execSQL("DELETE FROM \u0421olls;");
		db.close();
		sql.close();
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) 
	{
		switch (buttonView.getId())
		{
			case R.id.cbRecords:
				
				bRec = isChecked;
				save();
				break;
			case R.id.cbAutoDel:
				
				bDel = isChecked;
 
				rlCount.setEnabled(isChecked);
				rlCount.setClickable(isChecked);
				tvCount.setEnabled(isChecked);
				stvCount.setEnabled(isChecked);
	
				save();
				break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) 
	{
		// Only request 1 with RESULT_OK is handled. A trailing "/" is added to the returned
		// directory to match the format of the default path.
		if (requestCode == 1 && resultCode == RESULT_OK) 
		{
			String newDir = data.getStringExtra("ua.com.vassiliev.androidfilebrowser.directoryPathRet");
			this.strPath = newDir + "/";
			stvPath.setText(strPath);
			
			save();
		}
		
		super.onActivityResult(requestCode, resultCode, data);
	}

	private void showQualityDialog()
	{
		View v = inflater.inflate(R.layout.dialog_quality, null);
		rtg = v.findViewById(R.id.rgBodyDialog);
		
		// The current quality is checked before the listener is attached, so this preselection
		// does not call setQuality.
		switch (intQuality) 
		{
			case 1:
				if (rtg != null) 
					rtg.check(R.id.rbLow);
				break;
			case 2:
				
				if (rtg != null) 
					rtg.check(R.id.rbNormal);
				break;
			case 3:
				
				if (rtg != null) 
					rtg.check(R.id.rbHigh);
				break;
		}
		
		RadioButton rbLow = v.findViewById(R.id.rbLow);
		RadioButton rbNormal = v.findViewById(R.id.rbNormal);
		RadioButton rbHigh = v.findViewById(R.id.rbHigh);
		
		rbLow.setTypeface(Typefaces.get(this, Typefaces.FontType.BLACK));		
		rbNormal.setTypeface(Typefaces.get(this, Typefaces.FontType.BLACK));	
		rbHigh.setTypeface(Typefaces.get(this, Typefaces.FontType.BLACK));	

		// Before Gingerbread MR1 only the low option is offered.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.GINGERBREAD_MR1) 
		{
			rbNormal.setVisibility(View.GONE);
			rbHigh.setVisibility(View.GONE);
		}
		
		rbLow.setText("  " + strQLow);
		rbNormal.setText("  " + strQNorm);
		rbHigh.setText("  " + strQHigh);
		
		// Picking any option saves it at once and closes the dialog; there is no confirm button.
		rtg.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() 
		{
			@Override public void onCheckedChanged(RadioGroup group, int checkedId) 
			{
				setQuality();
				ad.cancel();
				ad.dismiss();
			}
		});
		
		AlertDialog.Builder adb = new AlertDialog.Builder(this).setCancelable(true).setView(v);
		ad = adb.create();
		ad.show();
	}

	void setQuality()
	{
		// Maps the checked button back to 1, 2 or 3. An id that matches none of them keeps the
		// previous value, but save still runs.
		int id = rtg.getCheckedRadioButtonId();
				
		switch (id) 
		{
			case R.id.rbLow:
				
				intQuality = 1;
				break;
			case R.id.rbNormal:
				
				intQuality = 2;
				break;
			case R.id.rbHigh:
				
				intQuality = 3;
				break;
		}
		
		save();
	}
	
	/**
	 * Only the positive button calls removeAll. setCancelable(false) means the dialog can be
	 * closed only through its buttons.
	 */
	private void showRemoveDialog()
	{	
		AlertDialog.Builder adb = new AlertDialog.Builder(this).
		setTitle(getString(R.string.dialog_title_del)).
		setPositiveButton(R.string.dialog_yes, new DialogInterface.OnClickListener() 
		{		
			@Override public void onClick(DialogInterface dialog, int which) 
			{
				removeAll();
			}
		}).
		setNegativeButton(R.string.dialog_no, new DialogInterface.OnClickListener() 
		{
			@Override public void onClick(DialogInterface dialog, int which) 
			{
				dialog.dismiss();
				dialog.cancel();
			}
		}).
		setMessage(R.string.msg_shur_all_del).
		setCancelable(false);
		adb.create().show();
	}
	
	private void showCountDialog()
	{	
		View v = inflater.inflate(R.layout.dialog_count, null);
		
		tvdCount = v.findViewById(R.id.tvdCount);
		sbdCount = v.findViewById(R.id.sbdCount);
		btnOk = v.findViewById(R.id.btnDOk);
		btnCancel = v.findViewById(R.id.btnDCancel);
		
		// The bar starts at the saved count, and its range comes from the layout. Moving it
		// updates only the label; intCount changes when OK is pressed.
		sbdCount.setProgress(intCount);
		tvdCount.setText(intCount + "");
		
		sbdCount.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() 
		{
			@Override public void onStopTrackingTouch(SeekBar seekBar) 
			{}	
			@Override public void onStartTrackingTouch(SeekBar seekBar) 
			{}	
			@Override public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) 
			{
				try 
				{
					tvdCount.setText(progress + "");
				} 	
				catch (Exception e) 
				{}
			}
		});
		
		// One listener serves both buttons. OK copies the bar's progress into intCount and the
		// summary label, then saves. Cancel closes the dialog without saving.
		View.OnClickListener nocl = new View.OnClickListener() 
		{
			
			@Override public void onClick(View v) 
			{
				switch (v.getId()) 
				{
					case R.id.btnDOk:

						intCount = sbdCount.getProgress();
						stvCount.setText(intCount + "");
						adC.dismiss();
						adC.cancel();
						save();
						break;
					case R.id.btnDCancel:

						adC.dismiss();
						adC.cancel();
						break;
				}
			}
		};
		
		btnOk.setOnClickListener(nocl);
		btnCancel.setOnClickListener(nocl);
		
		btnOk.setTypeface(Typefaces.get(this, Typefaces.FontType.BLACK));
		btnCancel.setTypeface(Typefaces.get(this, Typefaces.FontType.BLACK));
		tvdCount.setTypeface(Typefaces.get(this, Typefaces.FontType.BLACK));
		
		AlertDialog.Builder adb = new AlertDialog.Builder(this).setCancelable(false).setView(v);
		adC = adb.create();
		adC.show();
	}

	// create lang dialog
	void showLangDialog() 
	{
		// The two arrays are parallel: the label at index i in str_ar corresponds to the code at
		// index i in value_ar.
		str_ar = getResources().getStringArray(R.array.lang_str);
		value_ar = getResources().getStringArray(R.array.lang_var);

		AlertDialog.Builder buil = new AlertDialog.Builder(this);

		ArrayAdapter<String> adap = new ArrayAdapter<String>(this,
		android.R.layout.select_dialog_singlechoice, str_ar);

		SharedPreferences pref = this.getSharedPreferences("my_settings", MODE_PRIVATE);
		String lang = pref.getString("lang", "none");

		// Stays 0, the first entry, when no language is saved or when the saved code is not found
		// in value_ar.
		int posit = 0;

		if (lang.intern() != "none".intern()) 
		{
			for (int i = 0; i < value_ar.length; i++) 
			{
				if (lang.intern() == value_ar[i].intern()) 
				{
					posit = i;
					break;
				}
			}
		}

		buil.setTitle(getString(R.string.title_dialog_lang));
		buil.setSingleChoiceItems(adap, posit, oclsl);
		buil.create();
		buil.show();
	}

	/**
	 * which is an index into value_ar, so this listener relies on showLangDialog having loaded the
	 * arrays before the list is shown.
	 */
	DialogInterface.OnClickListener oclsl = new DialogInterface.OnClickListener() 
	{
		@Override public void onClick(DialogInterface dialog, int which) 
		{
			String str = value_ar[which];
			setLocale(str);
			dialog.dismiss();
			dialog.cancel();
		}
	};

	// set new lang
	public void setLocale(String lang) 
	{
		// The choice is saved before the configuration is changed. MainActivity is then started
		// and this activity finished, so the screens are built again with the new strings.
		// MainActivity also reapplies the saved language in its onCreate.
		Locale myLocale = new Locale(lang);

		SharedPreferences pref = this.getSharedPreferences("my_settings", MODE_PRIVATE);
		SharedPreferences.Editor edit = pref.edit();
		edit.putString("lang", lang);
		edit.commit();

		Resources res = getResources();
		DisplayMetrics dm = res.getDisplayMetrics();
		Configuration conf = res.getConfiguration();

		conf.locale = myLocale;
		res.updateConfiguration(conf, dm);

		Intent refresh = new Intent(this, MainActivity.class);
		startActivity(refresh);
		finish();
	}
}
