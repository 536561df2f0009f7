/*
 * Looks for a server on ConfigComando.SERVERPORT and stores the first address that accepts a TCP
 * connection in ConfigComando.SERVERIP. onCreate builds the local address prefix, keeps the screen
 * on and starts the find runnable on a background thread. That runnable tries one fixed address,
 * then the hosts of the prefix, moving the shared progressBar as it goes, and finishes the
 * activity when a host answers or the round ends.
 */
package com.PriveTix.comando;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.view.WindowManager;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.PriveTix.configuracoes.ConfigComando;
import com.Magickey.PriveTix.R;

import java.io.IOException;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.NetworkInterface;
import java.net.Socket;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class FindActivity extends Activity {
	
	Thread thread_find;
	/**
	 * Static so the runnable can update it; it is assigned in onCreate before the search thread
	 * starts.
	 */
	static ProgressBar progressBar;
	
	static ArrayList<String> equipIP =  new ArrayList<String>();
	static ArrayList<String> equipNOME =  new ArrayList<String>();
	String MYIP;
	
	WindowManager.LayoutParams params;
	
	class find implements Runnable {
		@Override
		public void run() {

			boolean p;
			p = false;
			// a search that finds no box leaves SERVERIP empty, so the address typed stays
			ConfigComando.SERVERIP="";
			// The fixed address is tried first; if it connects within 300 ms, p becomes true and
			// the subnet loop never runs.
			Socket sock = new Socket();
			try{
				Log.v("testeip", "239.255.255.250"+"   Tentativa");
				sock.connect(new InetSocketAddress("239.255.255.250", ConfigComando.SERVERPORT), 300);
				Log.v("testeip", "239.255.255.250"+"   ligado");
				
				ConfigComando.SERVERIP="239.255.255.250";
				Log.v("testeip", " main serverIP: "+ConfigComando.SERVERIP);
				
				Log.v("testeip", " ip 239.255.255.250 respondeu ");
	    		p=true;
				
			}
			catch (IOException e) {
	    		Log.v("testeip", " ip 239.255.255.250 não respondeu ");
				e.printStackTrace();
			}
			finally {
				try {
					sock.close();
				} catch (IOException ce) {
					ce.printStackTrace();
				}
			}
			Log.v("testeip", "INICIO respondeu:"+(p ? 1 : 0)+" i:59");
			// scan the local subnet, wrapping around after .254 and stopping after a full round
			for (int i= 59;p==false;i++){
				Log.v("testeip", "respondeu:"+(p ? 1 : 0)+" i:"+i);
				if (i+1==255){
					i=-1;
					p=false;
				}
				String VIP=null;
				if (i+1==59){
					p=true;
				}
				progressBar.setProgress(i+1);
				VIP= MYIP +(i+1);

				Socket socket = null;
				try {
					socket = new Socket();
		    		Log.v("testeip", VIP+"   Tentativa");
		    		socket.connect(new InetSocketAddress(VIP, ConfigComando.SERVERPORT), 300);
		    		Log.v("testeip", VIP+"   ligado");
		    		
		    		// SERVERIP is set only when a connection succeeds.
		    		ConfigComando.SERVERIP=VIP;
		    		Log.v("testeip", " main serverIP: "+ConfigComando.SERVERIP);
		    		
		    		p=true;
		    		// A hit on host .64 finishes the activity here; every other outcome reaches
		    		// the finish call after the loop.
		    		if (i+1==64)
						finish();

		    		Log.v("saida", "feito: ");				    		
		    		
				} catch (UnknownHostException e) {
					e.printStackTrace();
					Log.v("saida", "  erro a ligar 1");
					
					
				} catch (IOException e) {
					e.printStackTrace();
					Log.v("saida", " erro a ligar 2"+e.toString());
				} finally {
					if (socket != null) {
						try {
							socket.close();
						} catch (IOException ce) {
							ce.printStackTrace();
						}
					}
				}
				Log.v("saida", "fim: ");
			}
			// Runs both on success and after a full failed round; SERVERIP then holds either the
			// answering address or the empty string.
			FindActivity.this.finish();
		}
	}
	
	/**
	 * Toasts must be created on the UI thread, so the message is posted there and this can be
	 * called from the search thread.
	 */
	public void showToast(final String toast)
	{
	    runOnUiThread(new Runnable() {
	        public void run()
	        {
	            Toast.makeText(FindActivity.this, toast, Toast.LENGTH_SHORT).show();
	        }
	    });
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_find);
		
		progressBar= (ProgressBar)findViewById(R.id.progressBar1);

		// When no IPv4 address exists, getIPAddress returns "", lastIndexOf gives -1, substring
		// throws and the catch uses the 192.168.1. prefix.
		try {
			MYIP= getIPAddress(true);
			MYIP = MYIP.substring(0,MYIP.lastIndexOf("."))+".";
		} catch (Exception ex) {
			MYIP= "192.168.1.";
		}

		// Keep screen on
		params = getWindow().getAttributes();
		params.flags = WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON;
		params.screenBrightness = 0.9f;
		getWindow().setAttributes(params);
		
		// Each probe can block for 300 ms, so the scan runs off the UI thread.
		thread_find = new Thread(new find());
        thread_find.start();
        Log.v("testeip", "Vai procurar");
    }
	
    /**
     * Returns the first non-loopback address of the requested family in interface enumeration
     * order, or "" if none matches or enumeration throws.
     */
    public String getIPAddress(boolean useIPv4) {
        try {
            List<NetworkInterface> interfaces = Collections.list(NetworkInterface.getNetworkInterfaces());
            for (NetworkInterface intf : interfaces) {
                List<InetAddress> addrs = Collections.list(intf.getInetAddresses());
                for (InetAddress addr : addrs) {
                    if (!addr.isLoopbackAddress()) {
                        String sAddr = addr.getHostAddress().toUpperCase();
                        boolean isIPv4;
    					try {
    						isIPv4 = Inet4Address.getByName(sAddr) instanceof Inet4Address;
    					} catch (Exception e) {
    						isIPv4 = false;
    					}
                        if (useIPv4) {
                            if (isIPv4) 
                                return sAddr;
                        } else {
                            if (!isIPv4) {
                                int delim = sAddr.indexOf('%'); // drop IPv6 scope suffix
                                return delim<0 ? sAddr : sAddr.substring(0, delim);
                            }
                        }
                    }
                }
            }
        } catch (Exception ex) { 
        	Log.v("erro", "error " + ex);
        }
        return "";
    } 
}
