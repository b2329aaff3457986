/*
 * Turns command-line options for the ODI conversion tool into local settings, checks that they fit
 * together, then configures an ODI_Loader, loads one ODI operand and asks the loader for each
 * requested output. GetOpt drives a loop that returns one option letter per call until it returns
 * -1. Each case only records a value, so option order does not matter, and a repeated option that
 * carries a value replaces the earlier one. Help, version, bad options and failed checks end the
 * process through System.exit before anything is loaded. The loader is configured first, load runs
 * next, and only then do the generate calls run.
 */
package com.ibm.tivoli.monitoring.agent.tools.catnip;

import java.util.StringTokenizer;

/**
 * Command line wrapper to run the ODI_Loader.
 */
public class JCatnip {

    /**
     * Printed by -v/--version just before the process exits with status 0.
     */
    private static final String VERSION = "0.52";

    /**
     * The middle number of each entry matches the colons after the same letter in the short-option
     * string given to GetOpt in main: 2 for "B::", whose argument may be left out, 1 for letters
     * followed by one colon, and 0 for letters with none.
     */
    private static LongOpt[] OPTIONS = {
            new LongOpt("baroc", 2, 'B'),
            new LongOpt("blank", 0, 'b'),
            new LongOpt("ctlfin", 1, 'c'),
            new LongOpt("event-map", 1, 'e'),
            new LongOpt("fline", 1, 'f'),
            new LongOpt("help", 0, 'h'),
            new LongOpt("map", 0, 'P'),
            new LongOpt("members", 0, 'M'),
            new LongOpt("metadata", 0, 'm'),
            new LongOpt("no", 0, 'n'),
            new LongOpt("old-baroc", 0, 'O'),
            new LongOpt("output", 1, 'o'),
            new LongOpt("resource-reg", 1, 'R'),
            new LongOpt("resource", 0, 'r'),
            new LongOpt("prefix", 1, 'p'),
            new LongOpt("summary", 0, 's'),
            new LongOpt("summary-type", 1, 'S'),
            new LongOpt("timestamp", 1, 't'),
            new LongOpt("tec-multiplier", 0, 'T'),
            new LongOpt("version", 0, 'v')
    };

    /**
     * Always ends the process with status -1, so no call to it in main returns, and code after
     * such a call only runs when the call is skipped.
     */
    private static void usage() {
        System.out.println("java -jar jcatnip.jar [OPTIONS] <odi>");
        System.out.println(" -B, --baroc [<prod>,[<base>]] - generates a baroc file");
        System.out.println(" -b, --blank               - add an extra space before affi in ATR file");
        System.out.println(" -c, --ctlfin <ctlfin>     - generate PDICT file using given CTLFIN file");
        System.out.println(" -e, --event-map <map>     - merge map file with supplied event map");
        System.out.println(" -f, --fline <line>        - set the first attribute number");
        System.out.println(" -h, --help                - print this help");
        System.out.println(" -M, --members             - <odi> refers to a members file");
        System.out.println(" -m, --metadata            - output metadata file <proj>.xml");
        System.out.println(" -n, --no-catatr           - don't generate .cat/.atr files");
        System.out.println(" -o, --output              - set the output directory");
        System.out.println(" -P, --map                 - generate map file for TEC integration");
        System.out.println(" -p, --prefix <prefix>     - set the prefix");
        System.out.println(" -r, --resource            - generate resource bundle");
        System.out.println(" -R, --resource-reg <name> - register extra resource bundle name");
        System.out.println(" -s, --summary             - print table summary to <proj>.summary file");
        System.out.println(" -S, --summary-type <type> - set summary type to <type> (text, csv, tab, xml)");
        System.out.println(" -t, --timestamp <time>    - force time stamp (for diff purposes only)");
        System.out.println(" -T, --tec-multiplier      - add the multiplier for scaled columns");
        System.out.println(" -v, --version             - output the version information");
        System.exit(-1);
    }

    public static void main(String[] args) throws Exception {
        // One colon after a letter means the option needs a value; the double colon after B lets
        // -B appear with or without one.
        GetOpt get = new GetOpt(args, "bB::hc:f:Mmo:Ost:TvS:np:PrR:e:", OPTIONS);
        // Default first attribute number is 30001 unless -f gives another one.
        int first = 30000 + 1;
        String time = null;
        boolean blank = false;
        String pdict = null;
        String outdir = null;
        String type = null;
        // Codes 0 to 3 stand for text, csv, tab and xml, the order checked under -S; text is the
        // default.
        int summaryType = 0;
        boolean summary = false;
        boolean members = false;
        get.optErr = true;
        boolean writeMetadataFile = false;
        // Catnip files are written unless -n turns them off, while every other output is off until
        // its option is given.
        boolean writeCatnipFiles = true;
        String prefix = null;
        boolean resource = false;
        boolean writeBaroc = false;
        String product = null;
        String base = null;
        String register = null;
        String eventMapFile = null;
        boolean multiplier = false;
        boolean map = false;

        int opt;
        while ((opt = get.getopt()) != -1) {
            switch (opt) {
            case 'B':
                writeBaroc = true;
                // With no value, product and base stay null. "-B prod,base" sets both, and "-B
                // prod" sets only product. StringTokenizer skips empty fields, so ",base" sets
                // product to "base".
                if (get.optArgGet() != null && get.optArgGet().length() > 0) {
                    StringTokenizer st = new StringTokenizer(get.optArgGet(), ",");
                    if (st.hasMoreTokens()) {
                        product = st.nextToken();
                        if (st.hasMoreTokens()) {
                            base = st.nextToken();
                        }
                    }
                }
                break;
            case 'b':
                blank = true;
                break;
            case 'c':
                pdict = get.optArgGet();
                break;
            case 'e':
                eventMapFile = get.optArgGet();
                break;
            case 'f':
                // A value that is not a whole number throws NumberFormatException, which main
                // passes on and so ends the run.
                first = Integer.parseInt(get.optArgGet());
                break;
            case 'h':
                usage();
                break;
            case 'M':
                members = true;
                break;
            case 'm':
                writeMetadataFile = true;
                break;
            case 'O':
                System.out.println(" -O, --old-baroc option is deprecated and unnecessary");
                break;
            case 'o':
                outdir = get.optArgGet();
                break;
            case 'P':
                map = true;
                break;
            case 'p':
                prefix = get.optArgGet();
                break;
            case 'R':
                register = get.optArgGet();
                break;
            case 'r':
                resource = true;
                break;
            case 'n':
                writeCatnipFiles = false;
                break;
            case 's':
                summary = true;
                break;
            case 'S':
                // Choosing a type alone writes nothing; the summary file is produced only when -s
                // is also given.
                type = get.optArgGet();
                if (type != null) {
                    if ("text".equals(type)) {
                        summaryType = 0;
                    } else if ("csv".equals(type)) {
                        summaryType = 1;
                    } else if ("tab".equals(type)) {
                        summaryType = 2;
                    } else if ("xml".equals(type)) {
                        summaryType = 3;
                    } else {
                        System.err.println("Unknown summary type: " + type);
                        System.exit(-1);
                    }
                }
                break;
            case 't':
                time = get.optArgGet();
                // A value that is not exactly 16 characters ends the run before any loading.
                if (time.length() != 16) {
                    System.err.println("Error: invalid timestamp length. Must be 16 characters long");
                    System.exit(-1);
                }
                break;
            case 'T':
                multiplier = true;
                break;
            case 'v':
                System.out.println("JCatnip version " + VERSION);
                System.exit(0);
                break;
            default:
                // Reached for letters not listed in the option string, as well as for any letter
                // listed there but handled by no case.
                System.err.println("Unrecognized option: " + (char) opt);
                usage();
            }
        }

        // The map file depends on the baroc output, and -T in turn needs -P, so -T without -B
        // fails here, at the first of the two checks.
        if (map && !writeBaroc) {
            System.err.println("-P, --map option requires -B, --baroc option to be used");
            usage();
        }

        if (multiplier && !map) {
            System.err.println("-T, --tec-multiplier requires the -P, --map option");
            usage();
        }

        // An index equal to args.length means every argument was an option, so no ODI file is left
        // to load.
        if (get.optIndexGet() == args.length) {
            System.err.println("Missing ODI filename");
            usage();

        }

        ODI_Loader loader = new ODI_Loader();

        loader.setFirstLine(first);
        loader.setStamp(time);
        loader.setBlank(blank);
        loader.setPDICT(pdict);
        loader.setSummary(summary);
        loader.setSummaryType(summaryType);
        loader.setPrefix(prefix);
        // Output directory and event map are set only when given, so the loader keeps its own
        // values otherwise; the other settings are passed even when null.
        if (outdir != null) {
            loader.setOutdir(outdir);
        }
        loader.setBaseClass(base);
        loader.setProduct(product);
        loader.setMembers(members);
        loader.setResourceBundleRegister(register);
        if (eventMapFile != null) {
            loader.setEventMapFile(eventMapFile);
        }
        loader.setTecMapMultiplier(multiplier);
        loader.setCreateTecMapFile(map);
        // Only the first argument left after the options is loaded; any later ones are ignored.
        loader.load(args[get.optIndexGet()]);

        // Each requested output is written in this fixed order from the data that load has already
        // read.
        if (writeCatnipFiles) {
            loader.generateCatnipFiles();
        }
        if (summary) {
            loader.generateSummaryFile();
        }
        if (writeMetadataFile) {
            loader.generateMetadataFile();
        }
        if (resource) {
            loader.generateResourceFile();
        }
        if (writeBaroc) {
            loader.generateBarocFile();
        }
    }
}
