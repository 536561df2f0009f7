/*
 * Shows eight check boxes that switch features on or off for the current user, and writes every
 * change straight back to that user's option flags. onCreate loads the flags into the boxes.
 * onCheckedChanged copies all boxes back and saves. onPause saves and closes the settings flow,
 * unless the back key set saiu first.
 */
package com.PriveTix.configuracoes;

import android.app.Activity;
import android.os.Bundle;
import android.text.method.LinkMovementMethod;
import android.view.KeyEvent;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.PriveTix.PriveTix;
import com.Magickey.PriveTix.R;

public class Configfunc extends Activity implements CompoundButton.OnCheckedChangeListener{
	
	/**
	 * Set by the back key so that onPause skips the closing steps and the user returns to the
	 * previous screen.
	 */
	boolean saiu=false;
	CheckBox[] checkBoxs;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_configfunc);
		TextView tvaviso=(TextView)findViewById(R.id.tvaviso);
		tvaviso.setMovementMethod(LinkMovementMethod.getInstance());
		saiu=false;
		checkBoxs=new CheckBox[8];
		checkBoxs[0] = (CheckBox) findViewById(R.id.cbFala);
		checkBoxs[1] = (CheckBox) findViewById(R.id.cbAjuda);
		checkBoxs[2] = (CheckBox) findViewById(R.id.cbQuadros);
		checkBoxs[3] = (CheckBox) findViewById(R.id.cbconfig);
		checkBoxs[4] = (CheckBox) findViewById(R.id.cbgaleria);
		checkBoxs[5] = (CheckBox) findViewById(R.id.cbcomando);
		checkBoxs[6] = (CheckBox) findViewById(R.id.cblerdoc);
		checkBoxs[7] = (CheckBox) findViewById(R.id.cbvideos);
		// the check boxes map to the user's options starting at index 4
		for (int i = 0; i < checkBoxs.length; i++) {
			// Box i shows opcao[i+4], so opcao[4] through opcao[11] are used, and the array must
			// hold at least 12 entries.
			checkBoxs[i].setChecked(Configuracoes.utilizadores.get(Configuracoes.idutilizador).opcao[i+4]);
			checkBoxs[i].setOnCheckedChangeListener(Configfunc.this);
		}

	}
	
	@Override
	protected void onPause() {
		try{
			// Leaving by any route other than back (home, another app) saves, raises the global
			// close flags and finishes this screen.
			if(saiu==false){
	Configuracoes.gravar();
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
	
	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		// Rewrites all eight flags, not just the changed box, so the box order here must match
		// onCreate.
		for (int i = 0; i < checkBoxs.length; i++) {
			Configuracoes.utilizadores.get(Configuracoes.idutilizador).opcao[i+4]=checkBoxs[i].isChecked();
		}
		Configuracoes.gravar();
	}

}
