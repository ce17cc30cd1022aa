package com.calrodex.libFileDialog;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;

/**
 * Folder picker: starts on external storage, enters a tapped subfolder, goes up, and returns the
 * current folder to its caller.
 */
public class FileBrowserActivity extends Activity implements View.OnClickListener, AdapterView.OnItemClickListener
{
	/**
	 * The extra key under which the chosen folder's absolute path is returned. Callers read the
	 * result with this constant.
	 */
	public static final String returnDirectoryParameter = "ua.com.vassiliev.androidfilebrowser.directoryPathRet";

	private File path;
	private ArrayList<String> folders = new ArrayList<String>();
	private ArrayAdapter<String> adapter;
	private TextView tvPath;

	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ua_com_vassiliev_filebrowser_layout);

		tvPath = findViewById(R.id.currentDirectoryTextView);
		findViewById(R.id.upDirectoryButton).setOnClickListener(this);
		findViewById(R.id.selectCurrentDirectoryButton).setOnClickListener(this);

		adapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, folders);
		ListView lv = findViewById(R.id.fileListView);
		lv.setAdapter(adapter);
		lv.setOnItemClickListener(this);

		show(Environment.getExternalStorageDirectory());
	}

	private void show(File dir)
	{
		path = dir;
		tvPath.setText(dir.getAbsolutePath());

		folders.clear();
		// listFiles gives null for a folder that can't be read. The list then shows empty instead
		// of failing.
		File[] children = dir.listFiles();
		if (children != null) 
		{
			for (File f : children) 
			{
				if (f.isDirectory()) 
					folders.add(f.getName());
			}
		}
		// Natural String order, which is case-sensitive, so "B" sorts before "a".
		Collections.sort(folders);
		adapter.notifyDataSetChanged();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) 
	{
		// position indexes folders directly, because the adapter shows this same list.
		show(new File(path, folders.get(position)));
	}

	@Override
	public void onClick(View v) 
	{
		if (v.getId() == R.id.upDirectoryButton) 
		{
			// At the root there is no parent, and the tap does nothing.
			if (path.getParentFile() != null) 
				show(path.getParentFile());
		}
		else 
		{
			// Any click other than up selects the folder now shown.
			Intent result = new Intent();
			// getAbsolutePath has no trailing slash, for example /sdcard/Music.
			result.putExtra(returnDirectoryParameter, path.getAbsolutePath());
			setResult(RESULT_OK, result);
			finish();
		}
	}
}
