package com.PriveTix.Final;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Typeface;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.SystemClock;
import android.speech.tts.TextToSpeech;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.util.TypedValue;
import android.view.Display;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.PriveTix.AutoResizeTextView;
import com.PriveTix.PriveTix;
import com.PriveTix.areaclik;
import com.Magickey.PriveTix.R;
import com.github.barteksc.pdfviewer.PDFView;
import com.github.barteksc.pdfviewer.listener.OnLoadCompleteListener;
import com.github.barteksc.pdfviewer.listener.OnPageChangeListener;
import com.github.barteksc.pdfviewer.listener.OnRenderListener;
import com.shockwave.pdfium.PdfDocument;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class LerFicheiro extends FragmentActivity implements View.OnClickListener, TextToSpeech.OnInitListener, OnPageChangeListener, OnLoadCompleteListener {
    int alt; // altura de um botao
    int comp; // comprimento de um botao
    public static int width, height;
    int tamtexto;//tamanho do texto
    int margem;
    int[] linhas = {4, 4, 4, 4, 4, 4, 4, 4, 4};// número de linhas por cada nível
    int[] colunas = {2, 2, 2, 2, 2, 2, 2, 2, 2};// número de colunas por cada nível
    static int[] colunasclick = {2, 2, 2, 2, 2, 2, 2, 2, 2};// número de colunas por cada nível
    int[] linhasclick = {4, 4, 4, 4, 4, 4, 4, 4, 4};// número de linhas por cada nível
    int compclick = 0, altclick = 0;// dimensões das áreas de clique
    static int nivel = 0;//nivel que o utilizador está
    int nummen;

    public static ArrayList<ImageButton> buttons = new ArrayList<ImageButton>();
    Button btpreto;
    public static int var = 0;
    int maxvar = 0;
    static boolean escolheu = false;
    boolean passou = false;
    static boolean down = false;
    static int numlinha = 0;
    Typeface tf;
    TextToSpeech talker;
    int[][] botoes = new int[9][]; // lista de ids dos botoes existentes em cada nivel
    int idcoluna;
    Button bt;
    int idd = 0;
    Intent inte;
    ImageView imagem;
    Calendar ultimo;
    AutoResizeTextView tecla;
    LinearLayout titulo;
    AutoResizeTextView textopaginas;
    int tempofeedback;
    FrameLayout frame;
    FrameLayout frameclique;
    FrameLayout frameteclas;
    FrameLayout framepdf;
    ArrayList<String> pastasnome = new ArrayList<String>();
    ArrayList<String> pastaslink = new ArrayList<String>();
    FrameLayout.LayoutParams lp;
    ImageButton botao;
    boolean fez = false;

    FrameLayout.LayoutParams flp;
    FrameLayout.LayoutParams lpp;

    LinearLayout.LayoutParams ll;
    Intent ourIntent;

    ArrayList<String> teclas;

    Integer pageNumber = 0;
    String pdfFileName;
    PDFView pdfView;
    Integer pagecount;
    ArrayList<String> linkpasta = new ArrayList<String>();

    Button btvar;
    ImageButton btvarfeedback;
    Button btok;

    CountDownTimer timerdesliga, timer, timerfechar;
    long ultimotempo;
    WindowManager.LayoutParams janela;
    AudioManager manager;
    Boolean eliminar;
    boolean spek;
    int mode;
    boolean cima = false;
    boolean baixo = false;
    StringBuffer sb;
    boolean carregou;
    String nomeaux;
    int saltox = 0, saltoy = 0, intervalo = 50;
    boolean saiu;
    boolean esperaclique = false;

    float vezes;
    CountDownTimer timerarea;
    CountDownTimer timerfeedback;
    ImageButton btarea;
    int numfeedback;
    int feedbackX, feedbackY;

    File Ficheiro, pai;
    int tam;
    float valorluz;
    int offsetfotos;
    ArrayList<Integer> auxlist = new ArrayList<Integer>();

    BitmapFactory.Options opcoes, opcoes2;
    Boolean apagou = false;
    int numvezes = 0;


    protected void onCreate(Bundle icicle) {
        super.onCreate(icicle);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        saiu = false;
        esperaclique = false;
        intervalo = PriveTix.utilizadores.get(PriveTix.idutilizador).tempolinhascolunas;//intervalo de tempo da varrimento das linhas e colunas
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_galeria);
        frame = (FrameLayout) findViewById(R.id.frame);
        tf = Typeface.createFromAsset(getAssets(), "fonts/Roboto.ttf");
        margem = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1, getResources().getDisplayMetrics());//margem entre os botoes
        teclas = new ArrayList<>();
        teclas.add(getString(R.string.voltar));
        teclas.add(getString(R.string.pagini));
        teclas.add(getString(R.string.pag_anterior));
        teclas.add(getString(R.string.pag_seguinte));
        teclas.add(getString(R.string.cima));
        teclas.add(getString(R.string.baixo));
        teclas.add(getString(R.string.irpara));
        teclas.add(getString(R.string.eliminar));

        eliminar = false;
        if (!PriveTix.varrimento) {
            for (int i = 0; i < linhasclick.length; i++) {
                linhasclick[i] = PriveTix.utilizadores.get(PriveTix.idutilizador).linhas;
                colunasclick[i] = PriveTix.utilizadores.get(PriveTix.idutilizador).colunas;
            }
        } else {
            linhasclick = new int[]{4, 4, 4, 4, 4, 4, 4, 4, 4};// número de linhas por cada nível
            colunasclick = new int[]{2, 2, 2, 2, 2, 2, 2, 2, 2};// número de colunas por cada nível
        }
        botoes[0] = new int[]{0, 1, 2, 3, 4, 5, 6, 7};
        btok = new Button(this);
        btok.setBackgroundColor(Color.TRANSPARENT);
        btok.setOnClickListener(this);
        ultimo = Calendar.getInstance();
        // Main scanning clock, one tick per PriveTix.tempo ms. It first steps up one level
        // after 5000 ms without input. It then advances the highlight, first across rows, then
        // across the keys of the chosen row. onFinish restarts it, so it runs until cancelled.
        timer = new CountDownTimer(999999, PriveTix.tempo) {
            public void onTick(long millisUntilFinished) {

                // In scanning mode the branch below refreshes ultimo on every tick while not
                // paused. This back-off therefore mainly fires in touch mode or while down is
                // true.
                if (Calendar.getInstance().getTimeInMillis() - ultimo.getTimeInMillis() > 5000) {
                    if (nivel > 0) {
                        nivel--;
                        desenhar();
                    }
                    ultimo = Calendar.getInstance();
                }

                try {
                    if (PriveTix.varrimento) {
                        if (!down) {
                            ultimo = Calendar.getInstance();
                            if (!escolheu && !(linhasclick[nivel] == 1)) {
                                // passou makes the first tick after a selection or redraw do
                                // nothing but show the item, so each item stays highlighted a full
                                // interval.
                                if (!passou) {
                                    passou = true;
                                } else {
                                    numlinha++;
                                    // Row scanning wraps from the last row back to row 0.
                                    if (numlinha == linhasclick[nivel])
                                        numlinha = 0;
                                    lpp = new FrameLayout.LayoutParams(width, altclick);
                                    lpp.setMargins(0, (int) ((height * 0.1f)) + numlinha * altclick, width, (int) ((height * 0.1f)) + numlinha * altclick + altclick);
                                    lpp.gravity = Gravity.TOP;
                                    btvar.setLayoutParams(lpp);
                                    // vezes is the fraction of the interval still left, e.g. tempo
                                    // 1000 with 200 ms elapsed gives 0.8. The feedback bar divides
                                    // its step by it.
                                    vezes = (float) (PriveTix.tempo - ((Calendar.getInstance()).getTimeInMillis() - ultimo.getTimeInMillis())) / PriveTix.tempo;
                                    try {
                                        feedbackY = (int) (height * 0.1) + numlinha * altclick;
                                        feedbackX = 0;
                                    } catch (Exception e) {

                                    }
                                }
                            } else {
                                if (!passou) {
                                    passou = true;
                                    btvar.setLayoutParams(buttons.get(var).getLayoutParams());
                                    if (PriveTix.utilizadores.get(PriveTix.idutilizador).feedback)
                                        say(teclas.get(botoes[nivel][var]).toLowerCase());
                                } else {
                                    var++;
                                    try {
                                        // Skips keys with an empty label. If var runs past the end
                                        // of botoes[nivel], the catch treats that as the end of
                                        // the row.
                                        while (teclas.get(botoes[nivel][var]).equals("") && var < maxvar)
                                            var++;
                                    } catch (Exception e) {
                                        var = maxvar;
                                    }
                                    // At the end of the row, a grid with several rows returns to
                                    // row scanning from row 0. A single-row grid wraps to its
                                    // first key instead.
                                    if (var == maxvar) {
                                        var = 0;
                                        if (!(linhasclick[nivel] <= 1)) {
                                            escolheu = false;
                                            numlinha = 0;
                                            lpp = new FrameLayout.LayoutParams(width, altclick);
                                            lpp.setMargins(0, (int) ((height * 0.1f)) + numlinha * altclick, width, (int) ((height * 0.1f)) + numlinha * altclick + altclick);
                                            lpp.gravity = Gravity.TOP;
                                            btvar.setLayoutParams(lpp);
                                            vezes = (float) (PriveTix.tempo - ((Calendar.getInstance()).getTimeInMillis() - ultimo.getTimeInMillis())) / PriveTix.tempo;
                                            try {
                                                feedbackY = (int) (height * 0.1) + numlinha * altclick;
                                                feedbackX = 0;
                                            } catch (Exception e) {

                                            }
                                        } else {
                                            btvar.setLayoutParams(buttons.get(var).getLayoutParams());
                                            if (PriveTix.utilizadores.get(PriveTix.idutilizador).feedback)
                                                say(teclas.get(botoes[nivel][var]).toLowerCase());
                                            vezes = (float) (PriveTix.tempo - ((Calendar.getInstance()).getTimeInMillis() - ultimo.getTimeInMillis())) / PriveTix.tempo;
                                            lpp = (FrameLayout.LayoutParams) buttons.get(var).getLayoutParams();
                                            feedbackY = lpp.topMargin;
                                            feedbackX = lpp.leftMargin;
                                        }
                                    } else {
                                        btvar.setLayoutParams(buttons.get(var).getLayoutParams());
                                        if (PriveTix.utilizadores.get(PriveTix.idutilizador).feedback)
                                            say(teclas.get(botoes[nivel][var]).toLowerCase());
                                        vezes = (float) (PriveTix.tempo - ((Calendar.getInstance()).getTimeInMillis() - ultimo.getTimeInMillis())) / PriveTix.tempo;
                                        lpp = (FrameLayout.LayoutParams) buttons.get(var).getLayoutParams();
                                        feedbackY = lpp.topMargin;
                                        feedbackX = lpp.leftMargin;
                                    }
                                }
                            }
                        }
                    }
                } catch (Exception e) {
                }
            }

            public void onFinish() {
                start();
            }
        }.start();
        talker = new TextToSpeech(this, this);

        fez = false;
        if (PriveTix.varrimento && PriveTix.utilizadores.get(PriveTix.idutilizador).feedback) {
            manager = ((AudioManager) getSystemService(Context.AUDIO_SERVICE));
            // With feedback speech on and a wired headset plugged in, audio is forced to the
            // speakerphone unless PriveTix.colunaligada() is true. The previous mode and
            // speaker state are saved, and fez marks them for onDestroy to restore.
            if (manager.isWiredHeadsetOn() && !PriveTix.colunaligada()) {
                fez = true;
                mode = manager.getMode();
                spek = manager.isSpeakerphoneOn();
                manager.setWiredHeadsetOn(false);
                manager.setSpeakerphoneOn(true);
                manager.setRouting(AudioManager.MODE_IN_COMMUNICATION, AudioManager.ROUTE_SPEAKER, -1);
                manager.setMode(AudioManager.MODE_IN_COMMUNICATION);
            }
        }
        ultimo = Calendar.getInstance();

        if (PriveTix.utilizadores.get(PriveTix.idutilizador).feedbackvar) {
            feedbackX = 0;
            feedbackY = 0;
            vezes = (float) (PriveTix.tempo - ((Calendar.getInstance()).getTimeInMillis() - ultimo.getTimeInMillis())) / PriveTix.tempo;
            vezes = vezes + 1;

            // Integer division, so 100 steps are used only when tempo is at least 2000 ms. Below
            // that, one step is used per 20 ms, e.g. tempo 1000 gives 50 steps of 20 ms.
            if (PriveTix.tempo / 100 >= 20) {
                numfeedback = 100;
            } else {
                numfeedback = PriveTix.tempo / 20;
            }
            timerfeedback = new CountDownTimer(999999, (int) ((PriveTix.tempo / numfeedback) + 0.5f)) {
                public void onTick(long millisUntilFinished) {
                    try {
                        if (PriveTix.varrimento) {
                            if (!down) {
                                if (escolheu) {
                                    // Each tick moves the bar by width / (numfeedback * vezes).
                                    // For example, a 400 px button with 50 steps and vezes 1.0
                                    // moves 8 px, crossing it in about one interval.
                                    feedbackX = (int) (feedbackX + buttons.get(var).getWidth() / (numfeedback * vezes));
                                    lpp = new FrameLayout.LayoutParams(margem * 10, altclick);
                                    lpp.setMargins(feedbackX, feedbackY, 0, 0);
                                    lpp.gravity = Gravity.TOP;
                                    btvarfeedback.setLayoutParams(lpp);
                                } else {

                                    feedbackY = (int) (feedbackY + altclick / (numfeedback * vezes));
                                    lpp = new FrameLayout.LayoutParams(width, margem * 10);
                                    lpp.setMargins(feedbackX, feedbackY, 0, 0);
                                    lpp.gravity = Gravity.TOP;
                                    btvarfeedback.setLayoutParams(lpp);

                                }
                            }


                        }
                    } catch (Exception e) {

                    }
                }

                public void onFinish() {
                    start();
                }
            }.start();
        }

        if (PriveTix.utilizadores.get(PriveTix.idutilizador).numarea > 0) {
            btarea = new ImageButton(this);
            btarea.setBackgroundColor(Color.TRANSPARENT);
            // Area-click mode runs as a state machine. The first tap starts a horizontal sweep
            // inside an area centred on the touch. Later taps either keep sweeping, start the
            // one-second wait, or pick the button under the swept point.
            btarea.setOnTouchListener(new View.OnTouchListener() {

                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    ultimotempo = Calendar.getInstance().getTimeInMillis();
                    if (event.getAction() == MotionEvent.ACTION_UP && !areaclik.espera) {
                        if (cima) {
                            cima = false;
                        } else if (baixo) {
                            baixo = false;
                        } else {
                            if (!areaclik.fazerx && !areaclik.fazery) {
                                areaclik.arrayx = 0;
                                areaclik.arrayy = 0;
                                // Each sweep tick moves 1% of the area size, e.g. an area 200 px
                                // wide moves 2 px per tick. The vertical step is at least 1 px.
                                saltox = (int) (areaclik.cmp * 0.01f);
                                saltoy = (int) (areaclik.alt * 0.01f);
                                if (saltox < 1) saltox = 1;
                                if (saltoy < 1) saltoy = 1;
                                areaclik.fazerx = true;
                                // Centres the area on the touch and clamps it so it stays fully on
                                // screen.
                                areaclik.x = event.getRawX() - areaclik.cmp / 2f;
                                if (areaclik.x < 0) areaclik.x = 0;
                                else if (areaclik.x + areaclik.cmp > width)
                                    areaclik.x = width - areaclik.cmp;
                                areaclik.y = event.getRawY() - areaclik.alt / 2f;
                                if (areaclik.y < 0) areaclik.y = 0;
                                else if (areaclik.y + areaclik.alt > height)
                                    areaclik.y = (int) (height - areaclik.alt);
                            } else {
                                if (areaclik.arrayx == 0) {
                                    areaclik.fazerx = true;
                                } else if (areaclik.arrayy == 0) {

                                    areaclik.fazerx = false;
                                    // esp is set 1000 ms after now while espera is raised. The
                                    // next ACTION_UP then takes the branch below.
                                    areaclik.esp = Calendar.getInstance();
                                    areaclik.ultim = Calendar.getInstance();
                                    areaclik.esp.add(Calendar.MILLISECOND, 1000);
                                    areaclik.espera = true;
                                } else {
                                    areaclik.fazerx = false;
                                    areaclik.fazery = false;
                                    float px = areaclik.x + areaclik.arrayx + 0;
                                    float py = areaclik.y + areaclik.arrayy + 0;
                                    areaclik.arrayx = 0;
                                    areaclik.arrayy = 0;
                                    int idaux = descobreidclique(px, py);
                                    // descobreidclique stores the hit index in var as a side
                                    // effect, so clicar(var) receives the button just found.
                                    if (idaux > -1)
                                        clicar(var);

                                }

                            }
                        }
                        return true;
                    } else if (event.getAction() == MotionEvent.ACTION_UP && areaclik.espera) {
                        areaclik.espera = false;
                        areaclik.fazerx = false;
                        areaclik.fazery = false;
                        float px = areaclik.x + areaclik.arrayx + 0;
                        // This pick point is 5 px lower than the one in the branch above.
                        float py = areaclik.y + areaclik.arrayy + 0 + 5;
                        areaclik.arrayx = 0;
                        areaclik.arrayy = 0;

                        int idaux = descobreidclique(px, py);
                        if (idaux > -1)
                            clicar(var);

                        return true;
                    }
                    return false;
                }
            });
            // Advances the sweep every intervalo ms while not paused. Reaching the full width or
            // height resets the offsets and stops the sweep.
            timerarea = new CountDownTimer(999999, intervalo) {
                public void onTick(long millisUntilFinished) {
                    if (!down) {
                        if (areaclik.fazerx) {
                            areaclik.arrayx = areaclik.arrayx + saltox;
                            if (areaclik.arrayx >= areaclik.cmp) {
                                areaclik.arrayx = 0;
                                areaclik.fazerx = false;
                                areaclik.fazery = false;
                                escolheu = false;
                            }
                        } else if (areaclik.fazery) {
                            areaclik.arrayy = areaclik.arrayy + saltoy;
                            if (areaclik.arrayy >= areaclik.alt) {
                                areaclik.arrayx = 0;
                                areaclik.arrayy = 0;
                                areaclik.fazery = false;
                                escolheu = false;
                            }
                        }
                    }
                }

                public void onFinish() {
                    start();
                }
            }.start();
        }
        ultimotempo = Calendar.getInstance().getTimeInMillis();
        janela = getWindow().getAttributes();
        valorluz = janela.screenBrightness;
        apagou = false;
        btpreto = new Button(this);
        btpreto.setBackgroundColor(Color.BLACK);
        btpreto.setOnClickListener(this);
        lp = new FrameLayout.LayoutParams(0, 0);
        lp.setMargins(0, 0, 0, 0);
        lp.gravity = Gravity.TOP;
        btpreto.setLayoutParams(lp);

        // Every 750 ms, checks for inactivity longer than the user's tempodesliga. When that is
        // exceeded, it dims the window to 0.1 brightness, stretches the black button over the
        // whole screen and pauses scanning. onClick undoes all three.
        timerdesliga = new CountDownTimer(999999, 750) {
            public void onTick(long millisUntilFinished) {
                if ((Calendar.getInstance().getTimeInMillis() - ultimotempo) >= PriveTix.utilizadores.get(PriveTix.idutilizador).tempodesliga) {
                    janela.screenBrightness = 0.1f;
                    getWindow().setAttributes(janela);
                    apagou = true;
                    lp = new FrameLayout.LayoutParams(width, height);
                    lp.setMargins(0, 0, 0, 0);
                    lp.gravity = Gravity.TOP;
                    btpreto.setLayoutParams(lp);
                    down = true;
                }
            }

            public void onFinish() {
                start();
            }
        }.start();

        // Closes this activity soon after the global fechar flag is raised elsewhere.
        timerfechar = new CountDownTimer(999999, 750) {
            public void onTick(long millisUntilFinished) {
                if (PriveTix.fechar) {
                    finish();
                }
            }

            public void onFinish() {
                start();
            }
        }.start();
        // The PDF path comes from the "caminho" extra, and displayFromSdcard() must run before
        // desenhar() adds pdfView to its frame.
        String caminho = getIntent().getStringExtra("caminho");
        Ficheiro = new File(caminho);
        displayFromSdcard();
    }

    /**
     * Returns the index of the first button whose rectangle contains the point, with edges
     * inclusive, and stores it in var. Returns -1 when no button matches.
     */
    int descobreidclique(float x, float y) {
        for (int i = 0; i < buttons.size(); i++) {
            lpp = (FrameLayout.LayoutParams) buttons.get(i).getLayoutParams();
            Log.v("descobre " + x + " y " + y, "left " + lpp.leftMargin + " right " + lpp.rightMargin + " id:" + buttons.get(i).getId());
            if (x >= lpp.leftMargin && x <= (lpp.leftMargin + lpp.width)) {
                if (y >= lpp.topMargin && y <= (lpp.topMargin + lpp.height)) {
                    var = i;
                    return i;
                }
            }
        }
        return -1;
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        // Screen size is read here rather than in onCreate, and desenhar() is first reached from
        // here with these sizes.
        if (hasFocus) {
            Display display = getWindowManager().getDefaultDisplay();
            width = display.getWidth();  // deprecated
            height = display.getHeight();  // deprecated
            // Label size comes from how much wider than tall the screen is. 1920x1080 gives 84 -
            // 30 = 54. 1280x800 gives 18, raised to the floor of 25. Portrait screens always get
            // 25.
            tamtexto = (width - height) / 10;
            tamtexto = tamtexto - 30;
            if (tamtexto < 25)
                tamtexto = 25;
            desenhar();
        }
    }

    public void say(String text2say) {
        // QUEUE_FLUSH cuts off the previous item, so only the currently scanned key is spoken.
        talker.speak(text2say, TextToSpeech.QUEUE_FLUSH, null);
    }

    @Override
    public void onClick(View p1) {
        ultimo = Calendar.getInstance();
        ultimotempo = Calendar.getInstance().getTimeInMillis();
        // While the screen is dimmed, or scanning is waiting for its first click, a click only
        // restores brightness and resumes. It never triggers a key.
        if (apagou || esperaclique) {
            janela.screenBrightness = valorluz;
            getWindow().setAttributes(janela);
            apagou = false;
            down = false;
            lp = new FrameLayout.LayoutParams(0, 0);
            lp.setMargins(0, 0, 0, 0);
            lp.gravity = Gravity.TOP;
            btpreto.setLayoutParams(lp);
            esperaclique = false;
            try {
                btvar.setVisibility(View.VISIBLE);
            } catch (Exception e) {
            }
            try {
                btvarfeedback.setVisibility(View.VISIBLE);
            } catch (Exception e) {
            }
        } else {
            if (PriveTix.varrimento) {

                // The first click on a row selects it and column scanning starts. For example,
                // with 2 columns row 3 gives var 6 and maxvar 8. A later click, or any click on a
                // single-row grid, acts on var.
                if (!escolheu && linhasclick[nivel] > 1) {
                    var = numlinha * colunasclick[nivel];
                    maxvar = numlinha * colunasclick[nivel] + colunasclick[nivel];
                    escolheu = true;
                    passou = false;
                    btvar.setLayoutParams(buttons.get(var).getLayoutParams());
                    vezes = (float) (PriveTix.tempo - ((Calendar.getInstance()).getTimeInMillis() - ultimo.getTimeInMillis())) / PriveTix.tempo;
                    vezes = vezes + 1;
                    lpp = (FrameLayout.LayoutParams) buttons.get(var).getLayoutParams();
                    feedbackY = lpp.topMargin;
                    feedbackX = lpp.leftMargin;
                } else {
                    escolheu = false;
                    passou = false;
                    vezes = (float) (PriveTix.tempo - ((Calendar.getInstance()).getTimeInMillis() - ultimo.getTimeInMillis())) / PriveTix.tempo;
                    vezes = vezes + 1;
                    feedbackY = (int) (height * 0.1) + numlinha * altclick;
                    feedbackX = 0;
                    Log.v("clicou", "id " + var);
                    clicar(var);
                }
            } else {
                // In touch mode the view id is the row-major cell index assigned in desenhar().
                clicar(p1.getId());
            }
        }
    }


    /**
     * Desenha o nível do utilizador de array
     */
    void desenhar() {

        // The three layers are built only on the first draw. Their add order sets stacking, so the
        // click layer sits above the PDF and the PDF above the keys.
        if (frame.getChildCount() == 0) {
            frameteclas = new FrameLayout(this);
            flp = new FrameLayout.LayoutParams(width, height);
            flp.setMargins(0, 0, 0, 0);
            frameteclas.setLayoutParams(flp);
            frameteclas.setBackgroundColor(Color.TRANSPARENT);
            framepdf = new FrameLayout(this);
            flp = new FrameLayout.LayoutParams(width, height);
            flp.setMargins(0, 0, 0, 0);
            framepdf.setLayoutParams(flp);
            framepdf.setBackgroundColor(Color.TRANSPARENT);
            frameclique = new FrameLayout(this);
            flp = new FrameLayout.LayoutParams(width, height);
            flp.setMargins(0, 0, 0, 0);
            frameclique.setLayoutParams(flp);
            frameclique.setBackgroundColor(Color.TRANSPARENT);
            frame.addView(frameteclas);
            frame.addView(framepdf);
            frame.addView(frameclique);
        }

        comp = (int) (width / colunas[nivel]);// calcula o comprimento dos botões
        alt = (height - (int) (height * 0.1)) / linhas[nivel];// calcula a altura dos botões
        nummen = pastasnome.size();
        // The click grid is never allowed more cells, or more columns, than the visual grid.
        if (linhasclick[nivel] * colunasclick[nivel] > linhas[nivel] * colunas[nivel]) {
            linhasclick[nivel] = linhas[nivel];
            colunasclick[nivel] = colunas[nivel];
        }
        // A single-row click grid starts directly in column scanning.
        if (linhasclick[nivel] > 1) {
            escolheu = false;
        } else {
            escolheu = true;
        }
        if (colunasclick[nivel] > colunas[nivel]) {
            colunasclick[nivel] = colunas[nivel];
        }
        var = 0;
        numlinha = 0;
        passou = false;
        // Column scanning of the first row ends at index colunasclick.
        maxvar = colunasclick[nivel];
        compclick = (int) (width / colunasclick[nivel]);// calcula o comprimento dos botões
        // Rows share the 90% of height below the title bar, e.g. height 1000 with 4 rows gives 225
        // px each.
        altclick = (height - (int) (height * 0.1)) / linhasclick[nivel];// calcula a altura dos botões
        frameteclas.removeAllViews();
        frameclique.removeAllViews();
        buttons.clear();
        titulo = new LinearLayout(this);
        titulo.setOrientation(LinearLayout.HORIZONTAL);
        titulo.setBackgroundColor(Color.WHITE);
        lpp = new FrameLayout.LayoutParams(width, (int) (height * 0.1));
        lpp.setMargins(0, 0, width, (int) (height * 0.1));
        titulo.setLayoutParams(lpp);
        imagem = new ImageView(this);
        imagem.setImageDrawable(getResources().getDrawable(R.drawable.doc));
        ll = new LinearLayout.LayoutParams((int) (height * 0.1 - margem * 10), (int) (height * 0.1 - margem * 10));
        ll.setMargins(margem * 10, margem * 5, 0, 0);
        ll.gravity = Gravity.TOP;
        imagem.setLayoutParams(ll);
        titulo.addView(imagem);
        tecla = new AutoResizeTextView(this);
        tecla.setId(12);
        tecla.setBackgroundColor(Color.TRANSPARENT);
        tecla.setText(getString(R.string.doc).toUpperCase());
        tecla.setTextColor(Color.BLACK);
        tecla.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
        tecla.setTextSize(50f);
        ll = new LinearLayout.LayoutParams((int) (width * 0.5), (int) (height * 0.1));
        ll.setMargins(30, 0, 0, 0);
        ll.gravity = Gravity.TOP;
        tecla.setLayoutParams(ll);
        titulo.addView(tecla);
        textopaginas = new AutoResizeTextView(this);
        textopaginas.setId(13);
        textopaginas.setBackgroundColor(Color.TRANSPARENT);
        textopaginas.setText(pdfView.getPageCount() > 0 ? (pageNumber + 1) + " / " + pdfView.getPageCount() + "   " : "");
        textopaginas.setTextColor(Color.BLACK);
        textopaginas.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
        textopaginas.setTextSize(50f);
        ll = new LinearLayout.LayoutParams((int) (width * 0.4), (int) (height * 0.1));
        ll.setMargins(30, 0, 0, 0);
        ll.gravity = Gravity.TOP;
        textopaginas.setLayoutParams(ll);
        titulo.addView(textopaginas);
        frameteclas.addView(titulo);

        // These override the sizes set above. Key columns are 20% of the width and four rows share
        // 90% of the height, and decodeFile also reads these values.
        comp = (int) (width * 0.2);
        alt = (int) ((height * 0.9) / 4);

        for (int i = 0; i < linhasclick[nivel]; i++) {
            for (int j = 0; j < colunasclick[nivel]; j++) {
                botao = new ImageButton(getApplicationContext());
                botao.setBackgroundColor(Color.parseColor("#F2F2F2"));
                lp = new FrameLayout.LayoutParams(comp - margem * 2, altclick - margem * 2);
                // comp * 4 is 80% of the width, so column 1 lines up with the right-hand key
                // column at width * 0.8. The PDF fills the middle 60%.
                lp.setMargins((comp * 4) * j + margem, (int) (height * 0.1) + altclick * i + margem, 0, 0);
                lp.gravity = Gravity.TOP;
                botao.setLayoutParams(lp);
                // buttons is filled in the same row-major order as the touch-mode ids below. Those
                // ids and var are used as indices into it.
                buttons.add(botao);
                frameteclas.addView(botao);
            }
        }

        for (int i = 0; i < botoes[nivel].length; i++) {
            botao = new ImageButton(getApplicationContext());
            botao.setBackgroundColor(Color.TRANSPARENT);


            botao.setImageBitmap(getPhoto(teclas.get(botoes[nivel][i])));
            lp = new FrameLayout.LayoutParams(comp, (int) (alt * 0.7));
            // Even keys go to the left column and odd keys to the right, with row i / 2. The icon
            // takes the top 70% of a row and the label the bottom 30%.
            if (i % 2 == 0)
                lp.setMargins(margem, (int) (height * 0.1) + margem + (i / 2) * alt, 0, 0);
            else
                lp.setMargins((int) (width * 0.8) + margem, (int) (height * 0.1) + margem + (i / 2) * alt, 0, 0);
            lp.gravity = Gravity.TOP;
            botao.setLayoutParams(lp);
            botao.setScaleType(ImageView.ScaleType.FIT_CENTER);
            frameteclas.addView(botao);
            tecla = new AutoResizeTextView(this);
            tecla.setBackgroundColor(Color.TRANSPARENT);
            tecla.setText(teclas.get(botoes[nivel][i]).toUpperCase());
            tecla.setTextColor(Color.parseColor("#4D4D4D"));
            tecla.setTypeface(tf);
            tecla.setGravity(Gravity.CENTER);
            tecla.setTextSize(tamtexto);
            lp = new FrameLayout.LayoutParams(comp - 20, (int) (alt * 0.3));
            if (i % 2 == 0)
                lp.setMargins(margem, (int) (height * 0.1) + margem + (i / 2) * alt + (int) (alt * 0.7), 0, 0);
            else
                lp.setMargins((int) (width * 0.8) + margem + 10, (int) (height * 0.1) + margem + (i / 2) * alt + (int) (alt * 0.7), 0, 0);
            lp.gravity = Gravity.TOP;
            tecla.setLayoutParams(lp);
            frameteclas.addView(tecla);
        }

        // pdfView is attached only once, because a view can have only one parent and later redraws
        // keep it.
        if (framepdf.getChildCount() == 0) {
            lp = new FrameLayout.LayoutParams((int) (width * 0.6), (int) (height * 0.9) - 10);
            lp.setMargins((int) (width * 0.2), (int) (height * 0.1) + 10, 0, 0);
            lp.gravity = Gravity.TOP;
            pdfView.setLayoutParams(lp);
            framepdf.addView(pdfView);
        }

        if (eliminar) {
            tecla = new AutoResizeTextView(this);
            tecla.setBackgroundResource(R.drawable.backgroundtexto);
            tecla.setText(getString(R.string.perg_del_doc));
            tecla.setTextColor(Color.parseColor("#4D4D4D"));
            tecla.setTypeface(tf);
            tecla.setGravity(Gravity.CENTER);
            tecla.setTextSize(tamtexto);
            lp = new FrameLayout.LayoutParams((int) (width * 0.6), (int) (alt * 0.3));
            lp.setMargins((int) (width * 0.2), (int) (height * 0.1), 0, 0);
            lp.gravity = Gravity.TOP;
            tecla.setLayoutParams(lp);
            frameteclas.addView(tecla);
        }


        if (PriveTix.utilizadores.get(PriveTix.idutilizador).numarea > 0) {
            // The area overlay and its touch button are added only the first time, and the area is
            // the screen divided by numarea in each direction.
            if (btarea.getParent() == null) {
                frame.addView(new areaclik(getApplicationContext()));
                areaclik.alt = height / PriveTix.utilizadores.get(PriveTix.idutilizador).numarea;
                areaclik.cmp = width / PriveTix.utilizadores.get(PriveTix.idutilizador).numarea;
                lpp = new FrameLayout.LayoutParams(width, height);
                lpp.setMargins(0, 0, width, height);
                lpp.gravity = Gravity.TOP;
                btarea.setLayoutParams(lpp);
                frame.addView(btarea);
            }
        } else if (PriveTix.varrimento) {
            btvar = new Button(this);
            btvar.setBackgroundResource(R.drawable.varrimento);
            lpp = new FrameLayout.LayoutParams(width, altclick);
            lpp.setMargins(0, (int) (height * 0.1f), width, (int) (height * 0.1f) + altclick);
            lpp.gravity = Gravity.TOP;
            btvar.setLayoutParams(lpp);
            frameteclas.addView(btvar);

            if (PriveTix.utilizadores.get(PriveTix.idutilizador).feedbackvar) {
                feedbackY = (int) (height * 0.1);
                btvarfeedback = new ImageButton(this);
                btvarfeedback.setBackgroundColor(Color.parseColor("#FF6600"));
                lpp = new FrameLayout.LayoutParams(width, 50);
                lpp.setMargins(0, 0, width, 5);
                lpp.gravity = Gravity.TOP;
                btvarfeedback.setLayoutParams(lpp);
                frameteclas.addView(btvarfeedback);
            }

            if (linhasclick[nivel] == 1) {
                var = 0;
                btvar.setLayoutParams(buttons.get(var).getLayoutParams());
                vezes = (float) (PriveTix.tempo - ((Calendar.getInstance()).getTimeInMillis() - ultimo.getTimeInMillis())) / PriveTix.tempo;
                vezes = vezes + 1;
                lpp = (FrameLayout.LayoutParams) buttons.get(var).getLayoutParams();
                feedbackY = lpp.topMargin;
                feedbackX = lpp.leftMargin;
            }


            // In scanning mode one transparent full-screen button takes every tap. Which key it
            // means depends on the scan position, not on where the tap lands.
            lpp = new FrameLayout.LayoutParams(width, height);
            lpp.setMargins(0, 0, width, height);
            lpp.gravity = Gravity.TOP;
            btok.setLayoutParams(lpp);
            buttonEffect(btok);
            frameclique.addView(btok);


            // When this option is on, scanning starts paused and the highlight stays hidden until
            // the first click.
            if (PriveTix.utilizadores.get(PriveTix.idutilizador).cliqueParaComecarVar) {
                down = true;
                esperaclique = true;
                try {
                    btvar.setVisibility(View.INVISIBLE);
                } catch (Exception e) {
                }
                try {
                    btvarfeedback.setVisibility(View.INVISIBLE);
                } catch (Exception e) {
                }

            }
        } else {
            int idaux = 0;
            for (int i = 0; i < linhasclick[nivel]; i++) {
                for (int j = 0; j < colunasclick[nivel]; j++) {
                    bt = new Button(getApplicationContext());
                    bt.setBackgroundColor(Color.TRANSPARENT);
                    bt.setId(idaux);
                    lp = new FrameLayout.LayoutParams(compclick - 10, altclick - 20);
                    lp.setMargins(compclick * j + 10, (int) (height * 0.1) + altclick * i + 10, 0, 0);
                    lp.gravity = Gravity.TOP;
                    bt.setLayoutParams(lp);
                    buttonEffect(bt);
                    bt.setOnClickListener(this);
                    frameclique.addView(bt);
                    idaux++;

                }
            }
        }
        // Added last, so it covers every other view when the inactivity timer sizes it to full
        // screen.
        frameclique.addView(btpreto);
    }

    @Override
    protected void onPause() {
        try {
            // Leaving the activity for any reason other than its own navigation or a call closes
            // the whole app through the fechar flag.
            if (!saiu && !PriveTix.chamada) {
                PriveTix.fechar = true;
                finish();
            }
        } catch (Exception e) {
        }
        super.onPause();
    }

    @Override
    public void onDestroy() {


        if (timer != null) {
            timer.cancel();
            timer = null;
        }

        if (timerdesliga != null) {
            timerdesliga.cancel();
            timerdesliga = null;
        }
        if (talker != null) {
            talker.stop();
            talker.shutdown();
        }

        if (timerarea != null) {
            timerarea.cancel();
            timerarea = null;
        }

        if (timerfeedback != null) {
            timerfeedback.cancel();
            timerfeedback = null;
        }

        if (timerfechar != null) {
            timerfechar.cancel();
            timerfechar = null;
        }

        // Puts back the speaker and audio mode saved in onCreate.
        if (fez) {
            manager.setSpeakerphoneOn(spek);
            manager.setMode(mode);
        }

        super.onDestroy();
    }

    public void onInit(int status) {
    }

    public Bitmap getPhoto(String caminho) {


        // Labels are matched case-insensitively to icons, and any other label gets the PDF icon.
        // pagini and cima share the same up arrow.
        if (caminho.equalsIgnoreCase(this.getString(R.string.voltar)))
            return BitmapFactory.decodeResource(this.getResources(), R.drawable.doc);

        else if (caminho.equalsIgnoreCase(this.getString(R.string.pag_anterior)))
            return BitmapFactory.decodeResource(this.getResources(), R.drawable.tras);

        else if (caminho.equalsIgnoreCase(this.getString(R.string.pag_seguinte)))
            return BitmapFactory.decodeResource(this.getResources(), R.drawable.frente);

        else if (caminho.equalsIgnoreCase(this.getString(R.string.pagini)))
            return BitmapFactory.decodeResource(this.getResources(), R.drawable.up);

        else if (caminho.equalsIgnoreCase(this.getString(R.string.cima)))
            return BitmapFactory.decodeResource(this.getResources(), R.drawable.up);

        else if (caminho.equalsIgnoreCase(this.getString(R.string.baixo)))
            return BitmapFactory.decodeResource(this.getResources(), R.drawable.down);

        else if (caminho.equalsIgnoreCase(this.getString(R.string.irpara)))
            return BitmapFactory.decodeResource(this.getResources(), R.drawable.search);

        else if (caminho.equalsIgnoreCase(this.getString(R.string.eliminar)))
            return BitmapFactory.decodeResource(this.getResources(), R.drawable.trash);
        else if (caminho.equalsIgnoreCase(this.getString(R.string.sim)))
            return BitmapFactory.decodeResource(this.getResources(), R.drawable.yes);
        else if (caminho.equalsIgnoreCase(this.getString(R.string.nao)))
            return BitmapFactory.decodeResource(this.getResources(), R.drawable.no);

        return BitmapFactory.decodeResource(this.getResources(), R.drawable.pdficon);
    }

    /**
     * Reads only the bounds first, then keeps doubling the sample size while half the image is
     * still at least comp by alt. For example, 4000x3000 with comp 200 and alt 225 stops at scale
     * 8, giving 500x375. Returns null if decoding throws.
     */
    public Bitmap decodeFile(String file) {
        try {
            // decode image size
            opcoes = new BitmapFactory.Options();
            opcoes.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(file, opcoes);
            // Find the correct scale value. It should be the power of 2.
            int width_tmp = opcoes.outWidth, height_tmp = opcoes.outHeight;
            int scale = 1;
            while (true) {
                if (width_tmp / scale / 2 < comp || height_tmp / scale / 2 < alt)
                    break;
                scale *= 2;
            }
            // decode with inSampleSize
            opcoes2 = new BitmapFactory.Options();
            opcoes2.inSampleSize = scale;
            Bitmap bp = BitmapFactory.decodeFile(file, opcoes2);

            return bp;
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * While a finger is down, down is true, which pauses every scanning timer. Returning false
     * lets the normal click still fire.
     */
    public static void buttonEffect(View button) {
        button.setOnTouchListener(new View.OnTouchListener() {
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN: {
                        Log.v("botoes", "down");
                        down = true;
                        if (!PriveTix.varrimento) {
                            // In touch mode the view id is the index into buttons, so the
                            // highlighted cell is the one under the touch.
                            buttons.get(v.getId()).setBackgroundColor(Color.parseColor("#FF6600"));
                            buttons.get(v.getId()).invalidate();
                        } else {
                            if (escolheu) {
                                buttons.get(var).setBackgroundColor(Color.parseColor("#FF6600"));
                                buttons.get(var).invalidate();
                            }

                        }
                        break;
                    }
                    case MotionEvent.ACTION_UP: {
                        Log.v("botoes", "UP");
                        down = false;
                        if (!PriveTix.varrimento) {
                            buttons.get(v.getId()).setBackgroundColor(Color.parseColor("#F2F2F2"));
                            buttons.get(v.getId()).invalidate();
                        } else {
                            if (escolheu) {
                                buttons.get(var).setBackgroundColor(Color.parseColor("#F2F2F2"));
                                buttons.get(var).invalidate();
                            }
                        }

                        break;
                    }
                }
                return false;
            }
        });
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        int action = event.getAction();
        switch (keyCode) {
            // 79 and 85 are the headset hook and play/pause keys. On release they act as one tap,
            // either on the area button at (0,0) or on the scanning click button.
            case 79:
            case 85:
                if (action == KeyEvent.ACTION_UP) {
                    if (PriveTix.utilizadores.get(PriveTix.idutilizador).numarea > 0) {
                        btarea.dispatchTouchEvent(MotionEvent.obtain(
                                SystemClock.uptimeMillis(),
                                SystemClock.uptimeMillis(),
                                MotionEvent.ACTION_DOWN,
                                0,
                                0,
                                0)
                        );

                        btarea.dispatchTouchEvent(MotionEvent.obtain(
                                SystemClock.uptimeMillis(),
                                SystemClock.uptimeMillis(),
                                MotionEvent.ACTION_UP,
                                0,
                                0,
                                0)
                        );
                        down = false;
                        return true;
                    } else if (PriveTix.varrimento) {

                        btok.callOnClick();
                        down = false;
                        return true;
                    }
                } else
                    return true;
                break;
            // 4 is the back key, which returns to Menuinicial. saiu keeps onPause from closing the
            // whole app.
            case 4:
                startActivity(new Intent(this, Menuinicial.class));
                saiu = true;
                finish();
                return true;
        }

        return super.onKeyUp(keyCode, event);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        int action = event.getAction();
        switch (keyCode) {
            case KeyEvent.KEYCODE_HEADSETHOOK:
            case KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE:
                if (action == KeyEvent.ACTION_UP) {

                    return true;
                } else if (action == KeyEvent.ACTION_DOWN) {
                    // Pressing the headset key pauses scanning until onKeyUp clears down.
                    down = true;
                    return true;

                } else
                    return true;
            case 4:
                // Back is consumed on press so the activity finishes only through onKeyUp.
                return true;
        }

        return super.onKeyDown(keyCode, event);
    }

    /**
     * Keeps only the entries of the current level whose name in pastasnome, shifted by
     * offsetfotos, is not empty.
     */
    void removeinvisivel() {
        auxlist.clear();
        for (int i = 0; i < botoes[nivel].length; i++) {
            if (!pastasnome.get(offsetfotos + botoes[nivel][i]).equals("")) {
                auxlist.add(offsetfotos + botoes[nivel][i]);
            }
        }
        botoes[nivel] = new int[auxlist.size()];
        for (int i = 0; i < botoes[nivel].length; i++) {
            botoes[nivel][i] = auxlist.get(i);
        }
    }


    int numlinhas, numbotao;

    /**
     * Turns the chosen cell into the set of keys for the next level. When exactly one key is left
     * its action runs and the level returns to 0. When none are left the level increment is
     * undone. Otherwise the next level's visual grid is sized to fit what is left.
     */
    void clicar(int id) {
        Log.v("teste id", "inicio " + id);
        nivel++;
        // Adding 0.9 before truncating rounds up any fraction of at least 0.1. For example 8/4 =
        // 2.0 gives 2, and 9/4 = 2.25 gives 3.
        numlinhas = (int) (((float) botoes[nivel - 1].length) / linhas[nivel - 1] + 0.9f);
        numbotao = (int) (((float) numlinhas) / colunasclick[nivel - 1] + 0.9f);
        numvezes = colunas[nivel - 1] - colunasclick[nivel - 1];
        auxlist.clear();
        for (int i = 0; i <= (linhas[nivel - 1] - linhasclick[nivel - 1]); i++) {
            for (int j = 0; j < numbotao; j++) {
                Log.v("teste", "2");
                if (linhas[nivel - 1] == linhasclick[nivel - 1]) {
                    // When the click grid has as many rows as the visual grid, only i = 0 runs and
                    // idd equals id. With the default 4x2 grid every cell therefore maps straight
                    // to one key.
                    idd = (id * numbotao) + ((numlinhas + 1) * i) + j;
                } else {
                    // Worked example with 8 keys, linhas 4, colunas 2 and a 2x2 click grid:
                    // numlinhas is 2 and numbotao is 1. Cell 0 then yields keys 0 and 2, the left
                    // column of rows 0 and 1. Cell 3 yields keys 5 and 7, the right column of rows
                    // 2 and 3.
                    idd = ((id * numbotao) + ((id / colunasclick[nivel - 1]) * numlinhas) + (j) + (colunas[nivel - 1] * i));
                }
                Log.v("teste id" + id, "id " + idd);
                // Indices past the end of the current level are dropped, so a cell over empty grid
                // space adds nothing.
                if (idd < botoes[nivel - 1].length) {
                    Log.v("qual o id", "id " + idd);
                    auxlist.add(idd);
                }
            }
            // When the visual grid has more than one extra row, this jump ends the loop after row
            // d - 1, where d is the row difference. Row d is then never visited. With d = 1, rows
            // 0 and 1 are both visited.
            if (((i + 1) == (linhas[nivel - 1] - linhasclick[nivel - 1])) && ((linhas[nivel - 1] - linhasclick[nivel - 1]) > 1))
                i++;
        }

        botoes[nivel] = new int[auxlist.size()];
        Log.v("tamanho","tam "+auxlist.size());
        for (int i = 0; i < auxlist.size(); i++) {
            Log.v("botao","depois "+botoes[nivel - 1][auxlist.get(i)]);
            botoes[nivel][i] = botoes[nivel - 1][auxlist.get(i)];
        }


        if (auxlist.size() > 0) {

            Log.v("teste ", "clicou branco " + botoes[nivel].length);
            if (botoes[nivel].length == 0) { // se não tiver nada
                nivel = 0;
            } else if (botoes[nivel].length == 1) {

                Log.v("teste ", "clicou id " + botoes[nivel][0]);

                if (!eliminar) {
                    switch (botoes[nivel][0]) {
                        case 0:
                            saiu = true;
                            finish();
                            break;
                        case 1:
                            if (pageNumber > 0) {
                                pdfView.jumpTo(0, true);
                                pageNumber = 0;
                            } else
                                aviso(1);
                            break;
                        case 2:
                            if (pageNumber > 0) {
                                pageNumber--;
                                pdfView.jumpTo(pageNumber, true);
                            } else
                                aviso(1);
                            break;
                        case 3:
                            if ((pageNumber + 1) < pdfView.getPageCount()) {
                                pageNumber++;
                                pdfView.jumpTo(pageNumber, true);
                            } else
                                aviso(2);
                            break;
                        case 4:
                            float posOld = pdfView.getCurrentYOffset();
                            // Adds half a screen height to the Y offset. If the offset does not
                            // change, the view could not move that way, and the start-of-document
                            // warning is shown.
                            pdfView.moveTo(0, pdfView.getCurrentYOffset() + (height / 2));
                            pdfView.loadPages();
                            pageNumber = pdfView.getPageAtPositionOffset(pdfView.getPositionOffset());
                            textopaginas.setText((pageNumber + 1) + " / " + pdfView.getPageCount() + "   ");
                            if (posOld == pdfView.getCurrentYOffset())
                                aviso(1);
                            break;

                        case 5:
                            posOld = pdfView.getCurrentYOffset();
                            // Subtracts half a screen height from the Y offset. If the offset does
                            // not change, the end-of-document warning is shown.
                            pdfView.moveTo(0, pdfView.getCurrentYOffset() - (height / 2));
                            pdfView.loadPages();
                            pageNumber = pdfView.getPageAtPositionOffset(pdfView.getPositionOffset());
                            textopaginas.setText((pageNumber + 1) + " / " + pdfView.getPageCount() + "   ");
                            if (posOld == pdfView.getCurrentYOffset())
                                aviso(2);
                            break;
                        case 6:
                            ourIntent = new Intent(this, Teclado123.class);
                            ourIntent.putExtra("opcao", getString(R.string.doc));
                            ourIntent.putExtra("origem", getString(R.string.doc));
                            ourIntent.putExtra("paginas", pdfView.getPageCount());
                            // Request code 1 is the one onActivityResult checks. saiu is set so
                            // that onPause does not treat leaving for the page picker as closing
                            // the app.
                            startActivityForResult(ourIntent, 1);
                            saiu = true;
                            break;
                        case 7:
                            // Swaps the menu for a yes/no confirmation on one row of two columns.
                            // While eliminar is true, the next single-key result is read as that
                            // answer instead of as a menu action.
                            eliminar = true;
                            teclas.clear();
                            teclas.add(getString(R.string.sim));
                            teclas.add(getString(R.string.nao));
                            botoes[0] = new int[]{0, 1};
                            linhas = new int[]{1, 1, 1, 1, 1, 1, 1, 1, 1};
                            colunas = new int[]{2, 2, 2, 2, 2, 2, 2, 2, 2};
                            nivel = 0;
                            desenhar();

                            break;
                        default:
                            break;
                    }
                } else {

                    eliminar = false;

                    // Index 0 is the "sim" key added in case 7. Any other answer rebuilds the
                    // normal eight-key menu exactly as onCreate does.
                    if (botoes[nivel][0] == 0)
                        try {
                            Ficheiro.delete();
                            saiu = true;
                            finish();
                        } catch (Exception e) {

                        }
                    else {
                        teclas = new ArrayList<>();
                        teclas.add(getString(R.string.voltar));
                        teclas.add(getString(R.string.pagini));
                        teclas.add(getString(R.string.pag_anterior));
                        teclas.add(getString(R.string.pag_seguinte));
                        teclas.add(getString(R.string.cima));
                        teclas.add(getString(R.string.baixo));
                        teclas.add(getString(R.string.irpara));
                        teclas.add(getString(R.string.eliminar));

                        botoes[0] = new int[]{0, 1, 2, 3, 4, 5, 6, 7};
                        linhas = new int[]{4, 4, 4, 4, 4, 4, 4, 4, 4};// número de linhas por cada nível
                        colunas = new int[]{2, 2, 2, 2, 2, 2, 2, 2, 2};

                        if (!PriveTix.varrimento)
                            for (int i = 0; i < linhasclick.length; i++) {
                                linhasclick[i] = PriveTix.utilizadores.get(PriveTix.idutilizador).linhas;
                                colunasclick[i] = PriveTix.utilizadores.get(PriveTix.idutilizador).colunas;
                            }
                        else {
                            linhasclick = new int[]{4, 4, 4, 4, 4, 4, 4, 4, 4};// número de linhas por cada nível
                            colunasclick = new int[]{2, 2, 2, 2, 2, 2, 2, 2, 2};// número de colunas por cada nível
                        }

                        nivel = 0;
                        desenhar();
                    }
                }
                // Every single-key action ends back at level 0, including after desenhar() has
                // already redrawn for the delete prompt.
                nivel = 0;
            } else if (botoes[nivel].length <= 2) {
                linhas[nivel] = 1;
                colunas[nivel] = 2;
            } else if (botoes[nivel].length <= 4) {
                linhas[nivel] = 2;
                colunas[nivel] = 2;
            } else {
                linhas[nivel] = 2;
                colunas[nivel] = 4;
            }
            if (linhas[0] != linhasclick[0] || colunas[0] != colunasclick[0])
                desenhar();
        } else { // se não houver mais componentes

            // Nothing matched, so the increment at the top is undone and the user stays on the
            // same level.
            nivel--;
        }
    }

    private void displayFromSdcard() {
        pdfFileName = Ficheiro.getName();
        Log.v("numpag", "num" + pageNumber);
        pdfView = new PDFView(this, null);
        pdfView.fromFile(Ficheiro)
                .defaultPage(pageNumber)
                .enableSwipe(true)
                .spacing(10)
                .swipeHorizontal(false)
                .onPageChange(this)
                .enableAnnotationRendering(true)
                .onLoad(this)
                .onRender(new OnRenderListener() {
                    @Override
                    public void onInitiallyRendered(int nbPages, float pageWidth, float pageHeight) {
                        pdfView.fitToWidth();

                    }
                })
                .load();
        pdfView.setBackgroundColor(Color.TRANSPARENT);
    }

    @Override
    public void onPageChanged(int page, int pageCount) {
        // PDFView reports 0-based pages, and the label shows them 1-based.
        pageNumber = page;
        if (textopaginas != null)
            textopaginas.setText((page + 1) + " / " + pageCount + "   ");
    }

    @Override
    public void loadComplete(int nbPages) {
        pdfView.getDocumentMeta();
        printBookmarksTree(pdfView.getTableOfContents(), "-");
        pdfView.fitToWidth(0);
    }

    public void printBookmarksTree(List<PdfDocument.Bookmark> tree, String sep) {
        for (PdfDocument.Bookmark b : tree) {

            if (b.hasChildren()) {
                printBookmarksTree(b.getChildren(), sep + "-");
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 1) {
            saiu = false;
            if (resultCode == Activity.RESULT_OK) {
                int id = data.getIntExtra("result", 0);
                // The picker returns a 1-based page number, and PDFView pages are 0-based. A
                // missing extra defaults to 0, which gives page -1.
                pdfView.jumpTo(id - 1, true);
                pageNumber = id - 1;
            }
        }
    }


    void aviso(int aviso) {
        Toast toast;
        // Warning 1 means the start of the document, and any other value means the end.
        if (aviso == 1)
            toast = Toast.makeText(getApplicationContext(), getString(R.string.aviso_inicio), //"Aviso: Início do documento."
                    Toast.LENGTH_SHORT);
        else
            toast = Toast.makeText(getApplicationContext(), getString(R.string.aviso_fim),//"Aviso: Fim do documento."
                    Toast.LENGTH_SHORT);
        toast.setGravity(Gravity.CENTER, 0, 0);
        LinearLayout toastLayout = (LinearLayout) toast.getView();
        // The text size is enlarged by taking the first child of the toast's default layout.
        TextView toastTV = (TextView) toastLayout.getChildAt(0);
        toastTV.setTextSize(40);
        toast.show();
    }


}
