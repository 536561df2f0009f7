/*
 * Drives the Sms screen, under Robolectric, against phone data held by the Telefone provider,
 * along with the conversation, keyboard and question screens it leads to. abrir builds the same
 * fixture before every test and lands the app on Sms. Each test then touches or sweeps cells
 * through Ecra and reads the started intent from the activity's shadow. Where the path continues,
 * it opens the next screen with that intent through Arranque.
 */
package com.PriveTix.Final;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.PriveTix.Arranque;
import com.PriveTix.PriveTix;
import com.PriveTix.Utilizador;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class SmsTest
{
	Sms sms;
	/**
	 * Read once per test instance, so every fixture time is an offset from one moment. The unknown
	 * sender's message is 900000 ms old, and Ana's six run from 600000 down to 595000 ms old, one
	 * second apart.
	 */
	long agora = System.currentTimeMillis();

	// the phone's messages (a conversation with Ana, older messages from an unknown number) and the
	// start destination 6, which opens the messages
	@Before
	public void abrir() throws Exception
	{
		// Must come first, because it creates the database that the next three calls write to.
		Telefone.instalar();
		Telefone.contacto("Ana Silva", "912000001");
		Telefone.sms("913000002", "Promocao", 1, agora - 900000);
		// tipo alternates 1, 2, 1, ..., so three of Ana's messages are received and three are
		// sent.
		for (int i = 0; i < 6; i++)
			Telefone.sms("912000001", "Mensagem " + i, i % 2 + 1, agora - 600000 + i * 1000);
		PriveTix.escreverdestino(6);
		Intent aberto = Arranque.iniciar();
		assertEquals(Sms.class.getName(), aberto.getComponent().getClassName());
		Ecra.utilizador().nummensagens = 4;
		sms = Arranque.abrir(Sms.class, aberto);
	}

	// an SMS as the phone gets it: stored in its provider, then broadcast to the app
	static void receber(String de, String texto)
	{
		Telefone.sms(de, texto, 1, System.currentTimeMillis());
		Intent i = new Intent("android.provider.Telephony.SMS_RECEIVED");
		i.putExtra("pdus", new Object[]{pdu(de, texto)});
		i.putExtra("format", "3gpp");
		RuntimeEnvironment.getApplication().sendBroadcast(i);
		Ecra.esperar(0);
	}

	// an SMS-DELIVER PDU from a national number, the text in GSM 7-bit (ASCII letters, digits, spaces)
	static byte[] pdu(String de, String texto)
	{
		// No SMSC (00), then first octet 04 (SMS-DELIVER), the digit count and the address type;
		// for 912000001 this gives 00 04 09 81.
		StringBuilder h = new StringBuilder(String.format("0004%02X81", de.length()));
		String d = de.length() % 2 == 1 ? de + "F" : de;
		// Digits go as swapped pairs: 912000001 is padded to 912000001F and written as 19 02 00 00
		// F1.
		for (int i = 0; i < d.length(); i += 2) h.append(d.charAt(i + 1)).append(d.charAt(i));
		// Next come the protocol identifier, coding scheme and seven-octet timestamp, 18 hex
		// digits in all, then the length in septets, one per character.
		h.append("00006210101000000000".substring(0, 18)).append(String.format("%02X", texto.length()));
		int bits = 0, n = 0;
		// Each character is placed above the pending bits, and every full byte is emitted low bits
		// first. For Ola: O (0x4F) waits with 7 bits; l shifted by 7 makes 0x364F, emitting 4F; a
		// shifted by 6 makes 0x1876, emitting 76. The 5 bits left, 0x18, go out on the next line.
		for (char c : texto.toCharArray())
			for (bits |= c << n, n += 7; n >= 8; bits >>= 8, n -= 8) h.append(String.format("%02X", bits & 0xFF));
		if (n > 0) h.append(String.format("%02X", bits & 0xFF));
		byte[] b = new byte[h.length() / 2];
		for (int i = 0; i < b.length; i++) b[i] = (byte) Integer.parseInt(h.substring(2 * i, 2 * i + 2), 16);
		return b;
	}

	@Test
	public void sendersWithUnreadCountsAndAConversation()
	{
		// The test expects Ana, whose last message is newer, in cell 1 and the unknown sender in
		// cell 2, with the fixed options in cells 0, 3 and 7.
		assertEquals("[INÍCIO, 912000001, 913000002, PESQUISAR CONTACTO, , , , INTRODUZIR NÚMERO, ]", sms.numeros.toString());
		assertEquals("0", sms.numsms.get(1));
		receber("912000001", "Ola Ana aqui");
		Ecra.esperar(1000);
		assertEquals("1", sms.numsms.get(1));
		Ecra.tocar(sms, 1);
		Intent i = shadowOf(sms).getNextStartedActivity();
		assertEquals("912000001", i.getStringExtra("numero"));
		assertTrue(i.getBooleanExtra("nova", false));
		// A minimum of 1 means that opening the conversation marked all of Ana's messages read in
		// the provider.
		assertEquals("1", Telefone.valor("SELECT min(read) FROM sms WHERE address='912000001'"));

		Verconversa conversa = Arranque.abrir(Verconversa.class, i);
		// Six fixture messages plus the one just received.
		assertEquals(7, Verconversa.mensagens.size());
		assertEquals("Ola Ana aqui", Verconversa.mensagens.get(6).conteudo);
		assertEquals(3, conversa.offset); // the newest 4 (the user's nummensagens)
		assertEquals(0, new MySQLiteHelper(conversa).devolvenovas("912000001"));
		Ecra.esperar(1500); // scrolled to the newest
		// At the bottom, PARA BAIXO (key 3, tapped below) shows no label.
		assertEquals("", conversa.teclas[3]);
		int fundo = conversa.lin.getScrollY();
		Ecra.tocar(conversa, 2); // PARA CIMA, twice
		Ecra.tocar(conversa, 2);
		int cima = conversa.lin.getScrollY();
		assertTrue(cima < fundo);
		Ecra.tocar(conversa, 3); // PARA BAIXO
		assertTrue(conversa.lin.getScrollY() > cima);

		receber("912000001", "Outra");
		Ecra.esperar(1000);
		// A message that arrives while the conversation is open is appended as the eighth entry.
		assertEquals("Outra", Verconversa.mensagens.get(7).conteudo);
		Ecra.tocar(conversa, 1); // ESCREVER
		i = shadowOf(conversa).getNextStartedActivity();
		assertEquals(Teclado.class.getName(), i.getComponent().getClassName());
		assertEquals("sms", i.getStringExtra("opcao"));
		assertEquals("912000001", i.getStringExtra("numero"));
	}

	@Test
	public void unknownSenderAsksToSaveIt()
	{
		Ecra.tocar(sms, 2);
		// 913000002 is not a contact, so a Pergunta is started for a result instead of the
		// conversation.
		ShadowActivity.IntentForResult pedido = shadowOf(sms).getNextStartedActivityForResult();
		assertEquals("913000002", pedido.intent.getStringExtra("numero"));
		assertEquals("sms", pedido.intent.getStringExtra("funcao"));
		// The same request is answered twice. Sim leads to the keyboard that saves the contact and
		// then opens the conversation; Não goes straight to the conversation.
		for (int resposta = 0; resposta < 2; resposta++)
		{
			Pergunta pergunta = Arranque.abrir(Pergunta.class, pedido.intent);
			Ecra.tocar(pergunta, resposta); // Sim, then Não
			shadowOf(sms).receiveResult(pedido.intent, Activity.RESULT_OK, shadowOf(pergunta).getResultIntent());
			Intent i = shadowOf(sms).getNextStartedActivity();
			assertEquals((resposta == 0 ? Teclado.class : Verconversa.class).getName(), i.getComponent().getClassName());
			assertEquals(resposta == 0 ? "adicionarcontactosms" : null, i.getStringExtra("opcao"));
			assertEquals("913000002", i.getStringExtra("numero"));
		}
	}

	@Test
	public void searchContactAndEnterNumber()
	{
		Ecra.tocar(sms, 3);
		Intent i = shadowOf(sms).getNextStartedActivity();
		assertEquals(Teclado.class.getName(), i.getComponent().getClassName());
		assertEquals("contactos", i.getStringExtra("opcao"));
		assertEquals("mensagens escritas", i.getStringExtra("origem"));

		sms = Arranque.abrir(Sms.class, new Intent(sms, Sms.class));
		Ecra.tocar(sms, 7);
		Teclado123 teclado = Arranque.abrir(Teclado123.class, shadowOf(sms).getNextStartedActivity());
		Ecra.marcar(teclado, "912000001");
		i = shadowOf(teclado).getNextStartedActivity();
		assertEquals(Verconversa.class.getName(), i.getComponent().getClassName());
		assertEquals("912000001", i.getStringExtra("numero"));
	}

	// touch on a 1x2 grid with no received messages: the right half holds the contact search and
	// the number entry
	@Test
	public void twoColumnTouchGridWithoutSendersOffersTheOptions()
	{
		// Telefone's delete applies only the given selection, so type=1 removes the received
		// messages and keeps Ana's three sent ones.
		RuntimeEnvironment.getApplication().getContentResolver().delete(Uri.parse("content://sms/inbox"), "type=1", null);
		Utilizador u = Ecra.utilizador();
		u.linhas = 1;
		u.colunas = 2;
		sms = Arranque.abrir(Sms.class, new Intent(sms, Sms.class));
		// With one row of two cells, tapping cell 1 opens the right half, which holds cells 3 and
		// 7. Tapping position 1 again picks cell 7, INTRODUZIR NÚMERO, which starts Teclado123.
		Ecra.tocar(sms, 1);
		assertEquals("[3, 7]", Arrays.toString(sms.botoes[1]));
		Ecra.tocar(sms, 1);
		assertEquals(Teclado123.class.getName(), shadowOf(sms).getNextStartedActivity().getComponent().getClassName());
	}

	// area sweep: a release during the wait picks the unknown sender's cell, and ESCREVER
	@Test
	public void areaSweepReleaseDuringTheWaitSelects()
	{
		Ecra.utilizador().numarea = 2;
		sms = Arranque.abrir(Sms.class, new Intent(sms, Sms.class));
		Ecra.varrer(sms, sms.btarea, 0.9f, 0.9f);
		assertEquals("913000002", shadowOf(sms).getNextStartedActivityForResult().intent.getStringExtra("numero"));
		Ecra.utilizador().numarea = 5;
		Intent i = new Intent(sms, Verconversa.class);
		i.putExtra("numero", "912000001");
		Verconversa conversa = Arranque.abrir(Verconversa.class, i);
		Ecra.varrer(conversa, conversa.btarea, 0.5f, 0.99f);
		assertEquals("sms", shadowOf(conversa).getNextStartedActivity().getStringExtra("opcao"));
	}
}
