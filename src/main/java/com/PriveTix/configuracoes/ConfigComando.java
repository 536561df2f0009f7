/*
 * Lets the current user choose a command profile, a `.mcbin` file under `MagicContact/Comando` on
 * external storage, and records the choice in `Configuracoes` together with a title style, an
 * editable flag and a box IP. It can also export the chosen profile as a zip ending in `.ptmcmeo`
 * and share it. `actualiza` scans the folder into the `utilizadores` array, which feeds
 * `ComandoAdapter`. A list click only marks the choice and raises `refresh`, and a half-second
 * timer rebuilds the list and saves. Export goes `exportarperfil` → `lermenu` → `lermenufile`
 * (whole file into static `bytemenu`) → `lerbytemenu` (image paths into static `ficheiros`) →
 * `zip`, so these static fields must be filled in that order.
 */
package com.PriveTix.configuracoes;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Environment;
import android.util.Log;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.PriveTix.PriveTix;
import com.PriveTix.comando.FindActivity;
import com.Magickey.PriveTix.R;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.ArrayList;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public class ConfigComando extends Activity implements View.OnClickListener {
/**
 * `SERVERIP` is read in `onActivityResult` after `FindActivity` returns, and is copied into the
 * text box and user settings only when it is non-empty.
 */
public static int SERVERPORT=8082;
public static String SERVERIP="";

ListView listView1;
/**
 * Serves both as the `BufferedInputStream` size and as the chunk length of each read in `zip`.
 */
int BUFFER = 25000;
public static ArrayList<Menu> menuprincipal;
/**
 * The statics from here down are scratch state for one profile parse; each export overwrites them,
 * and the static parsing methods read them rather than parameters.
 */
static String Nomeperfil;
static int numbytemenu;
static int numbytebotao;
static int nummenu;
static byte[] bytemenu;
static int numitens;
static byte[] byteaux;
static String texto;
static ArrayList<String> ficheiros;
private static final int SELECT_PICTURE = 1;
public static final int REQUEST_FIND_ACTIVITY = 1;
LinearLayout lltabelas;
TextView titulo;
EditText etipbox;
Button btip;
CheckBox cbdirect;
ImageButton imadd;
Button btexp;
int margem;
/**
 * Set by a list click and consumed, then cleared, by the polling timer in `onCreate`.
 */
public static boolean refresh;
LinearLayout.LayoutParams lp;
CountDownTimer timerrefresh;
RadioGroup rgtipotitulo;
int idtitulo;

ComandoAdapter adapter;
util[] utilizadores;

int actionBarHeight=50;
/**
 * Default export folder, created in `onCreate`; `path` starts as this folder and is replaced when
 * a directory is picked.
 */
File fil=new File(Environment.getExternalStorageDirectory().getAbsoluteFile(),"/MagicContact/Export/Comando");
/**
 * When true, `onPause` skips saving and finishing; set before launching `FindActivity` and on the
 * back key, cleared when `FindActivity` returns.
 */
boolean saiu;
String path;

ArrayList<String> lst = new ArrayList<String>();



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_config_comando);
        // 75dp converted to pixels; each list row contributes one of these to the list height.
        margem=(int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,75,getResources().getDisplayMetrics());
        lltabelas=(LinearLayout)findViewById(R.id.lltabelas);
        saiu=false;

        fil.mkdirs();
        path=fil.getPath();

        cbdirect=(CheckBox)findViewById(R.id.cbeditavel);
        cbdirect.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // The checkbox writes straight into the current user's settings and persists
                // immediately.
                Configuracoes.utilizadores.get(Configuracoes.idutilizador).editavelcomando=isChecked;
                Configuracoes.gravar();
            }
        });
        // Set after the listener is attached, so a stored `true` fires the listener once and saves
        // the unchanged value.
        cbdirect.setChecked(Configuracoes.utilizadores.get(Configuracoes.idutilizador).editavelcomando);


        rgtipotitulo=(RadioGroup)findViewById(R.id.rgtitulo);
        rgtipotitulo.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {

                // Maps the radio ids to 0, 1, 2, the same numbers `actualiza` uses as child
                // indexes of the group; an unknown id keeps the previous value.
                if(checkedId==R.id.radioinvisivel)
                    idtitulo=0;
                else if(checkedId==R.id.radiopequeno)
                    idtitulo=1;
                else if(checkedId==R.id.radionormal)
                    idtitulo=2;

                // Saving only on a change matters because `actualiza` checks a radio button
                // programmatically, which re-enters this listener.
                if(Configuracoes.utilizadores.get(Configuracoes.idutilizador).tipotitulocomando!=idtitulo){
                    Configuracoes.utilizadores.get(Configuracoes.idutilizador).tipotitulocomando=idtitulo;
                    Configuracoes.gravar();
                }
            }
        });


        // Must run after `rgtipotitulo` is assigned, since `actualiza` checks one of its buttons,
        // and before the adapter is built, since it fills `utilizadores`.
        actualiza();

        adapter = new ComandoAdapter(this, R.layout.listview_item_row_util, utilizadores);
        listView1 = (ListView) findViewById(R.id.listtabelas);
        listView1.setAdapter(adapter);
        // The height is n margins plus the average measured row; with 3 rows, `margem` 150px and
        // rows measuring 60px each (180 total) it is 450 + 180/3 = 510. `actualiza` always adds
        // `base`, so the length is at least one.
        lp = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                (int)(margem*utilizadores.length+getItemHeightofListView(listView1, utilizadores.length)/utilizadores.length));
        listView1.setLayoutParams(lp);


        listView1.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> a, View v, final int position, final long id) {
                // The item id is used directly as the index into `utilizadores`.
                Log.v("teste selecionar", "nome: " + utilizadores[(int) id].title);
                Configuracoes.utilizadores.get(Configuracoes.idutilizador).ultimocomando = utilizadores[(int) id].title;
                // The rebuild and save are left to the timer tick rather than done inside the
                // click.
                refresh = true;
            }
        });



        lltabelas.refreshDrawableState();
        lltabelas.requestLayout();


        btexp=(Button)findViewById(R.id.btexportar);
        btexp.setOnClickListener(this);

        // Polls the refresh flag and rebuilds the list when a new command profile is selected
        timerrefresh=new CountDownTimer(999999, 500) {

            @Override
            public void onTick(long millisUntilFinished) {


                if(refresh){
                    actualiza();
                    listView1.invalidate();
                    // A new adapter is needed because `actualiza` replaced the `utilizadores`
                    // array the old one was built on.
                    adapter = new ComandoAdapter(ConfigComando.this, R.layout.listview_item_row_util, utilizadores);
                    listView1.setAdapter(adapter);
                    lp = new LinearLayout.LayoutParams(
                            LinearLayout.LayoutParams.MATCH_PARENT,
                            (int)(margem*utilizadores.length+getItemHeightofListView(listView1, utilizadores.length)/utilizadores.length));
                    listView1.setLayoutParams(lp);
                    listView1.invalidateViews();
                    listView1.refreshDrawableState();
                    listView1.requestLayout();

                    lltabelas.refreshDrawableState();
                    lltabelas.requestLayout();

                    // Persists the `ultimocomando` chosen by the click that raised the flag.
                    Configuracoes.gravar();
                    refresh=false;
                }
            }
            @Override
            public void onFinish() {
                // Restarting on finish keeps polling going past 999999 ms until `onDestroy`
                // cancels the timer.
                start();
            }
        }.start();


        etipbox=(EditText)findViewById(R.id.etipbox);
        etipbox.setText(Configuracoes.utilizadores.get(Configuracoes.idutilizador).ipbox);

        btip=(Button)findViewById(R.id.btip);
        btip.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent i = new Intent(ConfigComando.this, FindActivity.class);
                startActivityForResult(i, REQUEST_FIND_ACTIVITY);
                // `startActivityForResult` pauses this activity, and `saiu` stops that pause from
                // saving and finishing it.
                saiu=true;

            }
        });

    }

    @Override
    protected void onPause() {
        try {
            // Any other pause saves the IP, sets the shared close flags and finishes, so this
            // screen does not remain behind other activities. An empty box keeps the previously
            // stored IP, and exceptions are swallowed so `super.onPause` always runs.
            if (!saiu) {
                if(!etipbox.getText().toString().equals(""))
                    Configuracoes.utilizadores.get(Configuracoes.idutilizador).ipbox=etipbox.getText().toString();
                Configuracoes.gravar();

                PriveTix.fechar = true;
                Configuracoes.fechar = false;
                PriveTix.configuracoes = false;
                finish();
            }
        }
        catch (Exception erro){}
        super.onPause();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        int action = event.getAction();

        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:

                // Saves here and sets `saiu`, so the `onPause` caused by the default back handling
                // does not save and finish a second time.
                if(!etipbox.getText().toString().equals("")){
                    Configuracoes.utilizadores.get(Configuracoes.idutilizador).ipbox=etipbox.getText().toString();
                    Configuracoes.gravar();
                }
                saiu=true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btexportar) {
            // The old archive is deleted first, so the `exists()` check below reflects only this
            // export.
            final File file = new File(path + "/" + Configuracoes.utilizadores.get(Configuracoes.idutilizador).ultimocomando + ".ptmcmeo");
            file.delete();
            exportarperfil(Configuracoes.utilizadores.get(Configuracoes.idutilizador).ultimocomando, path + "/");

            // The export runs synchronously, so a missing file means it failed
            if (!file.exists()) {
                return;
            }
            Toast.makeText(
                    getApplicationContext(), getString(R.string.exportacao_concluida_comando).replace("xpto",Configuracoes.utilizadores.get(Configuracoes.idutilizador).ultimocomando) , Toast.LENGTH_LONG).show();
            Intent sendIntent = new Intent(Intent.ACTION_SEND);
            Uri uri = Uri.fromFile(file);
            sendIntent.setType("*/*");
            sendIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            sendIntent.putExtra(Intent.EXTRA_STREAM, uri);
            startActivity(Intent.createChooser(sendIntent, getString(R.string.exportarparacomando)));
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The find request is handled whatever its result code; only other requests require
        // `RESULT_OK`.
        if (requestCode == REQUEST_FIND_ACTIVITY) {
            saiu=false;
            Log.v("testeip", "ip recebido:" + SERVERIP);
            if (!SERVERIP.equals("")) {
                etipbox.setText(SERVERIP);
                Configuracoes.utilizadores.get(Configuracoes.idutilizador).ipbox = SERVERIP;
                Configuracoes.gravar();
            }
        }else if (resultCode == RESULT_OK) {
            if (requestCode == DirectoryPicker.PICK_DIRECTORY)
            {
                // The picked directory replaces `path`, so later exports from the button also go
                // there.
                path = (String) data.getExtras().get(DirectoryPicker.CHOSEN_DIRECTORY);
                exportarperfil(Configuracoes.utilizadores.get(Configuracoes.idutilizador).ultimocomando, path + "/");
                Toast.makeText(
                        getApplicationContext(), getString(R.string.exportacao_concluida_comando) + path, Toast.LENGTH_LONG).show();
            }


        }
    }

    void actualiza() {
        try{
        lst.clear();

        File root = Environment.getExternalStorageDirectory();
        // Each file whose name contains `.mcbin` becomes one list entry with that text removed, so
        // `casa.mcbin` lists as `casa`.
        File fpath = new File(root, "MagicContact/Comando");
        fpath.mkdirs();

        File[] files = fpath.listFiles();
        // `listFiles` returns null when the folder cannot be listed; an empty array then leaves
        // only `base`.
        if (files == null)
            files = new File[0];

        for (File file : files) {
            if (file.isFile()) {
                // contains() matches the text anywhere in the name.
                if(file.getName().contains(".mcbin"))
                    lst.add(file.getName().replace(".mcbin",""));
            }
        }
        // `base` is always present, at index 0 when it was not found on disk.
        if(!lst.contains("base"))
            lst.add(0,"base");

            ((RadioButton) rgtipotitulo.getChildAt(Configuracoes.utilizadores.get(Configuracoes.idutilizador).tipotitulocomando)).setChecked(true);
            // The stored title type is used as a radio child index, so it must stay within the
            // group's child count.
            idtitulo=Configuracoes.utilizadores.get(Configuracoes.idutilizador).tipotitulocomando;

        utilizadores = new util[lst.size()];
        for (int i = 0; i < lst.size(); i++) {
            // The row whose name equals the stored `ultimocomando` is flagged as selected. On an
            // exception the previous `utilizadores` array is kept.
            utilizadores[i] = new util(lst.get(i), (lst.get(i).equals(Configuracoes.utilizadores.get(Configuracoes.idutilizador).ultimocomando)));

        }}catch (Exception erro){

        }
    }

    @Override
    public void onDestroy(){
        try {
            // Cancelling stops `onTick` from touching views of a destroyed activity.
            if (timerrefresh != null) {
                timerrefresh.cancel();
                timerrefresh = null;
            }
        }catch (Exception e){}
        super.onDestroy();
    }

    /**
     * Asks the adapter for a fresh view of each of the first `items` rows, measures it
     * unconstrained and sums the heights, inflating one new view per row on every call.
     */
    public static int getItemHeightofListView(ListView listView, int items) {

        int totalItemsHeight = 0;
        for (int itemPos = 0; itemPos < items; itemPos++) {
            View listItem = listView.getAdapter().getView(itemPos, null, listView);
            listItem.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
            totalItemsHeight += listItem.getMeasuredHeight();

        }

        return totalItemsHeight;
    }

    /**
     * `ficheiros` starts with the profile file itself, and `lermenu` appends image paths or
     * empties the list on a read error. An empty list therefore means no zip is written, and an
     * empty `pasta` writes to the `MagicContact` root.
     */
    public void exportarperfil(String nome, String pasta) {
        ficheiros = new ArrayList<String>();
        ficheiros.add(Environment.getExternalStorageDirectory().getAbsoluteFile() + "/MagicContact/Comando/" + nome + ".mcbin");
        lermenu(nome);
        if (ficheiros.size() > 0) {
            if (pasta.equals(""))
                zip(ficheiros, Environment.getExternalStorageDirectory().getAbsoluteFile() + "/MagicContact/" + nome + ".ptmcmeo");
            else zip(ficheiros, pasta + nome + ".ptmcmeo");
        }
    }

    /**
     * Each entry name is the path with the `Comando` folder prefix stripped, so the profile
     * becomes a bare name while image paths elsewhere keep their full path. A file that fails to
     * open is skipped; a failure of the whole archive deletes the partial zip.
     */
    public void zip(ArrayList<String> _files, String zipFileName) {
        try {
            BufferedInputStream origin = null;


            FileOutputStream dest = new FileOutputStream(zipFileName);
            ZipOutputStream out = new ZipOutputStream(new BufferedOutputStream(
                    dest));
            byte data[] = new byte[BUFFER];

            for (int i = 0; i < _files.size(); i++) {
                origin = null;
                try {
                    FileInputStream fi = new FileInputStream(_files.get(i));
                    origin = new BufferedInputStream(fi, BUFFER);

                    ZipEntry entry = new ZipEntry(_files.get(i).replace(Environment.getExternalStorageDirectory().getAbsoluteFile() + "/MagicContact/Comando/", ""));
                    out.putNextEntry(entry);
                    int count;

                    while ((count = origin.read(data, 0, BUFFER)) != -1) {
                        out.write(data, 0, count);
                    }
                    origin.close();
                } catch (Exception e) {
                } finally {
                    try { if (origin != null) origin.close(); } catch (IOException e) {}
                }

            }
            // Closing writes the zip directory and also closes the wrapped file stream.
            out.close();
        } catch (Exception e) {
            e.printStackTrace();
            new File(zipFileName).delete();
        }

    }

    public void lermenu(String NomeMenu) {
        // `Nomeperfil` must be set before `lermenufile` runs, which builds the file name from it.
        Nomeperfil = NomeMenu;
        try {
            lermenufile();
            lerbytemenu();
        } catch (IOException e) {
            ficheiros.clear();
            Log.v("erro", "perfil invalido");
        }
    }

    public static void lermenufile() throws IOException {
        File root = Environment.getExternalStorageDirectory();
        File fpath = new File(root, "/MagicContact/Comando");
        fpath.mkdirs();

        File fFile = new File(fpath, Nomeperfil + ".mcbin");
        RandomAccessFile f = new RandomAccessFile(fFile, "r");
        try {
            long longlength = f.length();
            // The narrowing cast changes any size of 2^31 bytes or more, so the comparison catches
            // it, for example 2147483648 becomes a negative int.
            int length = (int) longlength;
            if (length != longlength)
                throw new IOException("File size >= 2 GB");
            byte[] data = new byte[length];
            f.read(data, 0, length);
            bytemenu = data;
        } finally {
            f.close();
        }
    }

    // Walks every button of every menu and collects the image path stored in each one
    public static void lerbytemenu() {


        // The header is three big-endian ints: menu record size at 0, button record size at 4 and
        // menu count at 8. Each menu then skips its record and reads a 4-byte item count followed
        // by that many button records. With a menu size of 100, the first count is at 112 and the
        // first button at 116.
        numbytemenu = ConfigComando.byteArrayToInt(0);
        numbytebotao = ConfigComando.byteArrayToInt(4);
        nummenu = ConfigComando.byteArrayToInt(8);
        int offset = 12;


        for (int i = 0; i < nummenu; i++) {
            offset += numbytemenu;
            numitens = ConfigComando.byteArrayToInt(offset);
            offset += 4;

            for (int j = 0; j < numitens; j++) {
                try {
                    byteaux = new byte[numbytebotao];
                    System.arraycopy(bytemenu, offset, byteaux, 0, numbytebotao);
                    offset += numbytebotao;

                    // Bytes 712 to 911 of a button record hold its 100-character image path; NULs
                    // are removed and empty paths are skipped.
                    texto = new String(bytetocharaux(712, 200));
                    texto = texto.replace(Character.toChars(0)[0]+"", "");
                    if (!texto.equalsIgnoreCase("")) {
                        texto = texto.replaceAll("/sdcard/", Environment.getExternalStorageDirectory().getAbsoluteFile() + "/");
                        // `replaceAll` is regex-based and hits `jpg` anywhere in the path, not
                        // only the extension.
                        texto=texto.replaceAll("jpg","png");
                        ficheiros.add(texto);
                    }
                } catch (Exception erro) {
                }
            }
        }
    }

    public static char[] bytetochar(int pos, int numbytes) {
        char[] value = new char[numbytes / 2];
        for (int j = 0; j < value.length; j++) {
            // Each char is the signed sum of a byte pair, so both 0x41,0x00 and 0x00,0x41 give 65
            // ('A').
            value[j] = (char) ((bytemenu[pos + j * 2] + bytemenu[(pos + 1) + j * 2]));
        }
        return value;
    }

    /**
     * Same decoding as `bytetochar`, but over the current button record in `byteaux`.
     */
    public static char[] bytetocharaux(int pos, int numbytes) {
        char[] value = new char[numbytes / 2];
        for (int j = 0; j < value.length; j++) {
            value[j] = (char) ((byteaux[pos + j * 2] + byteaux[(pos + 1) + j * 2]));
        }
        return value;
    }

    public static int byteArrayToInt(int pos) {
        int value = 0;
        for (int i = 0; i < 4; i++) {
            int shift = (4 - 1 - i) * 8;
            // The mask stops sign extension; bytes 00 00 01 2C give 256 + 44 = 300.
            value += (bytemenu[i + pos] & 0x000000FF) << shift;
        }
        return value;
    }
}
