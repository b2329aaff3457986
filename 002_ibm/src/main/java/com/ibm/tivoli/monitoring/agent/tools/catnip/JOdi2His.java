/*
 * Reads the options of the history-configuration tool, passes them to an ODI_Loader, loads one ODI
 * operand and writes a history file from it. Each option in the GetOpt loop only stores its raw
 * value. Help, version, unknown options and a missing operand end the process before loading.
 * Optional settings reach the loader only when given, except the name and the exclude set, which
 * are always passed.
 */
package com.ibm.tivoli.monitoring.agent.tools.catnip;

import java.util.HashSet;
import java.util.StringTokenizer;

/**
 * JOdi2His - Command line utility for generating history configuration files from ODI files.
 */
public class JOdi2His {

    private static final String VERSION = "0.16";

    /**
     * Every option except help and version takes a value, matching the letters followed by a colon
     * in "d:f:hvn:o:r:x:" in main.
     */
    private static LongOpt[] OPTIONS = {
            new LongOpt("default", 1, 'd'),
            new LongOpt("exclude", 1, 'x'),
            new LongOpt("frequency", 1, 'f'),
            new LongOpt("help", 0, 'h'),
            new LongOpt("name", 1, 'n'),
            new LongOpt("output", 1, 'o'),
            new LongOpt("retain", 1, 'r'),
            new LongOpt("version", 0, 'v')
    };

    /**
     * Always exits with status -1, so none of its calls in main return.
     */
    private static void usage() {
        System.out.println("java -jar jodi2his.jar [OPTIONS] <odi>");
        System.out.println(" -d, --default     - list of default tables (comma separated)");
        System.out.println(" -f, --frequency   - trim frequency in samples");
        System.out.println(" -h, --help        - print this help");
        System.out.println(" -n, --name        - name to use on top of file");
        System.out.println(" -o, --output      - set the output directory");
        System.out.println(" -r, --retain      - set the binary file retain interval in hours");
        System.out.println(" -x, --exclude     - exclude the listed tables (comma separated)");
        System.out.println(" -v, --version     - output the version information");
        System.exit(-1);
    }

    public static void main(String[] args) throws Exception {
        GetOpt get = new GetOpt(args, "d:f:hvn:o:r:x:", OPTIONS);
        String name = null;
        // Stays null unless -x is given, and is passed to the loader even then.
        HashSet exclude = null;
        String outdir = null;
        String defTables = null;
        String retain = null;
        String frequency = null;

        int opt;
        while ((opt = get.getopt()) != -1) {
            switch (opt) {
            case 'd':
                defTables = get.optArgGet();
                break;
            case 'f':
                frequency = get.optArgGet();
                break;
            case 'h':
                usage();
                break;
            case 'n':
                name = get.optArgGet();
                break;
            case 'o':
                outdir = get.optArgGet();
                break;
            case 'r':
                retain = get.optArgGet();
                break;
            case 'v':
                System.out.println("JOdi2His version " + VERSION);
                System.exit(0);
                break;
            case 'x':
                // Spaces and commas both separate names, and empty fields are skipped, so "A, B"
                // yields the set {A, B}.
                StringTokenizer st = new StringTokenizer(get.optArgGet(), " ,");
                // A new set is made for each -x, so with repeated -x only the last list takes
                // effect.
                exclude = new HashSet();
                while (st.hasMoreTokens()) {
                    exclude.add(st.nextToken());
                }
                break;
            default:
                System.err.println("Unrecognized option: " + (char) opt);
                usage();
            }
        }

        // Equal values mean no argument is left after the options to serve as the ODI file.
        if (get.optIndexGet() == args.length) {
            System.err.println("Missing ODI filename");
            usage();
        }

        ODI_Loader loader = new ODI_Loader();

        loader.setHisname(name);
        loader.setExclude(exclude);
        // Directory, default tables, retain interval and trim frequency are passed as raw strings
        // and only when given; otherwise the loader keeps its own values.
        if (outdir != null) {
            loader.setOutdir(outdir);
        }
        if (defTables != null) {
            loader.setDefaultTables(defTables);
        }
        if (retain != null) {
            loader.setRetain(retain);
        }
        if (frequency != null) {
            loader.setTrimFrequency(frequency);
        }
        // Only the first argument left after the options is loaded, and it must be loaded before
        // the history file is written.
        loader.load(args[get.optIndexGet()]);
        loader.generateHisFile();
    }
}
