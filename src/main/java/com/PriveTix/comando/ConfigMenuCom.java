/*
 * Activity that edits one menu from Comando.comandomeo, chosen by the "menu" intent extra: its
 * name, column count and background colour. It also edits the profile name, suggested from the
 * .mcbin files in MagicContact/Comando on external storage. Edits stay in fields until OK writes
 * them into the menu and calls Comando.escrevermenu. When the profile name changed, OK then points
 * Comando.file at the new profile and calls Comando.lermenu before finishing. The static
 * escolhercolunas and escolhercor dialogs return the user's choice through the Escolha callback.
 */
package com.PriveTix.comando;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.SeekBar;
import android.widget.TextView;

import com.Magickey.PriveTix.R;

import java.io.File;
import java.util.ArrayList;

import yuku.ambilwarna.AmbilWarnaDialog;

public class ConfigMenuCom extends Activity implements View.OnClickListener {
    EditText ettextonome;
    TextView tvnummax;
    TextView tvexemplo;
    /**
     * Column count shown and edited here, kept between 1 and 10 by escolhercolunas. It reaches the
     * menu only when OK is pressed.
     */
    int nummax;
    int idmenu;
    Dialog dialogg;
    LinearLayout llcolunas;
    Button btok,btcancelar,btcorutil,btaux;
    /**
     * Background colour being edited. The preview follows it, and the menu gets it only on OK.
     */
    int corfundo;
    AutoCompleteTextView actexto;
    public static int cor;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.zonas_activity_config_menu);

        ettextonome=(EditText)findViewById(R.id.etnome);
        tvnummax = (TextView)findViewById(R.id.etnummax);

        llcolunas =(LinearLayout)findViewById(R.id.llcolunas);
        llcolunas.setOnClickListener(this);


        // The extra arrives as a String, so a missing or non-numeric value makes Integer.parseInt
        // throw NumberFormatException here.
        idmenu = Integer.parseInt(getIntent().getStringExtra("menu"));

        //seta o nome inicial
        ettextonome.setText(Comando.comandomeo.get(idmenu).Nome);

        //seta o numero de colunas
        nummax = Comando.comandomeo.get(idmenu).Colunas;
        tvnummax.setText(nummax+" colunas");

        //cria o textivo para demonstrar o exemplo
        tvexemplo= (TextView)findViewById(R.id.tvexemplo);
        tvexemplo.setBackgroundColor(Comando.comandomeo.get(idmenu).Corfundo);

        //recebe a cor inicial
        corfundo = Comando.comandomeo.get(idmenu).Corfundo;

        actexto = (AutoCompleteTextView) findViewById(R.id.actexto);
        ArrayList<String> items = new ArrayList();
        File sdCardDirectory = Environment.getExternalStorageDirectory();
        // Get a File reference
        File fich = new File(sdCardDirectory, "MagicContact/Comando");

        // listFiles gives null when the folder is absent or unreadable. The loop then throws, the
        // empty catch swallows it, and the suggestion list stays empty.
        try{
            for (File file : fich.listFiles()) {

                // Any name containing ".mcbin" is listed, and every ".mcbin" is removed, so
                // "casa.mcbin" is shown as "casa".
                if (file.isFile() && file.getName().contains(".mcbin")) {
                    Log.v("ficheiro","nome: "+file.getName().replace(".mcbin",""));
                    items.add(file.getName().replace(".mcbin",""));
                }
            }
        } catch(Exception  e) {}

        ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, android.R.layout.select_dialog_singlechoice,items);
        // Suggestions start after one typed character. The two listeners below also open the full
        // list on a click, or on focus while the field is empty.
        actexto.setThreshold(1);
        actexto.setAdapter(adapter);

        actexto.setText(Comando.Nomeperfil);
        actexto.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean b) {
                if(actexto.isFocused() && ((AutoCompleteTextView) view).getText().toString().equals("")) {
                    ((AutoCompleteTextView) view).showDropDown();
                }
            }
        });
        actexto.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ((AutoCompleteTextView) view).showDropDown();
            }
        });

        btok = (Button)findViewById(R.id.btok);
        btok.setOnClickListener(this);
        btcancelar = (Button)findViewById(R.id.btcancelar);
        btcancelar.setOnClickListener(this);
        btcorutil = (Button)findViewById(R.id.btcorfundoutil);
        btcorutil.setOnClickListener(this);

    }

    @Override
    public void onClick(View view) {
        // Buttons are told apart by identity. btcancelar reaches the last branch and closes
        // without saving anything.
        try{
            btaux = (Button)view;
            if(btaux.equals(btcorutil)){

                // The chosen colour only updates corfundo and the preview. The adapter's
                // constructor rebuilds the shared colour list from the buttons of the menu at
                // Comando.idcomando, which need not be idmenu.
                escolhercor(this, getString(R.string.cor_fundo), new ColorPickerAdapterCom(getBaseContext()), corfundo, new Escolha() {
                    public void escolhida(int cor) {
                        corfundo = cor;
                        tvexemplo.setBackgroundColor(corfundo);
                    }
                });


            }
            else if(btaux.equals(btok)){

                // The rename goes through only if the new name is non-empty, differs from the
                // current one, and Comando.getid returns -1 for it; otherwise the old name
                // silently stays. actualizalinks runs first because it matches Links against the
                // old Nome. For example, renaming "A" to "B" turns every button Link "A" into "B".
                if(!ettextonome.getText().toString().equals(Comando.comandomeo.get(idmenu).Nome)&&!ettextonome.getText().toString().equals("")&&Comando.getid(ettextonome.getText().toString())==-1){
                    //se o nome for diferente do menu apresentado

                    actualizalinks();



                    Comando.comandomeo.get(idmenu).Nome=ettextonome.getText().toString();

                }
                // Columns and colour are saved on every OK, whether or not the rename was
                // accepted.
                Comando.comandomeo.get(idmenu).Colunas=nummax;
                Comando.comandomeo.get(idmenu).Corfundo=corfundo;

                // Called after all three menu fields are set, and before Comando.file is repointed
                // below.
                Comando.escrevermenu();

                //alterar configuraçao
                if(!actexto.getText().toString().equals(Comando.Nomeperfil)){
                    Comando.Nomeperfil=actexto.getText().toString();
                    Comando.file=new File(Comando.comandoDir,Comando.Nomeperfil+".mcbin");
                    Comando.lermenu();
                }

                finish();
            }
            else{
                finish();
            }

        }
        catch (Exception e){
            // o llcolunas nao e um Button, por isso o clique chega aqui
            Log.v("erro","err:"+e);
            // Exceptions from the branches above also land here. Unless the clicked view is
            // llcolunas, they are only logged and the activity stays open.
            if(view.getId()==R.id.llcolunas){
                escolhercolunas(this, nummax, new Escolha() {
                    public void escolhida(int colunas) {
                        nummax = colunas;
                        tvnummax.setText(nummax+" colunas");
                    }
                });

            }

        }

    }
    /**
     * Receives what the user chose in escolhercor's palette or escolhercolunas' bar.
     */
    public interface Escolha {
        void escolhida(int valor);
    }

    /**
     * The number of columns, 1 to 10, on a bar; OK hands it to escolha.
     */
    public static void escolhercolunas(final Activity activity, int nummax, final Escolha escolha){
        final AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setTitle(activity.getString(R.string.num_colunas));

        final LinearLayout llvertical = new LinearLayout (activity);
        llvertical.setOrientation(LinearLayout.VERTICAL);

        final TextView textoseek = new TextView(activity);
        textoseek.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
        textoseek.setText(nummax+" colunas");

        final SeekBar seek = new SeekBar(activity);
        // Progress 0 to 9 stands for 1 to 10 columns. For example, 4 columns sets progress 3, and
        // OK hands back the progress plus 1.
        seek.setMax(9);
        // SeekBar clamps a nummax outside 1 to 10 into range, while the label still shows the raw
        // value until the bar moves.
        seek.setProgress(nummax-1);

        seek.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener(){

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                textoseek.setText((progress+1)+" colunas");
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }});
        llvertical.addView(seek);
        llvertical.addView(textoseek);
        builder.setView(llvertical);

        builder.setPositiveButton(activity.getString(R.string.ok), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                escolha.escolhida((seek.getProgress())+1);
            }
        });
        builder.setNegativeButton(activity.getString(R.string.cancelar), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                // Cancelling never calls escolha, so the caller's value stays as it was.
                dialog.cancel();
            }
        });
        builder.show();
    }

    /**
     * The editors' colour palette: a grid of the adapter's colours (a click chooses and closes),
     * OK, "mais cores" (the AmbilWarnaDialog, starting from coractual) and cancel.
     */
    public static void escolhercor(final Activity activity, String titulo, ListAdapter cores, final int coractual, final Escolha escolha){
        // A 5 dp margin and a 50 dp cell, converted to pixels for the screen density.
        int margem = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 5, activity.getResources().getDisplayMetrics());
        int tamanho = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 50, activity.getResources().getDisplayMetrics());

        AlertDialog.Builder alert = new AlertDialog.Builder(activity);
        alert.setTitle(titulo);
        final GridView grid = new GridView(activity);
        grid.setId(1000);
        // The width is six cells with their margins. At density 2, margem is 10 and tamanho is
        // 100, giving (100 + 20) * 6 = 720 pixels.
        grid.setLayoutParams(new AbsListView.LayoutParams((tamanho+margem*2)*6 ,AbsListView.LayoutParams.MATCH_PARENT));

        grid.setBackgroundColor(Color.parseColor("#F2F2F2"));
        grid.setNumColumns(6);
        grid.setPadding(margem*2, margem*2, 0, margem*2);

        grid.setVerticalSpacing(margem*4);
        grid.setHorizontalSpacing(tamanho+margem*2);
        grid.setStretchMode(GridView.NO_STRETCH);

        grid.setAdapter(cores);
        LinearLayout llvertical = new LinearLayout (activity);
        llvertical.setOrientation(LinearLayout.VERTICAL);
        llvertical.addView(grid);
        alert.setView(llvertical);

        // OK only closes the dialog. A colour is chosen only by clicking a grid cell or through
        // the larger picker.
        alert.setPositiveButton(activity.getString(R.string.ok), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                dialog.dismiss();
            }
        });
        alert.setNeutralButton(activity.getString(R.string.mais_cores), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {

                // The picker starts from the current colour. Cancelling leaves it unchanged.
                AmbilWarnaDialog mDialog = new AmbilWarnaDialog(activity,coractual,new AmbilWarnaDialog.OnAmbilWarnaListener() {
                    public void onOk(AmbilWarnaDialog dialog,int color) {
                        escolha.escolhida(color);
                    }

                    public void onCancel(AmbilWarnaDialog dialog) {

                    }
                });
                mDialog.show();
            }
        });
        alert.setNegativeButton(activity.getString(R.string.cancelar), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                dialog.cancel();
            }
        });
        // The dialog is created before the grid listener is set, so a cell click can dismiss this
        // exact dialog.
        final AlertDialog alertDialog = alert.create();
        grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, final View view, int position, long id) {
                // The item is turned into text and parsed back, so the adapter must return whole
                // numbers. For example, Color.WHITE, which is -1, goes through as "-1" and comes
                // back as -1; any other kind of item makes Integer.parseInt throw.
                escolha.escolhida(Integer.parseInt((grid.getItemAtPosition(position)) + ""));
                alertDialog.dismiss();

            }
        });
        alertDialog.show();
    }

    /**
     * Walks every button of every menu and points each Link equal to the current name of menu
     * idmenu at the text typed in ettextonome. It must therefore run while Nome still holds the
     * old name.
     */
    private void actualizalinks(){
        //actualiza na matriz os nomes com os saltos antigos

        for (int i =0;i<Comando.comandomeo.size();i++){
            for(int i2 = 0; i2<Comando.comandomeo.get(i).botoes.size();i2++){
                if(Comando.comandomeo.get(i).botoes.get(i2).Link.equals(Comando.comandomeo.get(idmenu).Nome)){
                    Comando.comandomeo.get(i).botoes.get(i2).Link = ettextonome.getText().toString();
                }
            }
        }
    }

}
