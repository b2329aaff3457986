/*
 * Builds text configuration scripts from an application's tables and merges one of them into a
 * deployed file. writeIraCfg emits a table definition block per table, with one attribute block
 * per column. writeOidCfg assigns each table, and each of its non-origin-node columns, a numbered
 * child under an output OID. The snmpvar of each attribute repeats those OID variable names
 * through the same truncate call, so both writers must keep naming in step. mergeIraCfg keeps the
 * deployed file up to its first "iratable" line and appends a definitions file after it.
 */
package com.ibm.itpa.domsupp.storage;

import com.ibm.itpa.domsupp.data.Application;
import com.ibm.itpa.domsupp.data.Column;
import com.ibm.itpa.domsupp.data.ColumnType;
import com.ibm.itpa.domsupp.data.Table;
import com.ibm.itpa.domsupp.ui.DeploymentHelper;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.util.logging.Level;
import java.util.logging.Logger;

public class CfgStorage {
	
	private static final Logger LOGGER = Logger.getLogger(CfgStorage.class.getName());
	
	/**
	 * The "paftepOutput" part of this prefix matches the "$paftepOutput" references built in
	 * writeOidCfg and getEnvVar.
	 */
	private static final String OUT_PREFIX = "oid paftepOutput";

	/**
	 * Unlike the two writers, this method rethrows I/O failures after logging them and removing
	 * the temporary file.
	 */
	public static void mergeIraCfg(File deployedFile, File iradefFile) throws IOException {

		// The merge is built in a sibling ".tmp" file, so the deployed file is overwritten only
		// after the merged content is complete.
		File tmpFile = new File(deployedFile.getAbsolutePath() + ".tmp");
		try (BufferedReader deployedFileReader = new BufferedReader(new FileReader(deployedFile));
				BufferedReader iradefFileReader = new BufferedReader(new FileReader(iradefFile));
				FileWriter writer = new FileWriter(tmpFile)) {

			String line = null;

			line = deployedFileReader.readLine();
			// Copies lines only up to the first one containing "iratable" in any case; that line
			// and everything after it are dropped. If no line matches, the whole file is kept.
			while ((line != null) && (line.toLowerCase().indexOf("iratable") < 0)) {
				writer.write(line + "\n");
				line = deployedFileReader.readLine();
			}

			line = iradefFileReader.readLine();
			while (line != null) {
				writer.write(line + "\n");
				line = iradefFileReader.readLine();
			}

			writer.write("\nira create\n");
			// Closing flushes the temporary file before it is copied over the deployed file;
			// try-with-resources closes it again afterwards.
			writer.close();

			iradefFileReader.close();
			deployedFileReader.close();

			DeploymentHelper.copy(tmpFile, deployedFile);

			tmpFile.delete();
		} catch (IOException ex) {
			LOGGER.log(Level.WARNING, ex.toString());
			tmpFile.delete();
			throw ex;
		}
	}
	
	public static void writeIraCfg(File outputFile, Application application) {
		try (FileWriter writer = new FileWriter(outputFile)) {

			Table tables[] = application.getTables();

			for (int i = 0; i < tables.length; i++) {

				// Tables are identified here by ID, not by display name.
				writer.write("iratabledef name=" + tables[i].getID() + "\n");

				// All Iras in one table
				for (int j = 0; j < tables[i].getColumnCount(); j++) {
					Column column = tables[i].getColumnAt(j);

					// NUMBER gives 1, STRING 2, TIMESTAMP 3 and ORIGINNODE 4.
					int type = getColumnTypeEnum(column.getColumnType());
					String length = String.valueOf(column.getLength());
					// Origin-node columns get an empty snmpvar because writeOidCfg assigns them no
					// OID.
					String snmpvar = getEnvVar(tables[i], column);

					writer.write("iraattrdef name=\"" + column.getID() + "\"\n");
					writer.write("iraattrdef type=" + type + "\n");
					writer.write("iraattrdef length=" + length + "\n");
					writer.write("iraattrdef snmpvar=\"" + snmpvar + "\"\n");
					writer.write("iraattrdef store\n\n");
				}
				writer.write("iratabledef store\n\n");
			}

			writer.close();
		} catch (IOException ex) {
			LOGGER.log(Level.WARNING, ex.toString());
		}
	}
	
	public static void writeOidCfg(File outFile, Application application) {
		try (FileWriter writer = new FileWriter(outFile)) {

			/* Write out OIDs configuration */
			writer.write("subagent load scratch\n");
			writer.write("\n");
			writer.write("snmp get $scratchAllocate.0\n");
			writer.write("oid paftep=$?\n");
			writer.write("oid paftepInput=$paftep.1\n");
			writer.write("oid paftepOutput=$paftep.2\n");
			writer.write("\n");

			Table tables[] = application.getTables();

			for (int i = 0; i < tables.length; i++) {
				// A table named "Disk Usage" at index 0 gives "oid
				// paftepOutputDiskUsage=$paftepOutput.1" and "oid
				// paftepOutputDiskUsageTaskID=$paftepOutputDiskUsage.1". Tables are numbered by
				// position, starting at 1.
				String baseName = truncate(tables[i].getName());
				String endVar = "$paftepOutput" + baseName;
				String trunc = OUT_PREFIX + baseName;
				writer.write(trunc + "=$paftepOutput." + (i + 1) + "\n");
				writer.write(trunc + "TaskID=" + endVar + ".1\n");
				
				// Origin node columns get no OID; numbering continues after TaskID
				int currNum = 2;
				for (int j = 0; j < tables[i].getColumnCount(); j++) {
					Column column = tables[i].getColumnAt(j);
					if (column.getColumnType() != ColumnType.ORIGINNODE) {	
						// A column named "Free Space" yields "oid
						// paftepOutputDiskUsageFreeSpace=$paftepOutputDiskUsage.2", and the next
						// non-origin-node column yields ".3". Skipped columns use no number, so
						// reordering columns or changing a column's type shifts every later OID.
						writer.write(trunc + truncate(column.getName()) + "=" + endVar + "." + currNum);
						writer.write("\n");
						currNum++;
					}
				}
				writer.write("\n");
			}

			writer.close();
		} catch (IOException ex) {
			LOGGER.log(Level.WARNING, ex.toString());
		}
	}
	
	/* Trim the name and remove all spaces and underscores */
	private static String truncate(String name) {
		String result = name.trim().replace(' ', '_');

		// " my_free space " becomes "myfreespace", so names that differ only in spaces or
		// underscores collide.
		result = result.replaceAll("_", "");

		return result;
	}

	private static String getEnvVar(Table table, Column column) {
		String envVar = "";
		
		if (column.getColumnType() != ColumnType.ORIGINNODE) {
			envVar = "$paftepOutput" + truncate(table.getName()) + truncate(column.getName());
		}
		
		return envVar;
	}
	
	private static int getColumnTypeEnum(ColumnType type) {
		// The default of 2 also covers any type not listed below, including null, since only ==
		// comparisons are made.
		int result = 2;
		
		if (type == ColumnType.ORIGINNODE) {
			result = 4;
		} else if (type == ColumnType.TIMESTAMP) {
			result = 3;
		} else if (type == ColumnType.STRING) {
			result = 2;
		} else if (type == ColumnType.NUMBER) {
			result = 1;
		}
		
		return result;
	}
}
