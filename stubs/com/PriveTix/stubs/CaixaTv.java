package com.PriveTix.stubs;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Stand-in for the TV box that the remote (Comando) drives: the real device isn't here. It
 * listens on TCP (port 8082 = Comando.SERVERPORT), reads the one line each connection carries
 * ("&key=<code>&quit=0"), prints it, keeps it in linhas and closes that connection. The remote
 * opens a new connection per key, and the box finder only connects, so each
 * connection is served on its own thread and one that stays silent is closed after a second.
 * Standalone: java stubs/com/PriveTix/stubs/CaixaTv.java [porta] [endereco]
 */
public class CaixaTv {

	public final List<String> linhas = Collections.synchronizedList(new ArrayList<String>());
	ServerSocket servidor;

	public CaixaTv(String endereco, int porta) throws IOException {
		servidor = new ServerSocket(porta, 50, InetAddress.getByName(endereco));
		Thread t = new Thread(new Runnable() {
			public void run() {
				while (!servidor.isClosed()) {
					try {
						atender(servidor.accept());
					} catch (IOException e) {}
				}
			}
		});
		t.setDaemon(true);
		t.start();
	}

	void atender(final Socket socket) {
		Thread t = new Thread(new Runnable() {
			public void run() {
				try {
					socket.setSoTimeout(1000);
					String linha = new BufferedReader(new InputStreamReader(socket.getInputStream(), "US-ASCII")).readLine();
					if (linha != null) {
						System.out.println(linha);
						linhas.add(linha);
					}
				} catch (IOException e) {}
				try {
					socket.close();
				} catch (IOException e) {}
			}
		});
		t.setDaemon(true);
		t.start();
	}

	/** Waits up to ms for at least n lines and returns a copy of what arrived. */
	public List<String> esperar(int n, long ms) throws InterruptedException {
		long fim = System.currentTimeMillis() + ms;
		while (linhas.size() < n && System.currentTimeMillis() < fim) {
			Thread.sleep(20);
		}
		synchronized (linhas) {
			return new ArrayList<String>(linhas);
		}
	}

	public void fechar() throws IOException {
		servidor.close();
	}

	public static void main(String[] args) throws IOException {
		int porta = args.length > 0 ? Integer.parseInt(args[0]) : 8082;
		String endereco = args.length > 1 ? args[1] : "0.0.0.0";
		new CaixaTv(endereco, porta);
		System.out.println("caixa a ouvir em " + endereco + ":" + porta);
		while (true) {
			try {
				Thread.sleep(60000);
			} catch (InterruptedException e) {
				return;
			}
		}
	}
}
