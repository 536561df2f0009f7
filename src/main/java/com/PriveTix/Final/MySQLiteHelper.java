package com.PriveTix.Final;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

public class MySQLiteHelper extends SQLiteOpenHelper {

    /**
     * Any version change runs onUpgrade, which drops all three tables, so raising this number
     * wipes every stored word, history entry and sms counter.
     */
    private static final int DATABASE_VERSION = 4;
    private static final String DATABASE_NAME = "MagicContact";
    /**
     * Shared by mostrasugest and maisutilizados; each call replaces it, so a returned array is
     * overwritten by the next call.
     */
    static String[] result;

    public MySQLiteHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {

        /*tabela*/
        String CREATE_DICIONARIO_TABLE = "CREATE TABLE dicionario ( " +
                "id INTEGER PRIMARY KEY AUTOINCREMENT, " +
                "palavra TEXT UNIQUE, "+
                "peso INTEGER, "+
                "utilizador TEXT)";

        String CREATE_HISTORICOTEXTO_TABLE = "CREATE TABLE historicotexto ( " +
                "id INTEGER PRIMARY KEY AUTOINCREMENT, " +
                "texto TEXT )";

        String CREATE_SMS_TABLE = "CREATE TABLE sms ( " +
                "id INTEGER PRIMARY KEY AUTOINCREMENT, " +
                "numero TEXT UNIQUE, "+
                "novas INTEGER)";
        /*criar tabela*/
        db.execSQL(CREATE_DICIONARIO_TABLE);
        db.execSQL(CREATE_HISTORICOTEXTO_TABLE);
        db.execSQL(CREATE_SMS_TABLE);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Drop older table if existed
        db.execSQL("DROP TABLE IF EXISTS dicionario");
        db.execSQL("DROP TABLE IF EXISTS historicotexto");
        db.execSQL("DROP TABLE IF EXISTS sms");

        // Create tables again
        onCreate(db);

    }

    /**
     * Returns up to 10 words containing palavra anywhere, lowest peso first. If the query fails,
     * the error is swallowed and the previous contents of result are returned, or null if nothing
     * was ever set.
     */
    public String[] mostrasugest(String palavra){
        String query = "SELECT  * FROM dicionario where palavra like ? order by peso limit 10";
        try {
            SQLiteDatabase db = this.getWritableDatabase();

            Cursor cursor = db.rawQuery(query, new String[]{"%" + palavra + "%"});
            int i = 0;

            result = new String[cursor.getCount()];

            if (cursor.moveToFirst()) {
                do {
                    // Column 1 is palavra, following the column order in CREATE TABLE.
                    result[i] = cursor.getString(1);
                    i++;
                } while (cursor.moveToNext());
            }
        }
        catch (Exception e){

        }
        return result;
    }

    /**
     * Returns up to 5 words for this utilizador, highest peso first. An empty array means none
     * were found.
     */
    public String[] maisutilizados(String utilizador){

        String query = "SELECT  * FROM dicionario where utilizador=? order by peso desc limit 5";
        SQLiteDatabase db = this.getWritableDatabase();

        Cursor cursor = db.rawQuery(query, new String[]{String.valueOf(utilizador)});
        int i =0;

        result = new String[cursor.getCount()];

        if (cursor.moveToFirst()) {
            do {
                result[i]=cursor.getString(1);
                i++;
            } while (cursor.moveToNext());
        }

        return result;
    }

    /**
     * A new word is stored with the given peso. An existing word for the same utilizador ignores
     * peso and gets its stored value plus 1.
     */
    public void adicionar(String palavra,int peso,String utilizador){
        SQLiteDatabase db = this.getWritableDatabase();

        ContentValues values = new ContentValues();
        values.put("palavra", palavra);
        values.put("peso",peso);
        values.put("utilizador",utilizador);

        String[] args = new String[]{String.valueOf(palavra), String.valueOf(utilizador)};
        Cursor cursor = db.rawQuery("SELECT  peso FROM dicionario where palavra = ? and utilizador = ?", args);

        if(cursor.getCount()==0){
            db.insertOrThrow("dicionario", null, values);
        }
        else{
            Log.v("fez","update");
            values.clear();
            values.put("palavra", palavra);
            // devolvepeso reads the same row found above, so a stored peso of 3 becomes 4.
            values.put("peso",devolvepeso(palavra,utilizador)+1);
            values.put("utilizador",utilizador);
            db.update("dicionario", values, "palavra = ? and utilizador = ?", args);
        }
        db.close();
    }

    /**
     * Returns 0 when the word is not stored for this utilizador.
     */
    public int devolvepeso(String palavra,String utilizador){

        String query = "SELECT  peso FROM dicionario where palavra = ? and utilizador = ?";
        SQLiteDatabase db = getWritableDatabase();

        Cursor cursor = db.rawQuery(query, new String[]{String.valueOf(palavra), String.valueOf(utilizador)});
        if (cursor.moveToFirst()) {
            return cursor.getInt(0);
        }
        else
        return 0;
    }

    /*funçao para passar as argumentos para a tabela historico de texto*/
    public void inseriraccao (String texto){

        SQLiteDatabase db2 = this.getWritableDatabase();
        // Ascending id, so the first row is the oldest entry.
        Cursor cursor = db2.rawQuery("SELECT  * FROM historicotexto order by id;", null);
        int premeiro=0;
        Log.v("numero de linhas", "num: "+cursor.getCount());
        // Removes at most one row per call. A table of 11 rows drops its oldest row and gains the
        // new one, staying at 11. Above that it shrinks by only one per call.
        if (cursor.getCount()>10){
            cursor.moveToFirst();
            premeiro = (cursor.getInt(0));
            db2.execSQL("DELETE FROM historicotexto WHERE ID = "+premeiro+";");
        }
        ContentValues values = new ContentValues();
        values.put("texto", texto);

        db2.insert("historicotexto", null, values);
        db2.close();
    }

    /*funçao para limpar o historico*/
    public void limparhist() {
        SQLiteDatabase db2 = this.getWritableDatabase();
        db2.execSQL("DELETE FROM historicotexto WHERE ID > 0;");
        db2.close();
    }

    /*funçao para libertar ultimo historico e apagar*/
    public String getultimo() {
        // Pops the newest entry: returns its texto and deletes it. On an empty table getString
        // throws and null is returned.
        try {
            String result;
            SQLiteDatabase db2 = this.getWritableDatabase();
            Cursor cursor = db2.rawQuery("SELECT  * FROM historicotexto order by id desc;", null);
            cursor.moveToFirst();
            result = cursor.getString(1);
            db2.execSQL("DELETE FROM historicotexto WHERE ID = "+(cursor.getInt(0))+";");
            db2.close();
            return result;
        }
        catch (Exception e){
            return null;
        }

    }

    public void adicionarSMS(String numero){
        SQLiteDatabase db = this.getWritableDatabase();

        ContentValues values = new ContentValues();
        values.put("numero", numero);
        values.put("novas",1);

        String[] args = new String[]{String.valueOf(numero)};
        // Exact match here, but devolvenovas below matches by suffix.
        Cursor cursor = db.rawQuery("SELECT  novas FROM sms where numero = ?", args);

        if(cursor.getCount()==0){
            db.insertOrThrow("sms", null, values);
        }
        else{
            Log.v("fez","update");
            values.clear();
            values.put("numero", numero);
            values.put("novas",devolvenovas(numero)+1);
            db.update("sms", values, "numero = ?", args);
        }
        db.close();
    }

    /**
     * Matches numbers ending with numero, so "912345678" also finds "+351912345678". Returns the
     * first match's count, or 0.
     */
    public int devolvenovas(String numero){

        String query = "SELECT  novas FROM sms where numero like ?";
        SQLiteDatabase db = getWritableDatabase();

        Cursor cursor = db.rawQuery(query, new String[]{"%" + numero});
        if (cursor.moveToFirst()) {
            return cursor.getInt(0);
        }
        else
            return 0;
    }

    /**
     * SUM over an empty table gives a single NULL row, which getInt reads as 0.
     */
    public int devolvetodasnovas(){

        String query = "SELECT  sum(novas) FROM sms";
        SQLiteDatabase db = getWritableDatabase();

        Cursor cursor = db.rawQuery(query, null);
        if (cursor.moveToFirst()) {
            return cursor.getInt(0);
        }
        else
            return 0;
    }

    /**
     * Deletes every row whose numero ends with numero. Errors are swallowed.
     */
    public void limparnovas(String numero) {
        try {
            SQLiteDatabase db2 = this.getWritableDatabase();
            db2.execSQL("DELETE FROM sms where numero like ?;", new Object[]{"%" + numero});
            db2.close();
        }
        catch (Exception ex){

        }

    }
}
