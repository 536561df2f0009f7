/*
 * Reacts to phone-state, outgoing-call and (by default) incoming SMS broadcasts. When a ringing or
 * off-hook call arrives and the marker file exists, it fetches an ITelephony handle by reflection
 * into a static field and brings the chamada activity forward with the caller's number. The static
 * fields num and abriu carry the current call across onReceive calls and are reset when the phone
 * goes IDLE. For an SMS it records the sender in MySQLiteHelper and raises refresh flags on the
 * Verconversa, Sms and Menuinicial screens.
 */
package com.PriveTix.Final;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.telephony.SmsMessage;
import android.telephony.TelephonyManager;
import android.text.format.DateFormat;
import android.util.Log;

import com.PriveTix.PriveTix;
import com.android.internal.telephony.ITelephony;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStreamWriter;
import java.lang.reflect.Method;
import java.util.Calendar;

public class CallAndSMSListener extends BroadcastReceiver{
	
	File fil = new File(Environment.getExternalStorageDirectory().getAbsoluteFile(),"/MagicContact");
	/**
	 * Ringing and off-hook handling both run only while this file exists; its contents are never
	 * read here.
	 */
	File file = new File(fil,"chamadas.bin");
	File filedebug = new File(fil,	"debug.txt");
    FileOutputStream fileOutputStream;
    OutputStreamWriter writer;
    Class c;
    Method m;
    private byte[] leitura = new byte[13]; 
    /**
     * Public and static, so the handle obtained here is reachable without a receiver instance.
     */
    public static ITelephony telephonyService;
    TelephonyManager telephony;
    Intent i;
    /**
     * Counts RINGING broadcasts since the last IDLE; the call screen is launched only while it is
     * 0 or 1, so a third ringing broadcast for the same call does nothing.
     */
    static int abriu = 0;
    /**
     * Empty means no known number; filled by a ringing or outgoing-call broadcast and cleared on
     * IDLE.
     */
    static String num = ""; 
    MySQLiteHelper db;

	@Override
	public void onReceive(Context context, Intent intent) {
        db = new MySQLiteHelper(context);
		String action = intent.getAction();
		if(action.equalsIgnoreCase("android.intent.action.PHONE_STATE")){
			
	        Log.v("extra", intent.getStringExtra(TelephonyManager.EXTRA_STATE));
	        Log.v("teste", "PHONE_STATE");
			try{
				// Each empty catch swallows anything the static assignment throws, so one failure
				// does not stop the broadcast handling.
				PriveTix.fechar = false;
				}catch(Exception e){}
        	if(intent.getStringExtra(TelephonyManager.EXTRA_STATE).equals(TelephonyManager.EXTRA_STATE_RINGING) && file.exists()){
        	try{
				PriveTix.fechar = false;
        		PriveTix.chamada = true;
			}catch(Exception e){}
				if(abriu <= 1){
        	try{
				PriveTix.fechar = false;
				}catch(Exception e){}
			        try {
			            Thread.sleep(1500);
			        } catch (InterruptedException e) {
			            e.printStackTrace();
			        }
				// The number is read only after the 1.5 second pause above.
				num = intent.getStringExtra(TelephonyManager.EXTRA_INCOMING_NUMBER);
		     telephony  = (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);
		    try {
		        // getITelephony is looked up on the runtime class of the TelephonyManager and made
		        // accessible; on failure the exception is only printed and the previous
		        // telephonyService value stays.
		        c = Class.forName(telephony.getClass().getName());
		        m = c.getDeclaredMethod("getITelephony");
		        m.setAccessible(true);
		        telephonyService = (ITelephony) m.invoke(telephony);

		    } catch (Exception e) {
		    	e.printStackTrace();		    	
		    }
        	try{
				PriveTix.fechar = false;
				}catch(Exception e){}
				i = new Intent(context, chamada.class);
    			// NEW_TASK is required to start an activity from a receiver context;
    			// REORDER_TO_FRONT and SINGLE_TOP bring an existing instance forward instead of
    			// stacking a new one.
    			i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    			i.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
    			i.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
    			i.putExtra("numero", ""+num);
    			i.putExtra("tipo", 3);
    			context.startActivity(i);
             try{        
            	 Log.v("teste", "ligado "+chamada.iniciou);
            	 	// When chamada is already running, its static fields are overwritten and
            	 	// refresh is set so the open screen shows the new number.
            	 	if(chamada.iniciou){
	            	chamada.numero = num;
	            	chamada.tipo = 3;
	            	chamada.refresh = true;
            	 	}
              }catch(Exception e){}
				}
				
				abriu++;
			
        	}else if(intent.getStringExtra(TelephonyManager.EXTRA_STATE).equals("OFFHOOK") && file.exists()){
        		Log.v("teste", "OFFHOOK");
        		// Only acts if a number was remembered, either from the ringing branch or from
        		// NEW_OUTGOING_CALL.
        		if(!"".equals(num)){
             telephony  = (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);
             try {
                 c = Class.forName(telephony.getClass().getName());
                 m = c.getDeclaredMethod("getITelephony");
                 m.setAccessible(true);
                 telephonyService = (ITelephony) m.invoke(telephony);
                 

             } catch (Exception  e) {
            	 Log.v("erro", "criar variavel "+e);
             }
             try {
                 Thread.sleep(1500);
             } catch (InterruptedException e) {
                 e.printStackTrace();
             }
             i = new Intent(context, chamada.class);
 			i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
 			i.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
 			i.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
 			i.putExtra("numero", ""+num);
 			i.putExtra("tipo", 0);
 			context.startActivity(i);	
				}
        	}else if(intent.getStringExtra(TelephonyManager.EXTRA_STATE).equals("IDLE")){
        		// Runs whether or not the marker file exists, so every call ends with a clean
        		// state.
        		num = "";
        		abriu = 0;
        	}
		}else if(action.equalsIgnoreCase("android.intent.action.NEW_OUTGOING_CALL")){
        	// For NEW_OUTGOING_CALL the result data holds the dialed number; keeping it lets the
        	// OFFHOOK branch open the screen with tipo 0.
        	num=getResultData();
        	Log.v("teste", "numero2: "+num);
		}else{
            writeToFile("Mensagem 1");
            Bundle bundle = intent.getExtras();
            writeToFile("Mensagem 2");
            // The first PDU supplies the sender; the body is joined from all PDUs.
            Object[] objects = (Object[]) bundle.get("pdus");
            writeToFile("Mensagem 3");
            SmsMessage sms = SmsMessage.createFromPdu((byte[])objects[0]);
            StringBuilder corpo = new StringBuilder();
            for (Object pdu : objects) corpo.append(SmsMessage.createFromPdu((byte[]) pdu).getMessageBody());
            writeToFile("Mensagem 4");
            if(!sms.isEmail()){
                writeToFile("Mensagem 5");
                db.adicionarSMS(sms.getOriginatingAddress());
                writeToFile("origem: "+sms.getOriginatingAddress());
                writeToFile("peso: "+db.devolvenovas(sms.getOriginatingAddress()));

				try{
					if(Verconversa.entrei){
						// A match only needs the sender string to contain the open conversation's
						// number, so a sender with an added country prefix still matches.
						if(sms.getOriginatingAddress().contains(Verconversa.numero)){
							// kk is the 1-24 hour field, so a message at 2:05 pm on 7 March is
							// stamped "03-07 14:05"; the body is the text joined from all PDUs.
							Verconversa.mensagens.add(new Mensagem(sms.getIndexOnIcc(), "1", ""+ DateFormat.format("MM-dd kk:mm", Calendar.getInstance().getTime()), corpo.toString(), sms.getOriginatingAddress()));
							Verconversa.nova = true;
							Verconversa.refresh = true;
						}
					}
				}catch (Exception e){

				}
				try{
                    Log.v("sms", "entrei: "+Sms.entrei);
                    writeToFile("sms entrei"+Sms.entrei);
					if(Sms.entrei) {
						Log.v("sms", "refesh");
                        writeToFile("sms refresh");
                        Sms.refresh = true;
					}
				}catch(Exception e){
                    Log.v("sms", "erro "+e);
                    writeToFile("sms erro "+e);
                }
                try{
                    if(Menuinicial.entrei) {
                        // Each accepted SMS adds one to the first counter while the main menu is
                        // open.
                        Menuinicial.counts[0]++;
                        Menuinicial.refresh = true;
                    }
                }catch(Exception e){}
                writeToFile("Mensagem 6");
              }
		}
	}
	
	private void writeToFile(String data)
    {
        // debug output is disabled; this is a no-op
    }
}
