/*
 * Tests the recent-calls screen Chamadas and the keypad Teclado123 against a call log and a
 * contact set up through Telefone, with Chamadas opened as start destination 4. Keys are pressed
 * by cell index through Ecra. Cell 0 is INÍCIO, cells 1, 2 and 4 are call-log numbers, 3 is
 * PESQUISAR CONTACTO, 7 is INTRODUZIR NÚMERO, and 5, 6 and 8 are blank. Each test follows the
 * intents a press starts and opens the next screen from them with Arranque.abrir.
 */
package com.PriveTix.Final;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.PriveTix.Arranque;
import com.PriveTix.PriveTix;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class ChamadasTest
{
	Chamadas chamadas;

	// the phone's call log (newest first: Ana's missed calls, an unknown number, an outgoing call)
	// and the start destination 4, which opens the recent calls
	@Before
	public void abrir() throws Exception
	{
		Telefone.instalar();
		// Times are offsets from now, which fixes the order: 912000001 at 1 s ago, the spaced
		// number at 5 s, 912000001 again at 9 s and 914000003 at 20 s.
		long agora = System.currentTimeMillis();
		Telefone.contacto("Ana Silva", "912000001");
		Telefone.chamada("912000001", 3, 1, agora - 1000);
		Telefone.chamada("913 000 002", 1, 0, agora - 5000);
		Telefone.chamada("912000001", 3, 1, agora - 9000);
		Telefone.chamada("914000003", 2, 0, agora - 20000);
		PriveTix.escreverdestino(4);
		Intent aberto = Arranque.iniciar();
		assertEquals(Chamadas.class.getName(), aberto.getComponent().getClassName());
		Ecra.utilizador();
		chamadas = Arranque.abrir(Chamadas.class, aberto);
	}

	@Test
	public void recentCallsNewestFirstCallOne()
	{
		// The contact's two calls share one cell, and the spaced number is shown without spaces,
		// whereas the video-call list in videoCallsFromTheKeypad keeps "913 000 002".
		assertEquals("[INÍCIO, 912000001, 913000002, PESQUISAR CONTACTO, 914000003, , , INTRODUZIR NÚMERO, ]", chamadas.numeros.toString());
		assertEquals("2", chamadas.numsms.get(1)); // Ana's badge: two new missed calls, then all are seen
		assertEquals("0", Telefone.valor("SELECT sum(new) FROM calls"));
		Ecra.tocar(chamadas, 1);
		Intent i = shadowOf(chamadas).getNextStartedActivity();
		assertEquals(Intent.ACTION_CALL, i.getAction());
		assertEquals("tel:912000001", i.getDataString());
		assertTrue(PriveTix.esperachamada);
		assertTrue(chamadas.isFinishing());
	}

	@Test
	public void unknownNumberAsksToSaveIt()
	{
		Ecra.tocar(chamadas, 2);
		ShadowActivity.IntentForResult pedido = shadowOf(chamadas).getNextStartedActivityForResult();
		assertEquals(Pergunta.class.getName(), pedido.intent.getComponent().getClassName());
		assertEquals("913000002", pedido.intent.getStringExtra("numero"));
		assertEquals("chamada", pedido.intent.getStringExtra("funcao"));
		// The same request is answered twice, each time by a new Pergunta: key 0 is Sim and key 1
		// is Não, and both return RESULT_OK, so the choice travels in the result intent.
		for (int resposta = 0; resposta < 2; resposta++)
		{
			Pergunta pergunta = Arranque.abrir(Pergunta.class, pedido.intent);
			Ecra.tocar(pergunta, resposta); // Sim, then Não
			assertEquals(Activity.RESULT_OK, shadowOf(pergunta).getResultCode());
			// The result is delivered to Chamadas by hand, as it would be on return from Pergunta.
			shadowOf(chamadas).receiveResult(pedido.intent, Activity.RESULT_OK, shadowOf(pergunta).getResultIntent());
			Intent i = shadowOf(chamadas).getNextStartedActivity();
			// Sim opens the keypad to add the number as a contact, while Não dials it.
			if (resposta == 0)
			{
				assertEquals(Teclado.class.getName(), i.getComponent().getClassName());
				assertEquals("adicionarcontacto", i.getStringExtra("opcao"));
				assertEquals("913000002", i.getStringExtra("numero"));
			}
			else
				assertEquals("tel:913000002", i.getDataString());
		}
	}

	@Test
	public void searchContactAndDialOnKeypad()
	{
		Ecra.tocar(chamadas, 3);
		Intent i = shadowOf(chamadas).getNextStartedActivity();
		assertEquals(Teclado.class.getName(), i.getComponent().getClassName());
		assertEquals("contactos", i.getStringExtra("opcao"));
		assertEquals("chamadas", i.getStringExtra("origem"));

		// A fresh Chamadas, built from an intent with no extras, is opened for the next key.
		chamadas = Arranque.abrir(Chamadas.class, new Intent(chamadas, Chamadas.class));
		Ecra.tocar(chamadas, 7);
		i = shadowOf(chamadas).getNextStartedActivity();
		assertEquals(Teclado123.class.getName(), i.getComponent().getClassName());
		Teclado123 teclado = Arranque.abrir(Teclado123.class, i);
		// 912000001 is a saved contact, so it is dialled at once; the unknown 916000005 below
		// first opens Pergunta, and an empty entry goes back to Chamadas.
		Ecra.marcar(teclado, "912000001");
		assertEquals("tel:912000001", shadowOf(teclado).getNextStartedActivity().getDataString());

		teclado = Arranque.abrir(Teclado123.class, i);
		Ecra.marcar(teclado, "916000005"); // not a contact: asks to save it first
		Intent pedido = shadowOf(teclado).getNextStartedActivityForResult().intent;
		assertEquals(Pergunta.class.getName(), pedido.getComponent().getClassName());
		assertEquals("916000005", pedido.getStringExtra("numero"));

		teclado = Arranque.abrir(Teclado123.class, i);
		Ecra.marcar(teclado, "");
		assertEquals(Chamadas.class.getName(), shadowOf(teclado).getNextStartedActivity().getComponent().getClassName());
	}

	// the window loses the focus (the notification shade) and gets it back while a number is typed
	@Test
	public void keypadKeepsTheNumberWhenTheFocusComesBack()
	{
		Ecra.tocar(chamadas, 7);
		Teclado123 teclado = Arranque.abrir(Teclado123.class, shadowOf(chamadas).getNextStartedActivity());
		// Each digit is typed by tapping every key of the first numeric keyboard whose funcao is
		// that digit; a digit with no such key is skipped.
		for (char c : "912000001".toCharArray())
			for (int k = 0; k < PriveTix.tecladonumerico.get(0).teclas.size(); k++)
				if (PriveTix.tecladonumerico.get(0).teclas.get(k).funcao.equals("" + c))
					Ecra.tocar(teclado, k);
		teclado.onWindowFocusChanged(false);
		teclado.onWindowFocusChanged(true);
		// The call that follows goes to the digits typed before the focus left and came back.
		Ecra.marcar(teclado, "");
		assertEquals("tel:912000001", shadowOf(teclado).getNextStartedActivity().getDataString());
	}

	// area sweep: a release during the wait picks the unknown number's cell, then Não
	@Test
	public void areaSweepReleaseDuringTheWaitSelects()
	{
		// With numarea 2 the release lands on cell 2, the unknown number, which opens Pergunta;
		// with numarea 3 there, the release gives param_result "1".
		Ecra.utilizador().numarea = 2;
		chamadas = Arranque.abrir(Chamadas.class, new Intent(chamadas, Chamadas.class));
		Ecra.varrer(chamadas, chamadas.btarea, 0.9f, 0.9f);
		Intent pedido = shadowOf(chamadas).getNextStartedActivityForResult().intent;
		assertEquals("913000002", pedido.getStringExtra("numero"));
		Ecra.utilizador().numarea = 3;
		Pergunta pergunta = Arranque.abrir(Pergunta.class, pedido);
		Ecra.varrer(pergunta, pergunta.btarea, 0.9f, 0.95f);
		assertEquals("1", shadowOf(pergunta).getResultIntent().getStringExtra("param_result"));
	}

	@Test
	public void videoCallsFromTheKeypad()
	{
		Intent i = new Intent(chamadas, Teclado123.class);
		// This origin extra ties the keypad to video calls, so both Voltar and an empty entry lead
		// to ChamadasVideo.
		i.putExtra("origem", "CHAMADAS DE VÍDEO");
		Teclado123 teclado = Arranque.abrir(Teclado123.class, i);
		Ecra.tocar(teclado, 0); // Voltar
		assertEquals(ChamadasVideo.class.getName(), shadowOf(teclado).getNextStartedActivity().getComponent().getClassName());
		assertTrue(teclado.isFinishing());
		teclado = Arranque.abrir(Teclado123.class, i);
		Ecra.marcar(teclado, "");
		i = shadowOf(teclado).getNextStartedActivity();
		assertEquals(ChamadasVideo.class.getName(), i.getComponent().getClassName());
		ChamadasVideo video = Arranque.abrir(ChamadasVideo.class, i);
		assertEquals("[INÍCIO, 912000001, 913 000 002, PESQUISAR CONTACTO, 914000003, , , INTRODUZIR NÚMERO, ]", video.numeros.toString());
		Ecra.tocar(video, 1);
		i = shadowOf(video).getNextStartedActivity();
		// A video call uses the com.android.phone.videocall action with the videocall extra, and
		// PriveTix.chamadavideo is set.
		assertEquals("com.android.phone.videocall", i.getAction());
		assertEquals("tel:912000001", i.getDataString());
		assertTrue(i.getBooleanExtra("videocall", false));
		assertTrue(PriveTix.chamadavideo);
	}
}
