/*
 * Checks that CalcStartTime prints the ITM time stamp of the hour two weeks back, followed by its
 * day of week and hour, and that run without arguments it exits with 1 and prints its usage.
 */
import static com.ibm.itpa.domsupp.TestSupport.run;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.text.SimpleDateFormat;
import java.util.Calendar;

import org.junit.Test;

public class CalcStartTimeTest {

    /**
     * The expected line is 1, then yyMMddHH, then seven zeros, then :<day 0 to 6 from
     * Sunday>:<hour of day>.
     */
    private static String hoursAgo(int weeks) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(System.currentTimeMillis() - weeks * 7L * 24 * 60 * 60 * 1000);
        return "1" + new SimpleDateFormat("yyMMddHH").format(calendar.getTime()) + "0000000:"
            + (calendar.get(Calendar.DAY_OF_WEEK) - 1) + ":" + calendar.get(Calendar.HOUR_OF_DAY) + "\n";
    }

    @Test
    public void itmTimestampOfTheHourWeeksAgo() throws Exception {
        PrintStream out = System.out;
        ByteArrayOutputStream buffer = new ByteArrayOutputStream();
        System.setOut(new PrintStream(buffer, true));
        // The expected line is made before and after the call and either may match, so crossing an
        // hour during the run does not fail the test.
        String before = hoursAgo(2);
        try {
            CalcStartTime.main(new String[] { "2" });
        } finally {
            System.setOut(out);
        }
        String printed = buffer.toString();
        assertTrue(printed, printed.equals(before) || printed.equals(hoursAgo(2)));
        // run gives the exit code on the first line, then the output.
        assertEquals("1\nUsage :- java CalcStartTime <number of weeks>\n", run("CalcStartTime"));
    }
}
