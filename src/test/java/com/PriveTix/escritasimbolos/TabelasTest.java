/*
 * Drives TabelasComu under Robolectric through the profile "casa", which preparar writes with the
 * board's own writer as three tables: Inicio, Animais and Comida. abrir starts the board the way
 * Menuinicial does. premir taps keys with real pauses between them, carregar sends hardware keys,
 * and esperar advances the main looper's clock for timed work. falado and ultimofalado read what
 * the TextToSpeech shadow recorded. The tests cover touch, row scanning, area sweep, symbol
 * writing, deletion, text truncation on save, and profile management and export/import through
 * ConfigTabelas. Every test starts from statics reset in preparar, because PriveTix and
 * TabelasComu keep them between tests.
 */
package com.PriveTix.escritasimbolos;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.Magickey.PriveTix.R;
import com.PriveTix.Arranque;
import com.PriveTix.Importar;
import com.PriveTix.PriveTix;
import com.PriveTix.Utilizador;
import com.PriveTix.Final.Menuinicial;
import com.PriveTix.Final.Teclado;
import com.PriveTix.Final.Web;
import com.PriveTix.areaclik;
import com.PriveTix.configuracoes.ConfigTabelas;
import com.PriveTix.configuracoes.Configuracoes;
import com.PriveTix.configuracoes.DirectoryPicker;

import org.apache.commons.io.FileUtils;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowTextToSpeech;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**
 * The board's jobs from their start: TabelasComu opened as Menuinicial opens it, keys pressed by
 * touch, by scanning and by area sweep (the headset key as switch), symbol writing, and editing.
 */
@RunWith(RobolectricTestRunner.class)
public class TabelasTest {
    /**
     * Robolectric's external storage root; each file path in the tests is built from it.
     */
    File ext;

    @Before
    public void preparar() throws Exception {
        ext = Environment.getExternalStorageDirectory();
        Arranque.novoArmazenamento();
        TabelasComu.fil.mkdirs();
        PriveTix.utilizadores.clear();
        PriveTix.utilizadores.add(new Utilizador());
        PriveTix.idutilizador = 0;
        // ultimo names the profile abrir opens, so it must match the Nomeperfil written below.
        PriveTix.ultimo = "casa";
        PriveTix.varrimento = false;
        // tempo is the scanning step in milliseconds; the scanning test waits multiples of it.
        PriveTix.tempo = 1000;
        PriveTix.fechar = false;

        // "casa", written with the board's own writer
        TabelasComu.Nomeperfil = "casa";
        TabelasComu.menuprincipal = new ArrayList<Menu>();
        // Inicio has two columns, a phrase "Olá" and a sound. Both are expected when the board
        // opens on it.
        Menu inicio = tabela("Inicio", 2, "Olá", "/sdcard/sons/inicio.mp3");
        // "Sim" outputs "Quero SIM", which is spoken in lower case ("quero sim"), and plays its
        // own sound.
        Botoes sim = botao("Sim", "");
        sim.Textosaida = "Quero SIM";
        sim.audio = Uri.parse("/sdcard/sons/sim.mp3");
        inicio.AdicionarBotao(sim);
        // The link is written "ANIMAIS" while the table is named "Animais", so following it tests
        // case-insensitive lookup.
        Botoes animaistecla = botao("Animais", "ANIMAIS");
        animaistecla.Tiposintese = 2; // also spoken while scanning passes over it
        inicio.AdicionarBotao(animaistecla);
        // Acaso has no link but lists two tables; pressing it goes to one of them.
        Botoes acaso = botao("Acaso", "");
        acaso.linktabelas.addAll(Arrays.asList("Animais", "Comida"));
        inicio.AdicionarBotao(acaso);
        // "Roupa" links to a table that does not exist; premirPorToque checks that the board
        // creates it.
        inicio.AdicionarBotao(botao("Roupa", "Roupa"));
        Botoes web = botao("Web", "");
        web.Linkurl = "https://www.example.org";
        inicio.AdicionarBotao(web);
        Botoes sair = botao("Sair", "");
        // The same "Sair" object is added to both Inicio and Animais; pressing it closes the board
        // from either.
        sair.fechar = true;
        inicio.AdicionarBotao(sair);
        Menu animais = tabela("Animais", 2, "", "");
        animais.AdicionarBotao(botao("Cão", ""));
        animais.AdicionarBotao(botao("Gato", ""));
        animais.AdicionarBotao(sair);
        Menu comida = tabela("Comida", 1, "", "");
        comida.AdicionarBotao(botao("Pão", ""));
        TabelasComu.menuprincipal.addAll(Arrays.asList(inicio, animais, comida));
        TabelasComu.escrevermenu();
        // ShadowMediaPlayer can only prepare data sources it has media info for, so both sounds
        // are registered under ext.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(ext + "/sons/inicio.mp3"), new ShadowMediaPlayer.MediaInfo(1000, 0));
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(ext + "/sons/sim.mp3"), new ShadowMediaPlayer.MediaInfo(1000, 0));
    }

    static Menu tabela(String nome, int colunas, String frase, String som) {
        return new Menu(nome, Color.WHITE, colunas, false, 30, 1, 15, false, frase, Uri.parse(som));
    }

    /**
     * Same as EditoresTest's key builder, except the sixth constructor argument is 0.
     */
    static Botoes botao(String texto, String link) {
        return new Botoes(texto, texto, Color.YELLOW, Color.BLUE, 1, 0, link, Uri.parse(""), Uri.parse(""), false, "", 0, true, 10, 0, 1);
    }

    /** Opens the user's board as Menuinicial's item 6 opens it and lets it draw. */
    static ActivityController<TabelasComu> abrir() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), TabelasComu.class);
        intent.putExtra("perfil", PriveTix.ultimo);
        // The "tipo" extra follows PriveTix.varrimento, so a test turns scanning on by setting
        // that static before calling abrir.
        intent.putExtra("tipo", PriveTix.varrimento ? "varrimento" : "zonas");
        ActivityController<TabelasComu> tabela = Robolectric.buildActivity(TabelasComu.class, intent).setup();
        shadowOf(Looper.getMainLooper()).idle();
        tabela.windowFocusChanged(true);
        // A second idle runs the work posted when focus is gained.
        shadowOf(Looper.getMainLooper()).idle();
        return tabela;
    }

    /** The key view showing this text in the grid, or null. */
    static TextView tecla(TabelasComu tabela, String texto) {
        for (int i = 0; i < tabela.areatabela.getChildCount(); i++) {
            View v = tabela.areatabela.getChildAt(i);
            if (v instanceof TextView && texto.equals(((TextView) v).getText().toString())) {
                return (TextView) v;
            }
        }
        return null;
    }

    /** Taps the keys in turn, each past the board's 500 ms wall-clock guard between presses. */
    static void premir(TabelasComu tabela, String... textos) throws InterruptedException {
        for (String texto : textos) {
            // The 600 ms sleep is real time, because the board's guard between presses reads the
            // wall clock, not the looper's.
            Thread.sleep(600);
            TextView v = tecla(tabela, texto);
            long agora = SystemClock.uptimeMillis();
            // The down event must be consumed by the key, or the assertion fails with the key's
            // text as the message. Both events share one timestamp.
            assertTrue(texto, v.dispatchTouchEvent(MotionEvent.obtain(agora, agora, MotionEvent.ACTION_DOWN, 1, 1, 0)));
            v.dispatchTouchEvent(MotionEvent.obtain(agora, agora, MotionEvent.ACTION_UP, 1, 1, 0));
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /**
     * Down and up go to the activity as a pair, and the looper is idled so the resulting handler
     * work has finished before the caller checks.
     */
    static void carregar(Activity a, int codigo) {
        a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, codigo));
        a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, codigo));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Advances the main looper's clock, so scanning steps and other delayed posts due within ms
     * run now.
     */
    static void esperar(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /**
     * Everything the latest TextToSpeech instance was asked to say, in order.
     */
    static List<String> falado() {
        return shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance()).getSpokenTextList();
    }

    static String ultimofalado() {
        return shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance()).getLastSpokenText();
    }

    /**
     * Removes the next started intent from the shadow's queue and returns the class name of its
     * target.
     */
    static String proximo(Activity a) {
        return shadowOf(a).getNextStartedActivity().getComponent().getClassName();
    }

    @Test
    public void abrirPerfilComTituloFraseESom() throws Exception {
        // With tipotitulotabela 1 the board shows a title bar, sized from the frame's height.
        PriveTix.utilizadores.get(0).tipotitulotabela = 1;
        TabelasComu tabela = abrir().get();

        int altura = tabela.frame.getHeight();
        // A frame of 800 pixels gives a title 40 pixels high: 5% of the height, truncated.
        assertEquals((int) (altura * 0.05), tabela.titulo.getLayoutParams().height);
        // The title reads profile name and table name in upper case, separated by " | ".
        assertEquals("CASA | INICIO", tabela.textotitulo.getText().toString());
        // Opening on Inicio says its phrase once and starts its sound.
        assertEquals(Arrays.asList("Olá"), falado());
        assertEquals(ShadowMediaPlayer.State.STARTED, shadowOf(tabela.mp).getState());
        assertEquals(DataSource.toDataSource(ext + "/sons/inicio.mp3"), shadowOf(tabela.mp).getDataSource());
        assertNotNull(tecla(tabela, "Sim"));

        // left on its second table, the board is then opened on a profile with a single table
        premir(tabela, "Animais");
        assertEquals("CASA | ANIMAIS", tabela.textotitulo.getText().toString());
        // A key with fechar set starts Menuinicial and finishes the board, even from the second
        // table.
        premir(tabela, "Sair");
        assertEquals(Menuinicial.class.getName(), proximo(tabela));
        assertTrue(tabela.isFinishing());
        // A one-table profile "pequeno" is written next, and with tipotitulotabela 0 the reopened
        // board has no title view at all.
        TabelasComu.menuprincipal = new ArrayList<Menu>(Arrays.asList(tabela("Só", 1, "", "")));
        TabelasComu.menuprincipal.get(0).AdicionarBotao(botao("Um", ""));
        TabelasComu.Nomeperfil = "pequeno";
        TabelasComu.escrevermenu();
        PriveTix.ultimo = "pequeno";
        PriveTix.utilizadores.get(0).tipotitulotabela = 0;
        tabela = abrir().get();
        assertNotNull(tecla(tabela, "Um"));
        assertNull(tabela.titulo);
    }

    @Test
    public void premirPorToque() throws Exception {
        TabelasComu tabela = abrir().get();
        premir(tabela, "Sim");
        // The output text "Quero SIM" is spoken in lower case, and the key's sound replaces
        // Inicio's in the player.
        assertEquals("quero sim", ultimofalado());
        assertEquals(DataSource.toDataSource(ext + "/sons/sim.mp3"), shadowOf(tabela.mp).getDataSource());
        assertEquals(ShadowMediaPlayer.State.STARTED, shadowOf(tabela.mp).getState());

        // a link names its table in any case; Back goes to the first table
        premir(tabela, "Animais");
        assertNotNull(tecla(tabela, "Gato"));
        // Back from any table but the first returns to the first table.
        carregar(tabela, KeyEvent.KEYCODE_BACK);
        assertNotNull(tecla(tabela, "Sim"));
        premir(tabela, "Acaso");
        // Acaso opened one of its two tables; which one is chosen at random, so either key's
        // presence passes.
        assertTrue(tecla(tabela, "Gato") != null || tecla(tabela, "Pão") != null);
        carregar(tabela, KeyEvent.KEYCODE_BACK);
        // a link to a missing table makes it, with a key back
        premir(tabela, "Roupa");
        assertEquals("Roupa", TabelasComu.menuprincipal.get(3).Nome);
        premir(tabela, "Voltar ao menu");
        assertNotNull(tecla(tabela, "Sim"));

        premir(tabela, "Web");
        Intent web = shadowOf(tabela).getNextStartedActivity();
        assertEquals(Web.class.getName(), web.getComponent().getClassName());
        assertEquals("http://www.example.org", web.getStringExtra("link"));
        assertTrue(web.getBooleanExtra("tabelas", false));
        assertTrue(tabela.isFinishing());

        // Back on the first table goes to the main menu
        tabela = abrir().get();
        // Back on the first table starts Menuinicial and finishes the board.
        carregar(tabela, KeyEvent.KEYCODE_BACK);
        assertEquals(Menuinicial.class.getName(), proximo(tabela));
        assertTrue(tabela.isFinishing());
    }

    @Test
    public void premirPorVarrimentoEPorZonas() throws Exception {
        // scanning (the user's zonas off): a row, then a key of it, every PriveTix.tempo ms
        PriveTix.utilizadores.get(0).zonas = false;
        PriveTix.varrimento = true;
        ActivityController<TabelasComu> controlador = abrir();
        TabelasComu tabela = controlador.get();
        // Two steps pass the empty strip row and land on the first row of keys. Its highlight's
        // top margin equals tamtitulo, just below the title.
        esperar(2 * PriveTix.tempo); // past the strip's row (empty here) to the first row of keys
        assertEquals(TabelasComu.tamtitulo, ((FrameLayout.LayoutParams) tabela.btvarlinhas.getLayoutParams()).topMargin);
        // The real-time guard must pass before the switch press counts.
        Thread.sleep(600);
        carregar(tabela, KeyEvent.KEYCODE_HEADSETHOOK);
        // In the chosen row ("Sim", "Animais"), two steps bring the highlight onto "Animais",
        // which speaks its label because its Tiposintese is 2.
        esperar(2 * PriveTix.tempo);
        assertEquals("Animais", ultimofalado());
        // The second press selects the key: its output is spoken in lower case, and the Animais
        // table opens.
        carregar(tabela, KeyEvent.KEYCODE_HEADSETHOOK);
        assertEquals("animais", ultimofalado());
        assertNotNull(tecla(tabela, "Gato"));
        // The first board is destroyed before the second is opened, so its timers stop.
        controlador.pause().stop().destroy();
        PriveTix.fechar = false;

        // area sweep: a line sweeps the zone across, then down, every tempolinhascolunas ms
        PriveTix.utilizadores.get(0).numarea = 1;
        tabela = abrir().get();
        TextView roupa = tecla(tabela, "Roupa");
        int x = roupa.getLeft() + roupa.getWidth() / 2;
        // The key's centre is measured in the board's frame: x from the key's left edge, y offset
        // by areatabela's top.
        int y = tabela.areatabela.getTop() + roupa.getTop() + roupa.getHeight() / 2;
        int passo = PriveTix.utilizadores.get(0).tempolinhascolunas;
        Thread.sleep(600);
        carregar(tabela, KeyEvent.KEYCODE_HEADSETHOOK);
        // Each step moves the line by (int) (areaclik.cmp * 0.01f) pixels. With x at 300 and a
        // 7-pixel step that is 42 steps, each lasting passo ms.
        esperar(passo * (x / (int) (areaclik.cmp * 0.01f)));
        carregar(tabela, KeyEvent.KEYCODE_HEADSETHOOK);
        // the sweep down starts when the overlay is drawn a second later
        Thread.sleep(1100);
        View ecra = tabela.getWindow().getDecorView();
        // The window is drawn into a bitmap so the overlay's drawing runs; the sweep down starts
        // from it.
        ecra.draw(new Canvas(Bitmap.createBitmap(ecra.getWidth(), ecra.getHeight(), Bitmap.Config.ARGB_8888)));
        // The vertical steps are worked out the same way as the horizontal ones, from
        // areaclik.alt.
        esperar(passo * (y / (int) (areaclik.alt * 0.01f)));
        carregar(tabela, KeyEvent.KEYCODE_HEADSETHOOK);
        // Pressing over Roupa speaks its output and opens the new table, with its "Voltar ao menu"
        // key.
        assertEquals("roupa", ultimofalado());
        assertNotNull(tecla(tabela, "Voltar ao menu"));
    }

    /** The strip's tiles in order, by their labels. */
    static List<String> escrito(TabelasComu tabela) {
        List<String> lista = new ArrayList<String>();
        for (Teclaescrita simbolo : tabela.simbolos) {
            // Each tile's view must be a child of the strip, and its label is the last child of
            // the tile's layout.
            assertEquals(tabela.areasimbolos, simbolo.lltecla.getParent());
            lista.add(((TextView) simbolo.lltecla.getChildAt(simbolo.lltecla.getChildCount() - 1)).getText().toString());
        }
        return lista;
    }

    @Test
    public void escreverComSimbolos() throws Exception {
        // a first table with the strip on half the screen, so each tile takes a line of it
        Menu escrever = new Menu("Escrever", Color.WHITE, 4, true, 50, 1, 15, false, "", Uri.parse(""));
        for (String texto : new String[]{"Eu", "Quero", "Água"}) {
            escrever.AdicionarBotao(botao(texto, ""));
        }
        String[] controlo = {"Limpar", "Apagar", "Ler", "Cima", "Baixo", "Esquerda", "Direita", "Teclado"};
        // Control keys get tipoescrita 1 to 8 in array order: Limpar 1, Apagar 2, Ler 3, Cima 4,
        // Baixo 5, Esquerda 6, Direita 7, Teclado 8.
        for (int i = 0; i < controlo.length; i++) {
            Botoes b = botao(controlo[i], "");
            b.tipoescrita = i + 1;
            escrever.AdicionarBotao(b);
        }
        // Inserted at index 0, so the board opens on this table.
        TabelasComu.menuprincipal.add(0, escrever);
        TabelasComu.escrevermenu();
        ActivityController<TabelasComu> controlador = abrir();
        TabelasComu tabela = controlador.get();

        // Each word key appends a tile and speaks its output in lower case.
        premir(tabela, "Eu", "Quero", "Água");
        assertEquals(Arrays.asList("Eu", "Quero", "Água"), escrito(tabela));
        assertEquals(Arrays.asList("eu", "quero", "água"), falado());
        // Apagar removes the last tile.
        premir(tabela, "Apagar");
        assertEquals(Arrays.asList("Eu", "Quero"), escrito(tabela));
        premir(tabela, "Cima");
        assertEquals(1, tabela.idcursor);
        premir(tabela, "Baixo");
        assertEquals(2, tabela.idcursor);
        // Esquerda moves the cursor to 1, so "Água" goes in between "Eu" and "Quero".
        premir(tabela, "Esquerda", "Água");
        assertEquals(Arrays.asList("Eu", "Água", "Quero"), escrito(tabela));
        premir(tabela, "Direita");
        assertEquals(3, tabela.idcursor);
        premir(tabela, "Ler");
        // Spoken so far: eu, quero, água at 0–2, then água again at 3 from the insert. Ler's
        // reading is therefore entries 4 to 6, in strip order.
        assertEquals(Arrays.asList("Eu", "Água", "Quero"), falado().subList(4, 7));
        premir(tabela, "Limpar");
        assertEquals(0, escrito(tabela).size());

        // the keyboard's text comes back as a tile and is spoken
        premir(tabela, "Teclado");
        // Teclado starts the keyboard for a result with request code 1 and "opcao" set to
        // "escritasimbolos".
        ShadowActivity.IntentForResult pedido = shadowOf(tabela).getNextStartedActivityForResult();
        assertEquals(1, pedido.requestCode);
        assertEquals(Teclado.class.getName(), pedido.intent.getComponent().getClassName());
        assertEquals("escritasimbolos", pedido.intent.getStringExtra("opcao"));
        // While the keyboard is open, pausing must not finish the board, so the result can reach
        // it.
        controlador.pause();
        assertFalse(tabela.isFinishing());
        // The keyboard's "result" text is added as one tile and spoken.
        shadowOf(tabela).receiveResult(pedido.intent, Activity.RESULT_OK, new Intent().putExtra("result", "bom dia"));
        controlador.resume();
        controlador.windowFocusChanged(true);
        assertEquals(Arrays.asList("bom dia"), escrito(tabela));
        assertEquals("bom dia", ultimofalado());
        // back from the keyboard, Home closes the board again
        controlador.pause();
        assertTrue(tabela.isFinishing());
    }

    /** Long-presses a view of the board and picks an item of its edit dialog. */
    static void editar(View v, int item) {
        // Same long-press-and-pick step as EditoresTest, but it stays on the board and only idles
        // the looper.
        assertTrue(v.performLongClick());
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(item);
        shadowOf(Looper.getMainLooper()).idle();
    }

    static void confirmar() {
        // Presses the latest dialog's positive button to confirm a delete.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void apagarTeclasTabelasEPerfis() throws Exception {
        // the dialog's items on a key, and on the table's background (no edit or delete key)
        final int APAGAR_TECLA = 2, APAGAR_TABELA_FUNDO = 2, NOVO_PERFIL_FUNDO = 3, APAGAR_PERFIL_FUNDO = 4;
        ActivityController<TabelasComu> controlador = abrir();
        TabelasComu tabela = controlador.get();
        editar(tecla(tabela, "Sim"), APAGAR_TECLA);
        confirmar();
        assertNull(tecla(tabela, "Sim"));
        premir(tabela, "Animais");
        // Deleting Animais from its own background puts the board back on Inicio, where "Acaso" is
        // shown.
        editar(tabela.findViewById(25676738), APAGAR_TABELA_FUNDO);
        confirmar();
        assertNotNull(tecla(tabela, "Acaso"));
        // saved when the board closes
        premir(tabela, "Sair");
        controlador.pause().stop().destroy();
        controlador = abrir();
        tabela = controlador.get();
        assertNull(tecla(tabela, "Sim"));
        assertEquals(2, TabelasComu.menuprincipal.size());
        assertEquals("Comida", TabelasComu.menuprincipal.get(1).Nome);

        // a new profile, made while on another table, becomes the user's
        premir(tabela, "Roupa");
        editar(tabela.findViewById(25676738), NOVO_PERFIL_FUNDO);
        AlertDialog dialogo = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) ((ViewGroup) shadowOf(dialogo).getView()).getChildAt(0)).setText("novo");
        dialogo.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The new profile becomes ultimo, and the board shows its single "MENU PRINCIPAL" table
        // with a "Sair" key. Its file is written at once.
        assertEquals("novo", PriveTix.ultimo);
        assertEquals("NOVO | MENU PRINCIPAL", tabela.textotitulo.getText().toString());
        assertNotNull(tecla(tabela, "Sair"));
        assertTrue(new File(ext, "MagicContact/magicperfis/novo.mcbin").exists());
        // its only table is kept when deleted
        editar(tabela.findViewById(25676738), APAGAR_TABELA_FUNDO);
        confirmar();
        assertEquals(1, TabelasComu.menuprincipal.size());
        assertNotNull(tecla(tabela, "Sair"));

        // deleting it goes to the main menu and leaves no file; the next board falls back to base
        editar(tabela.findViewById(25676738), APAGAR_PERFIL_FUNDO);
        confirmar();
        assertEquals(Menuinicial.class.getName(), proximo(tabela));
        controlador.pause().stop().destroy();
        assertFalse(new File(ext, "MagicContact/magicperfis/novo.mcbin").exists());
        tabela = abrir().get();
        assertEquals("base", PriveTix.ultimo);
        assertNotNull(tecla(tabela, "SIM"));
        assertTrue(new File(ext, "MagicContact/magicperfis/casa.mcbin").exists());
    }

    /** The profile list's row showing this name, or null. */
    static View linha(ConfigTabelas config, String nome) {
        // Only rows the ListView has created as children are searched, and the first one whose
        // name matches is returned.
        ListView lista = (ListView) config.findViewById(R.id.listtabelas);
        for (int i = 0; i < lista.getChildCount(); i++) {
            View v = lista.getChildAt(i);
            if (nome.equals(((TextView) v.findViewById(R.id.tvnome)).getText().toString())) {
                return v;
            }
        }
        return null;
    }

    /** ConfigTabelas, opened from the settings hub as Menuinicial's settings button opens it. */
    static ConfigTabelas abrirconfig() {
        // The hub's list items are maps. The one whose "Menu" text equals the tables title,
        // ignoring case, is clicked, and the activity it starts must be ConfigTabelas.
        Configuracoes hub = Arranque.abrir(Configuracoes.class, new Intent().putExtra("menu", true));
        ListView funcoes = (ListView) hub.findViewById(R.id.listfunc);
        for (int i = 0; i < funcoes.getCount(); i++) {
            Object item = funcoes.getItemAtPosition(i);
            if (item instanceof Map && ((String) ((Map<?, ?>) item).get("Menu")).equalsIgnoreCase(hub.getString(R.string.titulo_tabelas_comunic))) {
                funcoes.performItemClick(null, i, funcoes.getItemIdAtPosition(i));
            }
        }
        Intent intent = shadowOf(hub).getNextStartedActivity();
        assertEquals(ConfigTabelas.class.getName(), intent.getComponent().getClassName());
        return Arranque.abrir(ConfigTabelas.class, intent);
    }

    // Texts longer than their fields are cut to them when the board is saved; the fields around stay.
    @Test
    public void textosMaioresQueOCampoFicamCortados() throws Exception {
        // 200 characters are built from a 10-character block repeated 20 times.
        String longo = "abcdefghij".repeat(20);
        Menu inicio = TabelasComu.menuprincipal.get(0);
        // A 60-character table name comes back as its first 50, and a 200-character key text as
        // its first 150. The table's sound and all six keys come back intact.
        inicio.Nome = longo.substring(0, 60);
        inicio.botoes.get(0).Textovisivel = longo;
        TabelasComu.escrevermenu();
        TabelasComu.lermenu();
        inicio = TabelasComu.menuprincipal.get(0);
        assertEquals(longo.substring(0, 50), inicio.Nome);
        assertEquals(longo.substring(0, 150), inicio.botoes.get(0).Textovisivel);
        assertEquals("/sdcard/sons/inicio.mp3", inicio.som.getPath());
        assertEquals(6, inicio.botoes.size());
    }

    @Test
    public void gerirPerfis() throws Exception {
        // A second profile "velho" is written, so the list has one to delete.
        TabelasComu.Nomeperfil = "velho";
        TabelasComu.menuprincipal = new ArrayList<Menu>(Arrays.asList(tabela("Velho", 1, "", "")));
        TabelasComu.escrevermenu();
        ConfigTabelas config = abrirconfig();
        // Before any choice, the "base" row's radio button is the one checked.
        assertTrue(((RadioButton) linha(config, "base").findViewById(R.id.radioutil)).isChecked());

        linha(config, "casa").findViewById(R.id.radioutil).performClick();
        linha(config, "velho").findViewById(R.id.imgdelete).performClick();
        confirmar();
        ((CheckBox) config.findViewById(R.id.cbeditavel)).setChecked(false);
        ((CheckBox) config.findViewById(R.id.cblercaixa)).setChecked(false);
        ((RadioButton) config.findViewById(R.id.radiopequeno)).setChecked(true);
        // The looper clock is advanced so work the screen posted after these changes runs before
        // the list is checked.
        esperar(600);
        assertNull(linha(config, "velho"));
        assertFalse(new File(ext, "MagicContact/magicperfis/velho.mcbin").exists());
        assertTrue(((RadioButton) linha(config, "casa").findViewById(R.id.radioutil)).isChecked());

        // saved for the next start; the board opens the chosen profile with a small title, not editable
        Arranque.iniciar();
        Utilizador utilizador = PriveTix.utilizadores.get(PriveTix.idutilizador);
        assertEquals("casa", PriveTix.ultimo);
        assertFalse(utilizador.editavel);
        assertFalse(utilizador.lesimbolosnoclique);
        assertEquals(1, utilizador.tipotitulotabela);
        TabelasComu tabela = abrir().get();
        assertEquals("CASA | INICIO", tabela.textotitulo.getText().toString());
        assertEquals((int) (tabela.frame.getHeight() * 0.05), tabela.titulo.getLayoutParams().height);
        // The dialog shown last is noted. After the long-press on "Sim" it is still the latest, so
        // no edit dialog opened, and the key's output was spoken instead.
        AlertDialog dialogo = ShadowAlertDialog.getLatestAlertDialog();
        Thread.sleep(600);
        assertTrue(tecla(tabela, "Sim").performLongClick());
        assertEquals(dialogo, ShadowAlertDialog.getLatestAlertDialog());
        assertEquals("quero sim", ultimofalado());
    }

    @Test
    public void exportarEImportarPerfil() throws Exception {
        // the profile's files: a key's image and the first table's sound
        File imagem = new File(ext, "MagicContact/magickeyimagens/casa/sim.png");
        FileUtils.copyInputStreamToFile(RuntimeEnvironment.getApplication().getResources().openRawResource(R.raw.sair), imagem);
        File som = new File(ext, "MagicContact/sons/inicio.mp3");
        FileUtils.writeStringToFile(som, "som", "UTF-8");
        TabelasComu.menuprincipal.get(0).som = Uri.parse("/sdcard/MagicContact/sons/inicio.mp3");
        TabelasComu.menuprincipal.get(0).botoes.get(0).Imagem = Uri.parse("/sdcard/MagicContact/magickeyimagens/casa/sim.png");
        TabelasComu.escrevermenu();
        File perfil = new File(ext, "MagicContact/magicperfis/casa.mcbin");
        // The profile's bytes are kept, so the imported copy can be compared byte for byte.
        byte[] original = FileUtils.readFileToByteArray(perfil);
        ConfigTabelas config = abrirconfig();
        linha(config, "casa").findViewById(R.id.radioutil).performClick();
        esperar(600);

        // Export writes MagicContact/Export/casa.ptmc as a zip. Its three entries, in this order,
        // are paths relative to MagicContact: the profile, the sound and the image.
        config.findViewById(R.id.btexportar).performClick();
        File ptmc = new File(ext, "MagicContact/Export/casa.ptmc");
        List<String> entradas = new ArrayList<String>();
        ZipFile zip = new ZipFile(ptmc);
        for (ZipEntry entrada : Collections.list(zip.entries())) {
            entradas.add(entrada.getName());
        }
        zip.close();
        assertEquals(Arrays.asList("magicperfis/casa.mcbin", "sons/inicio.mp3", "magickeyimagens/casa/sim.png"), entradas);
        // A chooser is started whose inner intent shares the zip through EXTRA_STREAM.
        Intent partilha = shadowOf(config).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, partilha.getAction());
        assertEquals(Uri.fromFile(ptmc), ((Intent) partilha.getParcelableExtra(Intent.EXTRA_INTENT)).getParcelableExtra(Intent.EXTRA_STREAM));

        // deleted, then brought back from the file through the picker and Importar
        linha(config, "casa").findViewById(R.id.imgdelete).performClick();
        confirmar();
        // Polled up to 100 times at 50 ms, about 5 s in all, while the image folder is removed in
        // the background.
        for (int i = 0; i < 100 && imagem.getParentFile().exists(); i++) {
            Thread.sleep(50); // the image folder goes with an rm -r run in the background
        }
        assertFalse(perfil.exists() || imagem.exists());
        // The sound is deleted too, so only the import can bring it back.
        som.delete();
        config.findViewById(R.id.btimportar).performClick();
        ShadowActivity.IntentForResult escolha = shadowOf(config).getNextStartedActivityForResult();
        assertEquals(DirectoryPicker.class.getName(), escolha.intent.getComponent().getClassName());
        // The picker's result hands the .ptmc path to ConfigTabelas, which then starts Importar
        // for a result.
        shadowOf(config).receiveResult(escolha.intent, Activity.RESULT_OK, new Intent().putExtra(DirectoryPicker.CHOSEN_DIRECTORY, ptmc.getPath()));
        ShadowActivity.IntentForResult importacao = shadowOf(config).getNextStartedActivityForResult();
        assertEquals(Importar.class.getName(), importacao.intent.getComponent().getClassName());
        Importar importar = Robolectric.buildActivity(Importar.class, importacao.intent).setup().get();
        // Importar is polled up to 100 times, each with 50 ms of real time for background work and
        // 1 s of looper time for posted work, until it finishes.
        for (int i = 0; i < 100 && !importar.isFinishing(); i++) {
            Thread.sleep(50);
            esperar(1000);
        }
        assertEquals(Activity.RESULT_OK, shadowOf(importar).getResultCode());
        // Importar's result is passed back to ConfigTabelas, which relists "casa". The profile is
        // byte-identical to the original, and the image and sound are restored.
        shadowOf(config).receiveResult(importacao.intent, Activity.RESULT_OK, new Intent());
        esperar(600);
        assertNotNull(linha(config, "casa"));
        assertArrayEquals(original, FileUtils.readFileToByteArray(perfil));
        assertTrue(imagem.length() > 0);
        assertEquals("som", FileUtils.readFileToString(som, "UTF-8"));
    }
}
