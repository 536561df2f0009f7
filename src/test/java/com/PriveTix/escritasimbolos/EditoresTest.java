/*
 * Checks, under Robolectric, that each editor reached from the board's long-press dialog writes
 * its change to the profile file. The @Before step resets the shared statics in PriveTix and
 * TabelasComu and writes a two-table profile, "editores", with TabelasComu.escrevermenu. Each test
 * opens the board with abrirtabela and uses escolher to long-press a view, pick an item and start
 * the editor it launches (ConfigBotao, ConfigMenu or Configsimbolos). It then sets the editor's
 * widgets, presses OK or cancel, and returns through voltar. Finally it opens the board again and
 * reads TabelasComu.menuprincipal to see what was saved.
 */
package com.PriveTix.escritasimbolos;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;

import com.Magickey.PriveTix.R;
import com.PriveTix.PriveTix;
import com.PriveTix.Utilizador;
import com.PriveTix.configuracoes.DirectoryPicker;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;

/**
 * The board editors, each started from the board's own long-press dialog; the change must be in
 * the profile file, which a reopened board reads.
 */
@RunWith(RobolectricTestRunner.class)
public class EditoresTest {
    // the long-press dialog's items: on a key all eight, on the table's background no edit/delete key
    static final int ADICIONAR = 0, EDITAR = 1, CONFIG_TABELA_FUNDO = 1, SIMBOLOS_FUNDO = 5;
    File ext, perfil;

    /**
     * Runs before each test because the board's state lives in statics that would otherwise carry
     * over from the previous test.
     */
    @Before
    public void escreverperfil() {
        // the board keeps its profile folder in a static: the storage is put where it points
        ext = TabelasComu.fil.getParentFile().getParentFile();
        // Robolectric's external storage is pointed at ext, so paths the app builds from
        // Environment land beside TabelasComu.fil and the files checked under ext are the ones the
        // app wrote.
        ShadowEnvironment.setExternalStorageDirectory(ext.toPath());
        // The profile folder has to exist before escrevermenu writes into it.
        TabelasComu.fil.mkdirs();
        perfil = new File(ext, "MagicContact/magicperfis/editores.mcbin");
        // Any file left from an earlier run is removed, so the exists check at the end proves this
        // setup wrote it.
        perfil.delete();
        // A single default Utilizador at index 0 is selected, so settings read through
        // idutilizador come from a fresh user.
        PriveTix.utilizadores.clear();
        PriveTix.utilizadores.add(new Utilizador());
        PriveTix.idutilizador = 0;
        PriveTix.varrimento = false;
        // Reset to 0 because it is a static that an earlier test may have left pointing at another
        // table.
        TabelasComu.idmenu = 0;

        // a small profile written with the app's own writer
        TabelasComu.Nomeperfil = "editores";
        // Inicio gets three columns and three keys: "Sim", "Comer" linking to "Comida", and "Ler"
        // with tipoescrita 3, which makes it a symbol-writing control key.
        TabelasComu.menuprincipal = new ArrayList<Menu>();
        Menu inicio = new Menu("Inicio", Color.WHITE, 3, false, 30, 1, 15, false, "", Uri.parse(""));
        inicio.AdicionarBotao(tecla("Sim", ""));
        inicio.AdicionarBotao(tecla("Comer", "Comida"));
        Botoes ler = tecla("Ler", "");
        ler.tipoescrita = 3;
        inicio.AdicionarBotao(ler);
        // In Comida, "Voltar" links to "inicio" in lower case and "Ao acaso" lists "INICIO" in
        // upper case. configurarTabela relies on this: after Inicio is renamed to "Casa", both
        // must read "Casa".
        Menu comida = new Menu("Comida", Color.LTGRAY, 2, false, 30, 1, 15, false, "", Uri.parse(""));
        comida.AdicionarBotao(tecla("Voltar", "inicio"));
        Botoes acaso = tecla("Ao acaso", "");
        acaso.linktabelas.addAll(Arrays.asList("INICIO", "Comida"));
        comida.AdicionarBotao(acaso);
        TabelasComu.menuprincipal.add(inicio);
        TabelasComu.menuprincipal.add(comida);
        // Writes menuprincipal to the file named by Nomeperfil, so "editores" becomes
        // MagicContact/magicperfis/editores.mcbin, the perfil checked on the next line.
        TabelasComu.escrevermenu();
        assertTrue(perfil.exists());
    }

    /**
     * Visible and output text are both set to texto and every other constructor argument is fixed,
     * so keys built here differ only in text and link.
     */
    static Botoes tecla(String texto, String link) {
        return new Botoes(texto, texto, Color.YELLOW, Color.BLUE, 1, 50, link, Uri.parse(""), Uri.parse(""), false, "", 0, true, 10, 0, 1);
    }

    /** Opens the profile's board as its callers do and lets it draw. */
    static ActivityController<TabelasComu> abrirtabela() {
        // "perfil" names the profile file to read. "zonas" is the type the board is opened with
        // when scanning is off, which matches the varrimento = false set in setup.
        Intent intent = new Intent().putExtra("perfil", "editores").putExtra("tipo", "zonas");
        // setup() takes the activity through create, start and resume. Idling the main looper then
        // runs the layout work those steps posted.
        ActivityController<TabelasComu> tabela = Robolectric.buildActivity(TabelasComu.class, intent).setup();
        shadowOf(Looper.getMainLooper()).idle();
        // Window focus is reported as it would be on a device; the board's sizes are read only
        // after this.
        tabela.windowFocusChanged(true);
        return tabela;
    }

    /** Long-presses a view of the board, picks a dialog item and returns the editor it starts. */
    static <T extends Activity> T escolher(ActivityController<TabelasComu> tabela, View v, int item, Class<T> editor) {
        // performLongClick returns true only if a long-click listener on the view consumed the
        // press.
        assertTrue(v.performLongClick());
        // Item indexes follow the constants at the top. On the background view the edit and delete
        // key items are absent, so index 1 there is table settings, not key editing.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(item);
        // the board stays open behind the editor
        tabela.pause();
        assertFalse(tabela.get().isFinishing());
        // getNextStartedActivity removes the intent from the shadow's queue. The editor is then
        // built from that exact intent, so it receives the extras the board attached.
        Intent intent = shadowOf(tabela.get()).getNextStartedActivity();
        assertEquals(editor.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(editor, intent).setup().get();
    }

    /**
     * The editor must have finished itself after OK or cancel. The board is then resumed and
     * refocused, as when it comes back to the front.
     */
    static void voltar(ActivityController<TabelasComu> tabela, Activity editor) {
        assertTrue(editor.isFinishing());
        tabela.resume();
        tabela.windowFocusChanged(true);
    }

    /** The view showing this text in the board's grid, or null. */
    static TextView texto(TabelasComu tabela, String texto) {
        // Only direct children of areatabela are searched, and the first view whose text matches
        // exactly wins.
        for (int i = 0; i < tabela.areatabela.getChildCount(); i++) {
            View v = tabela.areatabela.getChildAt(i);
            if (v instanceof TextView && texto.equals(((TextView) v).getText().toString())) {
                return (TextView) v;
            }
        }
        return null;
    }

    /** Picks the palette's first colour in the dialog the colour button opened; returns it. */
    static int primeiracor() {
        // The colour dialog's view holds a GridView of Integer colours as its first child.
        // Position 0 is clicked without a row view, and its colour is returned so the saved value
        // can be compared with it.
        AlertDialog dialogo = ShadowAlertDialog.getLatestAlertDialog();
        GridView grid = (GridView) ((ViewGroup) shadowOf(dialogo).getView()).getChildAt(0);
        int cor = (Integer) grid.getItemAtPosition(0);
        grid.performItemClick(null, 0, 0);
        return cor;
    }

    @Test
    public void adicionarTeclaComImagem() throws Exception {
        ActivityController<TabelasComu> tabela = abrirtabela();
        // ADICIONAR on the background view starts ConfigBotao to add a new key to the current
        // table.
        ConfigBotao editor = escolher(tabela, tabela.get().findViewById(25676738), ADICIONAR, ConfigBotao.class);

        ((EditText) editor.findViewById(R.id.ettextovisivel)).setText("Água");
        ((EditText) editor.findViewById(R.id.ettextosaida)).setText("quero água");
        ((SeekBar) editor.findViewById(R.id.sbtamanho)).setProgress(1);

        // a picture from storage, here a PNG named .jpg, is kept as a PNG in the profile's folder
        File foto = new File(ext, "DCIM/agua.jpg");
        // The raw resource is copied into DCIM/agua.jpg, 4096 bytes at a time, until read returns
        // no more bytes.
        foto.getParentFile().mkdirs();
        InputStream in = editor.getResources().openRawResource(R.raw.sair);
        FileOutputStream out = new FileOutputStream(foto);
        byte[] buffer = new byte[4096];
        for (int n; (n = in.read(buffer)) > 0; ) {
            out.write(buffer, 0, n);
        }
        out.close();
        // The image button asks DirectoryPicker for a file. Its result carries the chosen path
        // under CHOSEN_DIRECTORY.
        editor.findViewById(R.id.btimagem).performClick();
        Intent pedido = shadowOf(editor).getNextStartedActivity();
        assertEquals(DirectoryPicker.class.getName(), pedido.getComponent().getClassName());
        shadowOf(editor).receiveResult(pedido, Activity.RESULT_OK, new Intent().putExtra(DirectoryPicker.CHOSEN_DIRECTORY, foto.getPath()));
        // The copy is stored under the profile's name ("editores") with a .png extension, whatever
        // extension the source had.
        assertTrue(new File(ext, "MagicContact/magickeyimagens/editores/agua.png").length() > 0);

        editor.findViewById(R.id.btok).performClick();
        voltar(tabela, editor);
        assertNotNull(texto(tabela.get(), "Água"));

        ActivityController<TabelasComu> reaberta = abrirtabela();
        // The new key is appended after the three keys from setup, so it sits at index 3.
        Botoes nova = TabelasComu.menuprincipal.get(0).botoes.get(3);
        assertEquals("Água", nova.Textovisivel);
        assertEquals("quero água", nova.Textosaida);
        assertEquals(2, nova.tamanho);
        // The stored path starts at /sdcard, not at ext's real directory.
        assertEquals("/sdcard/MagicContact/magickeyimagens/editores/agua.png", nova.Imagem.getPath());
        assertNotNull(texto(reaberta.get(), "Água"));
    }

    @Test
    public void editarTecla() {
        ActivityController<TabelasComu> tabela = abrirtabela();
        // EDITAR on an existing key opens ConfigBotao already filled with that key's values, as
        // the next assertion checks.
        ConfigBotao editor = escolher(tabela, texto(tabela.get(), "Sim"), EDITAR, ConfigBotao.class);
        assertEquals("Sim", ((EditText) editor.findViewById(R.id.ettextovisivel)).getText().toString());

        ((EditText) editor.findViewById(R.id.ettextovisivel)).setText("Não");
        // Each colour button opens the palette dialog; primeiracor picks the first colour and
        // remembers it for the checks after saving.
        editor.findViewById(R.id.btcorfundo).performClick();
        int cor = primeiracor();
        editor.findViewById(R.id.btcorletra).performClick();
        int corletra = primeiracor();
        ((Spinner) editor.findViewById(R.id.sptiposintese)).setSelection(2);
        ((EditText) editor.findViewById(R.id.aclink)).setText("Comida");
        ((EditText) editor.findViewById(R.id.etlinktabelas)).setText("Comida\n\nInicio");
        ((EditText) editor.findViewById(R.id.etlinkurl)).setText("www.example.org");
        ((CheckBox) editor.findViewById(R.id.cbfechar)).setChecked(true);
        ((Spinner) editor.findViewById(R.id.sptipoescrita)).setSelection(8);
        ((SeekBar) editor.findViewById(R.id.sbpercredondo)).setProgress(40);
        ((SeekBar) editor.findViewById(R.id.sbpercentagem)).setProgress(70);
        ((EditText) editor.findViewById(R.id.etaudio)).setText("/sdcard/sons/nao.mp3");
        editor.findViewById(R.id.btok).performClick();
        voltar(tabela, editor);
        assertNotNull(texto(tabela.get(), "Não"));

        // Reopening shows the edit changed the first key in place: the table still has three keys.
        tabela = abrirtabela();
        assertEquals(3, TabelasComu.menuprincipal.get(0).botoes.size());
        Botoes b = TabelasComu.menuprincipal.get(0).botoes.get(0);
        assertEquals("Não", b.Textovisivel);
        assertEquals(cor, b.Corfundo);
        // the key's text shows the letter colour chosen
        assertEquals(corletra, texto(tabela.get(), "Não").getCurrentTextColor());
        assertEquals(2, b.Tiposintese);
        assertEquals("Comida", b.Link);
        assertEquals(Arrays.asList("Comida", "Inicio"), b.linktabelas);
        assertEquals("www.example.org", b.Linkurl);
        assertTrue(b.fechar);
        assertEquals(8, b.tipoescrita);
        assertEquals(40, b.percredondo);
        assertEquals(70, b.percentagem);
        assertEquals("/sdcard/sons/nao.mp3", b.audio.getPath());

        // cancel leaves the key as it was
        tabela = abrirtabela();
        editor = escolher(tabela, texto(tabela.get(), "Não"), EDITAR, ConfigBotao.class);
        ((EditText) editor.findViewById(R.id.ettextovisivel)).setText("Talvez");
        // Cancel finishes the editor without writing anything, so the first key still reads "Não".
        editor.findViewById(R.id.btcancelar).performClick();
        voltar(tabela, editor);
        assertEquals("Não", TabelasComu.menuprincipal.get(0).botoes.get(0).Textovisivel);
    }

    @Test
    public void configurarTabela() {
        ActivityController<TabelasComu> tabela = abrirtabela();
        ConfigMenu editor = escolher(tabela, tabela.get().findViewById(25676738), CONFIG_TABELA_FUNDO, ConfigMenu.class);

        // rename to "Casa": links naming the table in any case follow it
        ((EditText) editor.findViewById(R.id.etnome)).setText("Casa");
        // The columns row opens a dialog whose first child is a SeekBar. A progress of 4 is saved
        // as 5 columns, so again the stored value is progress plus one.
        editor.findViewById(R.id.llcolunas).performClick();
        AlertDialog colunas = ShadowAlertDialog.getLatestAlertDialog();
        ((SeekBar) ((ViewGroup) shadowOf(colunas).getView()).getChildAt(0)).setProgress(4);
        colunas.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling lets the work posted by the dialog's OK button run before the next editor step.
        shadowOf(Looper.getMainLooper()).idle();
        editor.findViewById(R.id.btcorfundoutil).performClick();
        int cor = primeiracor();
        ((CheckBox) editor.findViewById(R.id.cbaleatorio)).setChecked(true);
        ((EditText) editor.findViewById(R.id.etfrase)).setText("Olá, estou em casa");
        ((EditText) editor.findViewById(R.id.etsom)).setText("/sdcard/sons/casa.mp3");
        // a sound the player can't open is blanked by the board, so this one is known to it
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(ext + "/sons/casa.mp3"), new ShadowMediaPlayer.MediaInfo(1000, 0));
        editor.findViewById(R.id.btok).performClick();
        voltar(tabela, editor);

        // Opening again reads back what ConfigMenu saved; Inicio is still menuprincipal's first
        // table.
        abrirtabela();
        Menu casa = TabelasComu.menuprincipal.get(0);
        assertEquals("Casa", casa.Nome);
        assertEquals(5, casa.Colunas);
        assertEquals(cor, casa.Corfundo);
        assertTrue(casa.aleatorio);
        assertEquals("Olá, estou em casa", casa.frase);
        assertEquals("/sdcard/sons/casa.mp3", casa.som.getPath());
        Menu comida = TabelasComu.menuprincipal.get(1);
        // Comida's links followed the rename whatever their case: "inicio" became "Casa", and
        // ["INICIO", "Comida"] became ["Casa", "Comida"].
        assertEquals("Casa", comida.botoes.get(0).Link);
        assertEquals(Arrays.asList("Casa", "Comida"), comida.botoes.get(1).linktabelas);
    }

    @Test
    public void nomeVazioOuRepetidoNaoMuda() {
        // An empty name and "COMIDA" (the other table's name in another case) are both refused.
        // Each round reopens the board and finds Inicio's name and Comer's link unchanged.
        for (String nome : new String[]{"", "COMIDA"}) {
            ActivityController<TabelasComu> tabela = abrirtabela();
            ConfigMenu editor = escolher(tabela, tabela.get().findViewById(25676738), CONFIG_TABELA_FUNDO, ConfigMenu.class);
            ((EditText) editor.findViewById(R.id.etnome)).setText(nome);
            editor.findViewById(R.id.btok).performClick();
            voltar(tabela, editor);
            abrirtabela();
            assertEquals("Inicio", TabelasComu.menuprincipal.get(0).Nome);
            assertEquals("Comida", TabelasComu.menuprincipal.get(0).botoes.get(1).Link);
        }
    }

    @Test
    public void configurarEscritaSimbolos() {
        ActivityController<TabelasComu> tabela = abrirtabela();
        // With symbol writing off, the strip has zero height.
        assertEquals(0, tabela.get().areasimbolos.getLayoutParams().height);
        Configsimbolos editor = escolher(tabela, tabela.get().findViewById(25676738), SIMBOLOS_FUNDO, Configsimbolos.class);

        ((CheckBox) editor.findViewById(R.id.cbescritasimbolos)).setChecked(true);
        ((SeekBar) editor.findViewById(R.id.sbpercarea)).setProgress(40);
        ((SeekBar) editor.findViewById(R.id.sblinhas)).setProgress(1);
        ((SeekBar) editor.findViewById(R.id.sbpercimagem)).setProgress(19);
        editor.findViewById(R.id.btok).performClick();
        voltar(tabela, editor);

        // the strip and its cursor are sized with the new settings as soon as the board is back
        int altura = tabela.get().frame.getHeight();
        assertTrue(altura > 0);
        // The strip takes 40% of the frame, truncated. For a frame of 800 pixels that is 320.
        assertEquals((int) (altura * 0.4f), tabela.get().areasimbolos.getLayoutParams().height);
        // Each line of the strip is its height divided by the 2 lines, less a margin on both
        // sides. For a 320-pixel strip that is 160 minus 2 * margemsimbolos, and it is the height
        // the cursor must have.
        int linha = (int) (altura * 0.4f) / 2 - 2 * TabelasComu.margemsimbolos;
        assertEquals(linha, tabela.get().cursor.getLayoutParams().height);

        ActivityController<TabelasComu> reaberta = abrirtabela();
        Menu inicio = TabelasComu.menuprincipal.get(0);
        assertTrue(inicio.escritasimbolos);
        assertEquals(40, inicio.percarea);
        assertEquals(2, inicio.linhas);
        assertEquals(20, inicio.percimagem);
        // The reopened board sizes the strip from the saved percentage, so it gets the same
        // height.
        assertEquals((int) (altura * 0.4f), reaberta.get().areasimbolos.getLayoutParams().height);
    }
}
