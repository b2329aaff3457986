/*
 * Lets the user pick a directory and copies the ".tbl" attribute group files from the current work
 * directory into it. The last chosen directory is kept in the "changed.tables.dir" property and
 * used as the starting point next time. If the target holds anything besides ".tbl" files, the
 * user has to agree before the directory is cleared. The copy is skipped when the target is the
 * work directory itself, and the number of files copied is reported at the end.
 */
package com.ibm.itpa.domsupp.ui;

import com.ibm.itpa.domsupp.storage.OutputStorage;
import com.ibm.itpa.domsupp.storage.PropStorage;

import java.awt.Frame;
import java.io.File;

import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.filechooser.FileFilter;

public class CreateInstallDialogAdapter
{
    /**
     * Used as the parent of the chooser and of every option pane, so they stay centred and modal
     * over it.
     */
    private Frame _owner;

    public CreateInstallDialogAdapter (Frame owner)
    {
        _owner = owner;
    }

    public void show()
    {
        // Bring up a dialog to allow user to browse to the location where the user wants the changed attribute
        // groups to be saved.
        // If previous setting is not found, the file chooser starts in its default directory.
        String prevDir = PropStorage.getInstance().getProperty ("changed.tables.dir");
        JFileChooser fileChooser;
        if (prevDir == null)
        {
            fileChooser = new JFileChooser ();
        }
        else
        {
            File selectedFile = new File (prevDir);
            fileChooser = new JFileChooser (selectedFile);
            fileChooser.setFileSelectionMode (JFileChooser.DIRECTORIES_ONLY);
            fileChooser.setSelectedFile (selectedFile);
        }
        fileChooser.setDialogTitle ("Select directory to save changed attribute groups...");
        fileChooser.setDialogType (JFileChooser.OPEN_DIALOG);
        fileChooser.setFileSelectionMode (JFileChooser.DIRECTORIES_ONLY);
        fileChooser.setFileFilter (new FileFilter()
        {
            public boolean accept (File file)
            {
                return ((file != null) && (file.isDirectory()));
            }
            public String getDescription()
            {
                return "Directories";
            }
        });
        // Passing "OK" sets the text of the approve button; Cancel or closing the chooser returns
        // a result other than APPROVE_OPTION.
        int result = fileChooser.showDialog (_owner, "OK");
        File selectedDir = fileChooser.getSelectedFile();
        if ((result == JFileChooser.APPROVE_OPTION) && (selectedDir != null))
        {
            // Perform a check of whether there's any file other than attribute group definition files in there currently.
            boolean unclean = false;
            File[] existingFiles = selectedDir.listFiles();
            if (existingFiles != null)
            {
                // Matching ignores case, so "A.TBL" counts as a definition file. A single other
                // entry of any kind, including a subdirectory such as "backup", makes the
                // directory unclean.
                for (int i=0; i<existingFiles.length; i++)
                {
                    if (!existingFiles[i].getName().toLowerCase().endsWith (".tbl"))
                    {
                        unclean = true;
                    }
                }
            }
            boolean proceed = true;

            if (unclean)
            {
                int ret = JOptionPane.showConfirmDialog (_owner,
                    "'" + selectedDir.getAbsolutePath() + "'\n" +
                    "contains other files/directories besides the attribute group definition files.\n" +
                    "\n" +
                    "Do you want to remove them to proceed?\n" +
                    "(Select 'No' to cancel)",
                    "Directory in Used...",
                    JOptionPane.YES_NO_OPTION);
                // Closing the confirmation box returns CLOSED_OPTION, which is treated the same as
                // No.
                if (ret != JOptionPane.YES_OPTION)
                {
                    proceed = false;
                }
            }

            if (proceed)
            {
                // Copy from the original location the changed tables to this destination.
                File workDir = new File (OutputStorage.getWorkDir (null));
                // Stays 0 when the chosen directory is the work directory, because the files are
                // already there and nothing is removed or copied.
                int fileCount = 0;
                if (!(workDir.equals (selectedDir)))
                {
                    // Remove all the files in the output directory.
                    DeploymentHelper.removeDirRecurse (selectedDir);
                    // Makes sure the target directory exists before any file is copied into it.
                    selectedDir.mkdirs();
                    if (workDir.exists() && workDir.isDirectory())
                    {
                        File[] files = workDir.listFiles();
                        for (int i=0; i<files.length; i++)
                        {
                            // Only copy the attribute group definition files.
                            if (files[i].getName().toLowerCase().endsWith (".tbl"))
                            {
                                DeploymentHelper.copy (files[i], new File (selectedDir.getAbsolutePath() + File.separator + files[i].getName()));
                                fileCount ++;
                            }
                        }
                    }
                }
                JOptionPane.showMessageDialog (_owner,
                    "" + fileCount + " attribute groups copied to:\n\t" + selectedDir.getAbsolutePath(),
                    "Attribute Group(s) Creation Completed.",
                    JOptionPane.INFORMATION_MESSAGE);
            }
            // Saved whenever the chooser was approved, even if the user declined to clear the
            // directory, so the next call starts there.
            PropStorage.getInstance().saveProperty ("changed.tables.dir", selectedDir.getAbsolutePath ().replace ('\\', '/'));
        }
    }
}
