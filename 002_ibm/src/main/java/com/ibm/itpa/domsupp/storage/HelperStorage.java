package com.ibm.itpa.domsupp.storage;

import com.ibm.itpa.domsupp.data.Application;
import com.ibm.itpa.domsupp.data.Column;
import com.ibm.itpa.domsupp.data.ColumnType;
import com.ibm.itpa.domsupp.data.Table;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Writes query definition files, one per table.
 */
public class HelperStorage {
	
	private static final Logger LOGGER = Logger.getLogger(HelperStorage.class.getName());
	
	private static final String IDENT = "IDENT=";
	private static final String AFFINITY = "AFFINITY=";
	private static final String USER = "USER=SYSADMIN";
	private static final String NAME = "NAME=";
	private static final String VISIBLE = "VISIBLE=";
	private static final String TABLE = "TABLE=";
	private static final String COLUMNS = "COLUMNS=";
	private static final String PRED = "PRED=";
	private static final String READONLY = "READONLY=T";
	private static final String HIDEQUERY = "HIDEQUERY=F";
	private static final String NOMULTINODE = "NOMULTINODE=T";
	private static final String DEFPARM = "DEFPARM=SYSTEM.PARMA(\"TIMEOUT\",\"600\",3)";

	/**
	 * Takes visibility from the table and writes a fixed affinity string.
	 */
	public static void saveTable(File outputFile, Table table, Application application) {
		try (FileWriter writer = new FileWriter(outputFile)) {

			writer.write(IDENT + application.getProductCode() + "." + table.getID() + "\n");

			/* hard coded affinity */
			writer.write(AFFINITY + "0000000000000000000000000000G00000000000000\n");

			writer.write(USER + "\n");

			writer.write(NAME + getName(table.getName()) + "\n");
			writer.write(VISIBLE + ((table.isVisible()) ? "Y" : "N") + "\n");
			writer.write("\n");

			/* qualified the table id with the appl id */
			writer.write(TABLE + application.getProductCode() + "." + table.getID() + "\n");

			for (int i = 0; i < table.getColumnCount(); i++) {
				Column column = table.getColumnAt(i);
				writer.write(COLUMNS + column.getID() + "\n");
			}

			writer.write(PRED + "ORIGINNODE = $NODE$\n");
			writer.write(PRED + "AND TIMESTAMP = $TIMESTAMP$\n");
			writer.write(READONLY + "\n");
			writer.write(HIDEQUERY + "\n");
			writer.write(NOMULTINODE + "\n");
			writer.write(DEFPARM + "\n");

			writer.close();
		} catch (IOException ex) {
			LOGGER.log(Level.WARNING, ex.toString());
		}
	}

	/**
	 * Always writes VISIBLE=N and uses the application's affinity string. It also adds one
	 * equality predicate per key column.
	 */
	public static void saveTableWithIndices(File outputFile, Table table, Application application) {
		try (FileWriter writer = new FileWriter(outputFile)) {

			writer.write(IDENT + application.getProductCode() + "." + table.getID() + "\n");

			writer.write(AFFINITY + application.getAffinityString() + "\n");

			writer.write(USER + "\n");

			writer.write(NAME + getName(table.getName()) + "\n");
			writer.write(VISIBLE + "N" + "\n");
			writer.write("\n");

			/* qualified the table id with the appl id */
			writer.write(TABLE + application.getProductCode() + "." + table.getID() + "\n");

			for (int i = 0; i < table.getColumnCount(); i++) {
				Column column = table.getColumnAt(i);
				writer.write(COLUMNS + column.getID() + "\n");
			}

			writer.write(PRED + "ORIGINNODE = $NODE$\n");
			writer.write(PRED + "AND TIMESTAMP = $TIMESTAMP$\n");

			/* add indices as collating predicates */
			for (int i = 0; i < table.getColumnCount(); i++) {
				Column column = table.getColumnAt(i);
				
				// ORIGINNODE and TIMESTAMP columns are skipped because the two predicates above
				// already constrain them. A negative key index means the column is not part of the
				// key.
				if ((column.getColumnType() != ColumnType.ORIGINNODE) && 
					(!column.getID().equalsIgnoreCase("TIMESTAMP")) && 
					(column.getPrimaryKeyIndex() >= 0)) {
					
					// Example: table T with key column K1 gives "PRED=AND T.K1 = $T.K1$".
					writer.write(PRED + "AND " + table.getID() + "." + column.getID() + " = $" + table.getID() + "." + column.getID() + "$\n");
				}
			}
				
			writer.write(READONLY + "\n");
			writer.write(HIDEQUERY + "\n");
			writer.write(NOMULTINODE + "\n");
			writer.write(DEFPARM + "\n");

			writer.close();
		} catch (IOException ex) {
			LOGGER.log(Level.WARNING, ex.toString());
		}
	}
	
	/**
	 * Example: "Disk_Usage" becomes "Disk Usage". Spaces are never turned back into underscores.
	 */
	public static String getName(String name) {
		String result = name.replace('_', ' ');
		return result;
	}
}
