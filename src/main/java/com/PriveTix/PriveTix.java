/*
 * Starts the app: it loads user profiles, keyboards, a weighted contact list, word dictionaries
 * and four link tables from files in the MagicContact folder on external storage, seeding missing
 * files from raw resources, then opens the screen whose code destino.txt holds. The binary formats
 * store big-endian ints, and all readers and writers pass through the static buffer leitura,
 * decoding or encoding at fixed offsets. Loading runs on a background thread that first waits for
 * the permission answer. One timer runs periodic GPS searches whose fix is reverse-geocoded and
 * may be sent by SMS; another polls fechar to save and end the process.
 */
package com.PriveTix;

import android.Manifest;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.PendingIntent;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothHeadset;
import android.bluetooth.BluetoothProfile;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.BatteryManager;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.StrictMode;
import android.provider.ContactsContract;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.telephony.SmsManager;
import android.text.format.DateFormat;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.PriveTix.Final.Chamadas;
import com.PriveTix.Final.Contactrapid;
import com.PriveTix.Final.Favoritos;
import com.PriveTix.Final.Ficheiros;
import com.PriveTix.Final.Galeria;
import com.PriveTix.Final.GaleriaVideo;
import com.PriveTix.Final.Menuinicial;
import com.PriveTix.Final.MySQLiteHelper;
import com.PriveTix.Final.Sms;
import com.PriveTix.Final.Teclado;
import com.PriveTix.comando.Comando;
import com.PriveTix.escritasimbolos.TabelasComu;
import com.Magickey.PriveTix.R;

import java.io.BufferedWriter;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStreamWriter;
import java.io.RandomAccessFile;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import java.util.Random;
import java.util.Scanner;

import org.apache.http.client.ClientProtocolException;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PriveTix extends Activity implements View.OnClickListener
{
    public static boolean chamadavideo;
    public static Boolean mostroudialog;
    /**
     * Set by carregautilizador from the current user: qwerty is true when the user's tipoteclado
     * is 1, and varrimento is true when the user's zonas option is off.
     */
    public static boolean qwerty;
    public static boolean varrimento;
    /**
     * Polled every 750 ms by the timer started in onCreate; once true, that timer saves through
     * guadar unless configuracoes is set, then finishes the activity.
     */
    public static boolean fechar;
    int numero = 0;
    int resto = 0;
    /**
     * Reused by the chunked readers and writers: when writing it is the byte offset inside
     * leitura, flushed at 256000; when reading it counts chunks, so chunk n lands at int position
     * n * 64000.
     */
    int bufferOffset = 0;
    int contador = 0;
    boolean preencheu = false;
    LinearLayout linlay;
    LinearLayout.LayoutParams llp;
    TextView tvcarregar;
    /**
     * Loading-text size in sp, recomputed from the window size in onWindowFocusChanged and never
     * below 25.
     */
    int tamtexto = 75;
    ProgressBar spinner;
    Typeface tf;
    FrameLayout.LayoutParams lp;
    /**
     * Measured from the root frame LL when the window gains focus with no pending state flag.
     */
    public static int width;
    public static int height;
    int margem;
    int margemm;

    /**
     * Session copies of the current user's data; carregautilizador points them at the fields of
     * utilizadores[idutilizador] each time it runs.
     */
    public static ArrayList<String> mensagens = new ArrayList<>();
    public static String[] numeros = {"900000000", "900000000"};
    public static int numnumeros = 0;
    public static String ultimo = "";
    public static String ultimocomando = "";
    public static LocationManager mlocManager;
    public static LocationListener mlocListener;
    public static PendingIntent sentPI, deliverPI;
    /**
     * Scratch values of the binary search in inserecont; kept static, they hold the last search's
     * state between calls.
     */
    static int index;
    static int aux;
    /**
     * Shared byte buffer for every file format. The user and keyboard readers replace it with an
     * array exactly as long as the file, while the chunked readers and writers need at least
     * 256000 bytes, so callers reallocate it before those steps.
     */
    static byte leitura[] = new byte[256000];
    public static int bat = 0;
    public static String ultima = "";
    /**
     * True while a GPS search is running; the location timer starts no second search until the fix
     * handler or the timeout clears it.
     */
    public static boolean gps = false;
    /**
     * When true, the next GPS fix is sent by SMS to every contact of grupoenvio and the flag is
     * cleared.
     */
    public static Boolean enviar = false;
    /**
     * Seconds a GPS search may run before the posted runnable stops it: 120 s.
     */
    static int tempopesq = 120;
    CountDownTimer timer;
    /**
     * Seconds between ticks of the location timer, so a search is attempted every 60 s.
     */
    static int tempoact = 60;

    public static String mensagem = "";
    /**
     * Contact names kept sorted by compara, with the phone number and weight of entry i at the
     * same index in numerocont and nomepeso; only the first numerodecont entries are used.
     */
    public static String[] nome = new String[100], numerocont = new String[100];
    public static int numerodecont = 0;
    /**
     * Bounds of the binary search, the number of users read from the file header and the per-user
     * fixed block size taken from its first int.
     */
    static int maximo, minimo, numutil, numbyteutil;

    /**
     * Four int tables; table i holds numliga[i] records of i + 3 ints each, so table 0 stores 3
     * ints per record and table 3 stores 6.
     */
    public static int[][] ligaint = new int[4][];
    public static int nlp[] = {0, 0, 0, 0};
    /**
     * Dictionary words: palavra_pesq and palavra_final keep 56 bytes per word and palavra_peso one
     * weight per word, for palavra_num words.
     */
    public static byte palavra_pesq[], palavra_final[];
    public static int palavra_peso[];
    public static int[] nomepeso, linkspeso, frasespeso, numliga;
    static int comp = 0;

    public static int palavra_num = 0;
    public static String[] frases = new String[0];
    public static int numerodefrases = 0;
    public static String[] links = new String[0];
    public static int numerodelinks = 0;
    public static int sugest = 10;
    public static int perce = 30;
    public static int tempo = 500;
    public static int timeout = 10000;

    Calendar data;
    BroadcastReceiver receiver1, receiver2;
    Cursor groupCursor, phones;
    /**
     * All profiles parsed from utilizadores.mcbin; idutilizador is the index of the active one,
     * taken from the header's second int.
     */
    public static ArrayList<Utilizador> utilizadores = new ArrayList<>();
    public static int idutilizador = 0;
    Utilizador util;
    /**
     * teclados comes from the keyboard file of the active user; tecladonumerico is built in code
     * by creartecladonumerico.
     */
    public static ArrayList<Tecladosclass> teclados;
    public static ArrayList<Tecladosclass> tecladonumerico;
    MySQLiteHelper db;
    static int anteriornomes = -1;
    String hasPhone, contactId, name, phoneNumber;
    public static Grupo grupoenvio;
    NetworkInfo wifi, mobile;
    ConnectivityManager connMgr;
    Intent ourIntent;
    /**
     * Copy of one fixed-size record, a user block or a keyboard or key block, that byteutilToInt
     * and byteutiltochar decode at record-relative offsets.
     */
    static byte[] byteutil;
    byte[] array, arrayficheiro, arraydata, arraylido, arrayaux;
    File fileqwerty, fileabcd, file, fileteclado, fileantigo;
    Handler handler, handler2;
    Field fields[];
    static char[] charaaux;
    char[] letrass;
    CheckBox[] checkBoxs;
    public static boolean saiu = false;
    public static boolean chamada = false;
    public static boolean esperachamada = false;
    public static boolean configuracoes = false;
    /**
     * Static, so it outlives a recreated activity: one-time loading runs only while it is false,
     * and saving or exiting sets it back to false.
     */
    static boolean iniciou = false;
    /**
     * True while the runtime permission request is pending; the loading thread sleeps until
     * onRequestPermissionsResult clears it.
     */
    static boolean permissao = false;
    int tempoaut;
    static int total = 0;
    Address address;
    List<Address> list;

    Geocoder geocoder;
    /**
     * Fixed user block size written into the header by criarbytearray; the fields it writes add up
     * to 559 bytes, the same offsets lerbyteutilizadores reads, ending with the int at 555.
     */
    static int numbyteutilactual = 559;
    String men, fact, result;
    String totalMemory;
    String envio = "", menu = "", aa = "";
    Long memoria;

    /**
     * Match the record layouts lerbyteteclados parses: a keyboard block is 1 + 4 + 100 + 4 = 109
     * bytes and a key block is 300 + 500 + 14 + 14 + 3 * 4 = 840 bytes.
     */
    int numbytestecladoactual = 109, numbytesteclas, numbytesteclado, numteclados, numteclas;
    int numbytesteclasactual = 840;

    /**
     * Folder of every data file and its Teclados subfolder for keyboard files.
     */
    File fil = new File(Environment.getExternalStorageDirectory().getAbsoluteFile(), "/MagicContact");
    File filteclado = new File(Environment.getExternalStorageDirectory().getAbsoluteFile(), "/MagicContact/Teclados");
    /**
     * Screen code from destino.txt that carregautilizador turns into the activity to open.
     */
    int destino = 0;
    String imei, macAddr, nif;
    Runnable run;
    Thread logThread3;

    /**
     * Broadcast action names registered for receiver1 and receiver2 in onResume.
     */
    String SENT = "sent";
    String DELIVERED = "delivered";

    Tecla teclaas;
    Toast toast;


    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_magic_contact);
        LL = (FrameLayout) findViewById(R.id.LL);
        // Margins converted from dp to pixels: 20 dp and 1 dp; the minimum auto-resize text size
        // is then 10 dp in pixels.
        margem = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 20, getResources().getDisplayMetrics());
        margemm = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1, getResources().getDisplayMetrics());
        AutoResizeTextView.mMinTextSize = margemm * 10;
        tf = Typeface.createFromAsset(getAssets(), "fonts/Roboto.ttf");
        geocoder = new Geocoder(this, Locale.getDefault());
        try
        {
            // getDefaultAdapter returns null on devices without Bluetooth, so the call below
            // throws and the catch leaves the headset proxy null; otherwise the proxy arrives
            // later through mProfileListener.
            mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
            mBluetoothAdapter.getProfileProxy(this, mProfileListener, BluetoothProfile.HEADSET);
        } catch (Exception e)
        {

        }

        fechar = false;
        configuracoes = false;// se for true nao grava ao fechar
        mostroudialog = false;
        // Lets the main thread do disk and network work, which this activity does in its
        // callbacks, including the HTTP geocoding call made when a location fix arrives.
        StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
        StrictMode.setThreadPolicy(policy);


        // Transparent window background, so nothing shows behind the root frame while it is
        // hidden.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
        {
            getWindow().setBackgroundDrawable(new ColorDrawable(0));
        }

        if (!iniciou)
        {
            // Runtime permissions exist from API 23; below that permissao stays false and the
            // loading thread starts reading at once.
            if (android.os.Build.VERSION.SDK_INT >= 23)
            {
                permissao = true;
                ActivityCompat.requestPermissions(PriveTix.this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION
                        , Manifest.permission.ACCESS_COARSE_LOCATION,
                        Manifest.permission.CAMERA, Manifest.permission.MODIFY_AUDIO_SETTINGS,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE,
                        Manifest.permission.RECORD_AUDIO,
                        Manifest.permission.READ_EXTERNAL_STORAGE,
                        Manifest.permission.ACCESS_NETWORK_STATE}, 1);
            }
        }

        connMgr = (ConnectivityManager) getBaseContext().getSystemService(Context.CONNECTIVITY_SERVICE);

        spinner = new ProgressBar(this, null, android.R.attr.progressBarStyle);
        spinner.getIndeterminateDrawable().setColorFilter(Color.WHITE,
                PorterDuff.Mode.MULTIPLY);

        // The stored screen code is read and then reset to 0 in the file, so it applies to this
        // launch only and the next launch falls back to the main menu.
        destino = lerdestino();
        escreverdestino(0);

        if (!iniciou)
        {
            Log.v("vai carregar ficheiros", "inicio " + iniciou);
            iniciou = true;
            ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo();
            ActivityManager activityManager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
            activityManager.getMemoryInfo(mi);
            // Available memory in MiB: bytes divided by 1048576.
            memoria = mi.availMem / 1048576L;
            // ACTION_BATTERY_CHANGED is a sticky broadcast, so the receiver gets the current level
            // at once and bat is filled without waiting for a change.
            registerReceiver(mBatInfoReceiver, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
            mlocManager = (LocationManager) this.getSystemService(Context.LOCATION_SERVICE);
            provider = Settings.Secure.getString(getContentResolver(), Settings.Secure.LOCATION_PROVIDERS_ALLOWED);
            mlocListener = new MyLocationListener();
            // the search timeout: a GPS search that finds no fix in tempopesq seconds is stopped
            handler = new Handler();
            run = new Runnable()
            {
                @Override
                public void run()
                {
                    mlocManager.removeUpdates(mlocListener);
                    gps = false;
                }
            };

            handler2 = (new Handler()
            {
                @Override
                public void handleMessage(Message msg)
                {
                    super.handleMessage(msg);
                }
            });

            // Background loader: it waits for permissions, parses users, keyboards, contacts, the
            // dictionary and link tables, then opens the stored screen. Each parser reads through
            // leitura, so the steps must run one after another.
            logThread3 = new Thread()
            {
                @Override
                public void run()
                {
                    // Start time of the loading run in milliseconds.
                    inicio = Calendar.getInstance().getTimeInMillis();

                    try
                    {
                        // espera pela resposta ao pedido de permissoes
                        while (permissao)
                        {
                            try
                            {
                                Thread.sleep(1000);
                            } catch (InterruptedException e)
                            {

                                e.printStackTrace();
                            }
                        }
                        fil.mkdirs();
                        file = new File(fil, "utilizadores.mcbin");
                        fileantigo = new File(fil, "utilizadores.bin");
                        // Order of preference for the user file: the current .mcbin, else the
                        // older .bin converted by actualizarfile, else the copy packed as a raw
                        // resource.
                        if (!file.exists())
                        {
                            if (fileantigo.exists())
                            {
                                actualizarfile();
                            } else
                            {
                                try
                                {
                                    InputStream inputStream = getResources().openRawResource(R.raw.utilizadores);
                                    ByteArrayOutputStream buffer = new ByteArrayOutputStream();
                                    int nRead;
                                    byte[] data = new byte[1024];
                                    // read returns -1 at end of stream, which ends the copy loop.
                                    while ((nRead = inputStream.read(data, 0, data.length)) >= 0)
                                    {
                                        buffer.write(data, 0, nRead);
                                    }
                                    inputStream.close();
                                    byte arrayParaGravar[] = buffer.toByteArray();
                                    FileOutputStream fos = new FileOutputStream(file);
                                    fos.write(arrayParaGravar);
                                    fos.close();
                                } catch (Exception ex)
                                {
                                    Log.v("erro do ficheiro interno", "erro leitura utilizador " + ex);
                                }
                            }
                        }

                        // lerutilizadoresfile fills leitura with the whole file and
                        // lerbyteutilizadores decodes it into utilizadores and idutilizador; the
                        // second needs the first.
                        lerutilizadoresfile();
                        lerbyteutilizadores();
                    } catch (Exception e)
                    {
                        Log.v("erro", "erro leitura utilizador " + e);
                    }


                    // The keyboard file is named after the active user's nometeclado, for example
                    // a name k gives Teclados/k.mcbin.
                    anteriornomes = idutilizador;
                    fileteclado = new File(filteclado, utilizadores.get(idutilizador).nometeclado + ".mcbin");
                    // When the folder or the user's keyboard file is missing, both default
                    // keyboards are copied from raw resources and the qwerty one is loaded
                    // instead.
                    if (!(filteclado.exists() && fileteclado.exists()))
                    {
                        filteclado.mkdirs();
                        fileabcd = new File(filteclado, getString(R.string.tecladoabcd) + ".mcbin");
                        fileqwerty = new File(filteclado, getString(R.string.tecladoqwerty) + ".mcbin");
                        try /*ler dentro da aplicacao*/
                        {

                            // Raw resource IDs are found by scanning the public fields of R.raw
                            // for names containing each keyboard name; setting count to the array
                            // length ends the scan once both IDs are non-zero.
                            fields = R.raw.class.getFields();
                            int idabcd = 0, idqwerty = 0;
                            int count;
                            for (count = 0; count < fields.length; count++)
                            {

                                if (fields[count].getName().contains(getString(R.string.tecladoabcd)))
                                {
                                    idabcd = fields[count].getInt(fields[count]);
                                }
                                if (fields[count].getName().contains(getString(R.string.tecladoqwerty)))
                                {
                                    idqwerty = fields[count].getInt(fields[count]);
                                }

                                if (idqwerty != 0 && idabcd != 0)
                                {
                                    count = fields.length;
                                }
                            }


                            InputStream inputStream = getResources().openRawResource(idabcd);
                            ByteArrayOutputStream buffer = new ByteArrayOutputStream();
                            int nRead;
                            byte[] data = new byte[1024];
                            while ((nRead = inputStream.read(data, 0, data.length)) > 0)
                                buffer.write(data, 0, nRead);
                            inputStream.close();
                            byte arrayParaGravar[] = buffer.toByteArray();
                            FileOutputStream fos = new FileOutputStream(fileabcd);
                            fos.write(arrayParaGravar);
                            fos.close();

                            inputStream = getResources().openRawResource(idqwerty);
                            buffer = new ByteArrayOutputStream();
                            while ((nRead = inputStream.read(data, 0, data.length)) >= 0)
                                buffer.write(data, 0, nRead);
                            inputStream.close();
                            arrayParaGravar = buffer.toByteArray();
                            fos = new FileOutputStream(fileqwerty);
                            fos.write(arrayParaGravar);
                            fos.close();

                            // After seeding, the qwerty file is what lertecladosfile reads,
                            // whatever nometeclado the user has.
                            fileteclado = new File(filteclado, getString(R.string.tecladoqwerty) + ".mcbin");

                        } catch (Exception ex)
                        {
                        }
                    }
                    // Read, then decode: lerbyteteclados parses whatever leitura holds after
                    // lertecladosfile.
                    lertecladosfile();
                    lerbyteteclados();
                    creartecladonumerico();
                    Log.v("numero de palavras", "num " + palavra_num);
                    // numerodecont is static, so contacts, dictionary and link tables are loaded
                    // only when no contacts are held yet.
                    if (numerodecont == 0)
                    {
                        // The user and keyboard readers left leitura as long as their files, while
                        // lercont, lerpalavras and readintligatotal read chunks of 256000 bytes,
                        // so a full-size buffer is put back first.
                        leitura = new byte[256000];
                        try
                        {

                            lercont();
                            Log.v("numero dde cont", "num" + numerodecont);

                        } catch (Exception e)
                        {
                            Log.v("erro cont", "nao leu");
                            // When cont.bin is missing, lercont throws before filling anything and
                            // the contact arrays start empty with room for 2000 entries.
                            nome = new String[2000];
                            numerocont = new String[2000];
                            nomepeso = new int[2000];
                        }
                        Log.v("numero dde cont", "num" + numerodecont);
                        try
                        {
                            lerpalavras();
                            Log.v("numero dde palavras", "num" + palavra_num);
                        } catch (Exception e)
                        {
                            // Fallback when the dictionary cannot be read or seeded: empty arrays
                            // with room for 1000 words of 56 bytes.
                            palavra_pesq = new byte[56000];
                            palavra_final = new byte[56000];
                            palavra_peso = new int[1000];
                            palavra_num = 0;

                        }

                        try
                        {
                            // Counts start at zero so a table whose file fails to read keeps no
                            // records.
                            numliga = new int[]{0, 0, 0, 0};
                            readintligatotal();
                        } catch (Exception e)
                        {
                            ligaint[0] = new int[3000];
                            ligaint[1] = new int[4000];
                            ligaint[2] = new int[5000];
                            ligaint[3] = new int[6000];
                            numliga = new int[]{0, 0, 0, 0};
                        }
                    }
                    // Runs after every table is filled, so the screen it opens finds the statics
                    // loaded; carregacont then merges the phone's contacts into the sorted list.
                    carregautilizador(idutilizador, true);
                    carregacont();


                    handler2.sendEmptyMessage(0);
                }


            };
            logThread3.start();
            data = Calendar.getInstance();
            // Random delay between 30000 and 60000 ms: nextInt(30001) gives 0 to 30000.
            tempoaut = (new Random()).nextInt(30001) + 30000;
            // StrictMode is most commonly used to catch accidental disk or
            // network access on the application's main thread

            StrictMode.ThreadPolicy policy2 = new StrictMode.ThreadPolicy.Builder().permitAll().build();
            StrictMode.setThreadPolicy(policy2);
            // Location timer: it ticks every tempoact seconds and restarts itself in onFinish, so
            // it runs for as long as the process lives.
            new CountDownTimer(999999, tempoact * 1000)
            {
                @Override
                public void onTick(long millisUntilFinished)
                {
                    try
                    {
                        Log.v("actualiza", "gps");
                        // A search starts only when the GPS provider is on and none is running;
                        // the posted runnable stops it after tempopesq seconds unless a fix
                        // arrives first and cancels it.
                        if (mlocManager.isProviderEnabled(LocationManager.GPS_PROVIDER) && !gps)
                        {
                            mlocManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0, 0f, mlocListener);
                            gps = true;
                            handler.postDelayed(run, tempopesq * 1000);
                        }

                    } catch (Exception e)
                    {
                        Log.v("erro no timer", "" + e);
                    }
                }

                @Override
                public void onFinish()
                {
                    start();
                }
            }.start();

        }

        // verifica periodicamente se a aplicacao deve fechar
        new CountDownTimer(999999, 750)
        {
            @Override
            public void onTick(long arg0)
            {
                // guadar ends the process with System.exit, so the steps after the save run only
                // when configuracoes is true and saving was skipped.
                if (fechar)
                {
                    if (!configuracoes)
                    {
                        guadar();

                        configuracoes = false;
                    }
                    PriveTix.this.destino = 0;


                    iniciou = false;

                    saiu = false;

                    finish();

                }
            }

            @Override
            public void onFinish()
            {
                start();
            }
        }.start();
    }

    /**
     * Copies the chosen profile into the session statics and, when abrir is true, opens the screen
     * chosen by destino. Arrays and the message list are shared with the Utilizador object, not
     * copied, while counts such as numerodefrases are copied values, so a changed count must also
     * be written back to the profile.
     */
    public void carregautilizador(int id, boolean abrir)
    {
        util = utilizadores.get(id);
        frases = util.frases;
        frasespeso = util.frasespeso;
        numerodefrases = util.numfrases;
        links = util.favoritos;
        linkspeso = util.favoritospeso;
        numerodelinks = util.numfavoritos;
        mensagens = util.listmens;
        numeros = util.numerosos;
        numnumeros = util.numnumerosos;
        ultimo = util.ultimo;
        ultimocomando = util.ultimocomando;
        sugest = util.numsugest;
        perce = util.perc;
        tempo = util.tempvarr;
        qwerty = util.tipoteclado == 1;
        varrimento = !util.zonas;

        if (abrir)
        {
            // Each code maps to one screen; for example destino 8 opens Teclado with opcao
            // "Falar". Any code without a branch, 0 or -1 included, opens the main menu.
            if (destino == 1)
            {
                ourIntent = new Intent(this, TabelasComu.class);
                ourIntent.putExtra("perfil", ultimo);
                // The tables screen gets the profile name in ultimo and its mode: scanning when
                // zonas is off, zones otherwise.
                if (varrimento)
                {
                    ourIntent.putExtra("tipo", "varrimento");
                } else
                {
                    ourIntent.putExtra("tipo", "zonas");
                }

            } else if (destino == 2)
            {


                ourIntent = new Intent(this, Comando.class);

                ourIntent.putExtra("perfil", ultimocomando);
            } else if (destino == 3)
            {
                ourIntent = new Intent(this, Galeria.class);
            } else if (destino == 4)
            {
                ourIntent = new Intent(this, Chamadas.class);
            } else if (destino == 5)
            {
                ourIntent = new Intent(this, Contactrapid.class);
            } else if (destino == 6)
            {
                ourIntent = new Intent(this, Sms.class);
            } else if (destino == 7)
            {
                ourIntent = new Intent(this, Favoritos.class);
            } else if (destino == 8)
            {
                ourIntent = new Intent(this, Teclado.class);
                ourIntent.putExtra("opcao", "Falar");
            }
            else if (destino == 9)
            {
                ourIntent = new Intent(this, Ficheiros.class);
            }
            else if (destino == 10)
            {
                ourIntent = new Intent(this, GaleriaVideo.class);
            }
            else ourIntent = new Intent(this, Menuinicial.class);

            startActivity(ourIntent);
            // saiu marks that another screen was opened; when the focus comes back,
            // onWindowFocusChanged saves and ends the process.
            saiu = true;
        }
    }


    @Override
    public void onPause()
    {
        try
        {
            // The receiver is nulled after unregistering so onDestroy does not unregister it a
            // second time.
            if (mBatInfoReceiver != null)
            {
                this.unregisterReceiver(this.mBatInfoReceiver);
                mBatInfoReceiver = null;
            }

        } catch (Exception e)
        {
        }
        super.onPause();
    }


    @Override
    public void onDestroy()
    {
        try
        {

            if (mBatInfoReceiver != null)
            {
                this.unregisterReceiver(this.mBatInfoReceiver);
                mBatInfoReceiver = null;
            }
            if (receiver1 != null)
            {
                this.unregisterReceiver(this.receiver1);
                receiver1 = null;
            }
            if (receiver2 != null)
            {
                this.unregisterReceiver(this.receiver2);
                receiver2 = null;
            }
            // The headset proxy from getProfileProxy must be handed back through
            // closeProfileProxy; on devices without Bluetooth the adapter is null and the catch
            // absorbs the call.
            BluetoothAdapter mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
            mBluetoothAdapter.closeProfileProxy(BluetoothProfile.HEADSET, mBluetoothHeadset);

        } catch (Exception e)
        {
        }
        super.onDestroy();
    }

    @Override
    public void onResume()
    {
        super.onResume();
        try
        {
            registerReceiver(mBatInfoReceiver, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
            registerReceiver(receiver1, new IntentFilter(
                    SENT));
            registerReceiver(receiver2, new IntentFilter(
                    DELIVERED));
            // Reloads the session statics from the current profile without opening a screen.
            carregautilizador(idutilizador, false);

        } catch (Exception e)
        {
        }
    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        // For the back key everything is saved and guadar ends the process, so the super call is
        // not reached in that case.
        if (keyCode == KeyEvent.KEYCODE_BACK)
        {
            Log.v("carregou", "Back");
            // the loading thread fills the same arrays and buffer that guadar writes: let it end first
            try
            {
                if (logThread3 != null) logThread3.join();
            } catch (InterruptedException e)
            {
            }
            guadar();
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onClick(View b)
    {
    }


    /**
     * Handles one GPS fix per search: it builds the coordinate text into ultima, sends it by SMS
     * when enviar is set, then stops the search and cancels its timeout.
     */
    public class MyLocationListener implements LocationListener
    {
        @Override
        public void onLocationChanged(Location loc)
        {
            wifi = connMgr.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
            mobile = connMgr.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
            long currentTime = loc.getTime();
            // The fix time formatted with kk, the 1 to 24 hour field.
            String timeStamp = DateFormat.format("yyyy-MM-dd kk:mm:ss", new java.util.Date(currentTime)).toString();
            String loc1 = getString(R.string.coordenadas) + " (lat;long;data): " + String.format("%.6f", loc.getLatitude()) + " ; " + String.format("%.6f", loc.getLongitude()) + " ; " + timeStamp;
            // String.format uses the default locale, which may write a decimal comma; commas
            // become dots so 38,716543 reads 38.716543, and the text then holds no commas.
            loc1 = loc1.replace(",", ".");
            try
            {
                // The address part is added only with a mobile or wifi connection; any failure of
                // the lookup leaves whatever was appended so far, and the coordinates are still
                // used.
                result = " | " + getString(R.string.ultima_loc) + ": ";
                if (mobile.isConnected() || wifi.isConnected())
                {
                    // Only the first result is used, its first address line holding the formatted
                    // address.
                    list = getStringFromLocation(loc.getLatitude(), loc.getLongitude());
                    address = list.get(0);
                    if (!address.getAddressLine(0).isEmpty()) result += address.getAddressLine(0) + ", ";
                    if (!address.getLocality().isEmpty())
                        result += address.getLocality() + ", ";
                    if (!address.getSubLocality().isEmpty())
                        result += address.getSubLocality() + ", ";
                }
            } catch (Exception e)
            {

            }
            ultima = result + loc1;
            if (enviar)
            {
                SmsManager sms = SmsManager.getDefault();
                // Each contact string holds the number after its first ";": "name;123" gives
                // "123", and a string without ";" is used whole since indexOf returns -1.
                for (int i = 0; i < grupoenvio.contactos.length; i++)
                {
                    // divideMessage splits the text into SMS-sized parts, sent together as one
                    // multipart message.
                    ArrayList<String> parts = sms.divideMessage(mensagem + ultima);
                    sms.sendMultipartTextMessage(grupoenvio.contactos[i].substring(grupoenvio.contactos[i].indexOf(";") + 1), null, parts, null, null);
                }
                Toast toast = Toast.makeText(getApplicationContext(), getString(R.string.pedido_sucesso), Toast.LENGTH_LONG);
                toast.setGravity(Gravity.CENTER, 0, 0);
                ((TextView) ((LinearLayout) toast.getView()).getChildAt(0)).setTextSize(40);
                toast.show();
                Log.v("vai enviar", "actual");
                enviar = false;
            }

            // Stopping updates and removing the timeout here limits each search to one fix and
            // lets the timer start the next one.
            mlocManager.removeUpdates(mlocListener);
            handler.removeCallbacks(run);
            gps = false;
        }

        @Override
        public void onProviderDisabled(String provider)
        {

        }

        @Override
        public void onProviderEnabled(String provider)
        {
        }

        @Override
        public void onStatusChanged(String provider, int status, Bundle extras)
        {
            Log.v("satatus", "fez");
        }
    }

    /**
     * Focus changes drive the app's flow: losing focus hides the root frame; gaining it checks, in
     * this order, configuracoes, chamada, esperachamada and saiu, and with none set shows the
     * loading view.
     */
    @Override
    public void onWindowFocusChanged(boolean focus)
    {
        if (!focus)
        {
            LL.setLayoutParams(new FrameLayout.LayoutParams(0, 0));
            LL.setBackgroundColor(Color.TRANSPARENT);
            LL.setVisibility(View.INVISIBLE);
            LL.refreshDrawableState();
            return;
        }
        Log.v("mosatrou", "fechar: " + fechar + " chamada: " + chamada + " saiu: " + saiu + " espera chamada " + esperachamada);

        // Back from settings: the profiles are re-read from the file, which another screen may
        // have rewritten, before the menu opens again.
        if (configuracoes)
        {
            fechar = false;
            lerutilizadoresfile();
            lerbyteutilizadores();
            carregautilizador(idutilizador, false);
            ourIntent = new Intent(this, Menuinicial.class);
            startActivity(ourIntent);
            saiu = true;
            configuracoes = false;
        } else if (chamada)
        {
            fechar = false;
            ourIntent = new Intent(this, Menuinicial.class);
            startActivity(ourIntent);
            saiu = true;
            chamada = false;
            esperachamada = false;
        } else if (esperachamada)
        {
            esperachamada = false;
            LL.setLayoutParams(new FrameLayout.LayoutParams(0, 0));
            LL.setBackgroundColor(Color.TRANSPARENT);
            LL.setVisibility(View.INVISIBLE);
            LL.refreshDrawableState();
        } else if (saiu)
        {
            guadar();
            iniciou = false;
            saiu = false;
        } else
        {
            try
            {
                LL.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
                LL.setBackgroundColor(Color.parseColor("#F2F2F2"));
                LL.setVisibility(View.VISIBLE);
                width = LL.getWidth();
                height = LL.getHeight();
                // Text size from the window shape: 2560 x 1440 gives (1120 / 10) - 60 = 52 sp,
                // while 1920 x 1080 gives 24 and is raised to 25; a taller than wide window also
                // ends at 25.
                tamtexto = ((width - height) / 10) - 60;
                if (tamtexto < 25) tamtexto = 25;
                Log.v("comp " + width, "altura: " + height + " tamtexto" + tamtexto);
                if (linlay != null)
                {
                    // the focus came back while loading: the loading view shown before holds the spinner
                    LL.removeView(linlay);
                    linlay.removeView(spinner);
                }
                linlay = new LinearLayout(this);
                lp = new FrameLayout.LayoutParams(
                        FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT);
                // The loading panel starts at 62% of the height, 892 px for a height of 1440.
                lp.setMargins(0, (int) (height * 0.62f), 0, 0);
                lp.gravity = Gravity.TOP;
                linlay.setOrientation(LinearLayout.VERTICAL);
                linlay.setGravity(Gravity.CENTER);
                linlay.setLayoutParams(lp);
                llp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                tvcarregar = new TextView(PriveTix.this);
                tvcarregar.setBackgroundColor(Color.TRANSPARENT);
                tvcarregar.setText(getString(R.string.carregar));
                tvcarregar.setTextColor(Color.parseColor("#4D4D4D"));
                tvcarregar.setGravity(Gravity.CENTER);
                tvcarregar.setTypeface(tf);
                tvcarregar.setTextSize(tamtexto);
                tvcarregar.setLayoutParams(llp);
                linlay.addView(tvcarregar);
                // The spinner is four text sizes tall in pixels: 208 px when tamtexto is 52.
                llp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, tamtexto * 4);
                spinner.setLayoutParams(llp);
                linlay.addView(spinner);
                LL.addView(linlay);
            } catch (Exception ex)
            {
                Log.v("mosatrou", "erro " + ex);
                guadar();
                iniciou = false;
                saiu = false;
            }
        }
    }

    long inicio = 0;

    /**
     * Saves contacts, dictionary and link tables, clears the clear_cache preferences and the cache
     * folder, then ends the process. The three writers share leitura and bufferOffset, so they run
     * one after another on a fresh 256000-byte buffer, the size their chunked flush needs.
     */
    void guadar()
    {
        Log.v("mosatrou", "fechou");
        iniciou = false;
        leitura = new byte[256000];
        escrevecont();
        escrevepalavras();
        escreveintligatotal();
        if (timer != null)
        {
            timer.cancel();
            timer = null;

        }
        Log.v("vai desligar", "desligou1");
        SharedPreferences settings = getSharedPreferences("clear_cache", 0);
        SharedPreferences.Editor editor = settings.edit();
        editor.clear();
        editor.commit();
        trimCache(this);

        // Ends the whole process, so static state such as iniciou and the loaded tables starts
        // over on the next launch.
        System.exit(0);
    }

    public static void trimCache(Context context)
    {
        try
        {
            File dir = context.getCacheDir();
            if (dir != null && dir.isDirectory())
            {
                deleteDir(dir);
            }
        } catch (Exception e)
        {

        }
    }

    /**
     * Deletes depth first and stops at the first child that fails, returning false with the folder
     * kept; for a plain file the guard skips the loop and only the file is deleted.
     */
    public static boolean deleteDir(File dir)
    {
        if (dir != null && dir.isDirectory())
        {
            String[] children = dir.list();
            for (int i = 0; i < children.length; i++)
            {
                boolean success = deleteDir(new File(dir, children[i]));
                if (!success)
                {
                    return false;
                }
            }
        }
        return dir.delete();
    }

    //escrita dos ficheiros
    public void escrevepalavras()
    {
        try
        {
            // Nothing is written for an empty dictionary, so the files on disk are kept.
            if (palavra_num > 0)
            {
                Calendar tempoinicio = Calendar.getInstance();
                File folder = new File(Environment.getExternalStorageDirectory().getAbsoluteFile(), "/MagicContact");
                folder.mkdirs();
                File file = new File(folder, getString(R.string.nome_dic) + "_pesq.bin");
                RandomAccessFile f = new RandomAccessFile(file, "rw");
                f.seek(0);
                f.setLength(0);
                // Each word takes 56 bytes, so 1000 words write 56000 bytes to each of the two
                // text files.
                f.write(palavra_pesq, 0, palavra_num * 56);
                f.close();

                file = new File(folder, getString(R.string.nome_dic) + "_final.bin");
                f = new RandomAccessFile(file, "rw");
                f.seek(0);
                f.setLength(0);
                f.write(palavra_final, 0, palavra_num * 56);
                f.close();

                file = new File(folder, getString(R.string.nome_dic) + "_peso.bin");
                f = new RandomAccessFile(file, "rw");
                f.seek(0);
                f.setLength(0);
                bufferOffset = 0;
                // Weights go through leitura as big-endian ints and are flushed every 64000 ints:
                // 70000 words write one 256000-byte chunk, then the remaining 6000 ints as 24000
                // bytes.
                for (int i = 0; i < palavra_num; i++)
                {
                    intToByteArray(palavra_peso[i], bufferOffset);
                    bufferOffset += 4;

                    if (bufferOffset == 256000)
                    {
                        f.write(leitura, 0, 256000);
                        bufferOffset = 0;
                    }
                }
                f.write(leitura, 0, bufferOffset);
                f.close();
                Log.v("escreveu", "tempo" + (Calendar.getInstance().getTimeInMillis() - tempoinicio.getTimeInMillis()));
            }
        } catch (Exception e)
        {
            Toast.makeText(getApplicationContext(), "Problems: " + e.getMessage(), Toast.LENGTH_LONG).show();
        }
    }

    //leitura dos ficheiros
    public void lerpalavras()
    {
        try
        {
            File folder;

            File file;

            folder = new File(Environment.getExternalStorageDirectory().getAbsoluteFile(), "/MagicContact");
            folder.mkdirs();
            file = new File(folder, getString(R.string.nome_dic) + "_pesq.bin");
            RandomAccessFile f = new RandomAccessFile(file, "r");
            try
            {
                // Get and check length
                long longlength = f.length();
                int length = (int) longlength;
                if (length != longlength)
                    throw new IOException("File size >= 2 GB");
                // Read file and return data
                palavra_pesq = new byte[length + (56000)];
                // The word count is the file length over the 56-byte record; both word arrays get
                // 56000 spare bytes, room for 1000 more words.
                palavra_num = length / 56;
                f.read(palavra_pesq, 0, length);

            } finally
            {
                f.close();
            }

            file = new File(folder, getString(R.string.nome_dic) + "_final.bin");
            f = new RandomAccessFile(file, "r");
            try
            {
                // Get and check length
                long longlength = f.length();
                int length = (int) longlength;
                if (length != longlength)
                    throw new IOException("File size >= 2 GB");
                // Read file and return data
                palavra_final = new byte[length + 56000];
                f.read(palavra_final, 0, length);

            } finally
            {
                f.close();
            }

            file = new File(folder, getString(R.string.nome_dic) + "_peso.bin");
            f = new RandomAccessFile(file, "r");
            try
            {
                long longlength = f.length();
                leitura = new byte[256000];
                numero = 256000;
                // Weights get 106000 spare slots beyond the words read.
                palavra_peso = new int[palavra_num + 106000];
                bufferOffset = 0;
                // Reads chunks until one is shorter than 256000 bytes: a 300000-byte file gives
                // 64000 ints at slot 0, then 11000 at slot 64000. A file of exactly 256000 bytes
                // ends on a read of -1, and -1 / 4 converts nothing.
                while (numero == 256000)
                {
                    numero = f.read(leitura, 0, 256000);
                    converte_peso(numero / 4, bufferOffset * 64000);
                    bufferOffset++;
                }
            } finally
            {
                f.close();
            }
        } catch (Exception e)
        {
            Log.v("erro  readfilepala", "erro" + e);
            try  //ler dentro da aplicacao
            {
                // Fallback: the three dictionary files are found among the raw resources by name,
                // copied to the folder, then read again by calling this method.
                fields = R.raw.class.getFields();
                int idpalapesq = 0, idpalafinal = 0, idpalapeso = 0;
                int count;
                for (count = 0; count < fields.length; count++)
                {
                    try
                    {
                        if (fields[count].getName().contains(getString(R.string.nome_dic) + "_peso"))
                        {
                            idpalapeso = fields[count].getInt(fields[count]);
                        } else if (fields[count].getName().contains(getString(R.string.nome_dic) + "_pesq"))
                        {
                            idpalapesq = fields[count].getInt(fields[count]);
                        } else if (fields[count].getName().contains(getString(R.string.nome_dic) + "_final"))
                        {
                            idpalafinal = fields[count].getInt(fields[count]);
                        }


                    } catch (Exception ez)
                    {

                    }
                }

                InputStream inputStream = getResources().openRawResource(idpalapesq);
                ByteArrayOutputStream buffer = new ByteArrayOutputStream();
                int nRead;
                byte[] data = new byte[1024];
                while ((nRead = inputStream.read(data, 0, data.length)) >= 0) buffer.write(data, 0, nRead);
                inputStream.close();
                byte arrayParaGravar[] = buffer.toByteArray();
                File folder = new File(Environment.getExternalStorageDirectory().getAbsoluteFile(), "/MagicContact");
                folder.mkdirs();
                File file = new File(folder, getString(R.string.nome_dic) + "_pesq.bin");
                FileOutputStream fos = new FileOutputStream(file);

                fos.write(arrayParaGravar);
                fos.close();

                inputStream = getResources().openRawResource(idpalafinal);
                buffer = new ByteArrayOutputStream();
                while ((nRead = inputStream.read(data, 0, data.length)) >= 0) buffer.write(data, 0, nRead);
                inputStream.close();
                arrayParaGravar = buffer.toByteArray();
                file = new File(folder, getString(R.string.nome_dic) + "_final.bin");
                fos = new FileOutputStream(file);

                fos.write(arrayParaGravar);
                fos.close();

                inputStream = getResources().openRawResource(idpalapeso);
                buffer = new ByteArrayOutputStream();
                while ((nRead = inputStream.read(data, 0, data.length)) >= 0) buffer.write(data, 0, nRead);
                inputStream.close();
                arrayParaGravar = buffer.toByteArray();
                file = new File(folder, getString(R.string.nome_dic) + "_peso.bin");
                fos = new FileOutputStream(file);
                fos.write(arrayParaGravar);
                fos.close();
                lerpalavras();
            } catch (Exception ex)
            {
            }
        }
    }

    /**
     * Decodes num big-endian ints from the start of leitura into palavra_peso from slot var on;
     * the offsets inside leitura are relative to the chunk just read.
     */
    public void converte_peso(int num, int var)
    {
        for (int k = 0; k < num; k++)
        {
            palavra_peso[var + k] = (int) byteArrayToInt(k * 4);
        }

    }


    /**
     * Writes each table that has records to its own file, nome_dic + "ligi" + i + ".bin", holding
     * numliga[i] * (i + 3) big-endian ints: table 2 with 10 records writes 50 ints, 200 bytes.
     * Tables with no records leave their old file as it is.
     */
    public void escreveintligatotal()
    {
        try
        {
            File folder;

            File file;
            folder = new File(Environment.getExternalStorageDirectory().getAbsoluteFile(), "/MagicContact");


            folder.mkdirs();
            for (int i = 0; i < 4; i++)
            {
                if (numliga[i] > 0)
                {
                    file = new File(folder, getString(R.string.nome_dic) + "ligi" + i + ".bin");
                    RandomAccessFile f = new RandomAccessFile(file, "rw");
                    f.seek(0);
                    f.setLength(0);
                    bufferOffset = 0;
                    for (int j = 0; j < numliga[i] * (i + 3); j++)
                    {


                        intToByteArray(ligaint[i][j], bufferOffset);
                        bufferOffset += 4;

                        if (bufferOffset == 256000)
                        {
                            f.write(leitura, 0, 256000);
                            bufferOffset = 0;
                        }
                    }
                    f.write(leitura, 0, bufferOffset);
                    f.close();
                }
            }
        } catch (Exception e)
        {
            Toast.makeText(getApplicationContext(), "Problems: " + e.getMessage(), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Loads the four link tables, each from its own file. A missing or unreadable file gives that
     * table (3 + i) * 1000 empty slots, and when all four are empty they are reset to the fixed
     * sizes below.
     */
    public void readintligatotal()
    {
        try
        {
            File folder;

            File file;
            folder = new File(Environment.getExternalStorageDirectory().getAbsoluteFile(), "/MagicContact");
            folder.mkdirs();
            for (int i = 0; i < 4; i++)
            {
                try
                {
                    file = new File(folder, getString(R.string.nome_dic) + "ligi" + i + ".bin");
                    RandomAccessFile f = new RandomAccessFile(file, "r");
                    try
                    {
                        // Get and check length
                        long longlength = f.length();
                        int length = (int) longlength;
                        if (length != longlength)
                            throw new IOException("File size >= 2 GB");
                        // Read file and return data
                        ligaint[i] = new int[((length / (4 * (i + 3))) + 100) * (3 + i)];
                        numliga[i] = (length / (4 * (i + 3)));
                        numero = 256000;
                        bufferOffset = 0;
                        // Same chunked read as for the dictionary weights: chunk n fills ints from
                        // n * 64000, and a read shorter than 256000 bytes ends the loop.
                        while (numero == 256000)
                        {
                            numero = f.read(leitura, 0, 256000);

                            converte(i, numero / 4, bufferOffset * 64000);
                            bufferOffset++;
                        }
                    } finally
                    {
                        f.close();
                    }
                } catch (Exception e)
                {
                    ligaint[i] = new int[(3 + i) * 1000];

                }
            }
            if (numliga[0] == 0 && numliga[1] == 0 && numliga[2] == 0 && numliga[3] == 0)
            {
                ligaint[0] = new int[3000];
                ligaint[1] = new int[4000];
                ligaint[2] = new int[5000];
                ligaint[3] = new int[6000];
                numliga = new int[]{0, 0, 0, 0};
            }
        } catch (Exception e)
        {

            Log.v("erro liga", "erro " + e);

        }
    }

    /**
     * Decodes num big-endian ints from the chunk in leitura into table liga from slot var on.
     */
    public void converte(int liga, int num, int var)
    {
        for (int l = 0; l < num; l++)
        {
            ligaint[liga][var + l] = (int) byteArrayToInt(l * 4);
        }
    }

    /**
     * Loads contacts from two files that must agree by position: cont.txt holds sorted
     * "name;number" lines and cont.bin one big-endian weight per line in the same order. Throws
     * when cont.bin or cont.txt cannot be opened, and a line without ";" throws
     * ArrayIndexOutOfBoundsException out of the method.
     */
    public void lercont() throws IOException
    {
        File folder = new File(Environment.getExternalStorageDirectory().getAbsoluteFile(), "/MagicContact");
        folder.mkdirs();
        File binfile = new File(folder, "cont.bin");
        RandomAccessFile fi = new RandomAccessFile(binfile, "r");
        Log.v("passou", "1");
        // Get and check length
        long longlength = fi.length();
        int length = (int) longlength;
        if (length != longlength)
            throw new IOException("File size >= 2 GB");
        // cont.bin holds one 4-byte weight per contact, so its length over 4 is the count; the
        // arrays get 1000 spare slots for new contacts.
        numerodecont = (length / 4);
        nome = new String[numerodecont + 1000];
        numerocont = new String[numerodecont + 1000];
        nomepeso = new int[numerodecont + 1000];
        Log.v("passou", "2");
        numerodecont = 0;
        File file = new File(folder, "cont.txt");

        Locale myLocale = new Locale("pt", "PT");
        Scanner scanner = new Scanner(new FileInputStream(file), "UTF-8");
        scanner.useLocale(myLocale);
        Log.v("passou", "3");
        while (scanner.hasNextLine())
        {
            // A leading byte-order mark is removed and names are lowercased, matching the
            // lowercase names carregacont inserts.
            String line2 = scanner.nextLine().replace("\uFEFF", "").toLowerCase();
            line2 = line2.toLowerCase();

            String[] parts = line2.split("\\;");
            // inserecont keeps the list sorted and gives each new name the default weight 10; the
            // weights are overwritten from cont.bin below.
            inserecont(parts[0].toCharArray(), parts[1]);
        }
        Log.v("passou", "4");
        try  //passar numero do binario para array
        {
            numero = 256000;
            // The final count comes from the weights in cont.bin, not from the number of lines
            // read.
            numerodecont = 0;
            Log.v("passou", "5");
            while (numero == 256000)
            {
                numero = fi.read(leitura, 0, 256000);
                convertecont(numero / 4);
            }
        } finally
        {
            fi.close();
        }
    }


    /**
     * Writes the contacts as cont.txt lines in sorted order and their weights as big-endian ints
     * to cont.bin, flushed through leitura every 64000 ints; lercont pairs the two files again by
     * position.
     */
    public void escrevecont()
    {
        try
        {
            File folder = new File(Environment.getExternalStorageDirectory().getAbsoluteFile(), "/MagicContact");
            folder.mkdirs();

            File file = new File(folder, "cont.txt");
            BufferedWriter bw = new BufferedWriter(new FileWriter(file));
            for (int i = 0; i < numerodecont; i++)
            {
                bw.write(nome[i] + ";" + numerocont[i]);
                bw.newLine();

            }
            bw.close();

            file = new File(folder, "cont.bin");
            RandomAccessFile f = new RandomAccessFile(file, "rw");
            f.seek(0);
            f.setLength(0);
            bufferOffset = 0;
            for (int j = 0; j < numerodecont; j++)
            {


                intToByteArray(nomepeso[j], bufferOffset);
                bufferOffset += 4;

                if (bufferOffset == 256000)
                {
                    f.write(leitura, 0, 256000);
                    bufferOffset = 0;
                }
            }
            f.write(leitura, 0, bufferOffset);
            f.close();
        } catch (Exception e)
        {
            Toast.makeText(getApplicationContext(), "Problems: " + e.getMessage(), Toast.LENGTH_LONG).show();
        }

    }

    /**
     * Stores the ints at positions l * 4 of the chunk into nomepeso[l]; with numerodecont at 0, a
     * chunk of n bytes fills nomepeso[0] to nomepeso[n/4 - 1] and the count becomes n/4.
     */
    public void convertecont(int num)
    {

        for (int l = numerodecont; l < num; l++)
        {
            nomepeso[l] = (int) byteArrayToInt(l * 4);
        }
        numerodecont += (num);
    }

    /**
     * Reads the big-endian int at byte index of leitura: bytes 00 00 02 2F give 2 * 256 + 47 =
     * 559.
     */
    public static int byteArrayToInt(int index)
    {
        int j = 0;
        int offset = 3 * 8;// o primeiro byte é o mais significativo

        for (int i = 0; i < 4; i++)
        {
            j = j + ((leitura[i + index] & 0xff) << (offset));
            offset -= 8;
        }
        return j;
    }

    /**
     * Merges the phone's contacts into the sorted list: each contact with a phone gets its first
     * number and a lowercased name, and a name already present only gains 1 weight. Any failure on
     * one contact skips it, and a failed query leaves the list unchanged.
     */
    public void carregacont()
    {
        try
        {
            groupCursor = this.managedQuery(ContactsContract.Contacts.CONTENT_URI, null, null, null, null);
            while (groupCursor.moveToNext())
            {
                name = groupCursor.getString(groupCursor.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME));
                hasPhone = groupCursor.getString(groupCursor.getColumnIndex(ContactsContract.Contacts.HAS_PHONE_NUMBER));
                contactId = groupCursor.getString(groupCursor.getColumnIndex(ContactsContract.Contacts._ID));
                if (hasPhone.equalsIgnoreCase("1"))
                {
                    hasPhone = "true";
                } else
                {
                    hasPhone = "false";
                }
                phoneNumber = "";
                if (Boolean.parseBoolean(hasPhone))
                {
                    try
                    {
                        phones = getContentResolver().query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, null, ContactsContract.CommonDataKinds.Phone.CONTACT_ID + " = " + contactId, null, null);
                        phones.moveToFirst();
                        phoneNumber = phones.getString(phones.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
                        inserecont(name.toLowerCase().toCharArray(), phoneNumber);
                        phones.close();
                    } catch (Exception e)
                    {
                    }
                }
            }
            stopManagingCursor(groupCursor);
        } catch (Exception e)
        {
        }
    }

    // pesquisa binaria do nome; se ja existir aumenta o peso, senao insere-o na posicao ordenada
    public static int inserecont(char[] texto, String telemovel)
    {
        // Returns the index where the name is stored or found, or -1 for an empty name. The arrays
        // need a free slot beyond numerodecont for an insert.
        if (texto.length > 0)
        {
            index = numerodecont / 2;
            minimo = 0;
            maximo = numerodecont;
            comp = 0;
            boolean encontrou = false;
            while (!encontrou && minimo < maximo)
            {
                index = (minimo + maximo) / 2;
                comp = compara(texto, nome[index].toCharArray());
                if (comp == 1)
                {
                    minimo = index + 1;
                } else if (comp == -1)
                {
                    maximo = index - 1;
                } else
                {
                    encontrou = true;
                }
            }
            // When every compared name was smaller, the search ends at the end of the list:
            // inserting "c" into ["b"] moves minimo to 1, equal to the count, so index becomes 1.
            if (minimo == maximo && maximo == numerodecont)
            {
                index = maximo;
            }
            // The loop can stop one slot off, so the names at minimo and maximo are compared
            // again. Inserting "a" into ["b"]: the first compare gives -1, maximo drops to -1 and
            // is raised to 0, and comparing with "b" at 0 puts the new name at index 0.
            if (!encontrou)
            {
                if (minimo > maximo)
                {
                    maximo = minimo;
                }
                if (minimo < numerodecont && minimo <= maximo)
                {
                    aux = compara(texto, nome[minimo].toCharArray());
                    if (aux == 0)
                    {
                        index = minimo;
                        encontrou = true;
                    } else if (aux == 1)
                    {
                        index = minimo + 1;
                    } else
                    {
                        index = minimo;
                    }
                }
                if (maximo < numerodecont && !encontrou)
                {
                    if (maximo >= 0 && maximo != minimo)
                    {
                        aux = compara(texto, nome[maximo].toCharArray());
                        if (aux == 0)
                        {
                            index = maximo;
                            encontrou = true;
                        } else if (aux == 1)
                        {
                            index = maximo + 1;
                        } else if (index != minimo)
                        {
                            index = maximo;
                        }
                    }
                }
            }
            if (!encontrou)
            {
                inserirnome(index, new String(texto), telemovel);
            } else
            {
                // A duplicate is not added again; its weight grows by 1 instead.
                nomepeso[index]++;
            }
            return index;
        }
        return -1;
    }

    /**
     * Opens a gap at index by shifting the tail right in all three arrays, then stores the name
     * with weight 10: with 3 entries and index 1, entries 1 and 2 move to 2 and 3.
     */
    public static void inserirnome(int index, String pala, String numero)
    {
        int deslocar = numerodecont - index;
        if (deslocar > 0)
        {
            System.arraycopy(nome, index, nome, index + 1, deslocar);
            System.arraycopy(numerocont, index, numerocont, index + 1, deslocar);
            System.arraycopy(nomepeso, index, nomepeso, index + 1, deslocar);
        }
        nome[index] = pala;
        numerocont[index] = numero;
        nomepeso[index] = 10;
        numerodecont++;
    }

    /**
     * Compares character codes one by one and returns 1, -1 or 0; when one word is a prefix of the
     * other the shorter one is smaller, so "ab" against "abc" gives -1. Two empty arrays give 1,
     * never 0.
     */
    public static int compara(char[] primeira, char[] segundo)
    {
        int i = 0;
        while (true)
        {
            try
            {
                if (primeira[i] > segundo[i])
                {
                    return 1;
                }
                if (primeira[i] < segundo[i])
                {
                    return -1;
                }
                if (i == segundo.length - 1 && i == primeira.length - 1)
                {
                    return 0;
                }
            } catch (Exception e)
            {
                // uma das palavras acabou: a mais curta fica primeiro
                if (segundo.length > primeira.length)
                {
                    return -1;
                }
                return 1;
            }
            i++;
        }
    }

    /**
     * Writes valor big-endian into leitura at index: 559 becomes 00 00 02 2F.
     */
    public static void intToByteArray(int valor, int index)
    {
        leitura[index + 3] = (byte) (valor & 0xff);
        leitura[index + 2] = (byte) ((valor >> 8) & 0xff);
        leitura[index + 1] = (byte) ((valor >> 16) & 0xff);
        leitura[index] = (byte) ((valor >> 24) & 0xff);
    }

    //ficheiro utilizadores
    public void actualizarfile()
    {
        // Converts the older user file: its bytes move four places to the right and the value 267
        // is written in front as the per-user block size, so lerbyteutilizadores reads blocks of
        // 267 bytes; fields at later offsets throw on that shorter block and keep their defaults.
        // The new file is written and the old one deleted.
        try
        {
            RandomAccessFile f2 = new RandomAccessFile(fileantigo, "r");
            int length = 0;
            try
            {
                // Get and check length
                long longlength = f2.length();
                length = (int) longlength;
                if (length != longlength)
                    throw new IOException("File size >= 2 GB");
                // Read file and return data
                leitura = new byte[length + 4];
                f2.read(leitura, 0, length);

            } finally
            {
                f2.close();
            }
            System.arraycopy(leitura, 0, leitura, 4, length);
            intToByteArray(267, 0);
            escreveutilizadoresfile();
            fileantigo.delete();
        } catch (Exception ex)
        {

        }
    }

    /**
     * Reads the whole user file into leitura, sized to the file. When that fails, the raw-resource
     * copy is written to the file and read again by calling this method.
     */
    public void lerutilizadoresfile()
    {
        try
        {
            RandomAccessFile f = new RandomAccessFile(file, "r");
            try
            {
                // Get and check length
                long longlength = f.length();
                int length = (int) longlength;
                if (length != longlength)
                    throw new IOException("File size >= 2 GB");
                // Read file and return data
                leitura = new byte[length];
                f.read(leitura, 0, length);

            } finally
            {
                f.close();
            }
        } catch (Exception ex)
        {
            try
            {
                InputStream inputStream = getResources().openRawResource(R.raw.utilizadores);
                ByteArrayOutputStream buffer = new ByteArrayOutputStream();
                int nRead;
                byte[] data = new byte[1024];
                while ((nRead = inputStream.read(data, 0, data.length)) >= 0)
                {
                    buffer.write(data, 0, nRead);
                }
                inputStream.close();
                byte arrayParaGravar[] = buffer.toByteArray();
                FileOutputStream fos = new FileOutputStream(file);
                fos.write(arrayParaGravar);
                fos.close();
                lerutilizadoresfile();
            } catch (Exception ex2)
            {
            }
        }
    }

    /**
     * Decodes leitura as written by criarbytearray: a 12-byte header with block size, active user
     * index and user count, then per user a fixed block and variable lists of phrases, favourites
     * and quick keys. Every count is clamped by limitar, so a damaged count cannot read past the
     * buffer.
     */
    public static void lerbyteutilizadores()
    {
        numbyteutil = limitar((int) byteArrayToInt(0), 0, 1);
        idutilizador = byteArrayToInt(4);
        // A 2000-byte file with block size 559 that claims 5 users keeps 3: (2000 - 12) / (559 +
        // 12) = 3.
        numutil = limitar(byteArrayToInt(8), 12, numbyteutil + 12);
        byteutil = new byte[numbyteutil];
        utilizadores = new ArrayList<Utilizador>();
        // This local index shadows the static field of the same name.
        int index = 12;
        for (int ui = 0; ui < numutil; ui++)
        {
            utilizadores.add(ui, new Utilizador());
            try
            {
                // The fixed block is copied out and decoded at block offsets; if it is shorter
                // than an offset, the exception stops decoding there and the remaining fields keep
                // their defaults, while index has already advanced.
                System.arraycopy(leitura, index, byteutil, 0, numbyteutil);
                index += numbyteutil;
                // Text fields are fixed-width and zero-padded, and the padding decodes to NUL
                // characters that replace strips.
                utilizadores.get(ui).nome = new String(byteutiltochar(0, 100)).replace("" + Character.toChars(0)[0], "");
                utilizadores.get(ui).opcao = new boolean[20];
                for (int io = 0; io < 20; io++)
                {
                    utilizadores.get(ui).opcao[io] = (byteutil[io + 100] == 1);
                }
                utilizadores.get(ui).zonas = (byteutil[120] == 1);
                utilizadores.get(ui).tempvarr = byteutilToInt(121);
                utilizadores.get(ui).perc = byteutilToInt(125);
                utilizadores.get(ui).numsugest = byteutilToInt(129);
                utilizadores.get(ui).tempo1 = byteutilToInt(133);
                utilizadores.get(ui).velo1 = byteutilToInt(137);
                utilizadores.get(ui).tamanhotexto = byteutilToInt(141);
                utilizadores.get(ui).nummensagens = byteutilToInt(145);
                utilizadores.get(ui).linhas = byteutilToInt(149);
                utilizadores.get(ui).colunas = byteutilToInt(153);
                utilizadores.get(ui).tipoteclado = byteutilToInt(157);
                utilizadores.get(ui).raio = byteutilToInt(161);
                utilizadores.get(ui).editavel = (byteutil[165] == 1);
                utilizadores.get(ui).altavoz = (byteutil[166] == 1);
                utilizadores.get(ui).ultimo = new String(byteutiltochar(167, 100)).replace("" + Character.toChars(0)[0], "");
                utilizadores.get(ui).percteclado = byteutilToInt(267);
                utilizadores.get(ui).tamtextoteclado = byteutilToInt(271);
                utilizadores.get(ui).nometeclado = new String(byteutiltochar(275, 100)).replace("" + Character.toChars(0)[0], "");
                utilizadores.get(ui).tempodesliga = byteutilToInt(375);
                utilizadores.get(ui).feedback = (byteutil[379] == 1);
                utilizadores.get(ui).addcontact = (byteutil[380] == 1);
                utilizadores.get(ui).tipotitulotabela = byteutilToInt(381);
                utilizadores.get(ui).acessoconfig = (byteutil[385] == 1);
                utilizadores.get(ui).ipbox = new String(byteutiltochar(386, 50)).replace("" + Character.toChars(0)[0], "");
                utilizadores.get(ui).tipotitulocomando = byteutilToInt(436);
                utilizadores.get(ui).ultimocomando = new String(byteutiltochar(440, 100)).replace("" + Character.toChars(0)[0], "");
                utilizadores.get(ui).editavelcomando = (byteutil[540] == 1);
                utilizadores.get(ui).slideshow = (byteutil[541] == 1);
                utilizadores.get(ui).initop = (byteutil[542] == 1);
                utilizadores.get(ui).feedbackvar = (byteutil[543] == 1);
                utilizadores.get(ui).numarea = byteutilToInt(544);
                utilizadores.get(ui).aprendepalavras = (byteutil[548] == 1);
                utilizadores.get(ui).lesimbolosnoclique = (byteutil[549] == 1);
                utilizadores.get(ui).cliqueParaComecarVar = (byteutil[550] == 1);
                utilizadores.get(ui).tipotitulo = byteutilToInt(551);
                utilizadores.get(ui).tempolinhascolunas = byteutilToInt(555);


            } catch (Exception ex)
            {

            }


            // Each phrase takes 304 bytes, 300 of text and a 4-byte weight; the arrays get 100
            // spare slots for new phrases.
            utilizadores.get(ui).numfrases = limitar((int) byteArrayToInt(index), index + 4, 304);
            Log.v("num frases leu", "num: " + utilizadores.get(ui).numfrases);
            index += 4;
            utilizadores.get(ui).frases = new String[utilizadores.get(ui).numfrases + 100];
            utilizadores.get(ui).frasespeso = new int[utilizadores.get(ui).numfrases + 100];
            int k;
            for (k = 0; k < utilizadores.get(ui).numfrases; k++)
            {
                utilizadores.get(ui).frases[k] = (new String(bytetochar(index, 300))).replace("" + Character.toChars(0)[0], "");
                index += 300;
                utilizadores.get(ui).frasespeso[k] = (int) byteArrayToInt(index);
                index += 4;
            }
            // Each favourite takes 104 bytes, 100 of text and a 4-byte weight.
            utilizadores.get(ui).numfavoritos = limitar((int) byteArrayToInt(index), index + 4, 104);
            index += 4;
            utilizadores.get(ui).favoritos = new String[utilizadores.get(ui).numfavoritos + 100];
            utilizadores.get(ui).favoritospeso = new int[utilizadores.get(ui).numfavoritos + 100];
            for (int ls = 0; ls < utilizadores.get(ui).numfavoritos; ls++)
            {
                utilizadores.get(ui).favoritos[ls] = (new String(bytetochar(index, 100))).replace("" + Character.toChars(0)[0], "");
                index += 100;
                utilizadores.get(ui).favoritospeso[ls] = (int) byteArrayToInt(index);
                index += 4;
            }
            // A quick key takes at least 308 bytes, type 4 + message 100 + title 100 + group name
            // 100 + contact count 4, and each contact adds 100 bytes.
            int numptrapid = limitar((int) byteArrayToInt(index), index + 4, 308);
            index += 4;
            for (int ptrapid = 0; ptrapid < numptrapid; ptrapid++)
            {
                int tipo = (int) byteArrayToInt(index);
                index += 4;

                String mensagem = (new String(bytetochar(index, 100))).replace("" + Character.toChars(0)[0], "");
                index += 100;
                String titulo = (new String(bytetochar(index, 100))).replace("" + Character.toChars(0)[0], "");
                index += 100;
                String nome = (new String(bytetochar(index, 100))).replace("" + Character.toChars(0)[0], "");
                index += 100;
                int numct = limitar((int) byteArrayToInt(index), index + 4, 100);
                index += 4;
                String[] cont = new String[numct];
                for (int cpgrup = 0; cpgrup < numct; cpgrup++)
                {
                    cont[cpgrup] = (new String(bytetochar(index, 100))).replace("" + Character.toChars(0)[0], "");
                    index += 100;
                }

                utilizadores.get(ui).teclasrapid.add(new Conrapid(tipo, mensagem, titulo, new Grupo(nome, cont)));
            }
        }
        Log.v("leu o total", "index " + index);

    }

    /**
     * Same big-endian decoding as byteArrayToInt, but on byteutil.
     */
    public static int byteutilToInt(int index)
    {
        int j = 0;
        int offset = 3 * 8;// o primeiro byte é o mais significativo

        for (int i = 0; i < 4; i++)
        {
            j = j + ((byteutil[i + index] & 0xff) << (offset));
            offset -= 8;
        }
        return j;
    }

    // limita uma quantidade lida do ficheiro ao que cabe nos bytes restantes de leitura
    private static int limitar(int quantidade, int inicio, int tamanho)
    {
        // Returns 0 for a non-positive amount or when inicio is at or past the end, and at most as
        // many items of tamanho bytes as fit after inicio; a tamanho below 1 counts as 1.
        int disponivel = leitura.length - inicio;
        if (quantidade <= 0 || disponivel <= 0) return 0;
        return Math.min(quantidade, disponivel / Math.max(tamanho, 1));
    }

    /**
     * tamanho is in bytes, so a 100-byte field gives 50 characters. Each character is the sum of
     * its two bytes, which undoes chartobyte: 'A' is stored as 0 and 65, and 233 as 127 and 106.
     */
    public static char[] byteutiltochar(int indice, int tamanho)
    {
        tamanho /= 2;
        char[] caarray = new char[tamanho];
        for (int i = 0; i < tamanho; i++)
        {
            caarray[i] = (char) (byteutil[indice + (i * 2)] + byteutil[i * 2 + 1 + indice]);// So converte ascii
        }
        return caarray;
    }

    /**
     * Same decoding as byteutiltochar, reading leitura at absolute offsets.
     */
    public static char[] bytetochar(int indice, int tamanho)
    {
        tamanho /= 2;
        char[] caarray = new char[tamanho];
        for (int i = 0; i < tamanho; i++)
        {
            caarray[i] = (char) (leitura[indice + (i * 2)] + leitura[i * 2 + 1 + indice]);// So converte ascii
        }
        return caarray;
    }

    /**
     * Sizes leitura to exactly the bytes the profiles take, fills it with criarbytearray and
     * writes it to the user file. One user with 2 phrases and nothing else: 12 + 559 + 8 + 2 * 304
     * + 4 = 1191 bytes; the 8 and the 4 cover the three count ints.
     */
    public static void gravar()
    {
        total = 12;// cabecalho: num de bytes por utilizador, id do ultimo utilizador e num de utilizadores
        for (int j = 0; j < utilizadores.size(); j++)
        {
            int numtemp = 0;
            numtemp = numbyteutilactual
                    + 8
                    + utilizadores.get(j).numfrases * 300
                    + utilizadores.get(j).numfrases * 4
                    + utilizadores.get(j).numfavoritos * 100
                    + utilizadores.get(j).numfavoritos * 4
                    + utilizadores.get(j).listmens.size() * 100
                    + (4);
            total += numtemp;
            int val;
            for (int k = 0; k < utilizadores.get(j).teclasrapid.size(); k++)
            {
                val = 4// tipo
                        + 100// mensagem
                        + 100// titulo
                        + 100// nome do grupo
                        + 4// num de contactos
                        + utilizadores.get(j).teclasrapid.get(k).grupo.contactos.length * 100;// contactos
                total += val;
            }
        }
        Log.v("total de bytes", "total=" + total);
        leitura = new byte[total];
        criarbytearray();
        escreveutilizadoresfile();
    }

    /**
     * Encodes every profile into leitura in the exact order and offsets lerbyteutilizadores reads;
     * a field added here must be added at the same place there and counted in gravar and
     * numbyteutilactual. Text is placed to end at the last byte of its field, with the zero bytes
     * before it, so "ab" in a 100-byte field ends with 0, 'a', 0, 'b'.
     */
    static void criarbytearray()
    {

        intToByteArray(numbyteutilactual, 0);
        intToByteArray(idutilizador, 4);
        intToByteArray(utilizadores.size(), 8);

        int index = 12;
        for (int u = 0; u < utilizadores.size(); u++)
        {
            char caracteres[] = utilizadores.get(u).nome.toCharArray();
            charaaux = caracteres;
            index += 100;
            chartobyte(caracteres, index - caracteres.length * 2);
            for (int o = 0; o < utilizadores.get(u).opcao.length; o++)
            {
                if (utilizadores.get(u).opcao[o]) leitura[index] = 1;
                else leitura[index] = 0;
                index++;
            }
            if (utilizadores.get(u).zonas) leitura[index] = 1;
            else leitura[index] = 0;
            index++;
            intToByteArray(utilizadores.get(u).tempvarr, index);
            index += 4;
            intToByteArray(utilizadores.get(u).perc, index);
            index += 4;
            intToByteArray(utilizadores.get(u).numsugest, index);
            index += 4;
            intToByteArray(utilizadores.get(u).tempo1, index);
            index += 4;
            intToByteArray(utilizadores.get(u).velo1, index);
            index += 4;
            intToByteArray(utilizadores.get(u).tamanhotexto, index);
            index += 4;
            intToByteArray(utilizadores.get(u).nummensagens, index);
            index += 4;
            intToByteArray(utilizadores.get(u).linhas, index);
            index += 4;
            intToByteArray(utilizadores.get(u).colunas, index);
            index += 4;
            intToByteArray(utilizadores.get(u).tipoteclado, index);
            index += 4;
            intToByteArray(utilizadores.get(u).raio, index);
            index += 4;
            if (utilizadores.get(u).editavel) leitura[index] = 1;
            else leitura[index] = 0;
            index++;
            if (utilizadores.get(u).altavoz) leitura[index] = 1;
            else leitura[index] = 0;
            index++;
            char caractere[] = Importar.campo(utilizadores.get(u).ultimo, 100);
            charaaux = caractere;
            index += 100;
            chartobyte(caractere, index - caractere.length * 2);
            // percteclado and tamtextoteclado take 4 bytes each, and the next step advances past
            // the second int and the 100-byte nometeclado field together.
            intToByteArray(utilizadores.get(u).percteclado, index);
            index += 4;
            intToByteArray(utilizadores.get(u).tamtextoteclado, index);
            char caracterese[] = utilizadores.get(u).nometeclado.toCharArray();
            charaaux = caracterese;
            index += 4 + 100;
            chartobyte(caracterese, index - caracterese.length * 2);
            intToByteArray(utilizadores.get(u).tempodesliga, index);
            index += 4;
            if (utilizadores.get(u).feedback) leitura[index] = 1;
            else leitura[index] = 0;
            index++;
            if (utilizadores.get(u).addcontact) leitura[index] = 1;
            else leitura[index] = 0;
            index++;
            intToByteArray(utilizadores.get(u).tipotitulotabela, index);
            index += 4;
            if (utilizadores.get(u).acessoconfig) leitura[index] = 1;
            else leitura[index] = 0;
            index++;
            char caractereee[] = utilizadores.get(u).ipbox.toCharArray();
            charaaux = caractereee;
            // ipbox has a 50-byte field, 25 characters.
            index += 50;
            chartobyte(caractereee, index - caractereee.length * 2);
            intToByteArray(utilizadores.get(u).tipotitulocomando, index);
            index += 4;
            char caracteree[] = Importar.campo(utilizadores.get(u).ultimocomando, 100);
            charaaux = caracteree;
            index += 100;
            chartobyte(caracteree, index - caracteree.length * 2);
            if (utilizadores.get(u).editavelcomando) leitura[index] = 1;
            else leitura[index] = 0;
            index++;
            if (utilizadores.get(u).slideshow) leitura[index] = 1;
            else leitura[index] = 0;
            index++;
            if (utilizadores.get(u).initop) leitura[index] = 1;
            else leitura[index] = 0;
            index++;
            if (utilizadores.get(u).feedbackvar) leitura[index] = 1;
            else leitura[index] = 0;
            index++;
            intToByteArray(utilizadores.get(u).numarea, index);
            index += 4;
            if (utilizadores.get(u).aprendepalavras) leitura[index] = 1;
            else leitura[index] = 0;
            index++;
            if (utilizadores.get(u).lesimbolosnoclique) leitura[index] = 1;
            else leitura[index] = 0;
            index++;
            if (utilizadores.get(u).cliqueParaComecarVar) leitura[index] = 1;
            else leitura[index] = 0;
            index++;
            intToByteArray(utilizadores.get(u).tipotitulo, index);
            index += 4;
            intToByteArray(utilizadores.get(u).tempolinhascolunas, index);
            index += 4;


            intToByteArray(utilizadores.get(u).numfrases, index);
            Log.v("num frases escreveu", "num: " + utilizadores.get(u).numfrases);
            index += 4;
            for (int k = 0; k < utilizadores.get(u).numfrases; k++)
            {
                char caracterez[] = utilizadores.get(u).frases[k].toCharArray();
                charaaux = caracterez;
                index += 300;
                chartobyte(caracterez, index - caracterez.length * 2);
                intToByteArray(utilizadores.get(u).frasespeso[k], index);
                index += 4;


            }

            intToByteArray(utilizadores.get(u).numfavoritos, index);
            index += 4;
            for (int k = 0; k < utilizadores.get(u).numfavoritos; k++)
            {
                char caracterezz[] = utilizadores.get(u).favoritos[k].toCharArray();
                charaaux = caracterezz;
                index += 100;
                chartobyte(caracterezz, index - caracterezz.length * 2);
                intToByteArray(utilizadores.get(u).favoritospeso[k], index);
                index += 4;
            }

            // The quick-key count is written even when zero, so the reader always finds it.
            intToByteArray(utilizadores.get(u).teclasrapid.size(), index);
            index += 4;
            for (int ptrapid = 0; ptrapid < utilizadores.get(u).teclasrapid.size(); ptrapid++)
            {
                intToByteArray(utilizadores.get(u).teclasrapid.get(ptrapid).tipo, index);
                index += 4;
                char mensagem[] = utilizadores.get(u).teclasrapid.get(ptrapid).mensagem.toCharArray();
                charaaux = mensagem;
                index += 100;
                chartobyte(mensagem, index - mensagem.length * 2);
                char titulo[] = utilizadores.get(u).teclasrapid.get(ptrapid).titulo.toCharArray();
                charaaux = titulo;
                index += 100;
                chartobyte(titulo, index - titulo.length * 2);
                char nome[] = utilizadores.get(u).teclasrapid.get(ptrapid).grupo.nome.toCharArray();
                charaaux = nome;
                index += 100;
                chartobyte(nome, index - nome.length * 2);
                intToByteArray(utilizadores.get(u).teclasrapid.get(ptrapid).grupo.contactos.length, index);
                index += 4;
                for (int cpgrup = 0; cpgrup < utilizadores.get(u).teclasrapid.get(ptrapid).grupo.contactos.length; cpgrup++)
                {
                    char cont[] = utilizadores.get(u).teclasrapid.get(ptrapid).grupo.contactos[cpgrup].toCharArray();
                    charaaux = cont;
                    index += 100;
                    chartobyte(cont, index - cont.length * 2);
                }
            }
            Log.v("index", "num" + index);

        }


    }


    /**
     * Truncates the user file and writes all of leitura, whatever it holds; gravar and
     * actualizarfile fill it first.
     */
    public static void escreveutilizadoresfile()
    {
        try
        {
            File folder;
            File file;
            folder = new File(Environment.getExternalStorageDirectory().getAbsoluteFile(), "/MagicContact");
            folder.mkdirs();
            file = new File(folder, "utilizadores.mcbin");
            RandomAccessFile f = new RandomAccessFile(file, "rw");
            f.seek(0);
            f.setLength(0);
            f.write(leitura, 0, leitura.length);
            f.close();
        } catch (Exception e)
        {
        }

    }


    /**
     * Stores each character as two bytes at index: codes up to 127 as 0 and the code, higher codes
     * as 127 and the code minus 127, so 233 becomes 127 and 106. Codes from 0 to 254 decode back
     * unchanged.
     */
    public static void chartobyte(char[] palavra, int index)
    {
        int val;
        for (int l = 0; l < palavra.length; l++)
        {
            val = palavra[l];
            if (val > 127)// para ser possivel converter acentos
            {
                leitura[index + (l * 2)] = 127;
                val = val - 127;
                leitura[index + (l * 2) + 1] = (byte) val;
            } else
            {
                leitura[index + (l * 2)] = 0;
                leitura[index + (l * 2) + 1] = (byte) val;// So converte ascii
            }
        }
    }

    public static List<Address> getStringFromLocation(double lat, double lng) throws ClientProtocolException, IOException, JSONException
    {
        String address = String.format(Locale.ENGLISH, "http://maps.googleapis.com/maps/api/geocode/json?" + "latlng=%1$f,%2$f&sensor=true&language=" + Locale.getDefault().getCountry(), lat, lng);
        HttpURLConnection connection = (HttpURLConnection) new URL(address).openConnection();
        connection.getInputStream();

        JSONObject jsonObject = new JSONObject();
        jsonObject = new JSONObject(new Scanner(connection.getInputStream(), "UTF-8").useDelimiter("\\A").next());
        List<Address> retList = null;
        retList = new ArrayList<Address>();

        if ("OK".equalsIgnoreCase(jsonObject.getString("status")))
        {
            JSONArray results = jsonObject.getJSONArray("results");
            for (int i = 0; i < results.length(); i++)
            {
                JSONObject result = results.getJSONObject(i);
                String endereco = result.getString("formatted_address");
                Address addr = new Address(Locale.getDefault());
                addr.setAddressLine(0, endereco);

                retList.add(addr);
            }
        }

        return retList;
    }


    /**
     * Reads the whole keyboard file into leitura, sized to the file; on failure leitura keeps its
     * previous content.
     */
    public void lertecladosfile()
    {

        try
        {
            RandomAccessFile f = new RandomAccessFile(fileteclado, "r");
            try
            {
                // Get and check length
                long longlength = f.length();
                int length = (int) longlength;
                if (length != longlength)
                    throw new IOException("File size >= 2 GB");
                // Read file and return data
                leitura = new byte[length];
                f.read(leitura, 0, length);

            } finally
            {
                f.close();
            }
        } catch (Exception ex)
        {
        }

    }

    /**
     * Decodes a keyboard file: a header with keyboard block size, key block size and keyboard
     * count, then per keyboard its block followed by its keys. Counts are clamped by limitar to
     * what fits in the remaining bytes.
     */
    public void lerbyteteclados()
    {
        int index = 0;
        numbytesteclado = limitar((int) byteArrayToInt(index), 0, 1);
        index += 4;
        numbytesteclas = limitar((int) byteArrayToInt(index), 0, 1);
        index += 4;
        numteclados = limitar((int) byteArrayToInt(index), index + 4, numbytesteclado);
        index += 4;
        Log.v("num bytes" + numbytesteclado, " num byte teclas: " + numbytesteclas + " num teclados:" + numteclados);
        byteutil = new byte[numbytesteclado];
        teclados = new ArrayList<Tecladosclass>();
        for (int ui = 0; ui < numteclados; ui++)
        {
            teclados.add(ui, new Tecladosclass("Texto", 12, true));
            try
            {
                System.arraycopy(leitura, index, byteutil, 0, numbytesteclado);
                index += numbytesteclado;
                // Keyboard block: alignment flag at 0, columns at 1, a 100-byte name at 5 and the
                // key count at 105.
                teclados.get(ui).alinhamento = (byteutil[0] == 1);
                teclados.get(ui).colunas = byteutilToInt(1);
                teclados.get(ui).nome = new String(byteutiltochar(5, 100)).replace("" + Character.toChars(0)[0], "");
                numteclas = limitar(byteutilToInt(105), index, numbytesteclas);
            } catch (Exception ex)
            {

            }
            byteutil = new byte[numbytesteclas];


            for (int ni = 0; ni < numteclas; ni++)
            {
                try
                {
                    System.arraycopy(leitura, index, byteutil, 0, numbytesteclas);
                    index += numbytesteclas;
                    teclaas = new Tecla("", "", "#4F4F4F", "#fFfFfF", 0, 0, 0);
                    // Key block: text 300 bytes at 0, function 500 at 300, two 14-byte colours of
                    // 7 characters such as "#4F4F4F" at 800 and 814, then three ints at 828, 832
                    // and 836.
                    teclaas.texto = new String(byteutiltochar(0, 300)).replace("" + Character.toChars(0)[0], "");
                    teclaas.funcao = new String(byteutiltochar(300, 500)).replace("" + Character.toChars(0)[0], "");
                    teclaas.corfundo = new String(byteutiltochar(800, 14)).replace("" + Character.toChars(0)[0], "");
                    teclaas.corletra = new String(byteutiltochar(814, 14)).replace("" + Character.toChars(0)[0], "");
                    teclaas.linha = byteutilToInt(828);
                    teclaas.tamanho = byteutilToInt(832);
                    teclaas.intervalo = byteutilToInt(836);
                    teclados.get(ui).teclas.add(teclaas);
                } catch (Exception ex)
                {

                }

            }
        }
        Log.v("leu o total", "index " + index);
    }


    //cria o teclado numerico com as cores iniciais
    void creartecladonumerico()
    {
        // Builds one fixed 15-key keypad; digits, * and # use their label as function, while
        // Voltar, Apagar and Ok carry "@@@" function strings instead.
        tecladonumerico = new ArrayList<>();
        tecladonumerico.add(new Tecladosclass("Numeros", 12, true));

        tecladonumerico.get(0).teclas.add(new Tecla("Voltar", "@@@voltar", "#000000", "#000000", 0, 3, 1));
        tecladonumerico.get(0).teclas.add(new Tecla("7", "7", "#4F4F4F", "#fFfFfF", 0, 1, 0));
        tecladonumerico.get(0).teclas.add(new Tecla("8", "8", "#4F4F4F", "#fFfFfF", 0, 1, 0));
        tecladonumerico.get(0).teclas.add(new Tecla("9", "9", "#4F4F4F", "#fFfFfF", 0, 1, 0));
        tecladonumerico.get(0).teclas.add(new Tecla("Apagar", "@@@delete", "#FF6600", "#fFfFfF", 0, 2, 0));
        tecladonumerico.get(0).teclas.add(new Tecla("4", "4", "#4F4F4F", "#fFfFfF", 1, 1, 4));
        tecladonumerico.get(0).teclas.add(new Tecla("5", "5", "#4F4F4F", "#fFfFfF", 1, 1, 0));
        tecladonumerico.get(0).teclas.add(new Tecla("6", "6", "#4F4F4F", "#fFfFfF", 1, 1, 0));
        tecladonumerico.get(0).teclas.add(new Tecla("1", "1", "#4F4F4F", "#fFfFfF", 2, 1, 4));
        tecladonumerico.get(0).teclas.add(new Tecla("2", "2", "#4F4F4F", "#fFfFfF", 2, 1, 0));
        tecladonumerico.get(0).teclas.add(new Tecla("3", "3", "#4F4F4F", "#fFfFfF", 2, 1, 0));
        tecladonumerico.get(0).teclas.add(new Tecla("*", "*", "#4F4F4F", "#fFfFfF", 3, 1, 4));
        tecladonumerico.get(0).teclas.add(new Tecla("0", "0", "#4F4F4F", "#fFfFfF", 3, 1, 0));
        tecladonumerico.get(0).teclas.add(new Tecla("#", "#", "#4F4F4F", "#fFfFfF", 3, 1, 0));
        tecladonumerico.get(0).teclas.add(new Tecla("Ok", "@@@ok", "#26BEFF", "#fFfFfF", 3, 3, 0));

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults)
    {
        // Only the storage write permission decides: without it the activity finishes, with it
        // permissao is cleared and the loading thread leaves its wait loop.
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED)
        {
            finish();
        } else
        {
            permissao = false;
        }

    }

    /**
     * Returns the first byte of destino.txt as the screen code, 0 when the file is missing or
     * unreadable, and -1 for an empty file, which carregautilizador sends to the main menu.
     */
    public static int lerdestino()
    {
        File folder = new File(Environment.getExternalStorageDirectory().getAbsoluteFile(), "/MagicContact");
        folder.mkdirs();
        File file = new File(folder, "destino.txt");
        int destino = 0;
        if (file.exists())
        {
            try
            {
                FileInputStream finp = new FileInputStream(file);
                destino = finp.read();
            } catch (Exception e)
            {

            }
        }
        return destino;
    }

    public static void escreverdestino(int destino2)
    {
        File folder = new File(Environment.getExternalStorageDirectory().getAbsoluteFile(), "/MagicContact");
        folder.mkdirs();
        File file = new File(folder, "destino.txt");
        if (!file.exists())
        {
            try
            {
                file.createNewFile();
            } catch (IOException e)
            {
                e.printStackTrace();
            }
        }

        try
        {
            FileOutputStream outStream = new FileOutputStream(file);
            OutputStreamWriter outputStreamWriter = new OutputStreamWriter(outStream);
            // write(int) writes one character whose code is destino2; codes 0 to 127 take one byte
            // in the default UTF-8 encoding, so lerdestino reads 8 back as 8.
            outputStreamWriter.write(destino2);

            outputStreamWriter.close();
            outStream.close();

        } catch (FileNotFoundException e)
        {
            e.printStackTrace();
        } catch (IOException e)
        {
            e.printStackTrace();
        }
    }

    private boolean isBluetoothConnected;
    private static BluetoothDevice mBluetoothDevice;
    private BluetoothAdapter mBluetoothAdapter;
    private static BluetoothHeadset mBluetoothHeadset;
    /**
     * True only when the headset proxy is connected and one of its devices is in STATE_CONNECTED,
     * which is also recorded in mBluetoothDevice; false while the proxy has not arrived.
     */
    public static boolean colunaligada()
    {
        if (mBluetoothHeadset == null) return false;
        List<BluetoothDevice> devices = mBluetoothHeadset.getConnectedDevices();
        mBluetoothDevice = null;
        for (BluetoothDevice device : devices)
        {
            if (mBluetoothHeadset.getConnectionState(device) == BluetoothProfile.STATE_CONNECTED)
            {
                mBluetoothDevice = device;
                return true;
            }
        }
        return false;
    }
    /**
     * Receives the headset proxy requested in onCreate; it stays null until onServiceConnected and
     * is cleared again on disconnect.
     */
    private BluetoothProfile.ServiceListener mProfileListener =
            new BluetoothProfile.ServiceListener()
            {
                @Override
                public void onServiceConnected(int profile, BluetoothProfile proxy)
                {
                    if (profile == BluetoothProfile.HEADSET)
                    {
                        mBluetoothHeadset = ((BluetoothHeadset) proxy);
                        if(mBluetoothHeadset.getConnectedDevices().size()>0)isBluetoothConnected=true;
                    }
                }
                @Override
                public void onServiceDisconnected(int profile)
                {
                    if (profile == BluetoothProfile.HEADSET) {
                        mBluetoothHeadset = null;
                        isBluetoothConnected=false;
                    }
                }
            };
    private BroadcastReceiver mBatInfoReceiver = new BroadcastReceiver()
    {
        @Override
        public void onReceive(Context arg0, Intent intent)
        {
            try
            {
                // EXTRA_LEVEL is the raw level on the scale given by EXTRA_SCALE; 0 when the extra
                // is absent.
                bat = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, 0); //bateria
            } catch (Exception e)
            {
            }
        }
    };
    /**
     * Root frame of the layout, resized and hidden or shown by onWindowFocusChanged.
     */
    FrameLayout LL;
    static String provider;

}
