/*
 * Edits buttons of a small profile through ConfigBotaoCom and checks what Comando, reopened on
 * teste.mcbin, sends to a CaixaTv on 127.0.0.1. preparar installs a single Utilizador and uses
 * Comando's own escrevermenu to write one menu whose only button sends 7. Each test opens Comando,
 * long-presses a button, builds the ConfigBotaoCom activity that it starts and saves; most then
 * reopen Comando and press the button. The statics comandoDir, comandomeo and Nomeperfil carry the
 * state between these activities, so they are set here before any activity exists.
 */
package com.PriveTix.comando;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Environment;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.GridView;

import com.Magickey.PriveTix.R;
import com.PriveTix.PriveTix;
import com.PriveTix.Utilizador;
import com.PriveTix.configuracoes.DirectoryPicker;
import com.PriveTix.stubs.CaixaTv;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;

@RunWith(org.robolectric.RobolectricTestRunner.class)
public class ConfigBotaoComTest {

	CaixaTv caixa;

	@Before
	public void preparar() throws Exception {
		Utilizador u = new Utilizador();
		u.ipbox = "127.0.0.1";
		u.editavelcomando = true;
		u.tipotitulocomando = 0;
		// A fresh list with one user, so no Utilizador from another test class is used.
		PriveTix.utilizadores = new ArrayList<Utilizador>();
		PriveTix.utilizadores.add(u);
		PriveTix.idutilizador = 0;
		PriveTix.varrimento = false;
		caixa = new CaixaTv("127.0.0.1", Comando.SERVERPORT);

		// o Comando guarda a pasta num static, e o Robolectric muda o armazenamento em cada teste
		Comando.comandoDir = new File(Environment.getExternalStorageDirectory(), "MagicContact/Comando");
		Comando.comandoDir.mkdirs();
		// um comando pequeno, escrito pelo proprio Comando: um menu com um botao que envia a tecla 7
		Comando.Nomeperfil = "teste";
		Comando.idcomando = 0;
		Comando.comandomeo = new ArrayList<Menucom>();
		Comando.comandomeo.add(new Menucom("Menu Principal", Color.BLACK, 2));
		Comando.comandomeo.get(0).AdicionarBotao(new Botaocom("Sete", "", Color.BLUE, Color.WHITE, 0, 50, "", Uri.parse(""), false, "7", false, false, 1));
		Comando.escrevermenu();
	}

	@After
	public void fechar() throws Exception {
		caixa.fechar();
	}

	/**
	 * Does not wait past the 500 ms guard, so it suits long presses; carregar sleeps first before
	 * a click.
	 */
	ActivityController<Comando> abrircomando() {
		ActivityController<Comando> c = Robolectric.buildActivity(Comando.class,
				new Intent(RuntimeEnvironment.getApplication(), Comando.class).putExtra("perfil", "teste")).setup();
		c.windowFocusChanged(true);
		return c;
	}

	/** O botao desenhado com este indice (o texto ou a imagem, que recebem os cliques). */
	View botao(Comando comando, int id) {
		FrameLayout frame = (FrameLayout) comando.findViewById(R.id.frame);
		// Walks from the last child, the one on top, and takes the first view with this id that
		// has a click listener, since other views in the frame may share the id.
		for (int i = frame.getChildCount() - 1; i >= 0; i--) {
			if (frame.getChildAt(i).getId() == id && frame.getChildAt(i).hasOnClickListeners())
				return frame.getChildAt(i);
		}
		throw new AssertionError("sem botao " + id);
	}

	/** Carregar longo no botao, escolher a opcao do dialogo e abrir o ConfigBotaoCom que ela pede. */
	ConfigBotaoCom editar(Comando comando, int idbotao, int opcao) {
		botao(comando, idbotao).performLongClick();
		shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(opcao);
		Intent intent = shadowOf(comando).getNextStartedActivity();
		assertEquals(ConfigBotaoCom.class.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(ConfigBotaoCom.class, intent).setup().get();
	}

	void escrever(Activity a, int id, String texto) {
		((EditText) a.findViewById(id)).setText(texto);
	}

	/** Carrega no botao do comando reaberto do ficheiro e devolve as linhas que a caixa recebeu. */
	Object[] carregar(int idbotao, int linhas) throws Exception {
		ActivityController<Comando> c = abrircomando();
		Thread.sleep(600); // o Comando ignora cliques nos primeiros 500 ms
		botao(c.get(), idbotao).performClick();
		return caixa.esperar(linhas, 5000).toArray();
	}

	@Test
	public void adicionaBotaoComImagemEAoCarregarEnviaATecla() throws Exception {
		ActivityController<Comando> c = abrircomando();
		ConfigBotaoCom config = editar(c.get(), 0, 0);
		// Option 0 adds a button, and "-1" is the index passed for a new one; option 1 edits the
		// button pressed.
		assertEquals("-1", config.getIntent().getStringExtra("botao"));

		escrever(config, R.id.etvisivel, "Volume");
		escrever(config, R.id.etcodigo, "115");
		// repetir 2 should make one press send the key twice.
		escrever(config, R.id.etrepetir, "2");

		// a imagem vem do DirectoryPicker e fica copiada em Comando/imagens/<perfil>/
		File png = new File(Environment.getExternalStorageDirectory(), "Download/vol.png");
		png.getParentFile().mkdirs();
		FileOutputStream out = new FileOutputStream(png);
		out.write(new byte[] { (byte) 0x89, 'P', 'N', 'G' });
		out.close();
		config.findViewById(R.id.btimagem).performClick();
		Intent picker = shadowOf(config).getNextStartedActivityForResult().intent;
		assertEquals(DirectoryPicker.class.getName(), picker.getComponent().getClassName());
		assertEquals("png", picker.getStringExtra("terminacao"));
		// Returns the chosen file path the way DirectoryPicker does; on OK the image is copied
		// under the profile's folder.
		shadowOf(config).receiveResult(picker, Activity.RESULT_OK,
				new Intent().putExtra(DirectoryPicker.CHOSEN_DIRECTORY, png.getPath()));

		config.findViewById(R.id.btok).performClick();
		assertTrue(config.isFinishing());
		// The saved profile now holds one menu and two buttons.
		assertEquals(12 + 112 + 2 * 943, new File(Comando.comandoDir, "teste.mcbin").length());
		assertTrue(new File(Comando.comandoDir, "imagens/teste/vol.png").isFile());
		c.destroy();

		// The added button comes after Sete at index 1; two lines are expected for repetir 2.
		Object[] recebidas = carregar(1, 2);
		Botaocom novo = Comando.comandomeo.get(0).botoes.get(1);
		assertEquals("Volume", novo.Textovisivel);
		assertEquals("/sdcard/MagicContact/Comando/imagens/teste/vol.png", novo.Imagem.getPath());
		assertFalse(novo.fechar);
		assertEquals(Arrays.asList("&key=115&quit=0", "&key=115&quit=0"), Arrays.asList(recebidas));
	}

	@Test
	public void editaBotaoParaCanalECorDaPaleta() throws Exception {
		ActivityController<Comando> c = abrircomando();
		ConfigBotaoCom config = editar(c.get(), 0, 1);
		assertEquals("Sete", ((EditText) config.findViewById(R.id.etvisivel)).getText().toString());
		assertEquals("7", ((EditText) config.findViewById(R.id.etcodigo)).getText().toString());

		// a cor da letra vem da paleta: a primeira e o fundo do botao
		config.findViewById(R.id.btcorletrautil).performClick();
		GridView grid = (GridView) ShadowDialog.getLatestDialog().findViewById(1000);
		// Position 0 of the palette, which the assert below shows is Color.BLUE.
		grid.performItemClick(null, 0, 0);

		escrever(config, R.id.etcodigo, "12");
		// With canal checked, code 12 is sent as one key per digit followed by 13: 49, 50 and then
		// 13.
		config.findViewById(R.id.cbcanal).performClick();
		config.findViewById(R.id.btok).performClick();
		assertTrue(config.isFinishing());
		c.destroy();

		Object[] recebidas = carregar(0, 3);
		assertEquals(Color.BLUE, Comando.comandomeo.get(0).botoes.get(0).Corletra);
		assertEquals(Arrays.asList("&key=49&quit=0", "&key=50&quit=0", "&key=13&quit=0"), Arrays.asList(recebidas));
	}

	@Test
	public void canalComLetraNaoEGravado() {
		ActivityController<Comando> c = abrircomando();
		ConfigBotaoCom config = editar(c.get(), 0, 1);
		// A channel code must be all digits; "1a" is refused with a toast, the screen stays open
		// and the button keeps code 7 and no channel flag.
		escrever(config, R.id.etcodigo, "1a");
		config.findViewById(R.id.cbcanal).performClick();
		config.findViewById(R.id.btok).performClick();

		// o Comando faria parseInt de cada caracter e a aplicacao fechava ao carregar no botao
		assertFalse(config.isFinishing());
		assertEquals(config.getString(R.string.codigo_canal_inv), ShadowToast.getTextOfLatestToast());
		assertEquals("7", Comando.comandomeo.get(0).botoes.get(0).codigo);
		assertFalse(Comando.comandomeo.get(0).botoes.get(0).canal);
	}
}
