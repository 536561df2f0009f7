package com.PriveTix.configuracoes;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.PriveTix.PriveTix;
import com.PriveTix.Final.Teclado;
import com.Magickey.PriveTix.R;

import java.util.Arrays;

/**
 * Screen listing the keyboard's word dictionary (PriveTix.palavra_*) with the weights, with a
 * button to add a word. PriveTix writes the dictionary on exit.
 */
public class configDicionario extends AppCompatActivity{

	public static boolean refresh;
	int actionBarHeight=50;
	boolean saiu;
	Frases[] palavras;
	DicionarioAdapter adapter;
	TextView tvinfo,titulo;
	ListView listView1;
	ImageButton imadd;
	LinearLayout.LayoutParams lp;
	int margem;
	CountDownTimer timerrefresh;
	
	// **************************************************************************************************************//
    // **********************************************INICIALIZAÇÃO***************************************************//
    // **************************************************************************************************************//
	protected void onCreate(Bundle savedInstanceState)
    {
		super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_config_frases);
        margem = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 60, getResources().getDisplayMetrics());
        saiu=false;
        //define a action bar
        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setHomeButtonEnabled(true);
        actionBar.setCustomView(R.layout.actionbar);
        titulo=(TextView)actionBar.getCustomView().findViewById(R.id.tvtitulo);
        titulo.setText(getString(R.string.dicionario));
        imadd=(ImageButton)actionBar.getCustomView().findViewById(R.id.iBadd);
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) imadd.getLayoutParams();
        TypedValue tv = new TypedValue();
        if (getTheme().resolveAttribute(android.R.attr.actionBarSize, tv, true))
        {
            actionBarHeight = TypedValue.complexToDimensionPixelSize(tv.data,getResources().getDisplayMetrics());
        }
        params.width = actionBarHeight-margem/5;
		params.height = actionBarHeight-margem/5;
		params.topMargin=margem/10;
		imadd.setLayoutParams(params);
		imadd.setOnClickListener(new View.OnClickListener(){
		    @Override
		    public void onClick(View v) {
		    	final AlertDialog.Builder alert = new AlertDialog.Builder(configDicionario.this);                         
		         alert.setTitle(getString(R.string.adicionar_palavra));
		         LinearLayout layout = new LinearLayout(configDicionario.this);
		         final EditText input = new EditText(configDicionario.this);
		         input.setHint(getString(R.string.palavra));
		         layout.setOrientation(LinearLayout.VERTICAL);
		         layout.addView(input);
		         alert.setView(layout);
		         alert.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
		            public void onClick(DialogInterface dialog, int whichButton) {
		        	  inserepalavra(input.getText().toString());
		        	  refresh=true;
		            }
		         });
		         alert.setNegativeButton(getString(R.string.cancelar), new DialogInterface.OnClickListener() {
		            public void onClick(DialogInterface dialog, int whichButton) {
		              dialog.cancel();
		            }
		         });
		          
		         AlertDialog alertDialog = alert.create();
		         alertDialog.show();
		    }
		});
        actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_HOME | ActionBar.DISPLAY_SHOW_CUSTOM);
    	
		tvinfo=(TextView)findViewById(R.id.tvinfo);
		tvinfo.setText(getString(R.string.sem_palavras));
        listView1=(ListView)findViewById(R.id.listfrases);
        actualiza();
		// timer
        timerrefresh = new CountDownTimer(999999, 500) {
	     	    // Polls the static refresh flag every 500 ms; onFinish restarts the countdown.
	     	    public void onTick(long millisUntilFinished) {
	     	    	if(refresh){
	     	    		actualiza();
	     	    		refresh=false;
	     	    	}
	     	    }
	     	    @Override
				 public void onFinish() {
				   start();
				 }
        	}.start();
    }

	/**
	 * Rebuilds the rows ("word (weight)") from the first palavra_num words, sized to show them all.
	 */
	void actualiza()
	{
		palavras=new Frases[PriveTix.palavra_num];
		for(int c=0;c<palavras.length;c++){
			palavras[c]=new Frases(Teclado.lerpalavra(PriveTix.palavra_final,c)+" ("+PriveTix.palavra_peso[c]+")");
		}
		if(palavras.length==0)
			tvinfo.setVisibility(View.VISIBLE);
		else tvinfo.setVisibility(View.INVISIBLE);
		adapter=new DicionarioAdapter(this,R.layout.listview_item_row_frases,palavras);
		listView1.setAdapter(adapter);
		lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,margem+ConfigFrases.getItemHeightofListView(listView1,palavras.length));
		listView1.setLayoutParams(lp);
	}
	
	   /**
	    * Leaving any way other than Back saves, sets the shared close flags and finishes the
	    * screen. Back sets saiu, so these steps are skipped.
	    */
	   protected void onPause() 
	   {
	        try
	        {
	                if (!saiu)
	                {
	                    Configuracoes.gravar();
	                    PriveTix.fechar=true;
	                    Configuracoes.fechar=false;
	                    PriveTix.configuracoes=false;
	                    finish();
	                }
	        }
	        catch (Exception ex){}
	        super.onPause();
	    }

	   public boolean onKeyDown(int keyCode, KeyEvent event)
	   {
		    if (keyCode == KeyEvent.KEYCODE_BACK)
		    {            
		    	saiu=true;
		     }
		     return super.onKeyDown(keyCode, event);
		}
		
		public void onDestroy()
		{ 
		    try {
		        if(timerrefresh!=null)
		        {
		            timerrefresh.cancel();  
		            timerrefresh=null;
		        }
		    } catch (Exception e) {
		    }
			super.onDestroy();
		}

		 /**
		  * Adds the word (lower case) to PriveTix's dictionary. Empty text or text longer than a
		  * record (28 chars) returns -1 and changes nothing. A word already there gains 1 weight; a
		  * new one goes, with weight 10, before the first word that sorts after it (by searched form,
		  * then as written), the arrays growing when their spare room is used up. Returns the index.
		  */
		 public static int inserepalavra(String texto) {
			 String pala = texto.trim().toLowerCase();
			 if (pala.length() == 0 || pala.length() > 28)
				 return -1;
			 String pesq = Teclado.semacentos(pala);
			 int posic = PriveTix.palavra_num;
			 // procura a palavra em todo o dicionário (o teclado acrescenta as que aprende no fim);
			 // uma nova fica antes da primeira que vem depois dela
			 for (int j = 0; j < PriveTix.palavra_num; j++) {
				 int c = compara(pesq, pala, j);
				 if (c == 0) {
					 PriveTix.palavra_peso[j]++;
					 return j;
				 }
				 if (c < 0 && posic == PriveTix.palavra_num)
					 posic = j;
			 }
			 if (PriveTix.palavra_num * 56 + 56 > PriveTix.palavra_pesq.length)
				 PriveTix.palavra_pesq = Arrays.copyOf(PriveTix.palavra_pesq, PriveTix.palavra_num * 56 + 56000);
			 if (PriveTix.palavra_num * 56 + 56 > PriveTix.palavra_final.length)
				 PriveTix.palavra_final = Arrays.copyOf(PriveTix.palavra_final, PriveTix.palavra_num * 56 + 56000);
			 if (PriveTix.palavra_num + 1 > PriveTix.palavra_peso.length)
				 PriveTix.palavra_peso = Arrays.copyOf(PriveTix.palavra_peso, PriveTix.palavra_num + 1000);
			 // desloca as palavras seguintes e os pesos uma posição para a frente
			 int n = PriveTix.palavra_num - posic;
			 System.arraycopy(PriveTix.palavra_pesq, posic * 56, PriveTix.palavra_pesq, posic * 56 + 56, n * 56);
			 System.arraycopy(PriveTix.palavra_final, posic * 56, PriveTix.palavra_final, posic * 56 + 56, n * 56);
			 System.arraycopy(PriveTix.palavra_peso, posic, PriveTix.palavra_peso, posic + 1, n);
			 Teclado.escreverpalavra(PriveTix.palavra_pesq, posic, pesq);
			 Teclado.escreverpalavra(PriveTix.palavra_final, posic, pala);
			 PriveTix.palavra_peso[posic] = 10;
			 PriveTix.palavra_num++;
			 return posic;
		 }

		 /**
		  * Removes word j, shifting the later words and weights one place back.
		  */
		 public static void eliminar(int j) {
			 int n = PriveTix.palavra_num - j - 1;
			 System.arraycopy(PriveTix.palavra_pesq, j * 56 + 56, PriveTix.palavra_pesq, j * 56, n * 56);
			 System.arraycopy(PriveTix.palavra_final, j * 56 + 56, PriveTix.palavra_final, j * 56, n * 56);
			 System.arraycopy(PriveTix.palavra_peso, j + 1, PriveTix.palavra_peso, j, n);
			 PriveTix.palavra_num--;
		 }

		 /*
		  * retorna >0 se a palavra vem depois da palavra i, <0 se vem antes e 0 se são iguais
		  */
		 static int compara(String pesq, String pala, int i) {
			 int c = pesq.compareTo(Teclado.lerpalavra(PriveTix.palavra_pesq, i));
			 if (c == 0)
				 c = pala.compareTo(Teclado.lerpalavra(PriveTix.palavra_final, i));
			 return c;
		 }
	
}
