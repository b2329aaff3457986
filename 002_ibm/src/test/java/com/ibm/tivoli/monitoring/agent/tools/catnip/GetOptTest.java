/*
 * Checks GetOpt against the option string "bB::o:s" and three long options. It covers clustered
 * short options, attached or separate arguments, long options with or without "=", where parsing
 * stops, and the '?' returned for errors. parse() loops getopt until -1, records each option with
 * its argument, then appends optIndexGet.
 */
package com.ibm.tivoli.monitoring.agent.tools.catnip;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class GetOptTest {

    /**
     * The middle argument follows the option string: 0 for no argument (s), 1 for a required one
     * (o:), 2 for an optional one (B::).
     */
    private static final LongOpt[] OPTIONS = { new LongOpt("baroc", 2, 'B'), new LongOpt("output", 1, 'o'),
            new LongOpt("summary", 0, 's') };

    /** Parses the words and gives each option with its argument, then the index of the first operand. */
    private static String parse(String... args) {
        GetOpt get = new GetOpt(args, "bB::o:s", OPTIONS);
        StringBuffer result = new StringBuffer();
        int opt;
        while ((opt = get.getopt()) != -1) {
            result.append((char) opt).append(get.optArgGet() == null ? "" : "=" + get.optArgGet()).append(' ');
        }
        return result.append(get.optIndexGet()).toString();
    }

    @Test
    public void shortOptionsClusterAndTakeTheirArguments() {
        // "-B" alone gets no argument because an optional argument must be attached. The final 6
        // is the index of "odi", the first operand.
        assertEquals("b s o=dir o=out B B=KPX,Base 6", parse("-bs", "-odir", "-o", "out", "-B", "-BKPX,Base", "odi"));
        // In "-bos", o takes the rest of the word, "s", as its argument, so s is never parsed as
        // an option.
        assertEquals("b o=s 1", parse("-bos", "odi"));
    }

    @Test
    public void longOptionsTakeArgumentsAttachedOrFromTheNextWord() {
        assertEquals("o=out o=dir s B B=KPX 6", parse("--output", "out", "--output=dir", "--summary", "--baroc", "--baroc=KPX", "odi"));
    }

    @Test
    public void parsingStopsAtTheFirstOperandOrAfterDoubleDash() {
        // Parsing stops at the first operand, so "-s" after it stays unread. "--" is consumed,
        // giving index 2. A lone "-" is an operand at index 0.
        assertEquals("b 1", parse("-b", "odi", "-s"));
        assertEquals("b 2", parse("-b", "--", "-s"));
        assertEquals("0", parse("-", "odi"));
        assertEquals("b 1", parse("-b"));
    }

    @Test
    public void unknownOptionsAndMissingArgumentsGiveQuestionMark() {
        // An unknown option or a missing argument yields '?' and parsing carries on with the next
        // option.
        assertEquals("? s 1", parse("-xs"));
        assertEquals("? 1", parse("-o"));
        assertEquals("? 1", parse("--output"));
        assertEquals("? b 2", parse("--nope", "-b"));
    }
}
