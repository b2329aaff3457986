package com.ibm.itpa.domsupp.storage;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.security.AccessControlException;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.PropertyResourceBundle;
import java.util.ResourceBundle;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * This class is used to store the application state information in the user preference file.
 * If you're trying to set some constant properties, you should be using the normal property file
 * instead.
 */
public class PropStorage extends PropertyResourceBundle {

    /**
     * volatile is needed for the double-checked lock in getInstance. Without it, another thread
     * could see the reference before construction has finished.
     */
    private static volatile PropStorage s_instance = null;
    
    private static Object s_lock = new Object();
    
    private static final String RESOURCE_NAME = "DomSuppPref";

    private static final String RESOURCE_EXT = ".properties";

    private static final Logger LOGGER = Logger.getLogger(PropStorage.class.getName());

    private Hashtable _properties;
    
    /**
     * Returns null if an IOException occurs. Because s_instance stays null, the next call tries
     * again.
     */
    public static PropStorage getInstance() {

        if (s_instance == null) {

            synchronized (s_lock) {

                if (s_instance == null) {

                    try (InputStream stream = PropStorage.getResourceStream()) {

                        s_instance = new PropStorage(stream, PropStorage.RESOURCE_NAME);
                        stream.close();

                    } catch (IOException ioEx) {

                        LOGGER.log(Level.WARNING, ioEx.toString());
                    }

                }
            }
        }
        return s_instance;
    }

    /**
     * Lookup order: the user file in BASE_DIR_NAME, then a file of the same name beside the jar,
     * then the classpath resource. If none is found, an empty user file is created.
     */
    private static InputStream getResourceStream() throws IOException {
        InputStream result = null;
        
        // let's make sure the main output directory is available.
        File baseDir = new File(OutputStorage.BASE_DIR_NAME);
        if (baseDir.exists() && !baseDir.isDirectory()) {
            baseDir.delete();
        }
        if (!baseDir.exists()) {
            baseDir.mkdir();
        }
        
        File inputFile = new File(OutputStorage.BASE_DIR_NAME + File.separator + PropStorage.RESOURCE_NAME + PropStorage.RESOURCE_EXT);
        
        try {
            if (inputFile.exists()) {
                result = new FileInputStream(inputFile);            
            }
        } catch (AccessControlException acEx) {

            LOGGER.log(Level.INFO, "Do not have access to property file: " + inputFile.getName());

        }
        
        // local property (user custom) was not found; so, try to read the default value.
        if (result == null) {

            URL url = PropStorage.class.getResource("/" + PropStorage.RESOURCE_NAME + PropStorage.RESOURCE_EXT);
        
            if (url != null) {

                String inputPath = url.getPath();

                int jarIndex = inputPath.indexOf(".jar!");
                if (jarIndex > 0) {

                    String truncatedPath = inputPath.substring(0, jarIndex);
                    int cutOffPoint = truncatedPath.lastIndexOf('/');
                    if (cutOffPoint >= 0) {

                        // For example, "file:/opt/lib/app.jar!/DomSuppPref.properties" becomes
                        // "file:/opt/lib/DomSuppPref.properties". The "file:" prefix is then cut
                        // below, leaving "/opt/lib/DomSuppPref.properties".
                        inputPath = truncatedPath.substring(0, cutOffPoint + 1) + PropStorage.RESOURCE_NAME + PropStorage.RESOURCE_EXT;

                    }

                }

                if (inputPath.startsWith("file:/")) {

                    inputPath = inputPath.substring(5);

                }

                inputFile = new File(inputPath);
                boolean fileExists = false;
                try {
                    fileExists = inputFile.exists();
                } catch (AccessControlException acEx) {

                    LOGGER.log(Level.WARNING, "Problem accessing input file: " + acEx.toString());

                }
                if (fileExists) {

                    try {

                        result = new FileInputStream(inputFile);

                    } catch (Exception ex) {

                        // fine, then...
                        result = url.openStream();

                    }

                } else {

                    // open a stream from the url 
                    result = url.openStream();

                }

            } else {

                // we're just running the tool for the 1st time... there's no property file.
                LOGGER.log(Level.INFO, "Running domain support tool for the 1st time. Creating work directory...");
            }
        }
        
        if (result == null) {

            // Reached only when no resource was found, because url.openStream either returns a
            // stream or throws. inputFile therefore still names the user file.
            inputFile.createNewFile();
            if (inputFile.exists()) {

                result = new FileInputStream(inputFile);

            }
        }
        return result;
    }
    
    /*! \fn void saveProperty(String key, String value)
     *
     *  Store a value with the given key in the application property store..
     */
    public void saveProperty(String key, String value) {
        // Each call rewrites the whole user file.
        _properties.put(key, value);

        save();
    }
    
    /*! \fn String getProperty(String key)
     *
     *  Lookup a value with the given key in the application property store..
     *
     *  \return Value for the given key.
     */
    public String getProperty(String key) {
        
        String result = null;
        
        if (key != null) {
            result = (String) _properties.get(key);
        }
        
        return result;
    }

    private PropStorage(InputStream stream, String configFile) throws IOException {
        super(stream);
        
        try {
            // The classpath bundle of the same name supplies defaults. Running without it is
            // allowed.
            setParent(ResourceBundle.getBundle(configFile));        
        } catch (Exception ex) {
            // OK we don't have default properties.
        }
        
        _properties = new Hashtable();
        
        // load it up for fast access later.
        load();
    }
    
    private void load() {
        
        // getKeys includes the parent bundle's keys. Defaults are therefore copied into
        // _properties and written to the user file on the next save.
        Enumeration keys = getKeys();
        while (keys.hasMoreElements()) {
            
            String key = (String) keys.nextElement();
            String value = getString(key);
            
            // for now, let's do it this way. we'll see if this approach is best or not later.
            _properties.put(key, value);
        }
        
        LOGGER.log(Level.FINE, _properties.size() + " preferences loaded");
            
    }
    
    private void save() {

        try (FileWriter writer = new FileWriter(new File(OutputStorage.BASE_DIR_NAME + File.separator + PropStorage.RESOURCE_NAME + PropStorage.RESOURCE_EXT))) {
            
            Enumeration keys = _properties.keys();

            while (keys.hasMoreElements()) {

                // Hashtable order is arbitrary, so line order in the saved file is not stable
                // between saves.
                String key = (String) keys.nextElement();
                String value = (String) _properties.get(key);

                // just for consistency and potential use on unix, we'll force unix line separator '\n'.
                // backslashes and line breaks in the value are escaped so that the properties format reads them back.
                writer.write(key + "=" + value.replace("\\", "\\\\").replace("\n", "\\n").replace("\r", "\\r") + "\n");

            }

            writer.close();

        } catch (IOException ioEx) {

            LOGGER.log(Level.WARNING, ioEx.toString());

        }

    }
}
