/*
 * Deploys a generated product's support files into an ITM installation on Unix-like hosts, and can
 * optionally restart the ITM processes. deploy2ITM drives the work. It resolves per-component
 * architecture directories from the installation's .ConfigData files, decides which of TEMS, TEPS
 * and PA are present, copies files through copyFilesTo, and then, for a real installation, checks
 * processes, imports queries and recycles services. The shared s_hasTEMS, s_hasTEPS and s_hasPA
 * flags decide every copy and restart step, so they must be settled before copyFilesTo runs.
 * Process state is read from the RunInfo file, and services are driven through the installation's
 * bin/itmcmd script.
 */
package com.ibm.itpa.domsupp.ui;

import com.ibm.itpa.domsupp.data.Application;
import com.ibm.itpa.domsupp.storage.OutputStorage;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Unix variant of DeploymentHelper; the instance overrides delegate to static methods that share
 * the static component flags.
 */
public class UnixDeploymentHelper extends DeploymentHelper {
	private static final Logger LOGGER = Logger
            .getLogger(UnixDeploymentHelper.class.getName());
    /**
     * Picks fallback architecture directory names from the lower-cased os.name; the first matching
     * branch wins, and unmatched systems keep the literal "<BINARCH>" placeholder. The fields
     * declared at the bottom of the class have no initializer, so these assignments are not
     * overwritten.
     */
    static
    {
    	String osName = System.getProperty("os.name");
    	if ( osName.toLowerCase().indexOf("linux") >= 0 )
    	{
    		DEFAULT_PA_ARCH = "li6263";
    		DEFAULT_CQ_ARCH = "li6243";
    	}
    	else if ( osName.toLowerCase().indexOf("aix") >= 0 )
    	{
    		DEFAULT_PA_ARCH = "aix533";
    		DEFAULT_CQ_ARCH = "aix533";
    	}
    	else if ( osName.toLowerCase().indexOf("sunos") >= 0  || osName.toLowerCase().indexOf("solaris") >= 0 )
    	{
    		DEFAULT_PA_ARCH = "sol286";
    		DEFAULT_CQ_ARCH = "<BINARCH>";
    	}
    	else if ( osName.toLowerCase().indexOf("hp-ux") >= 0 )
    	{
    		DEFAULT_PA_ARCH = "hpi113";
    		DEFAULT_CQ_ARCH = "hpi113";
    	}
    	else
    	{
    		DEFAULT_PA_ARCH = "<BINARCH>";
    		DEFAULT_CQ_ARCH = "<BINARCH>";
    	}
    }

	/**
	 * Copies files first and then, only when isITMinstall is true, verifies processes, imports
	 * queries, optionally restarts services and may prompt about lock tables. Progress values rise
	 * from 5 through 21 here, and recycleProcesses continues from 30 to 99. Any IOException aborts
	 * before the temporary query directory is removed.
	 */
	public static void deploy2ITM(File itmDir, IDeploymentListener deploymentListener, boolean isITMinstall) throws IOException {
		// A null result means the env file is missing, unreadable or has no usable BINARCH line,
		// so the OS-based default is used instead.
		String paArch = getBinArch(itmDir, "kpaenv");
		String cqArch = getBinArch(itmDir, "kcqenv");
		if (paArch == null)
			paArch = DEFAULT_PA_ARCH;
		if (cqArch == null)
			cqArch = DEFAULT_CQ_ARCH;
		deploymentListener.progressChanged(5, "Copying deployment files");
		// prepare directories
		File cnpsDir = new File(itmDir.getAbsolutePath() + File.separator
				+ cqArch + File.separator + "cq");
		// The PA directory name is the lower-cased product code without its first character; for
		// example, a code "KAB" gives <itm>/<paArch>/ab.
		File paDir = new File(itmDir.getAbsolutePath() + File.separator
				+ paArch + File.separator
				+ Application.getInstance().getProductCode().toLowerCase().substring(1));
		File paConfigDir = new File(paDir.getAbsolutePath() + File.separator
				+ "config");
		// In interactive mode the three target directories are prepared up front. In command-line
		// mode nothing is created and the flags are derived from what already exists on disk.
		if ( ! OutputStorage.CMD_LINE )
		{
			initDir(cnpsDir);
			initDir(paDir);
			initDir(paConfigDir);
		}
		else
		{
			// cmd line mode we just detect which components are installed
			s_hasTEMS = getTEMSname(itmDir) != null;
			// TEMS counts as present when kmsenv names a non-default cell, and TEPS counts as
			// present when the cq directory exists.
			s_hasTEPS = cnpsDir.exists() && cnpsDir.isDirectory();
			s_hasPA = paConfigDir.exists() && paConfigDir.isDirectory();
			if ( s_hasPA )
			{
				File initCfg = new File( paConfigDir.getAbsolutePath() + File.separator + "init.cfg");
				// PA also needs a regular init.cfg file in its config directory; a bare config
				// directory is not enough.
				s_hasPA = initCfg.exists() && initCfg.isFile();
			}
		}
		// at least one component should be determined.
		if ( ! s_hasTEMS && ! s_hasTEPS && ! s_hasPA ) {
			// In interactive mode the flags are not set in this method and keep their current
			// values, so this check also guards that path.
			throw new IOException("None of TEMS, TEPS or PA detected - cannot deploy");
		}
		// copy files
		File tmpQueryDir = copyFilesTo(cnpsDir, paDir, paConfigDir, itmDir);
		// Copying alone is the whole job for a non-installation target; process checks, imports
		// and restarts happen only for a live ITM installation.
		if ( isITMinstall ) {
			// import queries, restart processes
			boolean isTEPSrunning = false;
			if ( s_hasTEPS )
			{
				deploymentListener.progressChanged(10, "Deployment files copied. Checking TEPS process...");
				// isTEPSrunning becomes true only if the check passes, which later gates the query
				// import.
				try {
					checkTepsProcess( itmDir );
					isTEPSrunning = true;
					deploymentListener.progressChanged(12, "TEPS process detected. Checking TEMS process...");
				} catch (IOException noTEPS) {
					// A missing process is fatal interactively. On the command line it is only
					// logged and deployment continues without that step.
					if ( ! OutputStorage.CMD_LINE )
						throw noTEPS;
					else
					{
						LOGGER.log( Level.WARNING, "Unable to detect TEPS process. Will not be able to import queries!" );
					}
				}
			}
			if ( s_hasTEMS )
			{
				// The TEMS check only reports progress or aborts; no later step depends on its
				// outcome.
				try {
					checkTemsProcess( itmDir );
					deploymentListener.progressChanged(14, "TEMS process detected. Importing queries...");
				} catch ( IOException noTEMS ) {
					if ( ! OutputStorage.CMD_LINE )
						throw noTEMS;
					else
					{
						LOGGER.log( Level.WARNING, "Unable to detect TEMS process." );
					}
				}
			}
			// Queries need a running TEPS, so a TEPS detected on disk but not running skips the
			// import.
			if ( s_hasTEPS && isTEPSrunning )
			{
				importAdditionalQueries( itmDir, tmpQueryDir, deploymentListener );
				deploymentListener.progressChanged(20, "Queries imported. Recycling services...");
			}
			// OutputStorage.RESTART decides whether services are recycled; without it the new
			// files take effect only when the services next start.
			if ( OutputStorage.RESTART )
			{
				recycleProcesses( itmDir, deploymentListener );
			}
			else
			{
				deploymentListener.progressChanged(21, "No service restart requested.");
			}
			// The lock-tables prompt appears only in interactive mode and only when all three
			// components are present.
			if ( ! OutputStorage.CMD_LINE && ( s_hasTEPS && s_hasTEMS && s_hasPA ) )
			{
				promptLockTablesOption();
			}
		}
		// cleanup
		removeDirRecurse( tmpQueryDir );
		deploymentListener.completed(false, "Successfully deploy to ITM installation:\n  " + itmDir.getAbsolutePath());
	}
	
	/**
	 * Scans kmsenv for the first line whose text before "|CELLNAME|" is not "default" and returns
	 * it trimmed; it returns null if the file is missing, unreadable or has no such line.
	 */
	private static String getTEMSname(File itmDir) {
		String result = null;
		File configEnvFile = new File(itmDir.getAbsolutePath()
				+ File.separator + "config" + File.separator + ".ConfigData"
				+ File.separator + "kmsenv");
		if (configEnvFile.exists() && configEnvFile.isFile()) {
			try {
				BufferedReader reader = new BufferedReader(new FileReader(
						configEnvFile));

				String line = reader.readLine();
				int startIndex = -1;
				while (line != null) {
					startIndex = line.indexOf("|CELLNAME|");
					// The test is > 0, not >= 0, so a line that starts with the marker has an
					// empty name and is skipped; "  abc |CELLNAME|..." yields "abc".
					if (startIndex > 0) {
						String temsName = line.substring(0, startIndex).trim();
						// filter out DEFAULT
						if (!temsName.equalsIgnoreCase("default")) {
							result = temsName;
							break;
						}
					}
					line = reader.readLine();
				}
				reader.close();
			} catch (IOException ioEx) {
				LOGGER.log(Level.WARNING,
						"Exception reading config file for TEMS");
			}
		}
		return result;
	}

	/**
	 * Restarts TEMS, then TEPS, then PA, each only if its flag is set, and reports fixed progress
	 * milestones between 30 and 99. A failed restart throws and stops the remaining restarts.
	 */
	private static void recycleProcesses(File itmDir,
			IDeploymentListener deploymentListener) throws IOException {
		// first restart TEMS
		if ( s_hasTEMS ) {
			deploymentListener.progressChanged(30, "Recycling TEMS...");
			recycleServer(itmDir, getTEMSname(itmDir), deploymentListener, 40);
			deploymentListener.progressChanged(50, "TEMS restarted.");
		}
		// second TEPS
		if ( s_hasTEPS ) {
			deploymentListener.progressChanged(60, "Recycling TEPS...");
			recycleAgent(itmDir, "cq", deploymentListener, 70);
			deploymentListener.progressChanged(80, "TEPS restarted.");
		}
		// third PA
		if ( s_hasPA ) {
			deploymentListener.progressChanged(90, "Recycling Performance Analyzer...");
			recycleAgent(itmDir, "pa", deploymentListener, 95);
			deploymentListener.progressChanged(98, "Performance Analyzer restarted.");
		}
		// completed
		deploymentListener.progressChanged(99, "All necessary services recycled");
	}

	/**
	 * Stops the agent named by product code pc through itmcmd, then starts it and waits one second
	 * after each command before reading RunInfo.
	 */
	private static void recycleAgent(File itmDir, String pc, IDeploymentListener deploymentListener, int status) throws IOException {
		Process process = Runtime.getRuntime().exec(new String[] {
				itmDir.getAbsolutePath() + File.separator + "bin"
						+ File.separator + "itmcmd", "agent", "stop", pc });
		printProcessOutputs(process, deploymentListener);
		Helper.sleep(1000);

		// restart the agent, retrying once if it is not running
		int count = 0;
		// count starts at 0; after the first start, a non-running agent makes ++count equal 1 (<
		// 2), so start runs again. After the second start ++count reaches 2 and the loop ends, so
		// start runs at most twice.
		do {
			deploymentListener.progressChanged(status, pc + " stopped. Restarting...");
			process = Runtime.getRuntime().exec(new String[] {
					itmDir.getAbsolutePath() + File.separator + "bin"
							+ File.separator + "itmcmd", "agent", "start", pc });
			printProcessOutputs(process, deploymentListener);
			Helper.sleep(1000);
		} while (!isAgentRunning(itmDir, pc) && ++count < 2);
		// RunInfo is re-read here because the loop can end either by success or by running out of
		// attempts.
		if ( !isAgentRunning(itmDir,pc))
		{
			throw new IOException("Agent '" + pc + "' is not properly restarted.");
		}
	}
	/**
	 * Same stop/start/retry pattern as recycleAgent, but it uses the "server" verb with the TEMS
	 * name from kmsenv and judges success by the "ms" entry in RunInfo.
	 */
	private static void recycleServer(File itmDir, String temsName, IDeploymentListener deploymentListener, int status) throws IOException {
		Process process = Runtime.getRuntime().exec(new String[] {
				itmDir.getAbsolutePath() + File.separator + "bin"
						+ File.separator + "itmcmd", "server", "stop", temsName });
		printProcessOutputs(process, deploymentListener);
		Helper.sleep(1000);

		// restart TEMS, retrying once if it is not running
		int count = 0;
		do {
			deploymentListener.progressChanged(status, "TEMS stopped. Restarting...");
			process = Runtime.getRuntime().exec(new String[] {
					itmDir.getAbsolutePath() + File.separator + "bin"
							+ File.separator + "itmcmd", "server", "start", temsName });
			printProcessOutputs(process, deploymentListener);
			Helper.sleep(1000);
		} while (!isAgentRunning(itmDir, "ms") && ++count < 2);
		if ( !isAgentRunning(itmDir,"ms"))
		{
			throw new IOException("TEMS is not properly restarted.");
		}
	}
	/**
	 * Runs every .sql file in the temporary query directory through the TEPS SQL client via itmcmd
	 * execute cq. Files with other extensions are ignored, and each file gets its own process.
	 */
	private static void importAdditionalQueries(File itmDir, File tmpQueryDir, IDeploymentListener deploymentListener) throws IOException {
		Runtime runtime = Runtime.getRuntime();
		File[] files = tmpQueryDir.listFiles();
		for (int i = 0; i < files.length; i++) {
			if (files[i].getName().endsWith(".sql")) {
				// cmd combines exec and parameters in one string
				String cmd = itmDir.getAbsolutePath() + File.separator + "bin"
						+ File.separator + "itmcmd" + " execute cq '"
						+ "KfwSQLClient /d KFW_DSN /l /f "
						+ files[i].getAbsolutePath() + "'";
				// The echoed string is for display only; the quotes in it are not passed to the
				// process.
				deploymentListener.textAppended( cmd + "\n" );
				// The client command line and file path are passed as a single argument, because
				// the array form of exec does not split them.
				Process process = runtime.exec(new String[] {
						itmDir.getAbsolutePath() + File.separator + "bin"
								+ File.separator + "itmcmd",
						"execute",
						"cq",
						"KfwSQLClient /d KFW_DSN /l /f "
								+ files[i].getAbsolutePath() });
				printProcessOutputs(process, deploymentListener);
			}
		}
	}

	/**
	 * Copies artifacts from the deployment output directory into component locations chosen by the
	 * s_has flags and returns the temporary query directory. That directory is null when TEPS is
	 * absent, because queries are then not prepared.
	 */
	private static File copyFilesTo(File cnpsDir, File paDir, File paConfigDir, File itmDir) throws IOException {
		// copy kpa table, initcfg, ODI

		// prepare queries for TEPS if required
		File tmpQueryDir = null;
		if ( s_hasTEPS )
			tmpQueryDir = prepareQueries(cnpsDir);  
		// All source artifacts are named <lower-cased product code> plus a fixed suffix inside
		// this directory.
		File deployDir = new File(OutputStorage.getDeploymentDir( null) );
		if ( s_hasPA )
		{
			copyKpaTablesFile(deployDir, paConfigDir);
			copyIraSuppFile(deployDir, paDir);
		}
		// Target is <cnpsDir>/data/doc<code>; for example, code "KAB" gives .../cq/data/dockab.
		File cnpsOdi = new File(cnpsDir.getAbsolutePath() + File.separator + "data"
				+ File.separator + "doc"
				+ Application.getInstance().getProductCode().toLowerCase());
		// check all parent dir exists
		if ( ! OutputStorage.CMD_LINE )
		{
			if ( s_hasTEPS )
				checkParentDir(cnpsOdi);
		}
		// These copiers run regardless of the flags; each one checks that its source exists and
		// chooses its own targets from the flags.
		copyOdiFiles(deployDir, cnpsOdi, paDir );
		copyHisFiles(deployDir, cnpsDir, itmDir);
		copyCatFiles(deployDir, itmDir);
		copyAttrFiles(deployDir, paDir, itmDir );
		copyBarocFiles(deployDir, itmDir);
		return tmpQueryDir;
	}

	/**
	 * A missing .baroc source throws even when neither TEPS nor TEMS will receive it.
	 */
	private static void copyBarocFiles(File deployDir, File itmDir) throws IOException {
		File barocFile = new File(deployDir.getAbsolutePath()
				+ File.separator + Application.getInstance().getProductCode().toLowerCase()
				+ ".baroc");
		if (!barocFile.exists() || !barocFile.isFile()) {
			throw new IOException(barocFile.getAbsolutePath() + " not found");
		}
		// The TEPS copy goes under tables/cicatrsq/TECLIB, and the TEMS copy goes under
		// tables/<TEMS name>/TECLIB.
		File destBarocFile = new File(itmDir.getAbsolutePath() + File.separator
				+ "tables" + File.separator + "cicatrsq" + File.separator
				+ "TECLIB" + File.separator + barocFile.getName());
		File temsBarocFile = new File(itmDir.getAbsolutePath() + File.separator
				+ "tables" + File.separator + getTEMSname(itmDir) + File.separator + "TECLIB"
				+ File.separator + barocFile.getName());
		// Parent-directory checks run only interactively; on the command line the copies go to
		// paths derived from detected components.
		if ( ! OutputStorage.CMD_LINE )
		{
			checkParentDir(destBarocFile);
			checkParentDir(temsBarocFile);
		}
		if ( s_hasTEPS )
			copy(barocFile, destBarocFile);
		if ( s_hasTEMS )
			copy(barocFile, temsBarocFile);
	}
	/**
	 * Copies the .atr file to up to three ATTRLIB targets: the shared cicatrsq tables, the
	 * TEMS-named tables and the PA directory.
	 */
	private static void copyAttrFiles(File deployDir, File paDir, File itmDir) throws IOException {
		File attrFile = new File(deployDir.getAbsolutePath()
				+ File.separator + Application.getInstance().getProductCode().toLowerCase()
				+ ".atr");
		if (!attrFile.exists() || !attrFile.isFile()) {
			throw new IOException(attrFile.getAbsolutePath() + " not found");
		}
		
		File destAttrFile = new File(itmDir.getAbsolutePath() + File.separator
				+ "tables" + File.separator + "cicatrsq" + File.separator
				+ "ATTRLIB" + File.separator + attrFile.getName() );
		
		File temsAttrFile = new File(itmDir.getAbsolutePath() + File.separator
				+ "tables" + File.separator + getTEMSname(itmDir) + File.separator
				+ "ATTRLIB" + File.separator + attrFile.getName());
		
		// The PA copy lives inside the PA directory itself, in tables/ATTRLIB.
		File prodAttrFile = new File(paDir.getAbsolutePath() + File.separator
				+ "tables" + File.separator
				+ "ATTRLIB" + File.separator + attrFile.getName());
		if ( ! OutputStorage.CMD_LINE )
		{
			checkParentDir(destAttrFile);
			checkParentDir(temsAttrFile);
			checkParentDir(prodAttrFile);
		}
		if ( s_hasTEPS )
			copy(attrFile, destAttrFile, false);
		if ( s_hasTEMS )
			copy(attrFile, temsAttrFile, false);
		if ( s_hasPA )
			copy(attrFile, prodAttrFile, false);
	}

	/**
	 * Copies the .cat file into the RKDSCATL catalog directories of the shared tables and of the
	 * TEMS-named tables.
	 */
	private static void copyCatFiles(File deployDir, File itmDir) throws IOException {
		File catFile = new File(deployDir.getAbsolutePath()
				+ File.separator + Application.getInstance().getProductCode().toLowerCase()
				+ ".cat");
		if (!catFile.exists() || !catFile.isFile()) {
			throw new IOException(catFile.getAbsolutePath() + " not found");
		}
		
		File destCatFile = new File(
				itmDir + File.separator + "tables"
				+ File.separator + "cicatrsq" + File.separator
				+ "RKDSCATL" + File.separator + catFile.getName());
		File temsCatFile = new File(
				itmDir + File.separator + "tables"
				+ File.separator + getTEMSname(itmDir) + File.separator
				+ "RKDSCATL" + File.separator + catFile.getName());
		if ( ! OutputStorage.CMD_LINE )
		{
			checkParentDir(destCatFile);
			checkParentDir(temsCatFile);
		}
		// The shared cicatrsq catalog receives the file if either PA or TEPS is present; the TEMS
		// copy needs TEMS.
		if ( s_hasPA || s_hasTEPS )
			copy(catFile, destCatFile, false);
		if ( s_hasTEMS )
			copy(catFile, temsCatFile, false);
	}

	/**
	 * Copies the .his file to the TEPS sqllib directory and to the shared tables ATTRLIB
	 * directory.
	 */
	private static void copyHisFiles(File deployDir, File cnpsDir, File itmDir) throws IOException {
		File hisFile = new File(deployDir.getAbsolutePath()
				+ File.separator + Application.getInstance().getProductCode().toLowerCase()
				+ ".his");
		if (!hisFile.exists() || !hisFile.isFile()) {
			throw new IOException(hisFile.getAbsolutePath() + " not found");
		}
		
		File cnpsSqlFile = new File(
				cnpsDir.getAbsolutePath() + File.separator + "sqllib"
				+ File.separator + hisFile.getName());
		File tableSqlFile = new File(
				itmDir.getAbsolutePath() + File.separator + "tables"
				+ File.separator + "cicatrsq" + File.separator
				+ "ATTRLIB" + File.separator + hisFile.getName());
		if ( ! OutputStorage.CMD_LINE )
		{
			checkParentDir(cnpsSqlFile);
			checkParentDir(tableSqlFile);
		}
		// TEPS gets its sqllib copy; the shared ATTRLIB copy is made when PA or TEMS is present.
		if ( s_hasTEPS )
			copy(hisFile, cnpsSqlFile);
		if ( s_hasPA || s_hasTEMS )
			copy(hisFile, tableSqlFile);
	}

	/**
	 * Copies <code>_tables.cfg into the PA config directory; a missing source throws. It is only
	 * called when PA is present.
	 */
	private static void copyKpaTablesFile(File deployDir, File paConfigDir) throws IOException {
		File tableFile = new File(deployDir.getAbsolutePath()
				+ File.separator + Application.getInstance().getProductCode().toLowerCase()
				+ "_tables.cfg");
		if (!tableFile.exists() || !tableFile.isFile()) {
			throw new IOException(tableFile.getAbsolutePath() + " not found.");
		}
		
		File dest = new File(paConfigDir.getAbsolutePath() + File.separator
				+ tableFile.getName());
		copy(tableFile, dest);
	}

	/**
	 * Reads the named .ConfigData env file and returns the trimmed text before the first
	 * "|BINARCH|" marker that is not "default". It returns null if the file is missing, unreadable
	 * or has no such line, and read errors are only logged.
	 */
	private static String getBinArch(File itmDir, String configEnv) {
		String result = null;
		File configEnvFile = new File(itmDir.getAbsolutePath()
				+ File.separator + "config" + File.separator + ".ConfigData"
				+ File.separator + configEnv);
		if (configEnvFile.exists() && configEnvFile.isFile()) {
			try {
				BufferedReader reader = new BufferedReader(new FileReader(
						configEnvFile));

				String line = reader.readLine();
				int startIndex = -1;
				while (line != null) {
					startIndex = line.indexOf("|BINARCH|");
					// As in getTEMSname, a marker at position 0 is ignored; "xyz|BINARCH|..."
					// yields "xyz".
					if (startIndex > 0) {
						String arch = line.substring(0, startIndex).trim();
						// filter out DEFAULT
						if (!arch.equalsIgnoreCase("default")) {
							result = arch;
							break;
						}
					}
					line = reader.readLine();
				}
				reader.close();
			} catch (IOException ioEx) {
				LOGGER.log(Level.WARNING,
						"Exception reading config file: "
								+ configEnvFile.getAbsolutePath());
			}
		}
		return result;
	}
	
	/**
	 * Treats a TEPS without a cq entry in RunInfo as not running and throws so the caller can
	 * decide whether that is fatal.
	 */
	private static void checkTepsProcess(File itmDir) throws IOException {
		if ( ! isAgentRunning( itmDir, "cq" ) )
		{
			// we can't continue
			throw new IOException("TEPS process cannot be detected. Unable to import properly.");
		}
	}
	
	/**
	 * Uses the "ms" entry in RunInfo as evidence of a running TEMS and throws otherwise.
	 */
	private static void checkTemsProcess( File itmDir ) throws IOException {
		// TODO: can we check on tems server agent?
		if ( ! isAgentRunning( itmDir, "ms" ) )
		{
			// we can't continue
			throw new IOException("TEMS process cannot be detected. Unable to import properly");
		}
	}
	
	/**
	 * Returns true if any RunInfo line contains |<pc>|, with pc lower-cased. A missing or
	 * unreadable file counts as not running, and no other fields of the line are examined.
	 */
	private static boolean isAgentRunning(File itmDir, String pc) {
		boolean agentRunning = false;
		File runInfoFile = new File(itmDir.getAbsolutePath()
				+ File.separator + "config" + File.separator + ".ConfigData"
				+ File.separator + "RunInfo");
		if (runInfoFile.exists() && runInfoFile.isFile()) {
			try {
				BufferedReader reader = new BufferedReader(new FileReader(
						runInfoFile));

				String line = reader.readLine();
				// format: <id>|<pc>|<host>_<pc>_<port>|0
				String searchString = "|" + pc.toLowerCase() + "|";
				while (line != null) {
					// Plain substring search, so the match can come from any |-delimited field of
					// the line, not only the second one.
					if ( line.indexOf(searchString) >= 0 )
					{
						agentRunning = true;
						break;
					}
					line = reader.readLine();
				}
				reader.close();
			} catch (IOException ioEx) {
				LOGGER.log(Level.WARNING, ioEx.toString() );
			}
		}
		return agentRunning;
	}

	/**
	 * Delegates to the static implementation so that the shared flags and helpers are used the
	 * same way as on the static path.
	 */
	@Override
	public void deploy(File itmDir, IDeploymentListener deploymentListener,
			boolean isITMinstall) throws IOException {
		deploy2ITM(itmDir, deploymentListener, isITMinstall);		
	}

	/**
	 * Fixed Unix default installation root offered to the user.
	 */
	@Override
	public String getDefaultITMDir() {
		return "/opt/IBM/ITM";
	}

	/**
	 * Looks for the doc<code> file first under the TEPS data directory and then under the PA
	 * config directory, using the same architecture fallback as deployment. A null app means the
	 * singleton Application is used.
	 */
	@Override
	public File getODIFile(File itmDir, Application app) {
		if ( app == null )
			app = Application.getInstance();
		File odiFile = null;
		String paArch = getBinArch(itmDir, "kpaenv");
		String cqArch = getBinArch(itmDir, "kcqenv");
		if (paArch == null)
			paArch = DEFAULT_PA_ARCH;
		if (cqArch == null)
			cqArch = DEFAULT_CQ_ARCH;
		// check TEPS first: <itm>/<arch>/cq/data/doc<pc>
		File cnpsOdiDir = new File(itmDir.getAbsolutePath() + File.separator
				+ cqArch + File.separator + "cq" + File.separator + "data");
		// The candidate file is kept only if it exists; otherwise the PA location is tried next.
		if (cnpsOdiDir.exists() && cnpsOdiDir.isDirectory())
		{
			odiFile = new File(cnpsOdiDir.getAbsolutePath() + File.separator + "doc"
					+ app.getProductCode().toLowerCase());
			if ( ! odiFile.exists() )
				odiFile = null;
		}
		// If neither location yields an existing file, the method returns null.
		if ( odiFile == null ) {
			// then the performance analyzer: <itm>/<arch>/<pc without first char>/config/doc<pc>
			File paOdiDir = new File(itmDir.getAbsolutePath() + File.separator
					+ paArch + File.separator
					+ app.getProductCode().toLowerCase().substring(1) + File.separator
					+ "config" );
			if ( paOdiDir.exists() && paOdiDir.isDirectory() )
			{
				odiFile = new File(paOdiDir.getAbsolutePath() + File.separator + "doc"
						+ app.getProductCode().toLowerCase());
				if ( ! odiFile.exists() )
					odiFile = null;
			}
		}
		// best guess can be null
		return odiFile;
	}
	
	/**
	 * Set once by the static initializer above and used whenever a .ConfigData env file gives no
	 * architecture.
	 */
	static String DEFAULT_PA_ARCH; 
	static String DEFAULT_CQ_ARCH; 

}
