/*
 * Tests the quick-contact screen Contactrapid, opened as start destination 5, where cell 0 is
 * INÍCIO and cells 1 to 4 are the user's Conrapid keys in list order. The toast shadow and the
 * swapped default SmsManager let each send be read back from the SMS shadow, the sms table and the
 * latest toast. The GPS and geocoder shadows drive the location message. Each test taps a cell
 * through Ecra and checks the message text, the recipients, the toast and the next screen.
 */
package com.PriveTix.Final;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.location.Address;
import android.location.Location;
import android.location.LocationManager;
import android.telephony.SmsManager;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.PriveTix.Arranque;
import com.PriveTix.Conrapid;
import com.PriveTix.Grupo;
import com.PriveTix.PriveTix;
import com.PriveTix.Utilizador;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowLocationManager;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = ContactrapidTest.ToastDoTelefone.class)
public class ContactrapidTest
{
	// What Robolectric lacks of a phone here: the SMS service, which the default SmsManager asks for
	// the subscription to send on (a phone with one SIM sends on its subscription, 1), and a text
	// toast's view (a phone's toast has one for the app's target SDK, 28).
	@Implements(Toast.class)
	public static class ToastDoTelefone extends ShadowToast
	{
		/**
		 * Created on the first getView call and then kept, so later calls on the same toast return
		 * the same view with its one TextView.
		 */
		LinearLayout vista;

		@Implementation
		protected View getView()
		{
			if (vista == null)
			{
				vista = new LinearLayout(RuntimeEnvironment.getApplication());
				vista.addView(new TextView(RuntimeEnvironment.getApplication()));
			}
			return vista;
		}
	}

	Intent aberto;
	/**
	 * The default manager from before the swap, which repor puts back so that other test classes
	 * get it.
	 */
	SmsManager sim;
	ShadowLocationManager gps = shadowOf((LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE));

	// the user's quick keys (start destination 5): an SMS to two people, an SMS with the location,
	// a call and a video call
	@Before
	public void preparar() throws Exception
	{
		Telefone.instalar();
		Telefone.contacto("Ana Silva", "912000001");
		sim = SmsManager.getDefault();
		ReflectionHelpers.setStaticField(SmsManager.class, "DEFAULT_INSTANCE", SmsManager.getSmsManagerForSubscriptionId(1));
		PriveTix.escreverdestino(5);
		aberto = Arranque.iniciar();
		assertEquals(Contactrapid.class.getName(), aberto.getComponent().getClassName());
		Ecra.utilizador().teclasrapid = new ArrayList<Conrapid>(Arrays.asList(
				new Conrapid(1, "Estou bem", "Familia", new Grupo("Familia", new String[]{"Ana Silva;912000001", "Rui;915000004"})),
				new Conrapid(0, "Preciso de ajuda", "Ajuda", new Grupo("Ana", new String[]{"Ana Silva;912000001"})),
				new Conrapid(2, "", "Ana", new Grupo("Ana", new String[]{"Ana Silva;912000001"})),
				new Conrapid(3, "", "Rui", new Grupo("Rui", new String[]{"Rui;915000004"}))));
	}

	@After
	public void repor()
	{
		ReflectionHelpers.setStaticField(SmsManager.class, "DEFAULT_INSTANCE", sim);
	}

	/**
	 * Builds a fix from a provider name, coordinates in degrees and a time in milliseconds; the
	 * times decide which last-known fix counts as newest.
	 */
	static Location fixo(String fornecedor, double lat, double lon, long tempo)
	{
		Location l = new Location(fornecedor);
		l.setLatitude(lat);
		l.setLongitude(lon);
		l.setTime(tempo);
		return l;
	}

	/**
	 * The location message goes out as a multipart text, so its parts are joined to compare the
	 * whole body.
	 */
	String enviada()
	{
		return String.join("", shadowOf(SmsManager.getDefault()).getLastSentMultipartTextMessageParams().getParts());
	}

	@Test
	public void smsToAGroup()
	{
		Contactrapid c = Arranque.abrir(Contactrapid.class, aberto);
		Ecra.tocar(c, 1);
		assertEquals("Estou bem", shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams().getText());
		// Rows with type=2 are sent messages in the SMS provider, one per group member, each
		// holding the key's text.
		assertEquals("912000001,915000004", Telefone.valor("SELECT group_concat(address) FROM sms WHERE type=2 AND body='Estou bem'"));
		assertEquals("Mensagem enviada.", ShadowToast.getTextOfLatestToast());
		// After sending, the screen returns to Menuinicial.
		assertEquals(Menuinicial.class.getName(), shadowOf(c).getNextStartedActivity().getComponent().getClassName());
	}

	// a recipient without a number fails to send; the others still get it and the user is told
	@Test
	public void smsToAGroupGoesOnPastAFailedRecipient()
	{
		// "Avo;" has an empty number after the semicolon, so sending to it fails; it comes first
		// to show that the loop goes on to the next member.
		Ecra.utilizador().teclasrapid.set(0, new Conrapid(1, "Estou bem", "Familia",
				new Grupo("Familia", new String[]{"Avo;", "Ana Silva;912000001"})));
		Contactrapid c = Arranque.abrir(Contactrapid.class, aberto);
		Ecra.tocar(c, 1);
		assertEquals("912000001", Telefone.valor("SELECT group_concat(address) FROM sms WHERE type=2 AND body='Estou bem'"));
		// The toast carries the message of the exception SmsManager throws for an empty
		// destination address.
		assertTrue(ShadowToast.getTextOfLatestToast(), ShadowToast.getTextOfLatestToast().contains("Invalid destinationAddress"));
	}

	// touch on a 1x2 grid: the left half holds INÍCIO, Familia and Rui, and the right column of
	// that level is Familia alone
	@Test
	public void twoColumnTouchGridOpensALevelOfThreeKeys()
	{
		Utilizador u = Ecra.utilizador();
		u.linhas = 1;
		u.colunas = 2;
		Contactrapid c = Arranque.abrir(Contactrapid.class, aberto);
		Ecra.tocar(c, 0);
		// botoes[1] holds the cell indexes the left half opened, 0, 1 and 4, and tap 1 on that
		// level then sends the group SMS.
		assertEquals("[0, 1, 4]", Arrays.toString(c.botoes[1]));
		Ecra.tocar(c, 1);
		assertEquals("Estou bem", shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams().getText());
		assertEquals(Menuinicial.class.getName(), shadowOf(c).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void smsWithTheLocation()
	{
		gps.setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		Contactrapid c = Arranque.abrir(Contactrapid.class, aberto);
		Address morada = new Address(Locale.getDefault());
		morada.setAddressLine(0, "Rua Augusta 1");
		morada.setLocality("Lisboa");
		morada.setSubLocality("Baixa");
		// The geocoder shadow answers any lookup with this address, so the message shows its line,
		// locality and sub-locality in that order.
		shadowOf(c.geocoder).setFromLocation(Arrays.asList(morada));
		Ecra.tocar(c, 2);
		// The fix arrives only after the tap, so the message waits on a live GPS fix.
		gps.simulateLocation(fixo(LocationManager.GPS_PROVIDER, 38.7101, -9.1366, System.currentTimeMillis()));
		Ecra.esperar(0);
		assertEquals(c.getString(com.Magickey.PriveTix.R.string.pedido_sucesso), ShadowToast.getTextOfLatestToast());
		// Coordinates are written with six decimals, so 38.7101 becomes 38.710100, followed by the
		// fix time.
		assertTrue(enviada(), enviada().startsWith("Preciso de ajuda | Última localização: Rua Augusta 1, Lisboa, Baixa, Coordenadas (lat;long;data): 38.710100 ; -9.136600 ; "));
		assertEquals("912000001", shadowOf(SmsManager.getDefault()).getLastSentMultipartTextMessageParams().getDestinationAddress());

		// GPS off: the newest last known fix
		gps.setProviderEnabled(LocationManager.GPS_PROVIDER, false);
		gps.setLastKnownLocation(LocationManager.GPS_PROVIDER, fixo(LocationManager.GPS_PROVIDER, 38.5, -9.5, 1000));
		// The network fix has time 2000 against the GPS fix's 1000, so it is the newer fix and
		// 41.149600 ; -8.611000 is sent, with the sem_gps toast.
		gps.setLastKnownLocation(LocationManager.NETWORK_PROVIDER, fixo(LocationManager.NETWORK_PROVIDER, 41.1496, -8.611, 2000));
		c = Arranque.abrir(Contactrapid.class, aberto);
		Ecra.tocar(c, 2);
		assertTrue(enviada(), enviada().contains("Coordenadas (lat;long;data): 41.149600 ; -8.611000 ; "));
		assertEquals(c.getString(com.Magickey.PriveTix.R.string.sem_gps), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void callAndVideoCall()
	{
		Contactrapid c = Arranque.abrir(Contactrapid.class, aberto);
		// Cell 3 calls the third key's single member, 912000001, and cell 4 video-calls the fourth
		// key's member, 915000004.
		Ecra.tocar(c, 3);
		Intent i = shadowOf(c).getNextStartedActivity();
		assertEquals(Intent.ACTION_CALL, i.getAction());
		assertEquals("tel:912000001", i.getDataString());
		Ecra.tocar(c, 4);
		i = shadowOf(c).getNextStartedActivity();
		assertEquals("com.android.phone.videocall", i.getAction());
		assertEquals("tel:915000004", i.getDataString());
		assertTrue(i.getBooleanExtra("videocall", false));
	}

	// area sweep: a release during the wait picks the third cell, the SMS with the location
	@Test
	public void areaSweepReleaseDuringTheWaitSelects()
	{
		Ecra.utilizador().numarea = 2;
		// GPS is off, so the location key needs no live fix and the sent text can be checked right
		// after the sweep.
		gps.setProviderEnabled(LocationManager.GPS_PROVIDER, false);
		Contactrapid c = Arranque.abrir(Contactrapid.class, aberto);
		Ecra.varrer(c, c.btarea, 0.9f, 0.9f);
		assertTrue(enviada().startsWith("Preciso de ajuda"));
	}
}
