/*
 * Shows the information screen, with clickable links in its two text views. Like the other
 * settings screens, it closes the whole settings flow when paused for any reason other than the
 * back key.
 */
package com.PriveTix.configuracoes;

import android.app.Activity;
import android.os.Bundle;
import android.text.method.LinkMovementMethod;
import android.view.KeyEvent;
import android.widget.TextView;

import com.PriveTix.PriveTix;
import com.Magickey.PriveTix.R;

public class FichaTecnica extends Activity {

	boolean saiu=false;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_ficha_tecnica);
		
		TextView tvinf=(TextView)findViewById(R.id.tvinf);
		tvinf.setMovementMethod(LinkMovementMethod.getInstance());
		// The same variable is reused for the second text view so that its links are clickable
		// too.
		tvinf=(TextView)findViewById(R.id.tvaut);
		tvinf.setMovementMethod(LinkMovementMethod.getInstance());
		saiu=false;
		
	}

	@Override
	protected void onPause() {
		try{
			// Nothing is saved here, unlike Configfunc, because this screen changes no settings.
			if(saiu==false){
			PriveTix.fechar=true;
			Configuracoes.fechar=false;
			PriveTix.configuracoes=false;
			finish();
			}
		}catch(Exception e){
			
		}
		super.onPause();
	}
	

	public boolean onKeyDown(int keyCode, KeyEvent event)
	  {
	    int action = event.getAction();
	    
	    switch (keyCode)
	    {
	    case KeyEvent.KEYCODE_BACK:
	    	saiu=true;
	}
	    return super.onKeyDown(keyCode, event);
	  }
	
}
