/*
 * Acts as a test double for the SMS, call log and contacts providers. instalar registers one
 * instance under all three authorities, and its onCreate builds a fresh in-memory database kept in
 * the static db. The static helpers write rows into that database directly, while the app under
 * test reaches the same rows through content URIs, which tabela maps to a table and, for the inbox
 * and sent boxes, a row filter. instalar must run before any helper, because db is set only in
 * onCreate.
 */
package com.PriveTix.Final;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;

import org.robolectric.Robolectric;

// Test support: the phone's own providers (SMS, call log, contacts) as one SQLite database, filled by
// the test as a phone holds them. Like the platform's providers, a query's selection is put in
// parentheses and a row's columns come in the platform's order (sms: _id, thread_id, address, ...).
public class Telefone extends ContentProvider
{
	static SQLiteDatabase db;

	public static void instalar()
	{
		Robolectric.buildContentProvider(Telefone.class).create("sms;call_log;com.android.contacts");
	}

	/**
	 * tipo 1 is the inbox and 2 the sent box, as tabela maps them; read keeps its default of 0.
	 * Returns the new row id.
	 */
	public static long sms(String numero, String texto, int tipo, long data)
	{
		ContentValues v = new ContentValues();
		v.put("address", numero);
		v.put("body", texto);
		v.put("type", tipo);
		v.put("date", data);
		return db.insert("sms", null, v);
	}

	public static void chamada(String numero, int tipo, int nova, long data)
	{
		ContentValues v = new ContentValues();
		v.put("number", numero);
		v.put("type", tipo);
		v.put("new", nova);
		v.put("date", data);
		db.insert("calls", null, v);
	}

	public static void contacto(String nome, String numero)
	{
		ContentValues v = new ContentValues();
		v.put("display_name", nome);
		v.put("number", numero);
		db.insert("contacts", null, v);
	}

	public static String valor(String sql)
	{
		return DatabaseUtils.stringForQuery(db, sql, null);
	}

	@Override
	public boolean onCreate()
	{
		// Each call to instalar starts from an empty database.
		db = SQLiteDatabase.create(null);
		db.execSQL("CREATE TABLE sms (_id INTEGER PRIMARY KEY, thread_id INTEGER, address TEXT, person INTEGER, date INTEGER, read INTEGER DEFAULT 0, type INTEGER, body TEXT)");
		db.execSQL("CREATE TABLE calls (_id INTEGER PRIMARY KEY, number TEXT, date INTEGER, new INTEGER, type INTEGER)");
		db.execSQL("CREATE TABLE contacts (_id INTEGER PRIMARY KEY, display_name TEXT, has_phone_number INTEGER DEFAULT 1, number TEXT)");
		// Exposes contacts under the ContactsContract phone column names, with the number as
		// data1.
		db.execSQL("CREATE VIEW phones AS SELECT _id AS contact_id, number AS data1, display_name FROM contacts");
		return true;
	}

	// the table behind a uri and the rows it holds there; null for what the phone doesn't hold here (photos)
	static String[] tabela(Uri uri)
	{
		String caminho = uri.getAuthority() + "/" + uri.getPath().replaceAll("^/|/$", "");
		if (caminho.equals("sms/")) return new String[]{"sms", null};
		if (caminho.equals("sms/inbox")) return new String[]{"sms", "type=1"};
		if (caminho.equals("sms/sent")) return new String[]{"sms", "type=2"};
		if (caminho.equals("call_log/calls")) return new String[]{"calls", null};
		if (caminho.equals("com.android.contacts/contacts")) return new String[]{"contacts", null};
		if (caminho.equals("com.android.contacts/data/phones")) return new String[]{"phones", null};
		// Matches the number in the last path segment exactly, quoted as an SQL literal.
		if (caminho.startsWith("com.android.contacts/phone_lookup/"))
			return new String[]{"contacts", "number=" + DatabaseUtils.sqlEscapeString(uri.getLastPathSegment())};
		return null;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder)
	{
		String[] t = tabela(uri);
		if (t == null) return null;
		SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
		qb.setTables(t[0]);
		// The box filter is ANDed with the caller's selection.
		if (t[1] != null) qb.appendWhere(t[1]);
		return qb.query(db, projection, selection, selectionArgs, null, null, sortOrder);
	}

	@Override
	public Uri insert(Uri uri, ContentValues values)
	{
		String[] t = tabela(uri);
		// Inserting through a box sets its type: type=2 yields 2.
		if (t[1] != null && t[1].startsWith("type=")) values.put("type", Integer.parseInt(t[1].substring(5)));
		if (!values.containsKey("date") && t[0].equals("sms")) values.put("date", System.currentTimeMillis());
		return Uri.withAppendedPath(uri, "" + db.insert(t[0], null, values));
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs)
	{
		// Only the table is used; the box filter is ignored, so the selection alone picks the
		// rows.
		return db.update(tabela(uri)[0], values, selection, selectionArgs);
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs)
	{
		return db.delete(tabela(uri)[0], selection, selectionArgs);
	}

	@Override
	public String getType(Uri uri)
	{
		return null;
	}
}
