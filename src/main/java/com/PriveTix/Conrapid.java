/*
 * Bundles an integer tipo, a message, a title and a Grupo reference into one public-field record.
 */
package com.PriveTix;

public class Conrapid
{
	public int tipo;
	public String mensagem;
	public Grupo grupo;
	public String titulo;

	public Conrapid(int p_tipo, String p_mensagem, String p_titulo, Grupo p_grupo)
	{
		tipo = p_tipo;
		mensagem = p_mensagem;
		grupo = p_grupo;
		titulo = p_titulo;
		
	}
}
