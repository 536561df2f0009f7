package com.PriveTix.comando;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import com.Magickey.PriveTix.R;
import com.PriveTix.Utilizador;
import com.PriveTix.configuracoes.ConfigComando;
import com.PriveTix.configuracoes.Configuracoes;
import com.PriveTix.stubs.CaixaTv;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLooper;

import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The box finder scans the machine's own /24, so this runs only inside a network namespace of its
 * own, never on the real network: the normal test run leaves it out (pom.xml) and .ci/run runs it as
 *   unshare -n sh -c 'ip link set lo up && ip addr add 10.77.0.1/24 dev lo && mvn -o test -Dtest=FindActivityNetnsTest'
 * A /24 on lo makes all of 10.77.0.0/24 local, so the stand-in box listens on 10.77.0.60.
 */
@RunWith(org.robolectric.RobolectricTestRunner.class)
public class FindActivityNetnsTest {

	@Test
	public void botaoProcuraEncontraACaixaNaRedeDoAparelho() throws Exception {
		List<NetworkInterface> interfaces = Collections.list(NetworkInterface.getNetworkInterfaces());
		assertTrue("only under unshare -n, see the comment above: " + interfaces,
				interfaces.size() == 1 && interfaces.get(0).isLoopback()
						&& Collections.list(interfaces.get(0).getInetAddresses()).contains(InetAddress.getByName("10.77.0.1")));

		CaixaTv caixa = new CaixaTv("10.77.0.60", ConfigComando.SERVERPORT);
		Configuracoes.utilizadores = new ArrayList<Utilizador>();
		Configuracoes.utilizadores.add(new Utilizador());
		ConfigComando config = Robolectric.buildActivity(ConfigComando.class).setup().get();

		config.findViewById(R.id.btip).performClick();
		Intent procura = shadowOf(config).getNextStartedActivityForResult().intent;
		assertEquals(FindActivity.class.getName(), procura.getComponent().getClassName());
		FindActivity find = Robolectric.buildActivity(FindActivity.class, procura).setup().get();
		find.thread_find.join(10000);
		ShadowLooper.idleMainLooper();
		assertTrue(find.isFinishing());
		shadowOf(config).receiveResult(procura, Activity.RESULT_CANCELED, null);

		assertEquals("10.77.0.60", ((EditText) config.findViewById(R.id.etipbox)).getText().toString());
		assertEquals("10.77.0.60", Configuracoes.utilizadores.get(0).ipbox);
		caixa.fechar();

		// a later search that finds no box leaves the address typed in place
		((EditText) config.findViewById(R.id.etipbox)).setText("10.77.0.99");
		config.findViewById(R.id.btip).performClick();
		procura = shadowOf(config).getNextStartedActivityForResult().intent;
		find = Robolectric.buildActivity(FindActivity.class, procura).setup().get();
		find.thread_find.join(30000);
		ShadowLooper.idleMainLooper();
		assertTrue(find.isFinishing());
		shadowOf(config).receiveResult(procura, Activity.RESULT_CANCELED, null);
		assertEquals("10.77.0.99", ((EditText) config.findViewById(R.id.etipbox)).getText().toString());
	}
}
