package com.PriveTix;

import static com.PriveTix.MenuTest.avancar;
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
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.PriveTix.configuracoes.ConfigTabelas;
import com.PriveTix.configuracoes.Configuracoes;
import com.PriveTix.configuracoes.ConfiguracoesTest;
import com.Magickey.PriveTix.R;

import org.apache.commons.io.FileUtils;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipOutputStream;

@RunWith(RobolectricTestRunner.class)
public class ImportarTest
{
    static File mc, recebidos;

    // A shared file opened with the app (VIEW intent) in Importar: a keyboard, a board (the user says yes
    // to using it), a remote (yes) and a user.
    @Test
    public void importarOpensEachSharedFileType() throws Exception
    {
        preparar();
        abrir(Importar.class, teclado("meu.mcbin"), R.string.carregado_teclado, "meu");
        assertTrue(new File(mc, "Teclados/meu.mcbin").exists());
        abrir(Importar.class, zip("novo.ptmc", "magicperfis/novo.mcbin", new byte[]{1}), R.string.carregado, "novo");
        sim();
        abrir(Importar.class, zip("tv.ptmcmeo", "tv.mcbin", new byte[]{2}), R.string.carregado_comando, "tv");
        sim();
        assertTrue(new File(mc, "Comando/tv.mcbin").exists());
        File tabela = zip("b.ptmc", "magicperfis/b.mcbin", new byte[]{3});
        File util = zip("Rui.ptmcutil", "b.ptmc", FileUtils.readFileToByteArray(tabela), "utilizadores.mcbin",
                FileUtils.readFileToByteArray(new File(mc, "utilizadores.mcbin")));
        Importar importar = Arranque.abrir(Importar.class, new Intent(Intent.ACTION_VIEW, Uri.fromFile(util)));
        for (int i = 0; i < 200 && !importar.isFinishing(); i++) esperar();
        assertEquals(Activity.RESULT_OK, shadowOf(importar).getResultCode());
        Arranque.iniciar();
        assertEquals(2, PriveTix.utilizadores.size());
        assertEquals(1, PriveTix.idutilizador);
        assertEquals("b", PriveTix.utilizadores.get(0).ultimo);
        assertEquals("novo", PriveTix.utilizadores.get(1).ultimo);
        assertEquals("tv", PriveTix.utilizadores.get(1).ultimocomando);
        assertTrue(new File(mc, "magicperfis/b.mcbin").exists());
    }

    // The single-type importers on a VIEW intent: a board (yes, the user's other settings stay), a keyboard,
    // a remote.
    @Test
    public void singleTypeImportersOpenTheirFiles() throws Exception
    {
        preparar();
        Utilizador u = PriveTix.utilizadores.get(0);
        u.feedbackvar = true;
        u.numarea = 3;
        u.aprendepalavras = false;
        u.lesimbolosnoclique = false;
        u.cliqueParaComecarVar = true;
        u.tipotitulo = 1;
        u.tempolinhascolunas = 80;
        PriveTix.gravar();
        abrir(Importarperfil.class, zip("casa.ptmc", "magicperfis/casa.mcbin", new byte[]{1}), R.string.carregado, "casa");
        sim();
        assertTrue(new File(mc, "magicperfis/casa.mcbin").exists());
        abrir(ImportarTeclado.class, teclado("outro.mcbin"), R.string.carregado_teclado, "outro");
        assertTrue(new File(mc, "Teclados/outro.mcbin").exists());
        abrir(ImportarComando.class, zip("sala.ptmcmeo", "sala.mcbin", new byte[]{2}), R.string.carregado_comando, "sala");
        assertTrue(new File(mc, "Comando/sala.mcbin").exists());
        Arranque.iniciar();
        u = PriveTix.utilizadores.get(0);
        assertEquals("casa", u.ultimo);
        assertTrue(u.feedbackvar && u.cliqueParaComecarVar && !u.aprendepalavras && !u.lesimbolosnoclique);
        assertEquals(3, u.numarea);
        assertEquals(1, u.tipotitulo);
        assertEquals(80, u.tempolinhascolunas);
    }

    // ConfigTabelas: exporting base before its board was ever opened writes nothing and returns at once;
    // the export holds the table's sound, and after an import the next export still goes to the Export
    // folder.
    @Test
    public void configTabelasExportsTheTableSoundAndExportsAgainAfterAnImport() throws Exception
    {
        preparar();
        Configuracoes hub = MenuTest.hub();
        MenuTest.item((ListView) hub.findViewById(R.id.listfunc), "Tabelas de comunicação");
        final ConfigTabelas tabelas = Arranque.abrir(ConfigTabelas.class, shadowOf(hub).getNextStartedActivity());
        // the first click runs on a thread of its own (with a looper, for the toast), so that a click
        // that never returns fails the test instead of hanging it
        Thread exportar = new Thread(() -> {
            Looper.prepare();
            tabelas.findViewById(R.id.btexportar).performClick();
        });
        exportar.setDaemon(true);
        exportar.start();
        exportar.join(10000);
        assertFalse(exportar.isAlive());
        File exportado = new File(mc, "Export/base.ptmc");
        assertFalse(exportado.exists());
        assertNull(ShadowToast.getLatestToast());
        ConfiguracoesTest.quadro(mc, "base", "/sdcard/MagicContact/sons/ola.wav");
        tabelas.findViewById(R.id.btexportar).performClick();
        assertNotNull(ShadowToast.getLatestToast());
        assertNotNull(new ZipFile(exportado).getEntry("sons/ola.wav"));
        tabelas.findViewById(R.id.btimportar).performClick();
        Intent escolhido = ConfiguracoesTest.escolher(tabelas, null, "MagicContact", "Export", "base.ptmc");
        shadowOf(tabelas).receiveResult(shadowOf(tabelas).getNextStartedActivityForResult().intent, Activity.RESULT_OK, escolhido);
        Intent importar = shadowOf(tabelas).getNextStartedActivity();
        ConfiguracoesTest.importar(importar);
        shadowOf(tabelas).receiveResult(importar, Activity.RESULT_OK, new Intent());
        exportado.delete();
        tabelas.findViewById(R.id.btexportar).performClick();
        assertTrue(exportado.exists());
    }

    // A board named with brackets when one of that name is there already: the old board stays as it was
    // and the new one is kept beside it under a name of its own.
    @Test
    public void importarperfilKeepsTheBoardOfTheSameName() throws Exception
    {
        preparar();
        File antigo = new File(mc, "magicperfis/Sala (2).mcbin");
        FileUtils.writeByteArrayToFile(antigo, new byte[]{9});
        File tabela = zip("Sala (2).ptmc", "magicperfis/Sala (2).mcbin", new byte[]{1});
        Arranque.abrir(Importarperfil.class, new Intent(Intent.ACTION_VIEW, Uri.fromFile(tabela)));
        for (int i = 0; i < 200 && ShadowAlertDialog.getLatestAlertDialog() == null; i++) esperar();
        assertNotNull(ShadowAlertDialog.getLatestAlertDialog());
        assertArrayEquals(new byte[]{9}, FileUtils.readFileToByteArray(antigo));
        assertEquals(2, new File(mc, "magicperfis").list((d, n) -> n.startsWith("Sala (2)")).length);
    }

    // Boards zipped with a sound at the top level, or with a folder entry, are imported.
    @Test
    public void importarperfilTakesBoardsZippedWithLooseFilesAndFolders() throws Exception
    {
        preparar();
        abrir(Importarperfil.class, zip("x.ptmc", "som.wav", new byte[]{5}, "magicperfis/x.mcbin", new byte[]{1}),
                R.string.carregado, "x");
        assertTrue(new File(mc, "magicperfis/x.mcbin").exists());
        abrir(Importarperfil.class, zip("y.ptmc", "magicperfis/y.mcbin", new byte[]{1}, "sons/", new byte[0]),
                R.string.carregado, "y");
        assertTrue(new File(mc, "magicperfis/y.mcbin").exists());
    }

    // A board with a long name imported twice (yes both times): the second gets a suffix, and the user's
    // other settings stay.
    @Test
    public void importarperfilKeepsTheUserSettingsWhenALongNamedBoardComesAgain() throws Exception
    {
        preparar();
        Utilizador u = PriveTix.utilizadores.get(0);
        int tipoteclado = u.tipoteclado, raio = u.raio;
        String nome = "Tabela da sala com as letras maiores 040";
        File tabela = zip(nome + ".ptmc", "magicperfis/" + nome + ".mcbin", new byte[]{1});
        abrir(Importarperfil.class, tabela, R.string.carregado, nome);
        sim();
        AlertDialog primeira = ShadowAlertDialog.getLatestAlertDialog();
        Arranque.abrir(Importarperfil.class, new Intent(Intent.ACTION_VIEW, Uri.fromFile(tabela)));
        for (int i = 0; i < 200 && ShadowAlertDialog.getLatestAlertDialog() == primeira; i++) esperar();
        sim();
        Arranque.iniciar();
        u = PriveTix.utilizadores.get(0);
        assertEquals(tipoteclado, u.tipoteclado);
        assertEquals(raio, u.raio);
    }

    // A user package holding one file only: the import stops and the users stay as they were.
    @Test
    public void importarStopsOnAUserPackageWithOneFile() throws Exception
    {
        preparar();
        File ficheiro = new File(mc, "utilizadores.mcbin");
        byte[] antes = FileUtils.readFileToByteArray(ficheiro);
        abrir(Importar.class, zip("Rui.ptmcutil", "utilizadores.mcbin", antes), R.string.ficheiro_inv, "");
        assertArrayEquals(antes, FileUtils.readFileToByteArray(ficheiro));
    }

    static void preparar() throws Exception
    {
        Arranque.iniciar();
        mc = new File(Environment.getExternalStorageDirectory(), "MagicContact");
        recebidos = new File(Environment.getExternalStorageDirectory(), "Download");
        recebidos.mkdirs();
    }

    // the importer on a VIEW intent for the file, until it shows the message for nome
    static void abrir(Class<? extends Activity> classe, File ficheiro, int mensagem, String nome) throws Exception
    {
        Activity a = Arranque.abrir(classe, new Intent(Intent.ACTION_VIEW, Uri.fromFile(ficheiro)));
        String esperada = a.getString(mensagem).replace("xpto", nome);
        LinearLayout ll = (LinearLayout) a.findViewById(R.id.ll);
        for (int i = 0; i < 200 && !esperada.equals(((TextView) ll.getChildAt(ll.getChildCount() - 1)).getText().toString()); i++)
            esperar();
        assertEquals(esperada, ((TextView) ll.getChildAt(ll.getChildCount() - 1)).getText().toString());
    }

    static void esperar() throws InterruptedException
    {
        Thread.sleep(20);
        avancar(1000);
    }

    static void sim()
    {
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    static File teclado(String nome) throws Exception
    {
        File f = new File(recebidos, nome);
        FileUtils.copyFile(new File(mc, "Teclados/tecladoabcd.mcbin"), f);
        return f;
    }

    // a zip of name, content pairs
    static File zip(String nome, Object... entradas) throws Exception
    {
        File f = new File(recebidos, nome);
        ZipOutputStream z = new ZipOutputStream(new FileOutputStream(f));
        for (int i = 0; i < entradas.length; i += 2)
        {
            z.putNextEntry(new ZipEntry((String) entradas[i]));
            z.write((byte[]) entradas[i + 1]);
        }
        z.close();
        return f;
    }
}
