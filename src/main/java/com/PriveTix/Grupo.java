/*
 * Pairs a group name with its array of contact strings, stored as given.
 */
package com.PriveTix;

public class Grupo
{
	public String nome;
	public String[] contactos;

	public Grupo(String p_nome, String[] p_contactos)
	{
		nome = p_nome;
		contactos = p_contactos;
	}
}
