/*
 * Creates and seeds the SQLite database behind the treatment scheduler. PROTOCOL lists protocol
 * names, PUNXADA holds each protocol's steps with their hour offset, duration and description, and
 * APLICACIO receives the scheduled steps per cow. Steps refer to their protocol by name text, so
 * the strings in Protocols and Punxades_protocol must match exactly the names other screens query
 * with. On upgrade the two seed tables are dropped and rebuilt from the arrays, while APLICACIO is
 * kept and, for old versions, given extra columns.
 */
package com.dorvenex.reprodaction.main;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class VaquesOpenHelper extends SQLiteOpenHelper {
	
	private static final String DATABASE_NAME = "ReprodAction";
	/**
	 * Raising this is the only way changed seed arrays reach installed databases, since only
	 * onUpgrade reseeds PROTOCOL and PUNXADA there.
	 */
	private static final int DATABASE_VERSION = 4;
	private static final String PROTOCOL = "PROTOCOL";
	private static final String PUNXADA = "PUNXADA";
	private static final String APLICACIO = "APLICACIO";
	private static final String PROTOCOL_TABLE_CREATE = "CREATE TABLE PROTOCOL (_id INTEGER PRIMARY KEY AUTOINCREMENT, nom TEXT);";
	private static final String PUNXADA_TABLE_CREATE = "CREATE TABLE PUNXADA (_id INTEGER PRIMARY KEY AUTOINCREMENT, protocol TEXT, hora_inici INTEGER, duracio INTEGER, vacuna TEXT);";
	/**
	 * Holds only the table name and columns; onCreate prefixes it with CREATE TABLE IF NOT EXISTS
	 * so that it also works when onUpgrade reruns onCreate while APLICACIO still exists.
	 */
	private static final String APLICACIO_TABLE_CREATE = APLICACIO + " (_id INTEGER PRIMARY KEY AUTOINCREMENT, num_aplicacio INTEGER, num_vaca TEXT, protocol TEXT, vacuna TEXT, aplicat INTEGER, data TEXT, explotacion TEXT, hora_inici TEXT, data_final TEXT, data_inici TEXT);";

	
	private static final String[] Protocols = {"Ovsynch 56", "Ovsynch 56 de 7d + Progesterona", "Cosynch 5d + Progesterona", "Presynch-11", "Doble Ovsynch","G6G", "Protocolo PRID Delta estándar", "Presynch 11 abreviado para resincronización", "PG-3-G", "Protocolo de 5 días para vacas de carne", "Enzaprost-T en vacas con cuerpo lúteo","GGPG","Presincronización con PG+G"};
	/**
	 * The four Punxades arrays are parallel: index i of each describes one step, and all must keep
	 * the same length and order, because onCreate walks them by the length of Punxades_protocol.
	 * The steps of one protocol sit next to each other.
	 */
	private static final String[] Punxades_protocol = {"Ovsynch 56","Ovsynch 56","Ovsynch 56","Ovsynch 56","Ovsynch 56 de 7d + Progesterona","Ovsynch 56 de 7d + Progesterona","Ovsynch 56 de 7d + Progesterona","Ovsynch 56 de 7d + Progesterona","Cosynch 5d + Progesterona","Cosynch 5d + Progesterona","Cosynch 5d + Progesterona","Cosynch 5d + Progesterona","Presynch-11","Presynch-11","Presynch-11","Presynch-11","Presynch-11","Presynch-11","Doble Ovsynch","Doble Ovsynch","Doble Ovsynch","Doble Ovsynch","Doble Ovsynch","Doble Ovsynch","Doble Ovsynch","G6G","G6G","G6G","G6G","G6G","G6G","Protocolo PRID Delta estándar","Protocolo PRID Delta estándar","Protocolo PRID Delta estándar","Protocolo PRID Delta estándar","Presynch 11 abreviado para resincronización","Presynch 11 abreviado para resincronización","Presynch 11 abreviado para resincronización","Presynch 11 abreviado para resincronización","Presynch 11 abreviado para resincronización","Presynch 11 abreviado para resincronización","Presynch 11 abreviado para resincronización","Presynch 11 abreviado para resincronización","Presynch 11 abreviado para resincronización","Presynch 11 abreviado para resincronización","PG-3-G","PG-3-G","PG-3-G","PG-3-G","PG-3-G","PG-3-G","Protocolo de 5 días para vacas de carne","Protocolo de 5 días para vacas de carne","Protocolo de 5 días para vacas de carne","Enzaprost-T en vacas con cuerpo lúteo","Enzaprost-T en vacas con cuerpo lúteo","Enzaprost-T en vacas con cuerpo lúteo","Enzaprost-T en vacas con cuerpo lúteo","Enzaprost-T en vacas con cuerpo lúteo","Enzaprost-T en vacas con cuerpo lúteo","GGPG","GGPG","GGPG","GGPG","GGPG","Presincronización con PG+G","Presincronización con PG+G","Presincronización con PG+G","Presincronización con PG+G","Presincronización con PG+G"};
	private static final String[] Punxades_nom = {"2 ml de Cystoreline","5 ml de Enzaprost-T","2 ml de Cystoreline","Inseminación Artificial","2 ml de Cystoreline + Inserción de Prid Delta","5 ml de Enzaprost-T + Retirada de Prid Delta","2 ml de Cystoreline","Inseminación Artificial","2 ml de Cystoreline + Inserción de Prid Delta","5 ml de Enzaprost-T + Retirada de Prid Delta","5 ml de Enzaprost-T","2 ml de Cystoreline + IA","5 ml de Enzaprost-T","5 ml de Enzaprost-T","2 ml de Cystoreline","5 ml de Enzaprost-T","2 ml de Cystoreline","Inseminación Artificial","2 ml de Cystoreline","5 ml de Enzaprost-T","2 ml de Cystoreline","2 ml de Cystoreline","5 ml de Enzaprost-T","2 ml de Cystoreline","Inseminación Artificial","5 ml de Enzaprost-T","2 ml de Cystoreline","2 ml de Cystoreline","5 ml de Enzaprost-T","2 ml de Cystoreline","Inseminación Artificial","Inserción de Prid Delta","5 ml de Enzaprost-T","Retirada de Prid Delta (+ Syncrostim en vacas y novillas no cíclicas)","Inseminación Artificial","5 ml de Enzaprost-T","Vigilar celo","Vigilar celo","Vigilar celo","Vigilar celo","Vigilar celo","2 ml de Cystoreline","5 ml de Enzaprost-T","2 ml de Cystoreline","Inseminación Artificial","5 ml de Enzaprost-T","2 ml de Cystoreline","2 ml de Cystoreline","5 ml de Enzaprost-T","2 ml de Cystoreline","Inseminación Artificial","2 ml de Cystoreline + Inserción de Prid Delta","10 ml de Enzaprost-T (en dos puntos de inyección) + Syncrostrim + Retirada de Prid Delta","2 ml de Cystoreline + IA","5 ml de Enzaprost-T","Vigilar celo","Vigilar celo","Vigilar celo","Vigilar celo","Vigilar celo","2 ml de Cystoreline","2 ml de Cystoreline","5 ml de Enzaprost-T","2 ml de Cystoreline","Inseminación Artificial","5 ml de Enzaprost-T + 2 ml de Cystoreline","2 ml de Cystoreline","5 ml de Enzaprost-T","2 ml de Cystoreline","Inseminación Artificial"};
	/**
	 * Hours from the treatment start at which each step happens; every protocol's first step is at
	 * 0.
	 */
	private static final int[] Punxades_hores = {0,168,224,240,0,168,224,240,0,120,144,192,0,336,600,768,824,840,0,168,240,408,576,632,648,0,48,192,360,416,432,0,144,168,224,0,24,48,72,96,120,264,504,560,576,0,72,240,408,464,480,0,120,192,0,24,48,72,96,120,0,168,408,464,480,0,168,408,464,480};
	/**
	 * Hours until the next step of the same protocol, and 0 for the last one. For example, Cosynch
	 * 5d + Progesterona has offsets 0, 120, 144, 192 and durations 120, 24, 48, 0, so its
	 * durations add up to its final offset.
	 */
	private static final int[] Punxades_duracio = {168,56,16,0,168,56,16,0,120,24,48,0,336,264,168,56,16,0,168,72,168,168,56,16,0,48,144,168,56,16,0,144,24,56,0,24,24,24,24,24,144,240,56,16,0,72,168,168,56,16,0,120,72,0,24,24,24,24,24,0,168,240,56,16,0,168,240,56,16,0};
	
	
	VaquesOpenHelper(Context context){
		super(context,DATABASE_NAME,null,DATABASE_VERSION);
	}
	
	/**
	 * Runs on a new database, and again from onUpgrade after the seed tables have been dropped.
	 */
	public void onCreate(SQLiteDatabase db){
		// Crear les taules
		db.execSQL(PROTOCOL_TABLE_CREATE);
		db.execSQL(PUNXADA_TABLE_CREATE);
		db.execSQL("CREATE TABLE IF NOT EXISTS " + APLICACIO_TABLE_CREATE);
		// Emplenar-les respectivament
		// Protocols
		ContentValues cv = new ContentValues();
		// One ContentValues is reused and cleared after each insert, so no column carries over
		// into the next row.
		for (int i = 0; i < Protocols.length; i++){
			cv.put("nom",Protocols[i]);
			db.insert("PROTOCOL", null, cv);
			cv.clear();
		}
		// Punxades
		for (int i = 0; i < Punxades_protocol.length; i++) {
			cv.put("protocol",Punxades_protocol[i]);
			cv.put("hora_inici",Punxades_hores[i]);
			cv.put("duracio",Punxades_duracio[i]);
			cv.put("vacuna",Punxades_nom[i]);
			db.insert("PUNXADA",null,cv);
			cv.clear();
		}
	}
	
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion){
		// Only the seed tables are dropped; APLICACIO keeps the cows' scheduled steps across
		// upgrades.
		db.execSQL("DROP TABLE IF EXISTS " + PUNXADA);
		db.execSQL("DROP TABLE IF EXISTS " + PROTOCOL);
		// ADD COLUMN fails on a column that already exists, so this runs only for upgrade paths
		// whose APLICACIO lacks these columns: versions 1 and 2.
		if ((newVersion == 3) || ((newVersion == 4) && (oldVersion < 3))) {
			db.execSQL("ALTER TABLE " + APLICACIO + " ADD COLUMN explotacion TEXT");
			db.execSQL("ALTER TABLE " + APLICACIO + " ADD COLUMN hora_inici TEXT");
			db.execSQL("ALTER TABLE " + APLICACIO + " ADD COLUMN data_final TEXT");
		}
		// Recreates and refills PROTOCOL and PUNXADA from the arrays; the APLICACIO create does
		// nothing because that table already exists.
		onCreate(db);		
	}

}
