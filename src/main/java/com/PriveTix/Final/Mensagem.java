/*
 * Holds one message record's id, type, date, content and number, assigned by the constructor.
 */
package com.PriveTix.Final;

public class Mensagem {
	
	public String conteudo,numero,data,tipo;
	public int id;
	
	public Mensagem(int p_id,String p_tipo,String p_data,String p_conteudo,String p_numero){
		
		id=p_id;
		data=p_data;
		conteudo=p_conteudo;
		numero=p_numero;
		tipo=p_tipo;
	
	}

}
