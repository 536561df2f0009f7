package com.PriveTix.Final;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Environment;

import com.Magickey.PriveTix.R;
import com.PriveTix.Arranque;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

// Documents: Ficheiros lists the PDFs on storage by folder, LerFicheiro pages through one.
@RunWith(RobolectricTestRunner.class)
@Config(shadows = Midia.Aviso.class)
public class FicheirosTest
{
	File relatorio;

	@Before
	public void arrancar() throws Exception
	{
		Arranque.iniciar();
		Midia.instalar();
		relatorio = pdf("Documents/Trabalho/relatorio.pdf", 5);
		pdf("Download/manual.pdf", 2);
		Midia.por("Download/notas.txt", null);
	}

	static File pdf(String caminho, int paginas) throws Exception
	{
		File f = new File(Environment.getExternalStorageDirectory(), caminho);
		f.getParentFile().mkdirs();
		PDDocument d = new PDDocument();
		for (int i = 0; i < paginas; i++) d.addPage(new PDPage());
		d.save(f);
		d.close();
		return f;
	}

	static String s(int id)
	{
		return RuntimeEnvironment.getApplication().getString(id);
	}

	static void ver(Activity a, String texto)
	{
		assertNotNull(texto, Midia.texto(a.getWindow().getDecorView(), texto));
	}

	static Intent ler()
	{
		Intent i = new Intent(RuntimeEnvironment.getApplication(), LerFicheiro.class);
		i.putExtra("caminho", Environment.getExternalStorageDirectory() + "/Documents/Trabalho/relatorio.pdf");
		i.putExtra("nome", "relatorio.pdf");
		return i;
	}

	// The root lists the folders holding PDFs; a folder lists its PDFs, anterior goes back up,
	// and a PDF opens in LerFicheiro.
	@Test
	public void ficheirosMostraOsPdfsPorPastaEAbreUm() throws Exception
	{
		Ficheiros f = Arranque.abrir(Ficheiros.class, new Intent(RuntimeEnvironment.getApplication(), Ficheiros.class));
		ver(f, "Trabalho");
		ver(f, "Download");
		Midia.tocar(f, "Download");
		ver(f, "manual.pdf");
		assertNull(Midia.texto(f.getWindow().getDecorView(), "notas.txt"));
		Midia.tocar(f, s(R.string.anterior));
		Midia.tocar(f, "Trabalho");
		Midia.tocar(f, "relatorio.pdf");
		Intent i = Midia.seguinte(f);
		assertEquals(LerFicheiro.class.getName(), i.getComponent().getClassName());
		assertEquals(relatorio.getAbsolutePath(), i.getStringExtra("caminho"));
	}

	// The page label shows n / N, also when the PDF has loaded before the screen is drawn; the keys
	// move by page, to the first page and by half a screen, and warn at the start.
	@Test
	public void lerFicheiroPassaAsPaginas() throws Exception
	{
		ActivityController<LerFicheiro> k = Robolectric.buildActivity(LerFicheiro.class, ler()).setup();
		Midia.esperar(500);
		k.windowFocusChanged(true);
		LerFicheiro l = k.get();
		ver(l, "1 / 5");
		Midia.tocar(l, s(R.string.pag_anterior));
		assertEquals(s(R.string.aviso_inicio), ShadowToast.getTextOfLatestToast());
		Midia.tocar(l, s(R.string.pag_seguinte));
		Midia.tocar(l, s(R.string.pag_seguinte));
		ver(l, "3 / 5");
		Midia.tocar(l, s(R.string.pag_anterior));
		ver(l, "2 / 5");
		Midia.tocar(l, s(R.string.pagini));
		ver(l, "1 / 5");
		Midia.tocar(l, s(R.string.baixo));
		ver(l, "2 / 5");
		Midia.tocar(l, s(R.string.cima));
		ver(l, "1 / 5");
	}

	// irpara asks Teclado123 for a page (up to the page count) and LerFicheiro goes there; the page
	// stays shown when the screen is drawn again on its return.
	@Test
	public void lerFicheiroVaiParaAPaginaEscritaNoTeclado123() throws Exception
	{
		ActivityController<LerFicheiro> k = Midia.ecra(LerFicheiro.class, ler());
		LerFicheiro l = k.get();
		Midia.esperar(500);
		Midia.tocar(l, s(R.string.irpara));
		Intent pedido = shadowOf(l).getNextStartedActivityForResult().intent;
		assertEquals(5, pedido.getIntExtra("paginas", 0));
		k.pause();
		Teclado123 t = Arranque.abrir(Teclado123.class, pedido);
		Midia.tocar(t, "6");
		Midia.tocar(t, "4");
		Midia.tocar(t, "OK");
		assertEquals(Activity.RESULT_OK, shadowOf(t).getResultCode());
		shadowOf(l).receiveResult(pedido, shadowOf(t).getResultCode(), shadowOf(t).getResultIntent());
		k.resume();
		k.windowFocusChanged(true);
		Midia.esperar(100);
		ver(l, "4 / 5");
	}

	// eliminar asks; sim deletes the PDF and returns to Ficheiros, which no longer lists it.
	@Test
	public void lerFicheiroEliminaEFicheirosDeixaDeOListar() throws Exception
	{
		ActivityController<Ficheiros> kf = Midia.ecra(Ficheiros.class, new Intent(RuntimeEnvironment.getApplication(), Ficheiros.class));
		Ficheiros f = kf.get();
		Midia.tocar(f, "Trabalho");
		Midia.tocar(f, "relatorio.pdf");
		kf.pause().stop();
		LerFicheiro l = Arranque.abrir(LerFicheiro.class, Midia.seguinte(f));
		Midia.esperar(500);
		Midia.tocar(l, s(R.string.eliminar));
		ver(l, s(R.string.perg_del_doc));
		Midia.tocar(l, s(R.string.sim));
		assertFalse(relatorio.exists());
		assertTrue(l.isFinishing());
		kf.restart().start().resume();
		kf.windowFocusChanged(true);
		assertNull(Midia.texto(f.getWindow().getDecorView(), "relatorio.pdf"));
	}
}
