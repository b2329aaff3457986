/*
 * Lets the user pick a directory, runs the supplied file-generation action, then deploys into that
 * directory. The last successful choice is kept in PropStorage under "depot.dir", and the chooser
 * reopens there next time. Deployment messages go to the logger through a listener. A success
 * dialog appears only when the listener reports completion without error. The directory is saved
 * only when deploy returns without throwing IOException.
 */
package com.ibm.itpa.domsupp.ui;

import com.ibm.itpa.domsupp.storage.PropStorage;

import java.awt.Frame;
import java.io.File;
import java.io.IOException;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.AbstractAction;
import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.filechooser.FileFilter;

/**
 * Lets the user choose a depot directory and deploys the generated files into it.
 */
public class DepotDialogAdapter {
	
	private static final Logger LOGGER = Logger.getLogger(DepotDialogAdapter.class.getName());
	private Frame _owner;
	private AbstractAction _generateFilesAction;
	
	
	public DepotDialogAdapter(Frame owner, AbstractAction generateFilesAction) {
		_owner = owner;
		_generateFilesAction = generateFilesAction;
	}
	
	public void show() {
		JFileChooser fileChooser;
		// With no saved property, the chooser opens at its default directory with nothing
		// preselected.
		String prevDir = PropStorage.getInstance().getProperty("depot.dir");
		if (prevDir == null) {
			fileChooser = new JFileChooser();
		} else {
			File selectedFile = new File(prevDir);
			fileChooser = new JFileChooser(selectedFile);
			fileChooser.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
			fileChooser.setSelectedFile(selectedFile);
		}
		
		fileChooser.setDialogTitle("Create Depot Directory...");
		fileChooser.setDialogType(JFileChooser.OPEN_DIALOG);
		fileChooser.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
		fileChooser.setFileFilter(new FileFilter() {
			public boolean accept(File file) {
				return file.isDirectory();
			}

			public String getDescription() {
				return "Directories";
			}
		});

		// Cancelling or closing the dialog leaves result other than APPROVE_OPTION, so nothing is
		// generated, deployed or saved.
		final int result = fileChooser.showDialog(_owner, "OK");
		final File selectedDir = fileChooser.getSelectedFile();
		if (result == JFileChooser.APPROVE_OPTION && selectedDir != null) {
			System.out.println("Generating file in the depot");
			// The action runs with a null event before deployment starts, so any action passed in
			// must tolerate a null ActionEvent.
			_generateFilesAction.actionPerformed(null);
			
			IDeploymentListener deploymentListener = new IDeploymentListener() {
				
				@Override
				public void textAppended(final String text) {
					LOGGER.log(Level.FINE, text);
				}
				
				@Override
				public void progressChanged(int percentage, String text) {
					LOGGER.log(Level.FINE, text);
				}
				
				@Override
				public void completed(final boolean hasError, final String text) {
					LOGGER.log(hasError ? Level.WARNING : Level.FINE, text);
					if (!hasError) {
						JOptionPane.showMessageDialog(_owner, "Files generated at depot:\n  " + selectedDir.getAbsolutePath(), "Depot generation completed", JOptionPane.INFORMATION_MESSAGE);
					}					
				}
			};
			
			try {
				DeploymentHelper.getDeploymentHelper().deploy(selectedDir, deploymentListener, false);
			} catch (IOException ex) {
				LOGGER.log(Level.WARNING, ex.getMessage());
				JOptionPane.showMessageDialog(_owner, "Depot generation is unsuccessful:\n" + ex.getMessage(), "Depot generation failed", JOptionPane.ERROR_MESSAGE);
				// Returning here skips the save below, so a directory whose deployment threw is
				// not remembered.
				return;
			}
			
			// Backslashes become forward slashes, so C:\depots\a is stored as C:/depots/a.
			PropStorage.getInstance().saveProperty("depot.dir", selectedDir.getAbsolutePath().replace('\\', '/'));
		}
	}
}
