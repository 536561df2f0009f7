/*
 * Tests the settings hub and the screens it opens: the hub's own dialogs, users, keyboard and
 * phrases, internet favourites and quick keys. It drives them through their lists and dialogs,
 * then reloads with Arranque.iniciar or reopens a screen, to check that each value was saved and
 * is read back. The shared helpers work on whatever was started or shown last. abrir takes the
 * next started activity and opens it, dialogo and escrever answer the latest dialog, and procura
 * finds a view inside it. escolher and importar play the DirectoryPicker and Importar steps that
 * the user import needs, and manualOnline and descarregado play the download manager for the
 * online manual. Some of these helpers are public or package-level for use elsewhere.
 */
package com.PriveTix.configuracoes;

import static com.PriveTix.MenuTest.avancar;
import static com.PriveTix.MenuTest.hub;
import static com.PriveTix.MenuTest.item;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DownloadManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.SeekBar;

import com.PriveTix.Arranque;
import com.PriveTix.Conrapid;
import com.PriveTix.Grupo;
import com.PriveTix.Importar;
import com.PriveTix.Final.Menuinicial;
import com.PriveTix.MenuTest;
import com.PriveTix.PriveTix;
import com.PriveTix.Utilizador;
import com.Magickey.PriveTix.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.util.ReflectionHelpers;

import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class ConfiguracoesTest
{
    // The hub's own dialogs change the user's setting, the hub shows it, and it is in the saved file;
    // About opens the technical sheet.
    @Test
    public void hubDialogsChangeAndSaveTheSettings() throws Exception
    {
        // Sets the sleep time with seek bar progress 2, shown as 3 minutes and saved as 180000 ms;
        // feedback set to yes, settings access to no, and the gallery's auto slideshow to no.
        Configuracoes hub = hub();
        ListView conf = (ListView) hub.findViewById(R.id.listconf);
        item(conf, texto(R.string.sleep));
        dialogo(DialogInterface.BUTTON_POSITIVE, 2);
        item(conf, texto(R.string.feedback));
        dialogo(DialogInterface.BUTTON_POSITIVE, -1);
        item(conf, texto(R.string.acessoconfig));
        dialogo(DialogInterface.BUTTON_NEGATIVE, -1);
        item((ListView) hub.findViewById(R.id.listfunc), texto(R.string.func_galeria));
        dialogo(DialogInterface.BUTTON_NEGATIVE, -1);
        ListView sobre = (ListView) hub.findViewById(R.id.listSobre);
        // Row 2 of the About list opens the technical sheet.
        sobre.performItemClick(null, 2, 1);
        abrir(hub, FichaTecnica.class);
        // Regaining focus makes the hub rebuild its value lines, which the assertions below then
        // read.
        hub.onWindowFocusChanged(true);
        assertEquals("3 " + texto(R.string.minuto), opcao(conf, texto(R.string.sleep)));
        assertEquals(texto(R.string.sim), opcao(conf, texto(R.string.feedback)));
        assertEquals(texto(R.string.nao), opcao(conf, texto(R.string.acessoconfig)));
        assertEquals(texto(R.string.display_auto) + " - " + texto(R.string.nao),
                opcao((ListView) hub.findViewById(R.id.listfunc), texto(R.string.func_galeria)));
        // Reloads through Menuinicial as the settings are left, then checks the saved values on
        // the loaded user.
        Menuinicial menu = Arranque.abrir(Menuinicial.class, MenuTest.sairDasConfiguracoes());
        Utilizador u = PriveTix.utilizadores.get(PriveTix.idutilizador);
        assertEquals(180000, u.tempodesliga);
        assertTrue(u.feedback);
        assertFalse(u.acessoconfig);
        assertFalse(u.slideshow);
        while (shadowOf(menu).getNextStartedActivity() != null) ;
        MenuTest.botoes(menu).get(0).performLongClick();
        // With settings access off, a long press on the first button starts nothing.
        assertNull(shadowOf(menu).getNextStartedActivity());
    }

    // Users: add one, choose, delete (never the last); export a user with its board (and the board's
    // sound) and import it back through DirectoryPicker and Importar, after the manual was opened online;
    // then export again.
    @Test
    public void usersAddChooseDeleteExportAndImport() throws Exception
    {
        File mc = new File(Environment.getExternalStorageDirectory(), "MagicContact");
        Configuracoes hub = hub();
        // Writes a board named base whose table refers to sons/ola.wav, so the user export has a
        // board and a sound to carry.
        quadro(mc, "base", "/sdcard/MagicContact/sons/ola.wav");
        manualOnline(hub, mc);
        ((ListView) hub.findViewById(R.id.listUtil)).performItemClick(null, 1, 0);
        Configutil util = abrir(hub, Configutil.class);
        util.findViewById(R.id.btexportar).performClick();
        File exportado = new File(mc, "Export/Utilizador.ptmcutil");
        assertTrue(exportado.exists());
        util.getSupportActionBar().getCustomView().findViewById(R.id.iBadd).performClick();
        escrever("Ana");
        // The added user Ana becomes the current one, with id 1.
        avancar(500);
        ListView lista = (ListView) util.findViewById(R.id.listUtil);
        assertEquals(2, lista.getAdapter().getCount());
        assertEquals(1, Configuracoes.idutilizador);
        lista.performItemClick(null, 0, 0);
        assertEquals(0, Configuracoes.idutilizador);
        // Deletes row 0 (Utilizador) after confirming; the next delete, on the only user left, is
        // refused with the invalid-operation dialog.
        lista.getAdapter().getView(0, null, lista).findViewById(R.id.imgdelete).performClick();
        dialogo(DialogInterface.BUTTON_POSITIVE, -1);
        avancar(500);
        lista.getAdapter().getView(0, null, lista).findViewById(R.id.imgdelete).performClick();
        assertEquals(texto(R.string.operacao_invalida), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());
        assertEquals(1, Configuracoes.utilizadores.size());
        assertEquals("Ana", Configuracoes.utilizadores.get(0).nome);
        // Removes the board and the sound, so only the import can bring them back.
        new File(mc, "magicperfis/base.mcbin").delete();
        new File(mc, "sons/ola.wav").delete();

        util.findViewById(R.id.btimportar).performClick();
        Intent escolhido = escolher(util, "ptmcutil", "MagicContact", "Export", "Utilizador.ptmcutil");
        // The for-result request is still queued because escolher only peeked at it;
        // DirectoryPicker's result goes to Configutil, which then starts Importar with the path.
        shadowOf(util).receiveResult(shadowOf(util).getNextStartedActivityForResult().intent, Activity.RESULT_OK, escolhido);
        Intent importar = shadowOf(util).getNextStartedActivity();
        assertEquals(exportado.getPath(), importar.getStringExtra("caminho_import"));
        importar(importar);
        // Importar's result returns to Configutil, so its list and the user list refresh.
        shadowOf(util).receiveResult(importar, Activity.RESULT_OK, new Intent());
        avancar(500);
        assertEquals(2, lista.getAdapter().getCount());
        // The imported user is put at index 0, ahead of Ana, with base as its last board.
        assertEquals("Utilizador", Configuracoes.utilizadores.get(0).nome);
        assertEquals("base", Configuracoes.utilizadores.get(0).ultimo);
        assertTrue(new File(mc, "magicperfis/base.mcbin").exists());
        assertTrue(new File(mc, "sons/ola.wav").exists());

        // Deletes the export and runs it again from row 0, then reloads to check that both users
        // were saved in that order.
        exportado.delete();
        lista.performItemClick(null, 0, 0);
        util.findViewById(R.id.btexportar).performClick();
        assertTrue(exportado.exists());
        Arranque.iniciar();
        assertEquals("Utilizador", PriveTix.utilizadores.get(0).nome);
        assertEquals("Ana", PriveTix.utilizadores.get(1).nome);
    }

    // A user added with a 60-character name: the name is cut to 50 and the users file still loads.
    @Test
    public void longUserNameIsCutAndTheUsersFileStaysReadable() throws Exception
    {
        Configuracoes hub = hub();
        ((ListView) hub.findViewById(R.id.listUtil)).performItemClick(null, 1, 0);
        Configutil util = abrir(hub, Configutil.class);
        util.getSupportActionBar().getCustomView().findViewById(R.id.iBadd).performClick();
        String nome = "Ana Maria da Conceição Ferreira dos Santos Pereira Gonçalves";
        escrever(nome);
        avancar(500);
        // The reload must still give 2 users, the first with its name, last board and empty quick
        // keys, so the long name did not spoil the records after it.
        Arranque.iniciar();
        assertEquals(2, PriveTix.utilizadores.size());
        assertEquals("Utilizador", PriveTix.utilizadores.get(0).nome);
        assertEquals("base", PriveTix.utilizadores.get(0).ultimo);
        assertEquals(0, PriveTix.utilizadores.get(0).teclasrapid.size());
        // Only the first 50 characters are kept.
        assertEquals(nome.substring(0, 50), PriveTix.utilizadores.get(1).nome);
    }

    // a board with one table whose sound is som
    public static void quadro(File mc, String nome, String som) throws Exception
    {
        new File(mc, "magicperfis").mkdirs();
        byte[] menu = new byte[722];
        // Puts the sound path's characters into the second byte of each 2-byte pair, at the end of
        // the block; a 33-character path takes bytes 656 to 721.
        for (int i = 0; i < som.length(); i++) menu[722 - 2 * som.length() + 2 * i + 1] = (byte) som.charAt(i);
        DataOutputStream f = new DataOutputStream(new FileOutputStream(new File(mc, "magicperfis/" + nome + ".mcbin")));
        // The first int is the block length, 722, and the block and a trailing 0 follow the other
        // two ints.
        f.writeInt(722);
        f.writeInt(1430);
        f.writeInt(1);
        f.write(menu);
        f.writeInt(0);
        f.close();
        new File(mc, "sons").mkdirs();
        new FileOutputStream(new File(mc, "sons/ola.wav")).write(new byte[]{1, 2, 3});
    }

    // the manual item with a network: the download manager's file is opened
    // A users file that can't be read (here empty) is replaced by the bundled one: the settings open
    // with its user instead of crashing.
    @Test
    public void unreadableUsersFileGivesWayToTheBundledOne() throws Exception
    {
        Arranque.iniciar();
        File utilizadores = new File(Environment.getExternalStorageDirectory(), "MagicContact/utilizadores.mcbin");
        String nome = PriveTix.utilizadores.get(0).nome;
        // A zero-length users file cannot be read; clearing the static list makes the hub load it
        // from disk.
        new FileOutputStream(utilizadores).close();
        Configuracoes.utilizadores.clear();
        Configuracoes hub = Robolectric.buildActivity(Configuracoes.class).setup().get();
        // Row 1 of the users list shows the bundled user's name in its Opcao value.
        assertEquals(nome, ((Map<?, ?>) ((ListView) hub.findViewById(R.id.listUtil)).getAdapter().getItem(1)).get("Opcao"));
        // The users file is rewritten, more than 12 bytes long.
        assertTrue(utilizadores.length() > 12);
    }

    // The manual online: nothing opens while it downloads or when the download fails; once a download
    // ends well the PDF opens.
    static void manualOnline(Configuracoes hub, final File mc)
    {
        // Gives each network a type name of WIFI or MOBILE that matches its type, so the hub sees
        // a named connection.
        for (NetworkInfo ni : ((ConnectivityManager) hub.getSystemService(Activity.CONNECTIVITY_SERVICE)).getAllNetworkInfo())
            ReflectionHelpers.setField(ni, "mTypeName", ni.getType() == ConnectivityManager.TYPE_WIFI ? "WIFI" : "MOBILE");
        final DownloadManager dm = (DownloadManager) hub.getSystemService(Activity.DOWNLOAD_SERVICE);
        // Waits off the main thread for the first download request, then creates the manual file.
        new Thread()
        {
            public void run()
            {
                try
                {
                    while (shadowOf(dm).getRequestCount() == 0) Thread.sleep(10);
                    new File(mc, "MagicContact_Manual.pdf").createNewFile(); // the download has begun
                } catch (Exception e)
                {
                }
            }
        }.start();
        ListView sobre = (ListView) hub.findViewById(R.id.listSobre);
        // Row 3 of About asks for the manual: the download starts and nothing opens yet, nor after
        // a failed download.
        sobre.performItemClick(null, 3, 2);
        assertNull(shadowOf(hub).getNextStartedActivity());
        descarregado(hub, dm, DownloadManager.STATUS_FAILED);
        assertNull(shadowOf(hub).getNextStartedActivity());
        // A second request, ended as successful, opens the file with the PDF type.
        sobre.performItemClick(null, 3, 2);
        descarregado(hub, dm, DownloadManager.STATUS_SUCCESSFUL);
        assertEquals("application/pdf", shadowOf(hub).getNextStartedActivity().getType());
    }

    // the download manager ends the newest download with this status and says so
    static void descarregado(Activity hub, DownloadManager dm, int estado)
    {
        long id = 0;
        android.database.Cursor c = dm.query(new DownloadManager.Query());
        while (c.moveToNext()) id = Math.max(id, c.getLong(c.getColumnIndex(DownloadManager.COLUMN_ID)));
        c.close();
        // Sets that request's status, then broadcasts the completion with its id; idling lets the
        // hub's receiver handle it.
        shadowOf(shadowOf(dm).getRequest(id)).setStatus(estado);
        hub.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, id));
        shadowOf(Looper.getMainLooper()).idle();
    }

    // DirectoryPicker as the caller starts it, the user opening each folder and choosing the file;
    // returns the result that reaches the caller
    public static Intent escolher(Activity chamador, String terminacao, String... caminho)
    {
        // Peeks without taking, so the caller's queue still holds the request afterwards.
        Intent pedido = shadowOf(chamador).peekNextStartedActivityForResult().intent;
        assertEquals(DirectoryPicker.class.getName(), pedido.getComponent().getClassName());
        assertEquals(terminacao, pedido.getStringExtra("terminacao"));
        java.util.ArrayList<DirectoryPicker> abertos = new java.util.ArrayList<DirectoryPicker>();
        for (String nome : caminho)
        {
            // Each folder name opens a picker from the intent the previous picker started, the
            // first one from the caller's request.
            DirectoryPicker picker = Arranque.abrir(DirectoryPicker.class, pedido);
            abertos.add(picker);
            int p = 0;
            while (!nome.equals(picker.getListAdapter().getItem(p))) p++;
            picker.getListView().performItemClick(null, p, p);
            pedido = shadowOf(picker).getNextStartedActivity();
        }
        // The last picker's result, set when the file was chosen, is fed back to each earlier
        // picker in reverse order, and each one sets its own result from it.
        Intent resultado = shadowOf(abertos.get(abertos.size() - 1)).getResultIntent();
        for (int i = abertos.size() - 2; i >= 0; i--)
        {
            shadowOf(abertos.get(i)).receiveResult(shadowOf(abertos.get(i)).getNextStartedActivityForResult().intent,
                    Activity.RESULT_OK, resultado);
            resultado = shadowOf(abertos.get(i)).getResultIntent();
        }
        // The first picker's result, the one the caller receives.
        return resultado;
    }

    // Importar as started, let run until it finishes
    public static Importar importar(Intent intent) throws Exception
    {
        Importar importar = Arranque.abrir(Importar.class, intent);
        // Each round sleeps 20 ms and advances 1 s of looper time, for up to 200 rounds, until
        // Importar is finishing.
        for (int i = 0; i < 200 && !importar.isFinishing(); i++)
        {
            Thread.sleep(20);
            avancar(1000);
        }
        return importar;
    }

    // Keyboard settings: choose and delete a keyboard, title, suggestions, height, text size, learning;
    // then a phrase in ConfigFrases; PriveTix loads them for the keyboard.
    @Test
    public void keyboardSettingsAndPhrasesAreSavedAndLoaded() throws Exception
    {
        Configuracoes hub = hub();
        item((ListView) hub.findViewById(R.id.listconf), texto(R.string.teclado));
        ConfigTeclado teclado = abrir(hub, ConfigTeclado.class);
        ListView lista = (ListView) teclado.findViewById(R.id.listteclados);
        // Chooses tecladoabcd, then deletes tecladoqwerty after confirming; its row and its file
        // must both be gone.
        lista.performItemClick(null, teclado(lista, "tecladoabcd"), teclado(lista, "tecladoabcd"));
        avancar(500);
        lista.getAdapter().getView(teclado(lista, "tecladoqwerty"), null, lista).findViewById(R.id.imgdelete).performClick();
        dialogo(DialogInterface.BUTTON_POSITIVE, -1);
        avancar(500);
        assertEquals(-1, teclado(lista, "tecladoqwerty"));
        // Small title size is saved as 1.
        teclado.findViewById(R.id.radiopequeno).performClick();
        ListView sug = (ListView) teclado.findViewById(R.id.listsug);
        sug.performItemClick(null, 0, 0);
        // Suggestion row 0 with progress 6 gives 6 suggestions; row 3 answered no turns learning
        // off.
        dialogo(DialogInterface.BUTTON_POSITIVE, 6);
        sug.performItemClick(null, 3, 3);
        dialogo(DialogInterface.BUTTON_NEGATIVE, -1);
        ListView area = (ListView) teclado.findViewById(R.id.listarea);
        area.performItemClick(null, 0, 0);
        // Area row 0 with progress 20 is read back as a keyboard height of 60, and row 1 with
        // progress 10 as a text size of 30.
        dialogo(DialogInterface.BUTTON_POSITIVE, 20);
        area.performItemClick(null, 1, 1);
        dialogo(DialogInterface.BUTTON_POSITIVE, 10);
        // Suggestion row 1 opens ConfigFrases, where two phrases are added.
        sug.performItemClick(null, 1, 1);
        ConfigFrases frases = abrir(teclado, ConfigFrases.class);
        for (String frase : new String[]{"bom dia", "adeus"})
        {
            frases.getSupportActionBar().getCustomView().findViewById(R.id.iBadd).performClick();
            escrever(frase);
        }
        avancar(500);
        Arranque.iniciar();
        Utilizador u = PriveTix.utilizadores.get(PriveTix.idutilizador);
        assertEquals("tecladoabcd", u.nometeclado);
        assertFalse(new File(Environment.getExternalStorageDirectory(), "MagicContact/Teclados/tecladoqwerty.mcbin").exists());
        assertEquals(1, u.tipotitulo);
        assertEquals(6, PriveTix.sugest);
        assertFalse(u.aprendepalavras);
        assertEquals(60, u.percteclado);
        assertEquals(30, u.tamtextoteclado);
        assertEquals(2, PriveTix.numerodefrases);
        // The phrases are read back with adeus first, although bom dia was added first.
        assertEquals("adeus", PriveTix.frases[0]);
        assertEquals("bom dia", PriveTix.frases[1]);
    }

    // Internet: a favourite site added in ConfigLinks (from ConfigNet) and the pointer speed level.
    @Test
    public void favouriteSitesAndPointerSpeedAreSavedAndLoaded() throws Exception
    {
        Configuracoes hub = hub();
        ListView func = (ListView) hub.findViewById(R.id.listfunc);
        item(func, "Internet");
        ConfigNet net = abrir(hub, ConfigNet.class);
        ListView lista = (ListView) net.findViewById(R.id.listNet);
        lista.performItemClick(null, 1, 1);
        // Net row 1 with progress 7 is read back as tempo1 30 and velo1 3; row 0 opens
        // ConfigLinks.
        dialogo(DialogInterface.BUTTON_POSITIVE, 7);
        lista.performItemClick(null, 0, 0);
        ConfigLinks links = abrir(net, ConfigLinks.class);
        links.getSupportActionBar().getCustomView().findViewById(R.id.iBadd).performClick();
        escrever("noticias.example");
        avancar(500);
        // a default site added again only gains weight
        links.getSupportActionBar().getCustomView().findViewById(R.id.iBadd).performClick();
        escrever("partner.example");
        avancar(500);
        hub.onWindowFocusChanged(true);
        // The new site and the default ones make 4 favourites, shown by the hub after focus and
        // read back as 4 links.
        assertEquals("4 " + texto(R.string.favoritos_configurados), opcao(func, "Internet"));
        Arranque.iniciar();
        Utilizador u = PriveTix.utilizadores.get(PriveTix.idutilizador);
        assertEquals(30, u.tempo1);
        assertEquals(3, u.velo1);
        assertEquals(4, PriveTix.numerodelinks);
        assertTrue(java.util.Arrays.asList(PriveTix.links).contains("noticias.example"));
        // The default site added again goes to weight 11 instead of being added twice.
        assertEquals(11, u.favoritospeso[java.util.Arrays.asList(u.favoritos).indexOf("partner.example")]);
    }

    // Quick keys: the type changed in the key editor (which cuts a group to one contact) is undone by
    // its cancel button and by Back.
    @Test
    public void quickKeyEditCancelledOrLeftWithBackKeepsTypeAndContacts() throws Exception
    {
        Configuracoes hub = hub();
        String[] contactos = {"Ana;911111111", "Rui;922222222"};
        // A quick key of type 0 holding a group of two contacts.
        Conrapid chave = new Conrapid(0, "Olá", "Família", new Grupo("Família", contactos));
        Configuracoes.utilizadores.get(Configuracoes.idutilizador).teclasrapid.add(chave);
        ConfigRapid rapid = Arranque.abrir(ConfigRapid.class, new Intent(hub, ConfigRapid.class));
        ListView lista = (ListView) rapid.findViewById(R.id.listRapid);
        // The first pass leaves with the cancel button, the second with Back.
        for (boolean voltar : new boolean[]{false, true})
        {
            lista.getChildAt(0).findViewById(R.id.tvnome).performClick();
            Configtecla tecla = abrir(rapid, Configtecla.class);
            ((RadioButton) ((RadioGroup) tecla.findViewById(R.id.radioGroup1)).getChildAt(2)).performClick();
            if (voltar)
            {
                tecla.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
                tecla.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
            } else tecla.findViewById(R.id.btcancelar).performClick();
            assertTrue(tecla.isFinishing());
            assertEquals(0, chave.tipo);
            assertArrayEquals(contactos, chave.grupo.contactos);
        }
    }

    // the position of a keyboard in ConfigTeclado's list
    static int teclado(ListView lista, String nome)
    {
        // Returns the keyboard's position by util title, or -1 when no row has that title.
        for (int p = 0; p < lista.getAdapter().getCount(); p++)
            if (((util) lista.getAdapter().getItem(p)).title.equals(nome)) return p;
        return -1;
    }

    // the screen the origin started, opened with that intent
    static <T extends Activity> T abrir(Activity origem, Class<T> classe)
    {
        // Takes the next started activity, checks its class, and opens it with that same intent.
        Intent i = shadowOf(origem).getNextStartedActivity();
        assertEquals(classe.getName(), i.getComponent().getClassName());
        return Arranque.abrir(classe, i);
    }

    // the latest dialog: the seek bar in it (if any) set, then a button
    static void dialogo(int botao, int progresso)
    {
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        // A negative progress means the dialog has no seek bar to set.
        if (progresso >= 0) procura(shadowOf(d).getView(), SeekBar.class).setProgress(progresso);
        d.getButton(botao).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    static void escrever(String texto)
    {
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        // Types into the first EditText found in the latest dialog and confirms it.
        procura(shadowOf(d).getView(), EditText.class).setText(texto);
        d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Depth-first search that returns the first view of the class, the root included, or null.
     */
    static <T extends View> T procura(View v, Class<T> classe)
    {
        if (classe.isInstance(v)) return classe.cast(v);
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
            {
                T t = procura(((ViewGroup) v).getChildAt(i), classe);
                if (t != null) return t;
            }
        return null;
    }

    // the value line of a settings list row
    static String opcao(ListView lista, String titulo)
    {
        for (int p = 0; p < lista.getAdapter().getCount(); p++)
            if (lista.getAdapter().getItem(p) instanceof Map && titulo.equals(((Map) lista.getAdapter().getItem(p)).get("Menu")))
                return String.valueOf(((Map) lista.getAdapter().getItem(p)).get("Opcao"));
        return null;
    }

    static String texto(int id)
    {
        return RuntimeEnvironment.getApplication().getString(id);
    }
}
