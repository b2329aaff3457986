/*
 * Deploys a product's generated support files into a Windows installation tree and, when asked,
 * imports queries and restarts Windows services. deploy2ITM builds the component paths under the
 * chosen root and settles which of TEMS, TEPS and PA are present, using the static flags
 * s_hasTEMS, s_hasTEPS and s_hasPA shared with the parent class. It then calls copyFilesTo, whose
 * per-type helpers read those flags to decide the destinations. Service checks and restarts work
 * by parsing the output of "net start" and by running "net stop" and "net start" for each service.
 * The overridden instance methods pass work to this static code or resolve file paths.
 */
package com.ibm.itpa.domsupp.ui;

import com.ibm.itpa.domsupp.data.Application;
import com.ibm.itpa.domsupp.storage.OutputStorage;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.Vector;
import java.util.logging.Level;
import java.util.logging.Logger;

public class Win32DeploymentHelper extends DeploymentHelper {

	private static final Logger LOGGER = Logger.getLogger(Win32DeploymentHelper.class.getName());
	/**
	 * Executable name only; importAdditionalQueries runs it from the CNPS directory.
	 */
	private static final String QUERY_IMPORTER = "KfwSQLClient.exe";
	/**
	 * Run with no argument to list the running services, or with a quoted service name to start
	 * that service.
	 */
	private static final String NET_START = "net start";
	private static final String NET_STOP = "net stop";

	/**
	 * Steps run in a fixed order: build paths, settle which components are present, copy files,
	 * then (only for an install) check processes, import queries and restart services, and finally
	 * remove the temporary query directory and report completion. Progress values rise from 5 up
	 * to 99 through the called methods.
	 */
	public static void deploy2ITM(
		File itmDir,
		IDeploymentListener deploymentListener,
		boolean isITMinstall)
		throws IOException {

		// initial the deployment directory
		deploymentListener.progressChanged(5, "Copying deployment files...");
		File cnpsDir = new File(itmDir.getAbsolutePath() + File.separator + "CNPS");
		File tmaDir = new File(itmDir.getAbsolutePath() + File.separator + "TMAITM6");
		File cmsDir = new File(itmDir.getAbsolutePath() + File.separator + "cms");
		File tmaConfigDir = new File(tmaDir.getAbsolutePath() + File.separator + "config");
		File cmsSqlDir = new File(cmsDir.getAbsolutePath() + File.separator + "SQLLIB");
		File cnpsSqlDir = new File(cnpsDir.getAbsolutePath() + File.separator + "SQLLIB");
		File tmaSqlDir = new File(tmaDir.getAbsolutePath() + File.separator + "SQLLIB");
		File cmsAttrDir = new File(cmsDir.getAbsolutePath() + File.separator + "ATTRLIB");
		File cnpsAttrDir = new File(cnpsDir.getAbsolutePath() + File.separator + "CMSATR");
		File tmaAttrDir = new File(tmaDir.getAbsolutePath() + File.separator + "ATTRLIB");
		File cmsCatDir = new File(cmsDir.getAbsolutePath() + File.separator + "RKDSCATL");
		File cnpsCatDir = new File(cnpsDir.getAbsolutePath() + File.separator + "RKDSCATL");
		File tmaCatDir = new File(tmaDir.getAbsolutePath() + File.separator + "RKDSCATL");
		File cmsBarocDir = new File(cmsDir.getAbsolutePath() + File.separator + "TECLIB");
		File cnpsBarocDir = new File(cnpsDir.getAbsolutePath() + File.separator + "TECLIB");
		File tmaBarocDir = new File(tmaDir.getAbsolutePath() + File.separator + "TECLIB");
		// In GUI mode the directories are prepared and the TEMS, TMA and TEPS roots must exist, or
		// an IOException asks for another directory. In command-line mode each component is
		// instead detected by a marker path.
		if (!OutputStorage.CMD_LINE) {
			initDir(cmsDir);
			initDir(tmaDir);
			initDir(cnpsDir);
			if (!cmsDir.exists() || !cmsDir.isDirectory()) {
				throw new IOException(
					"Cannot locate TEMS at:\n"
						+ cmsDir.getAbsolutePath()
						+ "\n\nPlease select a valid ITM installation directory.");
			} else if (!tmaDir.exists() || !tmaDir.isDirectory()) {
				throw new IOException(
					"Cannot locate TMA at:\n"
						+ tmaDir.getAbsolutePath()
						+ "\n\nPlease select a valid ITM installation directory.");
			}
			initDir(tmaConfigDir);
			if (!cnpsDir.exists() || !cnpsDir.isDirectory()) {
				throw new IOException(
					"Cannot locate TEPS at:\n"
						+ cnpsDir.getAbsolutePath()
						+ "\n\nPlease select a valid ITM installation directory.");
			}
			// initialise the installed component directories
			initDir(cmsSqlDir);
			initDir(cnpsSqlDir);
			initDir(tmaSqlDir);
			initDir(cmsAttrDir);
			initDir(cnpsAttrDir);
			initDir(tmaAttrDir);
			initDir(cmsCatDir);
			initDir(cnpsCatDir);
			initDir(tmaCatDir);
			initDir(cmsBarocDir);
			initDir(cnpsBarocDir);
			initDir(tmaBarocDir);
		} else {
			// TEMS counts as present if cms\RKDSCATL exists, TEPS if CNPS\SQLLIB exists, and PA
			// only if TMAITM6\config exists and holds an init.cfg file.
			s_hasTEMS = (cmsCatDir.exists() && cmsCatDir.isDirectory());
			s_hasTEPS = (cnpsSqlDir.exists() && cnpsSqlDir.isDirectory());
			s_hasPA = (tmaConfigDir.exists() && tmaConfigDir.isDirectory());
			if (s_hasPA) {
				File initCfg = new File(tmaConfigDir.getAbsolutePath() + File.separator + "init.cfg");
				s_hasPA = (initCfg.exists() && initCfg.isFile());
			}
		}

		// The flags are inherited statics, and this branch does not set them in GUI mode. At least
		// one must be true, or nothing is copied.
		if (!s_hasTEMS && !s_hasTEPS && !s_hasPA) {
			throw new IOException("None of TEMS, TEPS or PA detected - cannot deploy");
		}

		// copy to input queries to cnps dir
		File tmpQueryDir = copyFilesTo(tmaDir, cnpsDir, cmsDir);

		// When isITMinstall is false, files are only copied: no process checks, query import,
		// restarts or prompt happen.
		if (isITMinstall) {
			// check process
			boolean isTEPSrunning = false;
			if (s_hasTEPS) {
				deploymentListener.progressChanged(10, "Deployment files copied. Checking TEPS process...");
				// A missing TEPS service is fatal in GUI mode. In command-line mode it is only
				// logged, and isTEPSrunning stays false, so the query import below is skipped.
				try {
					checkTepsProcess();
					isTEPSrunning = true;
					deploymentListener.progressChanged(12, "TEPS process detected. Checking TEMS process...");
				}
				catch (IOException noTEPS) {
					if (!OutputStorage.CMD_LINE) {
						throw noTEPS;
					} else {
						// allow to continue
						LOGGER.log(
							Level.WARNING,
							"Unable to detect TEPS process. Will not be able to import queries!");
					}
				}
			}
			if (s_hasTEMS) {
				// A missing TEMS service follows the same GUI/command-line rule, but the outcome
				// does not gate any later step. Restart still runs if requested.
				try {
					checkTemsProcess();
					deploymentListener.progressChanged(14, "TEMS process detected. Importing queries...");
				}
				catch (IOException noTEMS) {
					if (!OutputStorage.CMD_LINE) {
						throw noTEMS;
					} else {
						// warning and allow continue, even TEMS process cannot be detected
						LOGGER.log(Level.WARNING, "Unable to detect TEMS process.");
					}
				}
			}

			// import additional queries
			if (s_hasTEPS && isTEPSrunning) {
				// Runs only when TEPS is present and its service was seen running, so in
				// command-line mode a failed check leaves the queries unimported without stopping
				// the deployment.
				importAdditionalQueries(cnpsDir, tmpQueryDir, deploymentListener);
				deploymentListener.progressChanged(20, "Queries imported. Recycling services...");
			}

			// recycle servers
			if (OutputStorage.RESTART) {
				// OutputStorage.RESTART decides whether services are recycled. Otherwise progress
				// jumps to 21.
				recycleProcesses(deploymentListener);
			} else {
				deploymentListener.progressChanged(21, "No service restart requested.");
			}

			// The lock-tables prompt appears only in GUI mode, and only when all three components
			// are present.
			if (!OutputStorage.CMD_LINE && s_hasTEPS && s_hasTEMS && s_hasPA) {
				promptLockTablesOption();
			}
		}

		// The temporary query directory from copyFilesTo is removed whether or not an install was
		// requested.
		removeDirRecurse(tmpQueryDir);
		deploymentListener.completed(
			false,
			"Successfully deployed to ITM installation:\n   " + itmDir.getAbsolutePath());
	}

	/**
	 * Returns the query directory built for TEPS, or null when TEPS is absent. The caller uses it
	 * for the import and the cleanup. Source files come from OutputStorage.getDeploymentDir(null).
	 * Each copy helper throws if its source file is missing, so one missing type stops every copy
	 * after it.
	 */
	public static File copyFilesTo(File tmaDir, File cnpsDir, File cmsDir) throws IOException {
		// prepare query directory
		File qDir = null;
		if (s_hasTEPS) {
			qDir = prepareQueries(cnpsDir);
		}
		File deployDir = new File(OutputStorage.getDeploymentDir(null));
		if (s_hasPA) {
			copyKpaTablesFile(deployDir, tmaDir);
			copyIraSuppFile(deployDir, tmaDir);
		}
		// The destination is named "doc" plus the lowercased product code, for example code "ABC"
		// gives CNPS\docabc.
		File cnpsOdi =
			new File(
				cnpsDir.getAbsolutePath()
					+ File.separator
					+ "doc"
					+ Application.getInstance().getProductCode().toLowerCase());
		copyOdiFiles(deployDir, cnpsOdi, tmaDir);
		copyHisFiles(deployDir, cmsDir, cnpsDir, tmaDir);
		copyCatFiles(deployDir, cmsDir, cnpsDir, tmaDir);
		copyAttrFiles(deployDir, cmsDir, cnpsDir, tmaDir);
		copyBarocFiles(deployDir, cmsDir, cnpsDir, tmaDir);
		return qDir;
	}

	/**
	 * Copies <code>.atr into cms\ATTRLIB, CNPS\CMSATR (not ATTRLIB) and TMAITM6\ATTRLIB, each only
	 * if its component flag is set. A missing source throws even when no flag is set.
	 */
	private static void copyAttrFiles(File deployDir, File cmsDir, File cnpsDir, File tmaDir)
		throws IOException {
		// copy the product's .atr file
		File attrFile =
			new File(
				deployDir.getAbsolutePath()
					+ File.separator
					+ Application.getInstance().getProductCode().toLowerCase()
					+ ".atr");
		if (attrFile.exists() && attrFile.isFile()) {
			if (s_hasTEMS) {
				File cmsAttrFile =
					new File(
						cmsDir.getAbsolutePath()
							+ File.separator
							+ "ATTRLIB"
							+ File.separator
							+ attrFile.getName());
				copy(attrFile, cmsAttrFile, true);
			}
			if (s_hasTEPS) {
				File cnpsAttrFile =
					new File(
						cnpsDir.getAbsolutePath()
							+ File.separator
							+ "CMSATR"
							+ File.separator
							+ attrFile.getName());
				copy(attrFile, cnpsAttrFile, true);
			}
			if (s_hasPA) {
				File tmaAttrFile =
					new File(
						tmaDir.getAbsolutePath()
							+ File.separator
							+ "ATTRLIB"
							+ File.separator
							+ attrFile.getName());
				copy(attrFile, tmaAttrFile, true);
			}
		} else {
			throw new IOException(attrFile.getAbsolutePath() + " not found");
		}
	}

	/**
	 * Copies <code>.baroc into the TECLIB directory of each present component. Only the TMA TECLIB
	 * is created here when it is absent. A mkdirs failure is logged and the copy is still
	 * attempted.
	 */
	private static void copyBarocFiles(File deployDir, File cmsDir, File cnpsDir, File tmaDir)
		throws IOException {
		// copy the product's .baroc file
		File barocFile =
			new File(
				deployDir.getAbsolutePath()
					+ File.separator
					+ Application.getInstance().getProductCode().toLowerCase()
					+ ".baroc");
		if (barocFile.exists() && barocFile.isFile()) {
			if (s_hasTEMS) {
				File cmsBarocFile =
					new File(
						cmsDir.getAbsolutePath()
							+ File.separator
							+ "TECLIB"
							+ File.separator
							+ barocFile.getName());
				copy(barocFile, cmsBarocFile);
			}
			if (s_hasTEPS) {
				File cnpsBarocFile =
					new File(
						cnpsDir.getAbsolutePath()
							+ File.separator
							+ "TECLIB"
							+ File.separator
							+ barocFile.getName());
				copy(barocFile, cnpsBarocFile);
			}
			if (s_hasPA) {
				File tmaBarocDir = new File(tmaDir.getAbsolutePath() + File.separator + "TECLIB");
				if (!tmaBarocDir.exists()) {
					try {
						tmaBarocDir.mkdirs();
					}
					catch (Exception e) {
						LOGGER.log(Level.WARNING, e.toString());
					}
				}
				File tmaBarocFile =
					new File(
						tmaDir.getAbsolutePath()
							+ File.separator
							+ "TECLIB"
							+ File.separator
							+ barocFile.getName());
				copy(barocFile, tmaBarocFile);
			}
		} else {
			throw new IOException(barocFile.getAbsolutePath() + " not found");
		}
	}

	/**
	 * Copies <code>.cat into the RKDSCATL directory of each present component. A missing source
	 * throws even when no component is present.
	 */
	private static void copyCatFiles(File deployDir, File cmsDir, File cnpsDir, File tmaDir)
		throws IOException {
		// copy the product's .cat file
		File catFile =
			new File(
				deployDir.getAbsolutePath()
					+ File.separator
					+ Application.getInstance().getProductCode().toLowerCase()
					+ ".cat");
		if (catFile.exists() && catFile.isFile()) {
			if (s_hasTEMS) {
				File cmsCatFile =
					new File(
						cmsDir.getAbsolutePath()
							+ File.separator
							+ "RKDSCATL"
							+ File.separator
							+ catFile.getName());
				copy(catFile, cmsCatFile, true);
			}
			if (s_hasTEPS) {
				File cnpsCatFile =
					new File(
						cnpsDir.getAbsolutePath()
							+ File.separator
							+ "RKDSCATL"
							+ File.separator
							+ catFile.getName());
				copy(catFile, cnpsCatFile, true);
			}
			if (s_hasPA) {
				File tmaCatFile =
					new File(
						tmaDir.getAbsolutePath()
							+ File.separator
							+ "RKDSCATL"
							+ File.separator
							+ catFile.getName());
				copy(catFile, tmaCatFile, true);
			}
		} else {
			throw new IOException(catFile.getAbsolutePath() + " not found");
		}
	}

	/**
	 * Copies <code>.his into the SQLLIB directory of each present component, with the same
	 * missing-source rule as the other helpers.
	 */
	private static void copyHisFiles(File deployDir, File cmsDir, File cnpsDir, File tmaDir)
		throws IOException {
		// copy the product's .his file
		File hisFile =
			new File(
				deployDir.getAbsolutePath()
					+ File.separator
					+ Application.getInstance().getProductCode().toLowerCase()
					+ ".his");
		if (hisFile.exists() && hisFile.isFile()) {
			if (s_hasTEMS) {
				File cmsSqlFile =
					new File(
						cmsDir.getAbsolutePath()
							+ File.separator
							+ "SQLLIB"
							+ File.separator
							+ hisFile.getName());
				copy(hisFile, cmsSqlFile);
			}
			if (s_hasTEPS) {
				File cnpsSqlFile =
					new File(
						cnpsDir.getAbsolutePath()
							+ File.separator
							+ "SQLLIB"
							+ File.separator
							+ hisFile.getName());
				copy(hisFile, cnpsSqlFile);
			}
			if (s_hasPA) {
				File tmaSqlFile =
					new File(
						tmaDir.getAbsolutePath()
							+ File.separator
							+ "SQLLIB"
							+ File.separator
							+ hisFile.getName());
				copy(hisFile, tmaSqlFile);
			}
		} else {
			throw new IOException(hisFile.getAbsolutePath() + " not found");
		}
	}

	/**
	 * Copies <code>_tables.cfg into TMAITM6\config. copyFilesTo calls it only when PA is present.
	 */
	private static void copyKpaTablesFile(File deployDir, File tmaDir) throws IOException {
		// copy the product's _tables.cfg file
		File tableFile =
			new File(
				deployDir.getAbsolutePath()
					+ File.separator
					+ Application.getInstance().getProductCode().toLowerCase()
					+ "_tables.cfg");
		if (tableFile.exists() && tableFile.isFile()) {
			File dest =
				new File(
					tmaDir.getAbsolutePath()
						+ File.separator
						+ "config"
						+ File.separator
						+ tableFile.getName());
			copy(tableFile, dest);
		} else {
			throw new IOException(tableFile.getAbsolutePath() + " not found.");
		}
	}

	/**
	 * TEPS counts as running when any running service name contains "Portal Server". The TEMS
	 * check below uses "Monitoring Svcs" the same way.
	 */
	private static void checkTepsProcess() throws IOException {
		if (!hasRunningServiceWithPartialName("Portal Server")) {
			throw new IOException("TEPS process cannot be detected. Unable to import properly.");
		}
	}

	private static void checkTemsProcess() throws IOException {
		if (!hasRunningServiceWithPartialName("Monitoring Svcs")) {
			throw new IOException("TEMS process cannot be detected. Unable to import properly.");
		}
	}

	/**
	 * Takes file names from tmpQueryDir but passes the importer a path of the same name under
	 * CNPS\domsupp. Files not ending in ".sql" are skipped. Each process's output goes to
	 * printProcessOutputs before the next file is started.
	 */
	private static void importAdditionalQueries(
		File cnpsDir,
		File tmpQueryDir,
		IDeploymentListener deploymentListener)
		throws IOException {
		Runtime runtime = Runtime.getRuntime();
		File[] files = tmpQueryDir.listFiles();
		LOGGER.log(Level.FINE, "Number of files in the query dir: " + files.length);
		for (int i = 0; i < files.length; i++) {
			if (files[i].getName().endsWith(".sql")) {
				Process process =
					runtime.exec(
						"\""
							+ cnpsDir.getAbsolutePath()
							+ File.separator
							+ QUERY_IMPORTER
							+ "\" /d KFW_DSN /l /f \""
							+ cnpsDir.getAbsolutePath()
							+ File.separator
							+ "domsupp"
							+ File.separator
							+ files[i].getName()
							+ "\"");
				printProcessOutputs(process, deploymentListener);
				LOGGER.log(Level.FINER, files[i].getName() + " imported.");
			}
		}
	}

	/**
	 * Each component restarts every running service whose name contains its marker text. Progress
	 * values are fixed per component: TEMS 30/40/50, TEPS 60/70/80, PA 90/95/98, then 99 at the
	 * end.
	 */
	private static void recycleProcesses(IDeploymentListener deploymentListener) throws IOException {
		// recycle TEMS
		if (s_hasTEMS) {
			String[] temsServices = getServiceNamesWith("Monitoring Svcs");
			for (int i = 0; i < temsServices.length; i++) {
				deploymentListener.progressChanged(30, "Recycling " + temsServices[i] + "...");
				recycleService(temsServices[i], deploymentListener, 40);
				deploymentListener.progressChanged(50, temsServices[i] + " restarted.");
			}
		}

		// recycle TEPS
		if (s_hasTEPS) {
			String[] tepsServices = getServiceNamesWith("Portal Server");
			for (int i = 0; i < tepsServices.length; i++) {
				deploymentListener.progressChanged(60, "Recycling " + tepsServices[i] + "...");
				recycleService(tepsServices[i], deploymentListener, 70);
				deploymentListener.progressChanged(80, tepsServices[i] + " restarted.");
			}
		}

		// recycle PA
		if (s_hasPA && hasRunningServiceWithPartialName("Performance Analyzer")) {
			String[] paServices = getServiceNamesWith("Performance Analyzer");
			for (int i = 0; i < paServices.length; i++) {
				deploymentListener.progressChanged(90, "Recycling " + paServices[i] + "...");
				recycleService(paServices[i], deploymentListener, 95);
				deploymentListener.progressChanged(98, paServices[i] + " restarted.");
			}
		}
		deploymentListener.progressChanged(99, "All necessary services recycled.");
	}

	/**
	 * Case-sensitive substring match, and each call runs "net start" again, so the result reflects
	 * the current state. For example "Portal" matches "Tivoli Enterprise Portal Server".
	 */
	private static boolean hasRunningServiceWithPartialName(String partialName) throws IOException {
		String[] runningServices = getRunningServices();
		boolean serviceFound = false;
		for (int i = 0; i < runningServices.length; i++) {
			if (runningServices[i].indexOf(partialName) >= 0) {
				serviceFound = true;
				break;
			}
		}
		return serviceFound;
	}

	/**
	 * Returns every running service name that contains the given text, in the order "net start"
	 * lists them, or an empty array if none match.
	 */
	private static String[] getServiceNamesWith(String partialName) throws IOException {
		String[] runningServices = getRunningServices();
		Vector serviceNames = new Vector();
		for (int i = 0; i < runningServices.length; i++) {
			if (runningServices[i].indexOf(partialName) >= 0) {
				serviceNames.addElement(runningServices[i]);
			}
		}
		String[] result = new String[serviceNames.size()];
		serviceNames.copyInto(result);
		return result;
	}

	/**
	 * Keeps only lines longer than three characters that start with two spaces, which are the
	 * indented service entries. Header and summary lines are not indented and are dropped. Names
	 * are trimmed before they are stored.
	 */
	private static String[] getRunningServices() throws IOException {
		Vector services = new Vector();
		Process process = Runtime.getRuntime().exec(NET_START);
		BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream()));
		String line = reader.readLine();
		while (line != null) {
			if (line.length() > 3 && line.startsWith("  ")) {
				services.addElement(line.trim());
			}
			line = reader.readLine();
		}
		reader.close();
		String[] result = new String[services.size()];
		services.copyInto(result);
		return result;
	}

	/**
	 * Stops the service, waits until it is gone from the running list, then tries to start it,
	 * checking after each try. The status value is the progress number reported while restarting.
	 */
	private static void recycleService(
		String serviceName,
		IDeploymentListener deploymentListener,
		int status)
		throws IOException {

		// stop the service, make sure it stops
		Process process = Runtime.getRuntime().exec(NET_STOP + " \"" + serviceName + "\"");
		int count;
		printProcessOutputs(process, deploymentListener);
		// Polls once a second until no running service name contains this name.
		while (hasRunningServiceWithPartialName(serviceName)) {
			Helper.sleep(1000);
		}
		count = 0;
		// start the service, make sure it restarts
		do {
			deploymentListener.progressChanged(status, serviceName + " stopped. Restarting...");
			process = Runtime.getRuntime().exec(NET_START + " \"" + serviceName + "\"");
			printProcessOutputs(process, deploymentListener);
			Helper.sleep(1000);
		} while (!hasRunningServiceWithPartialName(serviceName) && (++count < 5));
		// One more check after the loop decides between success and an IOException.
		if (!hasRunningServiceWithPartialName(serviceName)) {
			throw new IOException("Service '" + serviceName + "' is not properly restarted.");
		}
	}

	@Override
	public void deploy(
		File itmDir,
		IDeploymentListener deploymentListener,
		boolean isITMinstall)
		throws IOException {
		// The instance entry point passes everything to the static deploy2ITM, so the same static
		// flags apply.
		deploy2ITM(itmDir, deploymentListener, isITMinstall);
	}

	@Override
	public String getDefaultITMDir() {
		// The default root is returned as a path with forward slashes.
		return "c:/IBM/ITM";
	}

	/**
	 * A null application falls back to Application.getInstance(). First tries CNPS\doc<code>, then
	 * TMAITM6\config\doc<code>. Returns null if neither parent directory exists or the candidate
	 * path does not exist.
	 */
	@Override
	public File getODIFile(File itmDir, Application application) {
		Application app = application;
		if (app == null) {
			app = Application.getInstance();
		}
		File odiFile = null;
		File cnpsOdiDir = new File(itmDir.getAbsolutePath() + File.separator + "CNPS");
		if (cnpsOdiDir.exists() && cnpsOdiDir.isDirectory()) {
			odiFile =
				new File(
					cnpsOdiDir.getAbsolutePath()
						+ File.separator
						+ "doc"
						+ app.getProductCode().toLowerCase());
			if (!odiFile.exists()) {
				odiFile = null;
			}
		}
		if (odiFile == null) {
			File tmaOdiDir =
				new File(
					itmDir.getAbsolutePath() + File.separator + "TMAITM6" + File.separator + "config");
			if (tmaOdiDir.exists() && tmaOdiDir.isDirectory()) {
				odiFile =
					new File(
						tmaOdiDir.getAbsolutePath()
							+ File.separator
							+ "doc"
							+ app.getProductCode().toLowerCase());
				if (!odiFile.exists()) {
					odiFile = null;
				}
			}
		}
		return odiFile;
	}
}
