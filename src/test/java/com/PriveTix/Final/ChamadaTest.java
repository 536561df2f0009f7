/*
 * Drives the call screen chamada with call-state broadcasts built as the phone sends them.
 * preparar sets up a contact, the chamadas.bin file and a telecom media session. difundir sets the
 * TelephonyManager state and broadcasts it, and estado also checks that the app started chamada
 * with the number, then opens it. The tests press keys by index through Ecra and check the key
 * labels, the ringer mode, the speaker and the intents started.
 */
package com.PriveTix.Final;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.media.session.MediaController;
import android.media.session.MediaSession;
import android.media.session.MediaSessionManager;
import android.os.Environment;
import android.os.Looper;
import android.telephony.TelephonyManager;

import com.PriveTix.Arranque;
import com.PriveTix.PriveTix;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class ChamadaTest
{
	Application app = RuntimeEnvironment.getApplication();
	AudioManager audio = (AudioManager) app.getSystemService(Context.AUDIO_SERVICE);

	// Calls open their screen while the user has calls on (MagicContact/chamadas.bin); the phone's
	// telecom service has a media session, which answers and hangs up on a headset-hook press
	@Before
	public void preparar() throws Exception
	{
		Telefone.instalar();
		Telefone.contacto("Ana Silva", "912000001");
		File pasta = new File(Environment.getExternalStorageDirectory(), "MagicContact");
		pasta.mkdirs();
		new File(pasta, "chamadas.bin").createNewFile();
		MediaController telecom = new MediaSession(app, "telecom").getController();
		shadowOf(telecom).setPackageName("com.android.server.telecom");
		shadowOf((MediaSessionManager) app.getSystemService(Context.MEDIA_SESSION_SERVICE)).addController(telecom);
		difundir(TelephonyManager.EXTRA_STATE_IDLE, TelephonyManager.CALL_STATE_IDLE, null); // no call yet
	}

	// the phone's broadcast of a new call state
	void difundir(String estado, int codigo, String numero)
	{
		// The manager's state is set first so it agrees with the extras for any receiver that
		// queries it; idling afterwards runs the receivers.
		shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setCallState(codigo, numero);
		Intent i = new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED);
		i.putExtra(TelephonyManager.EXTRA_STATE, estado);
		i.putExtra(TelephonyManager.EXTRA_INCOMING_NUMBER, numero);
		app.sendBroadcast(i);
		shadowOf(Looper.getMainLooper()).idle();
	}

	// ... and the screen the app opens for it
	chamada estado(String estado, int codigo, String numero)
	{
		difundir(estado, codigo, numero);
		Intent i = shadowOf(app).getNextStartedActivity();
		assertEquals(chamada.class.getName(), i.getComponent().getClassName());
		assertEquals(numero, i.getStringExtra("numero"));
		return Arranque.abrir(chamada.class, i);
	}

	@Test
	public void incomingCallSilenceAndAnswer() throws Exception
	{
		Arranque.iniciar();
		// The speaker preference is off, so once the call is answered the screen offers LIGAR ALTA
		// VOZ rather than DESLIGAR ALTA VOZ.
		Ecra.utilizador().altavoz = false;
		chamada c = estado("RINGING", TelephonyManager.CALL_STATE_RINGING, "912000001");
		assertEquals(3, chamada.tipo);
		assertEquals("Ana Silva", c.nome);
		assertEquals("[DESLIGAR, SILENCIAR TOQUE, ATENDER]", c.botoes.toString());
		// Key 1 toggles the ringer: the first press sets vibrate and relabels the key SILENCIADO,
		// and the second press restores normal.
		Ecra.tocar(c, 1);
		assertEquals(AudioManager.RINGER_MODE_VIBRATE, audio.getRingerMode());
		assertEquals("[DESLIGAR, SILENCIADO, ATENDER]", c.botoes.toString());
		Ecra.tocar(c, 1);
		assertEquals(AudioManager.RINGER_MODE_NORMAL, audio.getRingerMode());
		Ecra.tocar(c, 2);
		assertTrue(c.isFinishing()); // the press went to the telecom session
		// Answering ends this screen, and the OFFHOOK broadcast opens a new one with two keys.
		c = estado("OFFHOOK", TelephonyManager.CALL_STATE_OFFHOOK, "912000001");
		assertEquals("[LIGAR ALTA VOZ, DESLIGAR]", c.botoes.toString());
	}

	@Test
	public void outgoingCallSpeakerHangUpAndCallAgain() throws Exception
	{
		Arranque.iniciar();
		Ecra.utilizador().altavoz = true;
		Intent saida = new Intent(Intent.ACTION_NEW_OUTGOING_CALL);
		// The dialled number travels as the ordered broadcast's initial result data.
		app.sendOrderedBroadcast(saida, null, null, null, Activity.RESULT_OK, "913000002", null);
		shadowOf(Looper.getMainLooper()).idle();
		chamada c = estado("OFFHOOK", TelephonyManager.CALL_STATE_OFFHOOK, "913000002");
		// altavoz is true, so the speaker is already on when the call goes off hook.
		assertTrue(audio.isSpeakerphoneOn());
		assertEquals("[DESLIGAR ALTA VOZ, DESLIGAR]", c.botoes.toString());
		Ecra.tocar(c, 0);
		assertEquals(false, audio.isSpeakerphoneOn());
		Ecra.tocar(c, 0);
		assertTrue(audio.isSpeakerphoneOn());
		// Key 1 is DESLIGAR; after it the screen offers going home or redialling.
		Ecra.tocar(c, 1);
		assertEquals("[INÍCIO, LIGAR NOVAMENTE]", c.botoes.toString());
		Thread.sleep(3100); // the screen redials 3 s after it changed (wall-clock time), while it keeps scanning
		Ecra.esperar(2000);
		Ecra.tocar(c, 1);
		assertEquals("tel:913000002", shadowOf(c).getNextStartedActivity().getDataString());
	}

	@Test
	public void callWhileTheAppIsClosedOpensTheCallScreen()
	{
		// Only the phone-state permission is granted and Arranque is never run, so the broadcast
		// reaches an app whose launcher has not started.
		shadowOf(app).grantPermissions(android.Manifest.permission.READ_PHONE_STATE);
		PriveTix.utilizadores.clear(); // a new process: no users loaded, no mode set
		PriveTix.varrimento = false;
		chamada c = estado("RINGING", TelephonyManager.CALL_STATE_RINGING, "912000001");
		assertEquals("[DESLIGAR, SILENCIAR TOQUE, ATENDER]", c.botoes.toString());
		Ecra.tocar(c, 0); // DESLIGAR, then INÍCIO starts the app
		Ecra.tocar(c, 0);
		assertEquals(PriveTix.class.getName(), shadowOf(c).getNextStartedActivity().getComponent().getClassName());
	}

	// area sweep: a release during the wait picks SILENCIAR TOQUE, the middle key
	@Test
	public void areaSweepReleaseDuringTheWaitSelects() throws Exception
	{
		Arranque.iniciar();
		Ecra.utilizador().numarea = 2;
		chamada c = estado("RINGING", TelephonyManager.CALL_STATE_RINGING, "912000001");
		Ecra.varrer(c, c.btarea, 0.9f, 0.9f);
		assertEquals("[DESLIGAR, SILENCIADO, ATENDER]", c.botoes.toString());
	}
}
