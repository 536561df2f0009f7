package com.PriveTix.configuracoes;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Environment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.RadioButton;
import android.widget.TextView;

import com.Magickey.PriveTix.R;

import java.io.File;

/**
 * The array adapter used in the list view in 'Settings' section. Displays all
 * commands from select profile.
 */
public class ComandoAdapter extends ArrayAdapter<util> {

	Context context;
	int layoutResourceId;
	util data[] = null;

	/**
	 * Array adapter constructor - requires activity context, resource id and
	 * util array
	 */
	public ComandoAdapter(Context context, int layoutResourceId, util[] data) {

		super(context, layoutResourceId, data);
		this.layoutResourceId = layoutResourceId;
		this.context = context;
		this.data = data;
	}

	/**
	 * Method that draw an element.
	 */
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		View row = convertView;
		final ViewHolder holder;

		/**
		 * Graphic items for one element.
		 */
		if (row == null) {

			// The cast needs an Activity context, and any other Context throws here.
			LayoutInflater inflater = ((Activity) context).getLayoutInflater();
			row = inflater.inflate(layoutResourceId, parent, false);
			holder = new ViewHolder();
			holder.imgDelete = (ImageButton) row.findViewById(R.id.imgdelete);
			holder.txtTitle = (TextView) row.findViewById(R.id.tvnome);
			holder.rbCheck = (RadioButton) row.findViewById(R.id.radioutil);

			row.setTag(holder);

		} else {

			holder = (ViewHolder) row.getTag();
		}

		// Listeners are set again on every call so that a recycled row acts on its current item,
		// not the one it showed before.
		final util util = data[position];
		holder.txtTitle.setText(util.title);
		holder.txtTitle.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Tapping the title selects the command the same way checking its radio button
				// does.
				Configuracoes.utilizadores.get(Configuracoes.idutilizador).ultimocomando=util.title;
				ConfigComando.refresh=true;
			}
		});		
		holder.rbCheck.setOnCheckedChangeListener(null);
		holder.rbCheck.setChecked(util.check);
		holder.rbCheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			public void onCheckedChanged(CompoundButton buttonView,boolean isChecked) {
				if (isChecked) {
					Configuracoes.utilizadores.get(Configuracoes.idutilizador).ultimocomando=util.title;
					ConfigComando.refresh=true;
				}
			}
		});

		holder.imgDelete.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				//ask for confirmation before deleting the command
				//if user confirms, execute deleteMenu() method
				AlertDialog.Builder alert = new AlertDialog.Builder(context);
				alert.setTitle(context.getString(R.string.perg_del_comando));
				alert.setMessage(util.title);
		
				alert.setPositiveButton(context.getString(R.string.sim), new DialogInterface.OnClickListener() {
					
					public void onClick(DialogInterface dialog,int whichButton) {
						
						deleteMenu(util.title);
						// If the deleted command was the selected one, the first other entry
						// becomes selected. With a single entry, the deleted title stays selected.
						// The data array is not changed here.
						if (util.check==true){
							for (int i = 0; i < data.length; i++) {
								if (i!=position){
									Configuracoes.utilizadores.get(Configuracoes.idutilizador).ultimocomando=data[i].title;
									// Moving i past the end stops the loop after the first match.
									i=data.length;
								}
							}
						}
						ConfigComando.refresh=true;
					}
				});
				
				alert.setNegativeButton(context.getString(R.string.nao), new DialogInterface.OnClickListener() {
					
					public void onClick(DialogInterface dialog,int whichButton) {
						
						dialog.cancel();
					}
				});
				
				alert.create().show();
			}
		});

		return row;
	}

	/**
	 * Method that removes the command's files from the memory card. Deletes the
	 * ".mcbin" file and the "..../Comando/imagens/MENU_NAME" directory.
	 */
	public static void deleteMenu(String nome) {
		
		// Removes nome.mcbin under MagicContact/Comando on external storage. A failed delete is
		// ignored.
		File dir = new File(
				Environment.getExternalStorageDirectory().getAbsoluteFile(),
				"/MagicContact/Comando");
		dir.mkdirs();
		File file = new File(dir, nome + ".mcbin");
		file.delete();

		File imgDir = new File(Environment.getExternalStorageDirectory()
				.getAbsoluteFile(), "/MagicContact/Comando/imagens");
		dir.mkdirs();
		dir = new File(imgDir, nome + "/");

		// File.delete cannot remove a non-empty directory, so the image folder goes through rm -r.
		// The process is waited for and then released; errors are swallowed.
		if (nome.length() > 0 && dir.exists()) {
			String[] deleteCmd = { "rm", "-r", dir.getPath() };
			Runtime runtime = Runtime.getRuntime();
			try {
				Process p = runtime.exec(deleteCmd);
				p.waitFor();
				p.destroy();
			} catch (Exception e) {
			}
		}
	}

	/**
	 * Static class contains graphic items of one array element.
	 */
	static class ViewHolder {

		ImageButton imgDelete;
		TextView txtTitle;
		RadioButton rbCheck;

	}
}
