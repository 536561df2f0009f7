/*
 * Lets the user walk the file system and pick a file whose name ends in a given suffix. onCreate
 * reads the start folder, the hidden-file option, the folders-only option and the suffix from the
 * intent, lists matching entries in sorted order, and warns when nothing matches. Tapping a folder
 * starts a new picker for it and waits for its result, while tapping a file returns that file's
 * path. onActivityResult passes a child's chosen path upward, so each picker in the chain finishes
 * with the same result.
 */
package com.PriveTix.configuracoes;

import android.app.AlertDialog;
import android.app.ListActivity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.Magickey.PriveTix.R;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;

public class DirectoryPicker  extends ListActivity {
    public static final String START_DIR = "startDir";
    public static final String SHOW_HIDDEN = "showHidden";
    public static final String ONLY_DIRS = "onlyDirs";
    public static final String CHOSEN_DIRECTORY = "chosenDir";
    /**
     * Request code that marks results coming back from nested pickers.
     */
    public static final int    PICK_DIRECTORY = 65035;
    PastasAdapter adapter;
    private File dir;
    private boolean showHidden = false;
    private boolean onlyDirs = false;
    /**
     * The suffix a file name must end with to be listed; it is "ptmc" when the caller passes none.
     */
    String terminacao;
    @Override
	public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle extras = getIntent().getExtras();
        // Default start point; a path passed in the intent replaces it only if it is an existing
        // directory.
        dir = Environment.getExternalStorageDirectory();

        if (extras != null) {
            String preferredStartDir = extras.getString(START_DIR);
            showHidden = extras.getBoolean(SHOW_HIDDEN, false);
            onlyDirs = extras.getBoolean(ONLY_DIRS, false);
            if(preferredStartDir != null) {
                File startDir = new File(preferredStartDir);
                if(startDir.isDirectory()) {
                    dir = startDir;
                }
            }
        }
        if (getIntent().getStringExtra("terminacao") != null)
			terminacao = getIntent().getStringExtra("terminacao").toString();
        else
			terminacao = "ptmc";
        
        setContentView(R.layout.chooser_list);
        setTitle(dir.getAbsolutePath());
        int length = dir.getName().length();
        ListView lv = getListView();
        lv.setTextFilterEnabled(true);


        // Without read access the list stays empty and only this message is shown.
        if (!dir.canRead()) {
            Toast.makeText(getApplicationContext(), "Could not read folder contents.", Toast.LENGTH_LONG).show();
            return;
        }

        final ArrayList<File> files =  filter(dir.listFiles(), onlyDirs, showHidden);

        String[] names= names(files);
        adapter=new PastasAdapter(this, R.layout.listview_item_row_pastas, names);
		setListAdapter(adapter);
		if(names.length == 0){
			
			AlertDialog.Builder builder = new AlertDialog.Builder(DirectoryPicker.this);
        	builder.setTitle(getString(R.string.pasta_vazia));
        	builder.setMessage(getString(R.string.desc_pasta_vazia));
        	
        	builder.setPositiveButton(getString(R.string.voltar), new DialogInterface.OnClickListener() {
          		@Override
          		public void onClick(DialogInterface dialog, int id) 
				{
					// Closing an empty folder sends no result, so the parent picker ignores it and
					// the user stays one level up.
					DirectoryPicker.this.finish();
				}
          	});
        	
        	AlertDialog alert = builder.create();
        	alert.show();
		}
        lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView parent, View view, final int position, long id) {

                if(!files.get(position).isDirectory()) {
                    // In folders-only mode, tapping a file does nothing.
                    if(!onlyDirs){
                        returnDir(files.get(position).getAbsolutePath());
                    }
                } else {
                    String newDir = files.get(position).getAbsolutePath();
                    // Create a new instance of DirectoryPicker (ie this class)
                    Intent i = new Intent(DirectoryPicker.this, DirectoryPicker.class);
                    i.putExtra(DirectoryPicker.START_DIR, newDir);
                    i.putExtra(DirectoryPicker.SHOW_HIDDEN, showHidden);
                    i.putExtra(DirectoryPicker.ONLY_DIRS, onlyDirs);
                    i.putExtra("terminacao",terminacao);
                    // Each folder level is its own activity, so the back key returns to the parent
                    // folder.
                    startActivityForResult(i, PICK_DIRECTORY);
                }
            }
        });

    }

    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        // Only a successful child result is passed on; a cancelled child leaves this picker open.
        if(requestCode == PICK_DIRECTORY && resultCode == RESULT_OK) {
            Bundle extras = data.getExtras();

            String path = (String) extras.get(DirectoryPicker.CHOSEN_DIRECTORY);
            // Set result and finish this Activity
            returnDir(path);
        }
    }

    private void returnDir(String path) {
        Intent result = new Intent();
        result.putExtra(DirectoryPicker.CHOSEN_DIRECTORY, path);
        setResult(RESULT_OK, result);
        finish();
    }

    public ArrayList<File> filter(File[] file_list,boolean onlyDirs, boolean showHidden) {
        ArrayList<File> files = new ArrayList<File>();
        for(File file : file_list) {
            // keep directories and files ending with the wanted extension
            if(file.isDirectory() || (file.getName().length() > terminacao.length() && file.getName().substring(file.getName().length() - terminacao.length()).equals(terminacao))){
            	// Hidden entries, both files and folders, are dropped unless showHidden was
            	// requested.
            	if(!showHidden && file.isHidden()) continue;
            
            files.add(file);
            
            }

        }
        // Files sort by path, and all entries share one parent, so the result is ordered by name.
        Collections.sort(files);
        return files;
    }

    /**
     * Names keep the order of files, so one list position indexes both.
     */
    public String[] names(ArrayList<File> files) {
        String[] names= new String[files.size()];
        int i=0;
        for(File file : files) {
            names[i] = file.getName();
            i++;
        }
        return names;
    }
}
