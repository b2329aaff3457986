/*
 * Provides the command-line entry point for the domain support tooling. With no arguments it
 * starts the UI through FrameAdapter. Otherwise it reads options into static fields of this class
 * and OutputStorage, then either deploys or exports help. Deployment loads the base ODI file into
 * the shared Application singleton and marks those tables read-only. It then loads work tables,
 * generates files through a fixed sequence of OutputStorage calls, hands them to DeploymentHelper
 * and removes temporary directories unless told not to. These static fields act as shared
 * configuration, so they must be set before processDeployment or exportDocs reads them.
 */
package com.ibm.itpa.domsupp;

import com.ibm.itpa.domsupp.data.Application;
import com.ibm.itpa.domsupp.data.Table;
import com.ibm.itpa.domsupp.storage.OdiStorage;
import com.ibm.itpa.domsupp.storage.OutputStorage;
import com.ibm.itpa.domsupp.ui.DeploymentHelper;
import com.ibm.itpa.domsupp.ui.FrameAdapter;
import com.ibm.itpa.domsupp.ui.IDeploymentListener;

import java.io.File;
import java.io.IOException;
import java.util.logging.Level;
import java.util.logging.Logger;

public class MainClass {
	private static final Logger LOGGER = Logger.getLogger(MainClass.class.getName());
	/**
	 * Set only from the -deploy value; processDeployment later passes it to DeploymentHelper as
	 * the install directory.
	 */
	public static String ITM_INSTALL_DIR = null;

	public static void main(String[] args) {
		if (args.length == 0){
			LOGGER.log(Level.INFO, "Running domain support tooling UI...");
			FrameAdapter frameAdapter = new FrameAdapter();
			frameAdapter.run();
			LOGGER.log(Level.INFO, "Started.");			
		} else {
			boolean validArgsFound = false;
			boolean isDeploying = false;
			// Each option is kept only if its value names an existing directory, or a regular file
			// for -odi. An invalid value leaves the static field unchanged and does not count as a
			// valid argument.
			if (isDirWithArg(args, "-deploy")){
				ITM_INSTALL_DIR = getArgValue(args, "-deploy");
				validArgsFound = true;
				isDeploying = true;
			}
			if (isDirWithArg(args, "-grpdir")){
				OutputStorage.GRP_DIR = getArgValue(args, "-grpdir");
				validArgsFound = true;
			}
			if (isFileWithArg(args, "-odi")){
				OutputStorage.ODI_FILE = getArgValue(args, "-odi");
				validArgsFound = true;
			}
			if (isDirWithArg(args, "-workdir")){
				OutputStorage.WORK_DIR = getArgValue(args, "-workdir");
				validArgsFound = true;
			}
			// Because && binds tighter than ||, -exporthelp always enters this branch, even
			// alongside -help or with no other valid option. Otherwise at least one valid option
			// and no -help are needed. For example, "-grpdir g -help" prints help, while "-help
			// -exporthelp" exports.
			if (validArgsFound && !hasArg(args, "-help") || hasArg(args, "-exporthelp")){
				if (isDeploying){
					// A nonzero status from deployment makes the process exit with code 1.
					if (processDeployment(args) != 0){
						System.exit(1);
					}
				} else {
					if (hasArg(args, "-exporthelp")){
						// Exporting with no -workdir writes into the current directory.
						if (OutputStorage.WORK_DIR == null){
							OutputStorage.WORK_DIR = "."; 
						}
						OutputStorage.CMD_LINE = true;
						String exportUrl = OutputStorage.exportDocs();
						if (exportUrl != null){
							System.out.println("Help document can be accessed from: " + exportUrl);
						} else {
							System.out.println("Failed to export help document");							
						}
					} else {
						// Reached when only -grpdir, -odi or -workdir were valid and neither
						// -deploy nor -exporthelp applies.
						System.out.println("No deployment location is specified. Unable to proceed!");
						printHelp();					
					}
				}
			} else {
				printHelp();
			}
		}
	}
	
	/**
	 * Returns 1 only when deploy throws IOException and 0 otherwise. Missing group files or a
	 * missing base ODI file print help and still return 0. GRP_DIR defaults to the current
	 * directory when -grpdir was not given.
	 */
	private static int processDeployment(String[] args){
		int status = 0;
		boolean isDeploying = true;
		OutputStorage.CMD_LINE = true;
		if (OutputStorage.GRP_DIR == null){
			OutputStorage.GRP_DIR = "."; 
		}
		File groupDir = new File(OutputStorage.GRP_DIR);
		boolean validGroupDir = false;
		// The group dir counts as valid only if it holds at least one regular file whose name ends
		// in .tbl, compared case-insensitively, so "CPU.TBL" qualifies.
		if (groupDir.exists() && groupDir.isDirectory()){
			File[] files = groupDir.listFiles();
			for (int i=0; i<files.length; i++){
				if (files[i].isFile()){
					if (files[i].getName().toLowerCase().endsWith(".tbl")){
						validGroupDir = true;
						break;
					}
				}
			}
		}
		if (!validGroupDir){
			System.out.println("Group dir does not contain any additional groups to be deployed.\n-> Not required to re-deploy.");
			isDeploying = false;
		}		

		Application.getInstance().setProductCode("KPA");		
		String baseOdiFile = OutputStorage.getBaseOdiFile(null);
		if (baseOdiFile == null){
			System.out.println("Cannot locate ODI file for ITPA");
			isDeploying = false;
		}
		if (isDeploying){
			// REPLACE is stored before the work tables are loaded.
			OutputStorage.REPLACE = hasArg(args, "-replace");
			OdiStorage.loadApp(new File(baseOdiFile), Application.getInstance());
			Table[] baseTables = Application.getInstance().getTables();
			// At this point getTables holds only the tables from the base ODI file, so only those
			// are flagged read-only, before work tables are added.
			for (int i=0; i<baseTables.length; i++){
				baseTables[i].setReadOnly(true);
			}
			OutputStorage.loadWorkTables(Application.getInstance());
			
			if (OutputStorage.WORK_DIR == null){
				OutputStorage.WORK_DIR = "."; 
			}
			// Runs after WORK_DIR has its default, since generation works on the fully loaded
			// Application.
			generateDeploymentFiles();
		
			// deployment
			OutputStorage.RESTART = hasArg(args, "-restart");
			// Declared final so the anonymous listener can capture it. The listener echoes stage
			// and text lines only when -verbose is present and ignores completion.
			final boolean isVerbose = hasArg(args, "-verbose"); 
			try {
				DeploymentHelper.getDeploymentHelper().deploy(new File(ITM_INSTALL_DIR), new IDeploymentListener(){
					public void progressChanged(int curPercent, String curStage) {
						if (isVerbose){
							System.out.println(curStage);
						}
					}
					public void textAppended(String text){
						if (isVerbose){
							System.out.println(text);
						}
					}
					public void completed(boolean isErr, String msg){
						
					}
				}, true);
			} catch (IOException ex){
				ex.printStackTrace();
				status = 1;
			}

			if (!hasArg(args, "-nocleanup")){
				// clean up
				String deployDirName = OutputStorage.getDeploymentDir(null);
				if (deployDirName != null){ 
					DeploymentHelper.removeDirRecurse(new File(deployDirName));
				}
				String workDir = OutputStorage.getWorkDir(null);
				// The helper directory is "helper" under the work directory; a work dir of
				// "/tmp/w" gives "/tmp/w/helper" on Unix.
				String helperDirName = workDir + File.separator + "helper";
				if (helperDirName != null){ 
					DeploymentHelper.removeDirRecurse(new File(helperDirName));
				}
			} else {
				System.out.println("Not cleaning up temporary deployment files as instructed");
			}
		} else {
			printHelp();
		}
		return status;
	}

	/**
	 * Generate deployment files based on predefined arguments such as
	 * GRP_DIR, ODI_FILE, WORK_DIR.
	 */
	private static void generateDeploymentFiles(){
		// Every step works on the Application singleton filled in processDeployment, so this must
		// run only after base and work tables are loaded.
		OutputStorage.initDeploymentDir(Application.getInstance());
		OutputStorage.initHelperDir(Application.getInstance());
		OutputStorage.generateDeploymentFiles(Application.getInstance());
		OutputStorage.generateHelperFiles(Application.getInstance());
		OutputStorage.runCatnip(Application.getInstance());
		OutputStorage.runOdi2His(Application.getInstance());
		OutputStorage.generateCfgFiles(Application.getInstance());
		OutputStorage.generateBarocFile(Application.getInstance());	
	}

	/**
	 * Case-insensitive and scans every argument, so a flag anywhere in the list matches.
	 */
	private static boolean hasArg(String[] args, String str){
		boolean result = false;
		for (int i=0; i<args.length; i++){
			if (args[i].equalsIgnoreCase(str)){
				result = true;
			}	
		}
		return result;
	}
	
	/**
	 * Only the first occurrence of the flag is examined. A flag given as the last argument yields
	 * false with no message. A value that is not an existing directory prints a message and yields
	 * false.
	 */
	private static boolean isDirWithArg(String[] args, String str){
		boolean result = false;
		for (int i=0; i<args.length; i++){
			if (args[i].equalsIgnoreCase(str)){
				if (i+1 < args.length){
					String dirName = args[i+1];
					File dir = new File(dirName);
					if (dir.exists() && dir.isDirectory()){
						result = true;
					} else {
						System.out.println(str + " is not a directory!");
					}
				}
				break;
			}	
		}
		return result;
	}

	/**
	 * Returns the argument after the first occurrence of the flag, or null when the flag is absent
	 * or is the last argument.
	 */
	private static String getArgValue(String[] args, String str){
		String value = null;
		for (int i=0; i<args.length; i++){
			if (args[i].equalsIgnoreCase(str)){
				if (i+1 < args.length){
					value = args[i+1];
				}
				break;
			}	
		}
		return value;
	}

	/**
	 * Same scan as isDirWithArg but requires a regular file and prints nothing on failure.
	 */
	private static boolean isFileWithArg(String[] args, String str){
		boolean result = false;
		for (int i=0; i<args.length; i++){
			if (args[i].equalsIgnoreCase(str)){
				if (i+1 < args.length){
					String fileName = args[i+1];
					File file = new File(fileName);
					if (file.exists() && file.isFile()){
						result = true;
					}
				}
				break;
			}	
		}
		return result;
	}
	
	private static void printHelp(){
		System.out.println("java -jar domsupp.jar [args]");
		System.out.println("If no argument is specified, a UI will appear allowing customization\nof exisitng output application.\n\n[args] can be any of the followings:");
		System.out.println("-help\t\tShow this message. All other arguments will be ignored.");
		System.out.println("-deploy $dir\tDeploy to an ITM install directory.");
		System.out.println("-grpdir $dir\tSpecify a directory with the additional attribute group\n\t\tdefinitions.");
		System.out.println("-odi $file\tFull path to the original ODI file (dockpa) in the absence\n\t\tof a proper ITM install. (Optional)");
		System.out.println("-workdir $dir\tThis argument allows the work directory to be overriden.\n\t\tNeed write permission. (Optional)");
		System.out.println("-restart\tRecycle affected services. Default to 'no'. (Optional)");
		System.out.println("-nocleanup\tDo not erase the temporary deployment files for \n\t\tdebugging purposes. Default will cleanup after deploy. \n\t\t(Optional)");
		System.out.println("-replace\tReplace existing table from base ODI if a duplicate\n\t\texists. Default is ignoring duplicate from group dir. \n\t\t(Optional)");
		System.out.println("-verbose\tShowing all messages from external process output streams.");
		System.out.println("-exporthelp\tExport help files to the specified 'workdir'.");
	}
}
