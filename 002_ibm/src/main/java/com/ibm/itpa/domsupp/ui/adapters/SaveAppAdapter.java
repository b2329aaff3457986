package com.ibm.itpa.domsupp.ui.adapters;

import com.ibm.itpa.domsupp.data.Application;
import com.ibm.itpa.domsupp.data.Table;
import com.ibm.itpa.domsupp.storage.OutputStorage;

public class SaveAppAdapter {
    public static void saveApp(Application app) {
        // cleans old content from output directory
        OutputStorage.cleanOutputDir(app);

        // write the editable table definitions to the output directory
        Table tabs[] = app.getTables();
        for (int index = 0; index < tabs.length; index++) {
            if (!tabs[index].isReadOnly()) {
                OutputStorage.saveTable(app, tabs[index]);
            }
        }
    }
}
