/*
 * Writes an SQL script with two DELETE statements that remove query rows and parameter rows
 * belonging to the application's product code. Rows tied to any of the application's current table
 * IDs are kept.
 */
package com.ibm.itpa.domsupp.storage;

import com.ibm.itpa.domsupp.data.Application;
import com.ibm.itpa.domsupp.data.Table;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.logging.Level;
import java.util.logging.Logger;

public class CleanupStorage {
	
	private static final Logger LOGGER = Logger.getLogger(CleanupStorage.class.getName());

	public static void writeQCleanupFile(File cleanupFile, Application application) {
		try (FileWriter writer = new FileWriter(cleanupFile)) {
	
			writer.write("DELETE FROM KFWQUERY WHERE\n");
			writer.write("  ID LIKE '" + application.getProductCode().toUpperCase() + ".%' AND\n");
			writer.write("  APPL = '" + application.getProductCode().toUpperCase() + "' AND\n");
			// Keeps queries whose name starts with "K" followed by the lower-cased code minus its
			// first character; the code "KXY" gives "Kxy:%". An empty code makes substring throw,
			// and that exception is not caught here.
			writer.write("  NAME NOT LIKE 'K" + application.getProductCode().toLowerCase().substring(1) + ":%'");
	
			/* Add tablenames as predicates */
			Table tables[] = application.getTables();
			// With no tables the statement ends after the NAME predicate. Otherwise each table ID
			// excludes queries whose text contains "table", then ".name=" followed by that ID.
			if (tables.length > 0) {
				writer.write("  AND\n");
				for (int j = 0; j < tables.length; j++) {
					writer.write("    QUERY NOT LIKE '%table%.name=" + tables[j].getID() + "%'");
					// " AND" goes only between predicates, never after the last one.
					if (j < (tables.length - 1)) {
						writer.write(" AND\n");
					}
				}
			}
			writer.write(";\n\n");
			writer.write("DELETE FROM KFWPARMA WHERE\n");
			writer.write("  TABLENAME LIKE '" + application.getProductCode().toUpperCase() + ".%'");
			
			/* Add tablenames as predicates */
			if (tables.length > 0) {
				writer.write("  AND\n");
				for (int j = 0; j < tables.length; j++) {
					// Keeps parameter rows whose table name is exactly the upper-cased code, a dot
					// and the table ID.
					writer.write("    TABLENAME <> '" + application.getProductCode().toUpperCase() + "." + tables[j].getID() + "'");
					if (j < (tables.length - 1)) {
						writer.write(" AND\n");
					}
				}
			}
			
			writer.write(";\n");

			writer.close();
		} catch (IOException ex) {
			LOGGER.log(Level.WARNING, ex.toString());
		}
	}
}
