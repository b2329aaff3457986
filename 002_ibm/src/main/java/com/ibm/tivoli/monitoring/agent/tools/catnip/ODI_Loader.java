/*
 * Callers set options through the setters, call load to build the Application held in _app, and
 * then call any of the generate methods. Each generate method reads _app and writes its files
 * through getOutputFile, so load must come first: _app and _file stay null until it runs. Files go
 * to the outdir if one is set, else to the input file's folder, named with the prefix if one is
 * set, else with the lower-case product code. The catalog and attribute files share one running
 * attribute number that starts at _firstLine. The affinity table, once read, is kept in a static
 * field and shared by every loader.
 */
package com.ibm.tivoli.monitoring.agent.tools.catnip;

import com.ibm.itpa.domsupp.data.Application;
import com.ibm.itpa.domsupp.data.Column;
import com.ibm.itpa.domsupp.data.Table;
import com.ibm.itpa.domsupp.storage.BarocStorage;
import com.ibm.itpa.domsupp.storage.HelperStorage;
import com.ibm.itpa.domsupp.storage.OdiStorage;
import com.ibm.itpa.domsupp.ui.DeploymentHelper;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.HashSet;
import java.util.Properties;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Loads an ODI into the application data model and writes the ITM files that describe it: the catalog (.cat),
 * attribute (.atr) and history (.his) files and, on request, the summary, metadata, resource bundle, baroc,
 * TEC map and PDICT files. Every file goes to the output folder, named <proj>.<ext>.
 */
public class ODI_Loader {

    private static final Logger LOGGER = Logger.getLogger(ODI_Loader.class.getName());

    /**
     * A relative path, so it is looked up in the working directory.
     */
    private static final String AFFINITY_FILE = "affinity.properties";

    /* affinity codes by "tags." + symbol, read once from affinity.properties in the current directory */
    private static Properties s_affinities = null;

    private Application _app;
    private File _file;
    private String _outdir = null;
    private String _prefix = null;
    private String _stamp = null;
    /**
     * Number of the first attribute written by generateCatnipFiles; every later attribute, across
     * all tables, gets the next number.
     */
    private int _firstLine = 30001;
    /**
     * When true, each affi line of the .atr file gets one leading space.
     */
    private boolean _blank = false;
    private boolean _members = false;
    /**
     * Path of the CTLFIN file whose lines start the .pdict file; null means no .pdict is written.
     */
    private String _pdict = null;
    /**
     * 1 is comma-separated, 2 is tab-separated, 3 is XML; 0 and any other value give plain text
     * lines.
     */
    private int _summaryType = 0;
    /**
     * The product and base class passed to the baroc writer; when null, the product code and
     * Omegamon_Base are used.
     */
    private String _product = null;
    private String _baseClass = null;
    private String _register = null;
    private String _eventMapFile = null;
    private boolean _tecMapMultiplier = false;
    private boolean _createTecMapFile = false;
    private String _hisname = null;
    /**
     * Table IDs left out of the .his file; null leaves none out.
     */
    private Set _exclude = null;
    /**
     * Table IDs, separated by spaces or commas, whose COLLECT value is Y; null gives Y to every
     * table.
     */
    private String _defaultTables = null;
    /**
     * Both values go into the SQL as they are, unquoted, so they must read as SQL numbers.
     */
    private String _retain = "24";
    private String _trimFrequency = "1";

    /**
     * Loads the ODI, or with setMembers(true) every ODI listed in the members file, into one application.
     * 
     * @param fileName ODI or members file.
     * @throws IOException if a file can't be read or an ODI has no *APPL.
     */
    public void load(String fileName) throws IOException {
        // Kept because getOutputFile falls back to this file's folder.
        _file = new File(fileName);
        // Reset so that a second load starts a new application instead of adding to the last one.
        _app = null;
        if (_members) {
            // one ODI path a line, relative to the members file's folder
            try (BufferedReader reader = new BufferedReader(new FileReader(_file))) {
                for (String line = reader.readLine(); line != null; line = reader.readLine()) {
                    if (line.trim().length() > 0) {
                        // Each non-blank line is trimmed and resolved against the members file's
                        // folder, so the line a/x.odi in /p/members reads /p/a/x.odi.
                        Application member = loadOdi(new File(_file.getParentFile(), line.trim()));
                        // The first member's Application becomes the result and keeps its product
                        // code and affinity; later members add only their tables.
                        if (_app == null) {
                            _app = member;
                        } else {
                            Table[] tables = member.getTables();
                            for (int i = 0; i < tables.length; i++) {
                                _app.addTable(tables[i]);
                            }
                        }
                    }
                }
            }
            // A members file with only blank lines yields no application.
            if (_app == null) {
                throw new IOException("No ODI listed in members file: " + _file.getPath());
            }
        } else {
            _app = loadOdi(_file);
        }
        LOGGER.log(Level.FINE, "Loaded " + _app.getProductCode() + " with " + _app.getTables().length + " tables");
    }

    /**
     * Writes <proj>.atr and <proj>.cat, and with a CTLFIN file <proj>.pdict.
     */
    public void generateCatnipFiles() throws IOException {
        // Resolved once, so every attribute in the .atr file gets the same affinity.
        String affinity = getAffinity();
        Table[] tables = _app.getTables();
        FileWriter atrWriter = new FileWriter(getOutputFile(".atr"));
        FileWriter catWriter = new FileWriter(getOutputFile(".cat"));
        // The header holds the product code, the stamp and the table count.
        catWriter.write("*CATALOG " + _app.getProductCode() + " " + getStamp() + " " + tables.length + "\n");
        // The count runs on across tables: with the default 30001 and the TestSupport ODI, T1's
        // three attributes get 30001 to 30003 and T2's two get 30004 and 30005.
        int number = _firstLine;
        for (int i = 0; i < tables.length; i++) {
            // The row length is the sum of the column lengths, so T1 (32 + 16 + 4) gives *TABLE T1
            // 52 3.
            catWriter.write("*TABLE " + tables[i].getID() + " " + getRowLength(tables[i]) + " "
                + tables[i].getColumnCount() + "\n");
            // Byte offset of each column within its row, restarting at 0 for each table; in T1 the
            // columns start at 0, 32 and 48.
            int offset = 0;
            for (int j = 0; j < tables[i].getColumnCount(); j++) {
                Column column = tables[i].getColumnAt(j);
                String type = OdiStorage.getTypeLetter(column);
                catWriter.write(column.getID() + " " + type + " " + offset + " " + column.getLength() + " " + number
                    + "\n");
                // Each record names the attribute as <table name>.<column name> and ends with a
                // blank line after affi.
                atrWriter.write("name " + tables[i].getName() + "." + column.getName() + "\n");
                atrWriter.write("colu " + column.getID() + "\n");
                atrWriter.write("type " + type + "\n");
                atrWriter.write("len " + column.getLength() + "\n");
                atrWriter.write("numb " + number + "\n");
                atrWriter.write((_blank ? " " : "") + "affi " + affinity + "\n\n");
                offset += column.getLength();
                number++;
            }
        }
        catWriter.close();
        atrWriter.close();

        if (_pdict != null) {
            // the CTLFIN lines, then the row length of each table
            File ctlfin = new File(_pdict);
            if (!ctlfin.isFile() || !ctlfin.canRead()) {
                throw new IOException("Cannot read CTLFIN file: " + _pdict);
            }
            File pdictFile = getOutputFile(".pdict");
            // The CTLFIN file is copied first and then reopened for appending, so the row length
            // lines follow its lines, for example KPA.T1 52.
            DeploymentHelper.copy(ctlfin, pdictFile);
            FileWriter writer = new FileWriter(pdictFile, true);
            for (int i = 0; i < tables.length; i++) {
                writer.write(_app.getProductCode() + "." + tables[i].getID() + " " + getRowLength(tables[i]) + "\n");
            }
            writer.close();
        }
    }

    /**
     * Writes <proj>.summary: ID, name, attribute count and row length of each table as text, csv, tab or xml.
     */
    public void generateSummaryFile() throws IOException {
        Table[] tables = _app.getTables();
        FileWriter writer = new FileWriter(getOutputFile(".summary"));
        // separator is null for the plain text type and for XML, which have their own branches
        // below.
        String separator = (_summaryType == 1) ? "," : (_summaryType == 2) ? "\t" : null;
        if (_summaryType == 3) {
            // XML values pass through escape; the separated and plain forms write names as they
            // are.
            writer.write("<summary appl=\"" + escape(_app.getProductCode()) + "\">\n");
        } else if (separator != null) {
            writer.write("ID" + separator + "Name" + separator + "Attributes" + separator + "RowLength\n");
        }
        for (int i = 0; i < tables.length; i++) {
            String id = tables[i].getID();
            String name = tables[i].getName();
            int count = tables[i].getColumnCount();
            int rowLength = getRowLength(tables[i]);
            if (_summaryType == 3) {
                writer.write("  <table id=\"" + escape(id) + "\" name=\"" + escape(name) + "\" attributes=\"" + count
                    + "\" rowlength=\"" + rowLength + "\"/>\n");
            } else if (separator != null) {
                writer.write(id + separator + name + separator + count + separator + rowLength + "\n");
            } else {
                // For example: Table T1 (Table_One): 3 attributes, row length 52.
                writer.write("Table " + id + " (" + name + "): " + count + " attributes, row length " + rowLength + "\n");
            }
        }
        if (_summaryType == 3) {
            writer.write("</summary>\n");
        }
        writer.close();
    }

    /**
     * Writes <proj>.xml, the whole application with its tables and attributes.
     */
    public void generateMetadataFile() throws IOException {
        Table[] tables = _app.getTables();
        FileWriter writer = new FileWriter(getOutputFile(".xml"));
        writer.write("<?xml version=\"1.0\"?>\n");
        // Escaping keeps &, <, >, quotes and apostrophes in codes and names from breaking the
        // attribute values.
        writer.write("<application code=\"" + escape(_app.getProductCode()) + "\" affinity=\""
            + escape(_app.getAffinityString()) + "\">\n");
        for (int i = 0; i < tables.length; i++) {
            writer.write("  <table id=\"" + escape(tables[i].getID()) + "\" name=\"" + escape(tables[i].getName())
                + "\" visible=\"" + tables[i].isVisible() + "\">\n");
            for (int j = 0; j < tables[i].getColumnCount(); j++) {
                Column column = tables[i].getColumnAt(j);
                writer.write("    <attribute id=\"" + escape(column.getID()) + "\" name=\"" + escape(column.getName())
                    + "\" type=\"" + column.getColumnType() + "\" length=\"" + column.getLength()
                    + "\" primarykey=\"" + column.getPrimaryKeyIndex() + "\" behaviour=\"" + column.getBehaviour()
                    + "\"/>\n");
            }
            writer.write("  </table>\n");
        }
        writer.write("</application>\n");
        writer.close();
    }

    /**
     * Writes <proj>.properties, the captions of the tables and attributes.
     */
    public void generateResourceFile() throws IOException {
        Table[] tables = _app.getTables();
        FileWriter writer = new FileWriter(getOutputFile(".properties"));
        // Written first, only when a register value was set.
        if (_register != null) {
            writer.write("bundle.register=" + _register + "\n");
        }
        for (int i = 0; i < tables.length; i++) {
            // Keys are <product>.<table ID> for a table and <product>.<table ID>.<column ID> for
            // an attribute, such as KPA.T1 and KPA.T1.LOAD; each value is HelperStorage.getName of
            // the name.
            String key = _app.getProductCode() + "." + tables[i].getID();
            writer.write(key + "=" + HelperStorage.getName(tables[i].getName()) + "\n");
            for (int j = 0; j < tables[i].getColumnCount(); j++) {
                Column column = tables[i].getColumnAt(j);
                writer.write(key + "." + column.getID() + "=" + HelperStorage.getName(column.getName()) + "\n");
            }
        }
        writer.close();
    }

    /**
     * Writes <proj>.baroc, and with setCreateTecMapFile(true) the TEC map <proj>.map.
     */
    public void generateBarocFile() throws IOException {
        String product = (_product != null) ? _product : _app.getProductCode();
        String baseClass = (_baseClass != null) ? _baseClass : "Omegamon_Base";
        BarocStorage.createBarocFile(getOutputFile(".baroc"), _app, product, baseClass);
        // The map file is optional; the baroc file is always written.
        if (!_createTecMapFile) {
            return;
        }

        // <table name>.<event slot> = <table ID>.<column ID>
        Set slots = new HashSet();
        Table[] tables = _app.getTables();
        try (FileWriter writer = new FileWriter(getOutputFile(".map"))) {
            for (int i = 0; i < tables.length; i++) {
                for (int j = 0; j < tables[i].getColumnCount(); j++) {
                    Column column = tables[i].getColumnAt(j);
                    // Only the column name is lower-cased: table Top_CPU with column CPU_Load and
                    // IDs CPUTOP and CPULOAD gives Top_CPU.cpu_load = CPUTOP.CPULOAD.
                    String slot = tables[i].getName() + "." + column.getName().toLowerCase();
                    // Collected so that supplied map lines for the same slots can be dropped
                    // below.
                    slots.add(slot);
                    writer.write(slot + " = " + tables[i].getID() + "." + column.getID());
                    // The multiplier is added only when asked for, and only to columns of type
                    // letter I.
                    if (_tecMapMultiplier && "I".equals(OdiStorage.getTypeLetter(column))) {
                        writer.write(", multiplier 1");
                    }
                    writer.write("\n");
                }
            }
            if (_eventMapFile != null) {
                // the supplied lines for slots that the generated map doesn't hold
                try (BufferedReader reader = new BufferedReader(new FileReader(_eventMapFile))) {
                    for (String line = reader.readLine(); line != null; line = reader.readLine()) {
                        int equals = line.indexOf('=');
                        // A supplied line's slot is the trimmed text before its first '=', or the
                        // whole trimmed line if it has none; lines whose slot was generated are
                        // dropped and all others are copied unchanged.
                        if (!slots.contains((equals < 0 ? line : line.substring(0, equals)).trim())) {
                            writer.write(line + "\n");
                        }
                    }
                }
            }
        }
    }

    /**
     * Writes <proj>.his, the history configuration SQL of every table not excluded.
     */
    public void generateHisFile() throws IOException {
        Set defaults = null;
        if (_defaultTables != null) {
            // Splits on runs of spaces and commas, so T1, T2 gives T1 and T2; a leading separator
            // adds an empty entry, which matches no ID.
            defaults = new HashSet(Arrays.asList(_defaultTables.split("[ ,]+")));
        }
        String appl = _app.getProductCode();
        Table[] tables = _app.getTables();
        FileWriter writer = new FileWriter(getOutputFile(".his"));
        // The optional name line comes before the fixed header line.
        if (_hisname != null) {
            writer.write("*   " + _hisname + "\n");
        }
        writer.write("*   History configuration for " + appl + "\n");
        for (int i = 0; i < tables.length; i++) {
            if (_exclude == null || !_exclude.contains(tables[i].getID())) {
                // With a default list only listed tables collect: T1 alone gives Y for T1 and N
                // for T2.
                String collect = (defaults == null || defaults.contains(tables[i].getID())) ? "Y" : "N";
                // With the defaults this writes VALUES ('KPA', 'T1', 'Y', 24, 1) for T1.
                writer.write("INSERT INTO KFWHISTCFG (APPL, TABLENAME, COLLECT, RETAIN, TRIMFREQ) VALUES ('" + appl
                    + "', '" + tables[i].getID() + "', '" + collect + "', " + _retain + ", " + _trimFrequency + ");\n");
            }
        }
        writer.close();
    }

    public void setOutdir(String outdir) {
        _outdir = outdir;
    }

    public void setPrefix(String prefix) {
        _prefix = prefix;
    }

    public void setStamp(String stamp) {
        _stamp = stamp;
    }

    /**
     * Used by the next generateCatnipFiles call.
     */
    public void setFirstLine(int firstLine) {
        _firstLine = firstLine;
    }

    public void setBlank(boolean blank) {
        _blank = blank;
    }

    /**
     * Must be set before load, which is where it is read.
     */
    public void setMembers(boolean members) {
        _members = members;
    }

    /**
     * Takes the path of the CTLFIN file, which is checked only when the files are generated.
     */
    public void setPDICT(String ctlfin) {
        _pdict = ctlfin;
    }

    public void setSummary(boolean summary) {
        // the summary is written when generateSummaryFile() is called
    }

    /**
     * Sets the format used by generateSummaryFile.
     */
    public void setSummaryType(int summaryType) {
        _summaryType = summaryType;
    }

    public void setProduct(String product) {
        _product = product;
    }

    public void setBaseClass(String baseClass) {
        _baseClass = baseClass;
    }

    public void setResourceBundleRegister(String register) {
        _register = register;
    }

    public void setEventMapFile(String eventMapFile) {
        _eventMapFile = eventMapFile;
    }

    public void setTecMapMultiplier(boolean tecMapMultiplier) {
        _tecMapMultiplier = tecMapMultiplier;
    }

    public void setCreateTecMapFile(boolean createTecMapFile) {
        _createTecMapFile = createTecMapFile;
    }

    public void setHisname(String hisname) {
        _hisname = hisname;
    }

    /**
     * The set is kept as given and checked with contains against table IDs, so it must hold the
     * IDs as strings.
     */
    public void setExclude(Set exclude) {
        _exclude = exclude;
    }

    public void setDefaultTables(String defaultTables) {
        _defaultTables = defaultTables;
    }

    public void setRetain(String retain) {
        _retain = retain;
    }

    public void setTrimFrequency(String trimFrequency) {
        _trimFrequency = trimFrequency;
    }

    /**
     * Builds a new Application for each file, which lets load merge members into the first one.
     */
    private static Application loadOdi(File odiFile) throws IOException {
        if (!odiFile.isFile() || !odiFile.canRead()) {
            throw new IOException("Cannot read ODI file: " + odiFile.getPath());
        }
        Application app = new Application();
        OdiStorage.loadApp(odiFile, app);
        // A null product code after loading is taken to mean the file had no *APPL line.
        if (app.getProductCode() == null) {
            throw new IOException("No *APPL found in ODI file: " + odiFile.getPath());
        }
        return app;
    }

    /**
     * Resolves the application's affinity symbol to its code; warns and keeps the symbol if it can't.
     */
    private String getAffinity() throws IOException {
        // Read on first use, and only if the file exists; when it is missing, s_affinities stays
        // null and later calls check again.
        if (s_affinities == null && new File(AFFINITY_FILE).isFile()) {
            Properties affinities = new Properties();
            FileInputStream stream = new FileInputStream(AFFINITY_FILE);
            affinities.load(stream);
            stream.close();
            // Set only after a complete load, so a read that throws leaves it null.
            s_affinities = affinities;
        }
        String symbol = _app.getAffinityString();
        // For a symbol S the key is tags.S; without a table or a key, code stays null.
        String code = (s_affinities == null) ? null : s_affinities.getProperty("tags." + symbol);
        if (code == null) {
            System.err.println("Warning: no affinity code found for '" + symbol + "'; writing the symbol");
            code = symbol;
        }
        return code;
    }

    /**
     * @return the time stamp given, or now as CYYMMDDHHMMSSmmm with century digit 1.
     */
    private String getStamp() {
        // The generated stamp has 16 characters: the century digit, then two digits each for year,
        // month, day, hour, minute and second, then three for milliseconds.
        return (_stamp != null) ? _stamp : "1" + new SimpleDateFormat("yyMMddHHmmssSSS").format(new Date());
    }

    private File getOutputFile(String extension) {
        // Without an outdir the files go beside the input file; the absolute path makes sure a
        // bare file name still has a parent folder.
        File dir = (_outdir != null) ? new File(_outdir) : _file.getAbsoluteFile().getParentFile();
        // Creates the folder on demand; if it already exists, nothing changes.
        dir.mkdirs();
        // With product code KPA and no prefix this gives kpa.cat, kpa.atr and so on.
        String prefix = (_prefix != null) ? _prefix : _app.getProductCode().toLowerCase();
        return new File(dir, prefix + extension);
    }

    private static int getRowLength(Table table) {
        int result = 0;
        for (int i = 0; i < table.getColumnCount(); i++) {
            result += table.getColumnAt(i).getLength();
        }
        return result;
    }

    /**
     * &amp; is replaced first so the ampersands of the later entities are not escaped again: <
     * becomes &lt;, not &amp;lt;.
     */
    private static String escape(String value) {
        return value.replaceAll("&", "&amp;").replaceAll("<", "&lt;").replaceAll(">", "&gt;")
            .replaceAll("\"", "&quot;").replaceAll("'", "&apos;");
    }
}
