/*
 * Screen for creating or editing one quick-contact key (a Conrapid) of the current user in
 * Configuracoes.utilizadores; the "novo" intent extra picks between building a fresh key in the
 * static novatecla and editing teclasrapid at idtecla in place. The checked radio button's index
 * becomes the key's tipo: types 0 and 1 hold several contacts and show a trailing add-contact row,
 * while types above 1 keep a single contact. Tapping the last list row opens the contact picker,
 * and onActivityResult passes each phone number to Adicionarnumero. Adicionarnumero raises the
 * static refresh flag, which a 500 ms timer polls before rebuilding the list. Save validates and
 * stores the key, cancel and back restore an edited key's original type and contacts, and onPause
 * writes all settings unless saiu is set, as the picker and the back key do.
 */
package com.PriveTix.configuracoes;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.provider.ContactsContract;
import android.util.Log;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Toast;

import com.PriveTix.Conrapid;
import com.PriveTix.Grupo;
import com.PriveTix.PriveTix;
import com.Magickey.PriveTix.R;

public class Configtecla extends Activity implements View.OnClickListener
{
	ListView listView1;
	Button btcancelar, btgravar;
	/**
	 * Index of the edited key in the current user's teclasrapid list; read from the "idtecla"
	 * extra in edit mode, defaulting to 0.
	 */
	public static int idtecla;
	EditText etnome, etmensagem;
	RadioGroup tipocont;
	ContactoAdapter adapter;
	/**
	 * Rows shown in listView1. For types 0 and 1 the last row is the add-contact row; for higher
	 * types there is exactly one row, either the single contact or the add-contact row.
	 */
	Frases[] utilizadores, utilizadoresaux;
	/**
	 * Scratch array used to build replacement contact arrays, so the key's contactos field is
	 * always swapped for a new array rather than written into.
	 */
	String[] straux;
    String textoaux;
    /**
     * Request code passed to startActivityForResult for the contact picker; onActivityResult
     * matches it as the literal 1.
     */
    private final int PICK = 1;
	/**
	 * Pixel sizes computed in onCreate: tamnholinha is the fixed height given to each list row,
	 * and margem only appears in the refresh log.
	 */
	int idaux, tamnholinha, margem;
	/**
	 * The key under construction in new mode; it is added to teclasrapid only when save succeeds.
	 */
	public static Conrapid novatecla;
	LinearLayout.LayoutParams lp;
	/**
	 * True when creating a key, false when editing teclasrapid at idtecla; every branch that
	 * touches the key's type or contacts switches on it.
	 */
	public static Boolean	novo = false;
	LinearLayout llmengrupo, llnomegrupo;
	/**
	 * Set while the contact picker is open or after back is pressed, so onPause skips its
	 * save-and-close path; onActivityResult clears it again.
	 */
	boolean saiu;
	/**
	 * Type and contacts array of the edited key as they were on opening, used by repor. Keeping
	 * the array reference is enough because the code here only ever replaces contactos with new
	 * arrays.
	 */
	int tipoorig;
	String[] contactosorig;
	
	/**
	 * Polling timer started at the end of onCreate and cancelled in onDestroy.
	 */
	CountDownTimer timerrefresh;
	
	/**
	 * Set by Adicionarnumero after a contact is added; the timer clears it and rebuilds the list
	 * on its next tick.
	 */
	public static boolean refresh = false;
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_configtecla);
		// 60 dp converted to pixels for the screen density.
		margem = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 60, getResources().getDisplayMetrics());
    	// 80 dp per row; the list is later sized to this times the row count, e.g. 3 rows at
    	// density 2.0 give 160 × 3 = 480 px.
    	tamnholinha = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 80, getResources().getDisplayMetrics());
		saiu = false;
		llnomegrupo = (LinearLayout) findViewById(R.id.llnomegrupo);
		llmengrupo = (LinearLayout) findViewById(R.id.llmengrupo);
		etnome = (EditText) findViewById(R.id.etnome);
		etmensagem = (EditText) findViewById(R.id.etmensagem);
		btgravar = (Button) findViewById(R.id.btguardar);
		btgravar.setOnClickListener(this);
		btcancelar = (Button) findViewById(R.id.btcancelar);
		btcancelar.setOnClickListener(this);
		try
		{
			// Without the extra the default true applies, so a plain launch creates a new key.
			novo = getIntent().getBooleanExtra("novo", true);
		} catch (Exception e)
		{
		}
		tipocont = (RadioGroup) findViewById(R.id.radioGroup1);
		tipocont.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener()
		{
				@Override
				public void onCheckedChanged(RadioGroup group, int id)
				{
					// The type is the position of the checked button among the group's children,
					// so the order of buttons in the layout defines the tipo values.
					idaux = tipocont.indexOfChild(findViewById(id));
					try
					{
						if (novo)
						{
							// The type is written to the key at once. For an edited key this
							// changes stored data, which is why cancel and back call repor.
							novatecla.tipo = idaux;
							if (idaux > 1)
							{
								llmengrupo.setVisibility(LinearLayout.INVISIBLE);
								lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0);
								llmengrupo.setLayoutParams(lp);
								// remover linha do adicionar participante
								if (utilizadores.length > 0)
								{
									utilizadoresaux = new Frases[1];
									utilizadoresaux[0] = utilizadores[0];
									utilizadores = new Frases[1];
									System.arraycopy(utilizadoresaux, 0, utilizadores, 0, 1);
									if (novatecla.grupo.contactos.length > 0)
									{
										straux = new String[1];
										straux[0] = novatecla.grupo.contactos[0];
										novatecla.grupo.contactos = straux;
									}
								}
							} else
							{
								llmengrupo.setVisibility(LinearLayout.VISIBLE);
								lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
								llmengrupo.setLayoutParams(lp); // adicionar linha do adicionar participante
								// testeadd prevents a second add-contact row when switching
								// between types 0 and 1, since the row is then already present.
								if (testeadd())
								{
									utilizadoresaux = new Frases[utilizadores.length];
									System.arraycopy(utilizadores, 0, utilizadoresaux, 0, utilizadores.length);
									utilizadores = new Frases[utilizadores.length + 1];
									System.arraycopy(utilizadoresaux, 0, utilizadores, 0, utilizadoresaux.length);
									utilizadores[utilizadores.length - 1] = new Frases(getString(R.string.adicionar_contacto));
								}
							}

						} else
						{
							Configuracoes.utilizadores.get(Configuracoes.idutilizador).teclasrapid.get(idtecla).tipo = idaux;
							if (idaux > 1)
							{
								llmengrupo.setVisibility(LinearLayout.INVISIBLE);
								lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0);
								llmengrupo.setLayoutParams(lp);
								// remover linha do adicionar participante
								if (utilizadores.length > 0)
								{
									utilizadoresaux = new Frases[1];
									utilizadoresaux[0] = utilizadores[0];
									utilizadores = new Frases[1];
									System.arraycopy(utilizadoresaux, 0, utilizadores, 0, 1);
									if (Configuracoes.utilizadores.get(Configuracoes.idutilizador).teclasrapid.get(idtecla).grupo.contactos.length > 0)
									{
										straux = new String[1];
										straux[0] = Configuracoes.utilizadores.get(Configuracoes.idutilizador).teclasrapid.get(idtecla).grupo.contactos[0];
										Configuracoes.utilizadores.get(Configuracoes.idutilizador).teclasrapid.get(idtecla).grupo.contactos = straux;
									}
								}
							} else
							{
								llmengrupo.setVisibility(LinearLayout.VISIBLE);
								
								lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
								llmengrupo.setLayoutParams(lp); // adicionar linha do adicionar participante
								
								if (testeadd())
								{
									utilizadoresaux = new Frases[utilizadores.length];
									System.arraycopy(utilizadores, 0, utilizadoresaux, 0, utilizadores.length);
									utilizadores = new Frases[utilizadores.length + 1];
									System.arraycopy(utilizadoresaux, 0, utilizadores, 0, utilizadoresaux.length);
									utilizadores[utilizadores.length - 1] = new Frases(getString(R.string.adicionar_contacto));
								}
							}
						}
						// Fewer than 3 rows means at most one contact plus the add-contact row, so
						// the llnomegrupo section is collapsed to zero height; two or more
						// contacts show it.
						if (utilizadores.length < 3)
						{
							llnomegrupo.setVisibility(LinearLayout.INVISIBLE);
							lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0);
							llnomegrupo.setLayoutParams(lp);
						} else
						{
							llnomegrupo.setVisibility(LinearLayout.VISIBLE);
							lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
							llnomegrupo.setLayoutParams(lp);
						}
						listView1.invalidate();
						
						// A new adapter is built because utilizadores was replaced by a new array;
						// the list is then resized to one tamnholinha per row.
						adapter = new ContactoAdapter(Configtecla.this, R.layout.listview_item_row_frases, utilizadores);
						listView1.setAdapter(adapter);
						lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, tamnholinha * utilizadores.length);
										
						listView1.setLayoutParams(lp);
						adapter.notifyDataSetChanged();
					} catch (Exception e)
					{

					}

				}
		});
		// Edit mode: loads the stored key, records its original type and contacts, and fills the
		// rows and text fields from it.
		if (!novo)
		{
			try
			{
				setTitle(this.getString(R.string.editar_contacto_rapido));
				idtecla = getIntent().getIntExtra("idtecla", 0);
			} catch (Exception e)
			{
			}
			tipoorig = Configuracoes.utilizadores.get(Configuracoes.idutilizador).teclasrapid.get(idtecla).tipo;
			contactosorig = Configuracoes.utilizadores.get(Configuracoes.idutilizador).teclasrapid.get(idtecla).grupo.contactos;

			if (Configuracoes.utilizadores.get(Configuracoes.idutilizador).teclasrapid.get(idtecla).tipo < 2) // contactos ou grupo
			{
				// One row per contact plus the add-contact row, with ";" shown as two spaces, e.g.
				// "Ana;912" is shown as "Ana  912".
				utilizadores = new Frases[Configuracoes.utilizadores.get(Configuracoes.idutilizador).teclasrapid.get(idtecla).grupo.contactos.length+1];
				
				for (int i = 0; i < utilizadores.length-1; i++)
				{
					textoaux = Configuracoes.utilizadores.get(Configuracoes.idutilizador).teclasrapid.get(idtecla).grupo.contactos[i];
					utilizadores[i] = new Frases(textoaux.replace(";", "  "));
				}
				utilizadores[utilizadores.length-1] = new Frases(this.getString(R.string.adicionar_contacto));
			} else
			{
				
				// Types above 1 show a single row: the first contact if any, otherwise the
				// add-contact row.
				if( Configuracoes.utilizadores.get(Configuracoes.idutilizador).teclasrapid.get(idtecla).grupo.contactos.length > 0)
				{
					utilizadores = new Frases[1];
					textoaux =  Configuracoes.utilizadores.get(Configuracoes.idutilizador).teclasrapid.get(idtecla).grupo.contactos[0];
					utilizadores[0] = new Frases(textoaux.replace(";", "  "));
				}
				else
				{
					utilizadores = new Frases[1];
					utilizadores[0] = new Frases(this.getString(R.string.adicionar_contacto));
				}
			}
			// Checking the stored type's button fires the change listener above with that index.
			RadioButton radioButton = (RadioButton) tipocont.getChildAt(Configuracoes.utilizadores.get(Configuracoes.idutilizador).teclasrapid.get(idtecla).tipo);

			radioButton.setChecked(true);
			
			etnome.setText(Configuracoes.utilizadores.get(Configuracoes.idutilizador).teclasrapid.get(idtecla).grupo.nome);
			etmensagem.setText(Configuracoes.utilizadores.get(Configuracoes.idutilizador).teclasrapid.get(idtecla).mensagem);
		} else
		{
			// A new key starts with tipo 0 and a Grupo holding no contacts, so save refuses it
			// until a contact is picked.
			novatecla = new Conrapid(0, "", "", new Grupo("", new String[0]));
			RadioButton radioButton = (RadioButton) tipocont.getChildAt(novatecla.tipo);
			radioButton.setChecked(true);
			utilizadores = new Frases[1];
			utilizadores[0] = new Frases(this.getString(R.string.adicionar_contacto));
		}
		// esconder individual
		 RadioButton radioButton = (RadioButton) tipocont.getChildAt(3);
		 // INVISIBLE keeps the button's space and position, so the child indexes used as type
		 // values do not shift.
		 radioButton.setVisibility(View.INVISIBLE);
		 
		 // Only hides the name section here; its visible state comes from the layout when there
		 // are two or more contacts.
		 if (utilizadores.length < 3)
		 {
			 llnomegrupo.setVisibility(LinearLayout.INVISIBLE);
			 lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0);
			 llnomegrupo.setLayoutParams(lp);
			 }
		
		 // listView1 is first assigned here, after the radio listener and the initial setChecked
		 // calls.
		 adapter = new ContactoAdapter(this, R.layout.listview_item_row_frases, utilizadores);
			listView1 = (ListView) findViewById(R.id.listtecla);
		listView1.setAdapter(adapter);
		lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, tamnholinha * utilizadores.length);
		listView1.setLayoutParams(lp);
		adapter.notifyDataSetChanged();

		listView1.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView parent, View v, final int position, final long id)
			{
				// Only the last row opens the picker. With a single-row type this is the only row,
				// even when it shows a contact, so picking again replaces that contact.
				if (position == (utilizadores.length - 1))
				{				
					Intent i = new Intent(Intent.ACTION_PICK, ContactsContract.Contacts.CONTENT_URI);
					startActivityForResult(i,PICK);
					// Marks the coming pause as expected, so onPause does not save and finish
					// while the picker is shown.
					saiu = true;
				}
			}
		});
		
		// verifica a cada 500 ms se a lista tem de ser refeita
		timerrefresh = new CountDownTimer(999999, 500) 
    	{
    		// Runs on the main thread every 500 ms. When refresh is set, it rebuilds utilizadores
    		// from the key's current contacts by the same rules as onCreate and then re-lays out
    		// the list.
    		public void onTick(long l) 
    		{
    			if(refresh)
    			{
    				refresh = false;
    				if(novo)
    				{
    					if (novatecla.tipo < 2) // contactos ou grupo
   					 	{
   							utilizadores = new Frases[novatecla.grupo.contactos.length+1];
   							for (int i = 0; i < novatecla.grupo.contactos.length; i++)
   							{
   								textoaux = novatecla.grupo.contactos[i];
   								utilizadores[i] = new Frases(textoaux.replace(";", "  "));
   							}
   							utilizadores[utilizadores.length-1] = new Frases(getString(R.string.adicionar_contacto));
   					 	}  
   					 	else
   					 	{
   					 		if(novatecla.grupo.contactos.length > 0)
   							{
   								utilizadores = new Frases[1];
   								textoaux =  novatecla.grupo.contactos[0];
   								utilizadores[0] = new Frases(textoaux.replace(";", "  "));
   							}
   					 		else
   					 		{
   					 		utilizadores = new Frases[1];
   					 		utilizadores[0] = new Frases(getString(R.string.adicionar_contacto));
   					 		}
   					 	}
    				}
    				 else
     				 {
    					 if (Configuracoes.utilizadores.get(Configuracoes.idutilizador).teclasrapid.get(idtecla).tipo < 2) // contactos ou grupo
    					 {
    						utilizadores = new Frases[Configuracoes.utilizadores.get(Configuracoes.idutilizador).teclasrapid.get(idtecla).grupo.contactos.length+1];
    						for (int i = 0; i < utilizadores.length-1; i++)
    						{
    							textoaux = Configuracoes.utilizadores.get(Configuracoes.idutilizador).teclasrapid.get(idtecla).grupo.contactos[i];
    							utilizadores[i] = new Frases(textoaux.replace(";", "  "));
    						}
    						utilizadores[utilizadores.length-1] = new Frases(getString(R.string.adicionar_contacto));
    					 }
    					 else
    					 {
    						 if(Configuracoes.utilizadores.get(Configuracoes.idutilizador).teclasrapid.get(idtecla).grupo.contactos.length > 0)
    							{
    								utilizadores = new Frases[1];
    								textoaux =  Configuracoes.utilizadores.get(Configuracoes.idutilizador).teclasrapid.get(idtecla).grupo.contactos[0];
    								utilizadores[0] = new Frases(textoaux.replace(";", "  "));
    							}
    							else
    							{
    								utilizadores = new Frases[1];
    								utilizadores[0] = new Frases(getString(R.string.adicionar_contacto));
    							}
    					 }
     				 }
    				 // Same name-section rule as in the listener: fewer than 3 rows collapses it
    				 // to zero height.
    				 if (utilizadores.length < 3)
    				 {
    					 llnomegrupo.setVisibility(LinearLayout.INVISIBLE);
    					 lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0);
    					 llnomegrupo.setLayoutParams(lp);
    					 }
    				 else
    				 {
    					 llnomegrupo.setVisibility(LinearLayout.VISIBLE);
    					 lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    					 llnomegrupo.setLayoutParams(lp);
    					 }
    				
    				// Detaches and replaces the adapter, then resizes the list to the new row
    				// count.
    				listView1.destroyDrawingCache();
    				listView1.setAdapter(null);
    				adapter = null;
    				
    				adapter = new ContactoAdapter(Configtecla.this, R.layout.listview_item_row_frases, utilizadores);
    				
    				
    				listView1.setAdapter(adapter);
    				lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, tamnholinha * utilizadores.length);
    				listView1.setLayoutParams(lp);
    				adapter.notifyDataSetChanged();
    				
    				listView1.invalidate();
    				listView1.invalidateViews();
    				listView1.refreshDrawableState();
    				listView1.requestLayout();
    				
    				// Toggling visibility, together with the invalidate and layout calls above,
    				// forces the list to redraw with the new rows.
    				listView1.setVisibility(View.INVISIBLE);
    				listView1.setVisibility(View.VISIBLE);
    				
    				Log.v("magem", "num: " + margem);
    			}
	        	}

	        // The countdown is 999999 ms; restarting on finish keeps polling until onDestroy
	        // cancels the timer.
	        public void onFinish() 
	        {
	        	start();		
	        	
	        }	
	    };
	    
	    timerrefresh.start();
	}

	@Override
	protected void onPause()
	{
		// Any pause not marked by saiu, including the one after finish from save or cancel, writes
		// all settings through Configuracoes.gravar, sets the close flags and finishes this
		// screen.
		try
		{
			if (!saiu)
			{
				Configuracoes.gravar();
				PriveTix.fechar = true;
				Configuracoes.fechar = false;
				PriveTix.configuracoes = false;
				finish();
			}
		} catch (Exception e)
		{
		}
		super.onPause();
	}

	// In edit mode, puts back the stored key's type and contacts as they were on opening.
	void repor()
	{
		if (!novo)
		{
			Configuracoes.utilizadores.get(Configuracoes.idutilizador).teclasrapid.get(idtecla).tipo = tipoorig;
			Configuracoes.utilizadores.get(Configuracoes.idutilizador).teclasrapid.get(idtecla).grupo.contactos = contactosorig;
		}
	}

	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		// Back is handled by marking saiu and restoring the edited key, then passing the event on
		// so the default handling still runs.
		event.getAction();
		switch (keyCode)
		{
		case KeyEvent.KEYCODE_BACK:
			// Back sets saiu so onPause skips the save-and-close path, and in edit mode restores
			// the stored key's type and contacts, as the cancel button does.
			saiu = true;
			repor();
			break;
		}
		return super.onKeyDown(keyCode, event);
	}
	
	/**
	 * The result is always itemCount × 250, e.g. 3 gives 750. The measured item heights and
	 * divider total only feed the log and the unused average, and an itemCount of 0 throws
	 * ArithmeticException in the average division.
	 */
	public static int getItemHeightofListView(ListView listView, int itemCount)
	{
	ListAdapter mAdapter = listView.getAdapter();

	int totalItemsHeight = 0;

	for (int itemPos = 0; itemPos < itemCount; itemPos++)
	{
	View item = mAdapter.getView(itemPos, null, listView);
	item.measure(0, View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
	
	Log.v("medida "+itemPos, "medida: " + item.getMeasuredHeight());

	totalItemsHeight += item.getMeasuredHeight();
	}

	final int totalDividerHeight = listView.getDividerHeight() * (listView.getCount() - 1);

	final int avgItemsize = (totalItemsHeight+totalDividerHeight)/(itemCount*2);

	return itemCount * 250;
	}
	
    @Override
    public void onActivityResult(int reqCode, int resultCode, Intent data) 
    {
       super.onActivityResult(reqCode, resultCode, data);
       Log.v("cheguei", "entrou");
       switch (reqCode) 
       {
         // Request code 1 is PICK, the contact picker started from the list's last row.
         case (1):
            if (resultCode == Activity.RESULT_OK) 
            {
            	
                Uri contactData = data.getData();
                // Cursor over the picked contact's row, read for its display name, phone-number
                // flag and id.
                Cursor c =  managedQuery(contactData, null, null, null, null);
                if (c.moveToFirst()) 
                {
                   String name = c.getString(c.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME));
                   String hasNumber = c.getString(c.getColumnIndex(ContactsContract.Contacts.HAS_PHONE_NUMBER));
                   String id = c.getString(c.getColumnIndex(ContactsContract.Contacts._ID));
                   // HAS_PHONE_NUMBER is read as a string and compared with "1"; contacts without
                   // a number only get a toast.
                   if(hasNumber.equalsIgnoreCase("1"))
                   {
                	   try
                	   {
                       // Lists every phone number stored for the picked contact's id.
                       Cursor phones = getContentResolver().query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, null, ContactsContract.CommonDataKinds.Phone.CONTACT_ID + " = " +
                                id, null, null);
                       while (phones.moveToNext()) 
                       {
                                String number = phones.getString(phones.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
                                // Removes everything except digits and dots, e.g. "+351 912-345"
                                // becomes "351912345".
                                number = number.replaceAll("[^\\d.]", "");
                                Log.v("vai escrever", name + ";" + number);
                                // Each number of the contact is added as "name;number". For types
                                // above 1 each call clears the previous entry first, so only the
                                // contact's last number remains.
                                Adicionarnumero(name + ";" + number);
                               
                       }
                       phones.close();
                	   }catch(Exception e){Log.v("erro picker", "erro "+e);}

                    }
                    else
                    {
                    	Toast.makeText(getApplicationContext(), getString(R.string.contacto_invalido), Toast.LENGTH_LONG).show();
                       }
                }
                stopManagingCursor(c); 
                c.close();
               }
            // Reset after the picker returns, so that later pauses save and close again.
            saiu=false;
         break;
       }
    }
    
    @Override
    public void onDestroy()
    {
    	// Cancelling stops both the ticks and the restart in onFinish.
    	try
    	{
		if(timerrefresh!=null)
		{
			timerrefresh.cancel();
		timerrefresh = null;
		}}catch(Exception e){}
		super.onDestroy();
    }

	@Override
	public void onClick(View v)
	{
		try{
			
		// Save path. Checks, in order, that there is at least one contact, that a group name is
		// given for types 0 and 1 with several contacts, and that a message is given for types 0
		// and 1, showing a toast at the first failure.
		if (v.getId() == R.id.btguardar)
		{
			if (novo)
			{				
				if (novatecla.grupo.contactos.length == 0) // nao tem contactos
				{
					Toast.makeText(this, getString(R.string.errocontacto), Toast.LENGTH_LONG).show();
					
				} else
				{
					if ((novatecla.grupo.contactos.length > 1) && (novatecla.tipo < 2) && (etnome.getText().toString().equals("")))
					{// mais de um numero e nao esta individua, mas nao tem nome
						Toast.makeText(this, getString(R.string.erronomegrupo), Toast.LENGTH_LONG).show();

					} else
					{
						if ((novatecla.tipo < 2) && (etmensagem.getText().toString().equals("")))
						{
							Toast.makeText(this, getString(R.string.erromensagem), Toast.LENGTH_LONG).show();
						} else
						{							
							// For several contacts with type 0 or 1, the typed name becomes the
							// group name and title. Otherwise the name is the text before ";" in
							// the first contact, e.g. "Ana;912" gives "Ana".
							if ((novatecla.grupo.contactos.length > 1) && (novatecla.tipo < 2))
							{
								novatecla.grupo.nome = etnome.getText().toString();
								novatecla.titulo = etnome.getText().toString();
							} else
							{
								novatecla.grupo.nome = novatecla.grupo.contactos[0].substring(0, novatecla.grupo.contactos[0].indexOf(";"));
								novatecla.titulo =	novatecla.grupo.nome;
							}
							novatecla.mensagem = etmensagem.getText().toString();
							// Only here does a new key join the user's list. The finish below
							// leads to onPause, which persists it because saiu is false.
							Configuracoes.utilizadores.get(Configuracoes.idutilizador).teclasrapid.add(novatecla);
							ConfigRapid.refresh = true;
							finish();
						}
					}
				}
			} else
			{
				// Edit path: same checks on the stored key, whose type and contacts were already
				// changed in place while editing.
				Log.v("teste","num: " + Configuracoes.utilizadores.get(Configuracoes.idutilizador).teclasrapid.get(idtecla).grupo.contactos.length);
				if (Configuracoes.utilizadores.get(Configuracoes.idutilizador).teclasrapid.get(idtecla).grupo.contactos.length == 0) // nao tem contactos
				{
					Toast.makeText(this, getString(R.string.errocontacto), Toast.LENGTH_LONG).show();
				} else
				{
					if ((Configuracoes.utilizadores.get(Configuracoes.idutilizador).teclasrapid.get(idtecla).grupo.contactos.length > 1)
							&& (Configuracoes.utilizadores.get(Configuracoes.idutilizador).teclasrapid.get(idtecla).tipo < 2)
							&& (etnome.getText().toString().equals("")))
					{// mais de um numero e nao esta individua, mas nao tem nome
						Toast.makeText(this, getString(R.string.erronomegrupo), Toast.LENGTH_LONG).show();
					} else
					{
						if ((Configuracoes.utilizadores.get(Configuracoes.idutilizador).teclasrapid.get(idtecla).tipo < 2)
								&& (etmensagem.getText().toString().equals("")))
						{
							Toast.makeText(this, getString(R.string.erromensagem), Toast.LENGTH_LONG).show();
						} else
						{
							
							// Unlike the new-key path, the typed name is used whenever there are
							// several contacts, without checking the type.
							if (Configuracoes.utilizadores.get(Configuracoes.idutilizador).teclasrapid.get(idtecla).grupo.contactos.length > 1)
							{
								Configuracoes.utilizadores.get(Configuracoes.idutilizador).teclasrapid.get(idtecla).grupo.nome = etnome.getText()
										.toString();
								Configuracoes.utilizadores.get(Configuracoes.idutilizador).teclasrapid.get(idtecla).titulo = etnome.getText()
								.toString();
							} else
							{
								Configuracoes.utilizadores.get(Configuracoes.idutilizador).teclasrapid.get(idtecla).grupo.nome = 
										Configuracoes.utilizadores.get(Configuracoes.idutilizador).teclasrapid.get(idtecla).grupo.contactos[0].substring(0, Configuracoes.utilizadores.get(
												Configuracoes.idutilizador).teclasrapid.get(idtecla).grupo.contactos[0].indexOf(";"));
								Configuracoes.utilizadores.get(Configuracoes.idutilizador).teclasrapid.get(idtecla).titulo = 
										Configuracoes.utilizadores.get(Configuracoes.idutilizador).teclasrapid.get(idtecla).grupo.nome;
							}
							Configuracoes.utilizadores.get(Configuracoes.idutilizador).teclasrapid.get(idtecla).mensagem = etmensagem.getText()
									.toString();
							ConfigRapid.refresh = true;
							finish();
						}
					}
				}
			}
		} else
		{
			// Any other button closes the screen. In edit mode the type and contacts of the stored
			// key are restored to their values on opening.
			repor();
			finish();
		}
		}catch(Exception e){}
	}
	
	/**
	 * Appends a "name;number" entry to the key being edited unless an equal string is already
	 * present. Finding a duplicate returns without raising refresh, so the list is not rebuilt.
	 * For types above 1 the entry replaces any previous one.
	 */
	void Adicionarnumero(String contacto)
	{	
			// adiciona a lista
			if (novo)
			{				
				// For types above 1 the array is emptied first, so the new entry becomes the only
				// contact.
				if (novatecla.tipo > 1) novatecla.grupo.contactos = new String[0];
				straux = new String[novatecla.grupo.contactos.length+1];
				for (int i2 = 0; i2 < novatecla.grupo.contactos.length; i2++)
				{ // copia
					straux[i2] = novatecla.grupo.contactos[i2];
					// The duplicate check runs during the copy, so returning drops straux and
					// leaves the key's array untouched.
					if (novatecla.grupo.contactos[i2].equals(contacto))return;
				}
				straux[novatecla.grupo.contactos.length] = contacto; // adiciona
				novatecla.grupo.contactos = straux;
			} else
			{
				if (Configuracoes.utilizadores.get(Configuracoes.idutilizador).teclasrapid.get(idtecla).tipo > 1) Configuracoes.utilizadores.get(Configuracoes.idutilizador).teclasrapid.get(idtecla).grupo.contactos = new String[0];
				straux = new String[Configuracoes.utilizadores.get(Configuracoes.idutilizador).teclasrapid.get(idtecla).grupo.contactos.length+1];
				for (int i2 = 0; i2 < Configuracoes.utilizadores.get(Configuracoes.idutilizador).teclasrapid.get(idtecla).grupo.contactos.length; i2++)
				{ // copia
					straux[i2] = Configuracoes.utilizadores.get(Configuracoes.idutilizador).teclasrapid.get(idtecla).grupo.contactos[i2];
					if (Configuracoes.utilizadores.get(Configuracoes.idutilizador).teclasrapid.get(idtecla).grupo.contactos[i2].equals(contacto)) return;
				}
				straux[Configuracoes.utilizadores.get(Configuracoes.idutilizador).teclasrapid.get(idtecla).grupo.contactos.length] = contacto; // adiciona
				Configuracoes.utilizadores.get(Configuracoes.idutilizador).teclasrapid.get(idtecla).grupo.contactos = straux;
			}
			// The timer sees this flag within 500 ms and rebuilds the list from the updated
			// contacts.
			refresh = true;
	}
	
	/**
	 * True when no row's title matches the add-contact text (compared ignoring case). Any
	 * exception, such as a null row, also ends in true.
	 */
	boolean testeadd()
	{
		try
		{
		for (int i=0;i<utilizadores.length;i++)
		{
			if (utilizadores[i].title.equalsIgnoreCase(this.getString(R.string.adicionar_contacto))) return false;
		}
		} catch (Exception e) {}
		return true;
	}
	

}
