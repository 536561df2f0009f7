package com.PriveTix.Final;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;

import com.Magickey.PriveTix.R;
import com.PriveTix.Arranque;
import com.PriveTix.PriveTix;
import com.PriveTix.Utilizador;
import com.PriveTix.escritasimbolos.TabelasComu;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDisplay;
import org.robolectric.shadows.ShadowWebView;

import java.util.Calendar;

// Web and Favoritos: the pages are the WebView's (a shadow here), asserted on what the app asks
// it to load.
@RunWith(RobolectricTestRunner.class)
@Config(shadows = WebTest.Pagina.class)
public class WebTest
{
	// a loaded page 3000 px tall at scale 1, whose focused field takes what is typed
	@Implements(WebView.class)
	public static class Pagina extends ShadowWebView
	{
		static StringBuilder escrito = new StringBuilder();

		@Implementation
		protected int getContentHeight() { return 3000; }

		@Implementation
		protected float getScale() { return 1f; }

		@Implementation
		protected boolean dispatchKeyEvent(KeyEvent e)
		{
			if (e.getAction() == KeyEvent.ACTION_DOWN) escrito.append((char) e.getUnicodeChar(e.getMetaState()));
			return true;
		}
	}

	@Before
	public void arrancar() throws Exception
	{
		Arranque.iniciar();
		Pagina.escrito.setLength(0);
		Web.textoescrever = "";
	}

	static String s(int id)
	{
		return RuntimeEnvironment.getApplication().getString(id);
	}

	static ActivityController<Web> web(String link, boolean tabelas)
	{
		Intent i = new Intent(RuntimeEnvironment.getApplication(), Web.class);
		i.putExtra("link", link);
		if (tabelas) i.putExtra("tabelas", true);
		ActivityController<Web> k = Midia.ecra(Web.class, i);
		// the page finishes loading
		shadowOf(k.get().web).getWebChromeClient().onProgressChanged(k.get().web, 100);
		return k;
	}

	static String aberto(android.app.Activity a)
	{
		return shadowOf(a).getNextStartedActivity().getComponent().getClassName();
	}

	// An address loads as given (https too), or with http:// added; anything else is searched for.
	// Each loaded site is recorded among the user's visited ones.
	@Test
	public void webCarregaOEnderecoOuPesquisa() throws Exception
	{
		assertEquals("https://www.rtp.pt/noticias", shadowOf(web("https://www.rtp.pt/noticias", false).get().web).getLastLoadedUrl());
		assertEquals("http://www.publico.pt", shadowOf(web("www.publico.pt", false).get().web).getLastLoadedUrl());
		assertEquals("https://www.google.pt/search?q=bacalhau", shadowOf(web("bacalhau", false).get().web).getLastLoadedUrl());
		assertEquals("http://www.rtp.pt", new MySQLiteHelper(RuntimeEnvironment.getApplication()).maisutilizados("" + PriveTix.idutilizador)[0]);
	}

	// descer and subir scroll by 45% of the screen (subir shows once scrolled); retroceder walks the
	// page history, then goes to Favoritos.
	@Test
	public void webDesceSobeRecuaEVoltaAosFavoritos() throws Exception
	{
		ActivityController<Web> k = web("www.publico.pt", false);
		Web w = k.get();
		assertNull(Midia.texto(w.getWindow().getDecorView(), s(R.string.subir_pagina)));
		Midia.tocar(w, s(R.string.descer_pagina));
		assertEquals((int) (w.height * 0.45), w.web.getScrollY());
		Midia.tocar(w, s(R.string.subir_pagina));
		assertEquals(0, w.web.getScrollY());
		shadowOf(w.web).pushEntryToHistory("http://www.publico.pt");
		shadowOf(w.web).pushEntryToHistory("http://www.publico.pt/desporto"); // a link followed on the page
		Midia.tocar(w, s(R.string.para_tras));
		assertEquals(1, shadowOf(w.web).getGoBackInvocations());
		assertFalse(w.isFinishing());
		Midia.tocar(w, s(R.string.para_tras));
		assertEquals(Favoritos.class.getName(), aberto(w));
		assertTrue(w.isFinishing());
		k.pause();
		assertFalse(PriveTix.fechar);
	}

	// Opened from a board key, fechar goes back to that board; Back goes to the main menu and
	// leaves the app open.
	@Test
	public void webFechaParaATabelaEBackParaOMenu() throws Exception
	{
		Web w = web("http://www.sapo.pt", true).get();
		Midia.tocar(w, s(R.string.fechar));
		Intent i = shadowOf(w).getNextStartedActivity();
		assertEquals(TabelasComu.class.getName(), i.getComponent().getClassName());
		assertEquals(PriveTix.ultimo, i.getStringExtra("perfil"));
		assertEquals("zonas", i.getStringExtra("tipo"));
		ActivityController<Web> k = web("http://www.sapo.pt", false);
		k.get().onKeyUp(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		assertEquals(Menuinicial.class.getName(), aberto(k.get()));
		k.pause();
		assertFalse(PriveTix.fechar);
		PriveTix.fechar = false;
	}

	// When a page field brings up the system keyboard, Web opens Teclado instead (escrever, from
	// the internet) and stays open; the text Teclado leaves in Web.textoescrever is typed into the
	// page, then Enter.
	@Test
	public void webEscreveNaPaginaOQueSeEscreveuNoTeclado() throws Exception
	{
		ActivityController<Web> k = web("www.google.pt", false);
		Web w = k.get();
		w.tempoultimo.add(Calendar.SECOND, -6);
		shadowOf(ShadowDisplay.getDefaultDisplay()).setHeight(270); // the keyboard takes the bottom
		Midia.esperar(800);
		Intent t = shadowOf(w).getNextStartedActivity();
		assertEquals(Teclado.class.getName(), t.getComponent().getClassName());
		assertEquals(s(R.string.escrever), t.getStringExtra("opcao"));
		assertEquals(s(R.string.titulo_net), t.getStringExtra("origem"));
		k.pause();
		assertFalse(PriveTix.fechar);
		Web.textoescrever = "Ola Ana?";
		k.resume();
		Midia.esperar(800);
		assertEquals("Ola Ana?\n", Pagina.escrito.toString());
		assertEquals("", Web.textoescrever);
	}

	static Favoritos favoritos() throws Exception
	{
		new MySQLiteHelper(RuntimeEnvironment.getApplication()).adicionar("http://www.sapo.pt", 10, "" + PriveTix.idutilizador);
		Utilizador u = PriveTix.utilizadores.get(PriveTix.idutilizador);
		u.favoritos[0] = "www.publico.pt";
		u.favoritos[1] = "https://www.rtp.pt/noticias";
		u.numfavoritos = 2;
		Arranque.priveTix.carregautilizador(PriveTix.idutilizador, false);
		Favoritos f = Arranque.abrir(Favoritos.class, new Intent(RuntimeEnvironment.getApplication(), Favoritos.class));
		Midia.esperar(100);
		return f;
	}

	// Favoritos shows the visited sites, then the user's, by name; one opens in Web as stored.
	@Test
	public void favoritosMostraOsSitiosEAbreUm() throws Exception
	{
		Favoritos f = favoritos();
		assertNotNull(Midia.texto(f.getWindow().getDecorView(), "sapo"));
		assertNotNull(Midia.texto(f.getWindow().getDecorView(), "publico"));
		Midia.tocar(f, "rtp");
		Intent i = shadowOf(f).getNextStartedActivity();
		assertEquals(Web.class.getName(), i.getComponent().getClassName());
		assertEquals("https://www.rtp.pt/noticias", i.getStringExtra("link"));
	}

	// pesquisar opens Teclado for a link (Teclado then opens Web with what was typed).
	@Test
	public void favoritosPesquisaPeloTeclado() throws Exception
	{
		Favoritos f = favoritos();
		Midia.tocar(f, s(R.string.pesq_internet));
		Intent i = shadowOf(f).getNextStartedActivity();
		assertEquals(Teclado.class.getName(), i.getComponent().getClassName());
		assertEquals("link", i.getStringExtra("opcao"));
		assertEquals(s(R.string.titulo_net), i.getStringExtra("origem"));
	}

	// Area sweep: a tap starts the sweep round it, the second stops it across and arms the wait,
	// and a tap during the wait selects the tile under the point.
	@Test
	public void favoritosPorAreaEscolheNaEspera() throws Exception
	{
		PriveTix.utilizadores.get(PriveTix.idutilizador).numarea = 2;
		Favoritos f = favoritos();
		View ecra = f.getWindow().getDecorView();
		tocar(ecra, f.width / 2, f.height / 2);
		Midia.esperar(500);
		tocar(ecra, 0, 0);
		tocar(ecra, 0, 0);
		Intent i = shadowOf(f).getNextStartedActivity();
		assertEquals(Web.class.getName(), i.getComponent().getClassName());
		assertEquals("http://www.sapo.pt", i.getStringExtra("link"));
	}

	static void tocar(View ecra, float x, float y)
	{
		long t = android.os.SystemClock.uptimeMillis();
		ecra.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t, android.view.MotionEvent.ACTION_DOWN, x, y, 0));
		ecra.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t, android.view.MotionEvent.ACTION_UP, x, y, 0));
	}
}
