/*
 * Writes a text file of class definitions built from an application's tables. It emits a fixed
 * comment header, then one product base class that inherits from the given base class, then one
 * class per table that inherits from that product base and lists each column as a typed attribute.
 * Write failures are logged as warnings and not rethrown, so callers cannot tell whether the file
 * was written.
 */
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

public class BarocStorage {
	
	private static final Logger LOGGER = Logger.getLogger(BarocStorage.class.getName());

	/**
	 * Uses the application's product code as the product name and a fixed base class name, then
	 * delegates to the four-argument form.
	 */
	public static void createBarocFile(File barocFile, Application application) {
		createBarocFile(barocFile, application, application.getProductCode(), "Omegamon_Base");
	}

	public static void createBarocFile(File barocFile, Application application, String product, String baseClass) {
		
		Table tables[] = application.getTables();
		
		// FileWriter truncates an existing file, so a failure partway through leaves a partial
		// file behind; try-with-resources closes the writer on every path.
		try (FileWriter writer = new FileWriter(barocFile)) {
		      
	        /* PRINT OUT HEADER */
	        writer.write("#************************************************************************\n");
	        writer.write("#* %Z%%M%       %I%  %W% %G% %U%\n");
	        writer.write("#*\n");
	        writer.write("#* COMPONENT_NAME: " + product + "\n");
	        writer.write("#*\n");
	        writer.write("#* FUNCTIONS: Event class definitions\n");
	        writer.write("#*\n");
	        writer.write("#* Date: %G% %U%\n");
	        writer.write("#*\n");
	        writer.write("#* Source: %W%\n");
	        writer.write("#*\n");
	        writer.write("#* Revision: %I%\n");
	        writer.write("#*\n");
	        writer.write("#* ORIGINS:\n");
	        writer.write("#*\n");
	        writer.write("#* $Id:\n");
	        writer.write("#*\n");
	        writer.write("#************************************************************************\n");
	        writer.write("#   Licensed Materials - Property of ExampleCo\n");
	        writer.write("#   5724-R41\n");
	        writer.write("#\n");
	        writer.write("#   Copyright ExampleCo 2005 All Rights Reserved\n");
	        writer.write("#   US Government Users Restricted Rights - Use, duplication or\n");
	        writer.write("#   disclosure restricted by GSA ADP Schedule Contract with\n");
	        writer.write("#   ExampleCo\n");
	        writer.write("#************************************************************************\n\n");

	        writer.write("TEC_CLASS :\n");
	        // With product "KXY" and base class "B", this line is "KXY_Base ISA B". The table
	        // classes below name the same "_Base" class, so the two spellings must stay in step.
	        writer.write("        " + product + "_Base ISA " + baseClass + "\n");
	        writer.write("        DEFINES {\n");
	        writer.write("        };\n");
	        writer.write("END\n\n");

	        /* PRINT OUT ALL TABLES / ATTRIBUTES */
	        for (int i = 0; i < tables.length; i++ ) {

	            writer.write("TEC_CLASS :\n");
	            // Each table class extends the product base declared above, using the table's
	            // display name rather than its ID.
	            writer.write("        " + tables[i].getName() + " ISA " + product + "_Base\n");
	            writer.write("        DEFINES {\n");
	            writer.write("\n");
	            writer.write("                #\n");
	            writer.write("                # " + tables[i].getName() + " attribute group\n");
	            writer.write("                #\n");
	            writer.write("\n");
	        
	            for (int j = 0; j < tables[i].getColumnCount(); j++ ) {
	        	    Column column = tables[i].getColumnAt(j);
	        	    // Column names are lower-cased and separated from the type by a tab, so two
	        	    // columns whose names differ only in case produce the same attribute name.
	        	    writer.write("                " + column.getName().toLowerCase() + ":\t" + getType(column.getColumnType()) + ";\n");
	            }
	        
	            writer.write("\n        };\n");
	            writer.write("END\n\n");
	        }
	        writer.close();
	    } catch (IOException ex) {
	    	// Only the exception text is logged, without a stack trace, and the method then
	    	// returns normally.
	    	LOGGER.log(Level.WARNING, ex.toString());
	    }
	}

	/**
	 * Maps NUMBER to INTEGER and every other column type, including timestamps and origin nodes,
	 * to STRING.
	 */
	private static String getType(ColumnType type) {
		String result = "STRING";
		
		if (type == ColumnType.NUMBER) {
			result = "INTEGER";
		}
		
		return result;
	}
}
