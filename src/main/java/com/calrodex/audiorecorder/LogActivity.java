/*
 * Shows recorded calls in three swipeable lists held in a RealViewSwitcher: every row, rows of
 * type 1 and rows of type 2. Tapping a tab label or the phone icon calls update, which has
 * loadData fill a fresh alData list from the SQLite table and then gives it to a new
 * ElementsAdapter on the matching ListView. Each load opens and closes its own connection through
 * dbOpen and dbClose, so no connection stays open between loads. onCreate fills only the first
 * list; the other two stay empty until their tab is tapped, and onPause stops whichever adapters
 * exist.
 */
package com.calrodex.audiorecorder;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.calrodex.callrec.R;
import com.calrodex.components.Call;
import com.calrodex.components.ElementsAdapter;
import com.calrodex.components.RealViewSwitcher;
import com.calrodex.components.SQLHelper;

import java.util.ArrayList;

public class LogActivity extends TrackedActivity implements View.OnClickListener 
{
	// components's
	private LayoutInflater inflater;
	
	private TextView tvAll;
	private TextView tvIn;
	private TextView tvOut;
	
	private ImageView ivPhone;
	
	private ListView lvAll;
	private ListView lvIn;
	private ListView lvOut;
	
	// objects working with items
	private ElementsAdapter adpAll;
	private ElementsAdapter adpIn;
	private ElementsAdapter adpOut;
	
	// custom viewswitcher
	private RealViewSwitcher rvs;

	// working with db
	private Cursor c;
	private SQLHelper sql;
	private SQLiteDatabase db;
	
	// array data
	private ArrayList<Call> alData;
    
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_log);
		init();
		update(0);
	}
          
	/**
	 * Rebuilds the list for one tab: 0 loads every row, 1 or 2 only rows of that type. A new
	 * alData list is assigned before loadData, so the list held by an earlier adapter is left as
	 * it was. Any other type value still loads data but sets no adapter.
	 */
	void update(int type)
	{
		alData = new ArrayList<Call>();
		loadData(type);
		
		switch (type) 
		{
			case 0:
			
				adpAll = new ElementsAdapter(inflater, alData, type, this);
				lvAll.setAdapter(adpAll);
				break;
			case 1:
			
				adpIn = new ElementsAdapter(inflater, alData, type, this);
				lvIn.setAdapter(adpIn);
				break;
			case 2:
				
				adpOut = new ElementsAdapter(inflater, alData, type, this);
				lvOut.setAdapter(adpOut);
				break;
		}
	
		System.gc();
	}
	
	/**
	 * Opens the database, fills alData from the table and closes both cursor and database before
	 * returning.
	 */
	private void loadData(int callType)
	{
		dbOpen();
	
		// Type 0 means no filter; otherwise the number is placed in the WHERE clause as a quoted
		// string, so 2 gives type='2'.
		if (callType == 0) 
			c = db.rawQuery("SELECT * FROM \u0421olls", null);
		else
			c = db.rawQuery("SELECT * FROM \u0421olls WHERE type='"
					+ callType + "'", null);
		
		// An empty table skips the loop and leaves alData empty; the cursor is still closed below.
		if (c.moveToFirst()) 
		{
			// Column indexes are looked up once, before the loop, because they are the same for
			// every row.
			int inum = c.getColumnIndex("number");
			int ifile = c.getColumnIndex("fileName"); 
			int ilng = c.getColumnIndex("long");
			int iimage = c.getColumnIndex("imageUrl");
			int itime = c.getColumnIndex("time");
			int icloud = c.getColumnIndex("cloud");
			int itype = c.getColumnIndex("type");
			int iname = c.getColumnIndex("name");
			
			// The loop runs exactly getCount times and moves the cursor with moveToNext at the end
			// of each pass instead of testing its return value.
			int count = c.getCount();
			for (int i = 0; i < count; i++) 
			{
				String num = c.getString(inum);
				String file = c.getString(ifile);
				String lng = c.getString(ilng);
				String image = c.getString(iimage);
				String time = c.getString(itime);
				String cloud = c.getString(icloud);
				String name = c.getString(iname);
				int type = c.getInt(itype);
				Call cc = new Call(num, file, lng, image, time, cloud, name, type);
				
				// newest first
				alData.add(0, cc);
				c.moveToNext();
			}
		}
			
		c.close();
		dbClose();
	}
	
	/**
	 * The three ListViews are inflated from the same sw_list layout and added to rvs in the order
	 * all, in, out. This makes screen indexes 0, 1 and 2 match the type values that onClick passes
	 * to update and snapToScreen.
	 */
	private void init()
	{	
		// inflater
		inflater = getLayoutInflater();
		
		// rvs
		rvs = findViewById(R.id.rvsBody);
		
		// textViews labels
		tvAll = findViewById(R.id.tvGAll);
		tvIn = findViewById(R.id.tvGIn);
		tvOut = findViewById(R.id.tvGOut);
		
		ivPhone = findViewById(R.id.ivTel);
		
		tvAll.setOnClickListener(this);
		tvIn.setOnClickListener(this);
		tvOut.setOnClickListener(this);
		ivPhone.setOnClickListener(this);
	
		// listViews
		lvAll = (ListView) inflater.inflate(R.layout.sw_list, null);
		lvIn = (ListView) inflater.inflate(R.layout.sw_list, null);
		lvOut = (ListView) inflater.inflate(R.layout.sw_list, null);
		
		// adding's
		rvs.addView(lvAll);
		rvs.addView(lvIn);
		rvs.addView(lvOut);
	}

	@Override
	public void onClick(View v) 
	{
		// Each branch reloads that tab's data, scrolls the switcher to the matching screen and
		// gives the selected label the active background. The phone icon is highlighted together
		// with the All label, and ivTel does exactly what tvGAll does.
		switch (v.getId()) 
		{
			case R.id.tvGAll:
			
				update(0);
				rvs.snapToScreen(0);
				ivPhone.setBackgroundResource(R.drawable.s_tab_active);
				tvAll.setBackgroundResource(R.drawable.s_tab_active);
				tvIn.setBackgroundResource(R.color.tabNormal);
				tvOut.setBackgroundResource(R.color.tabNormal);
				break;
			case R.id.tvGIn:
			
				update(1);
				rvs.snapToScreen(1);
				tvAll.setBackgroundResource(R.color.tabNormal);
				tvIn.setBackgroundResource(R.drawable.s_tab_active);
				tvOut.setBackgroundResource(R.color.tabNormal);
				ivPhone.setBackgroundResource(R.color.tabNormal);
				break;
			case R.id.tvGOut:
			
				update(2);
				rvs.snapToScreen(2);
				tvAll.setBackgroundResource(R.color.tabNormal);
				tvIn.setBackgroundResource(R.color.tabNormal);
				tvOut.setBackgroundResource(R.drawable.s_tab_active);
				ivPhone.setBackgroundResource(R.color.tabNormal);
				break;
			case R.id.ivTel:
				
				update(0);
				rvs.snapToScreen(0);
				ivPhone.setBackgroundResource(R.drawable.s_tab_active);
				tvAll.setBackgroundResource(R.drawable.s_tab_active);
				tvIn.setBackgroundResource(R.color.tabNormal);
				tvOut.setBackgroundResource(R.color.tabNormal);
				break;
		}
	}

	protected void dbOpen()
	{
		// Closing first means a second dbOpen does not leave the previous helper's database open.
		dbClose();
		sql = new SQLHelper(this);
		db = sql.getWritableDatabase();
	}
	
	protected void dbClose()
	{
		// The null checks let this run before the first dbOpen. Fields are not reset afterwards,
		// so a later call closes the same helper again.
		if (db != null && db.isOpen()) 
			db.close();
		if (sql != null)
			sql.close();
	}
	
	@Override
	protected void onPause() 
	{
		// Each stop has its own try, so an adapter that was never created (still null) or that
		// throws does not keep the others from stopping; super.onPause runs after all three.
		try 
		{
			adpAll.stop();
		} 
		catch (Exception e) {}
		
		try 
		{
			adpIn.stop();
		} 
		catch (Exception e) {}
		
		try 
		{
			adpOut.stop();
		} 
		catch (Exception e) {}
		
		super.onPause();
	}
}
