import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.GregorianCalendar;

public class CalcStartTime {
    public static void main(String[] args) {
        if(args.length != 1){
            PrintUsage();
            System.exit(1);
        }else{
            calcStartTime(args[0]);
        }
    }

    private static void PrintUsage(){
        System.out.println("Usage :- java CalcStartTime <number of weeks>");
    }

    private static void calcStartTime(final String weeks) {
        final long daysPerWeek = 7L;

        long timeInDays =  Long.parseLong(weeks) * daysPerWeek;

        Date currentTime = new Date();
        // Goes back a fixed 24 hours per day, so 2 weeks subtracts 14 × 86,400,000 = 1,209,600,000
        // ms; a negative week count moves forward instead.
        currentTime.setTime(currentTime.getTime() - (timeInDays * 1000L * 60L * 60L * 24L));

        // The digits in the pattern are printed literally, so minutes and seconds always come out
        // as zeros after the two-digit hour.
        SimpleDateFormat sdf = new SimpleDateFormat("yyMMddHH0000000");
        String dateTime = sdf.format(currentTime);

        sdf = new SimpleDateFormat("H");
        String time = sdf.format(currentTime);

        GregorianCalendar gc=new GregorianCalendar();
        gc.setTime(currentTime);

        // zero-based day of week, Sunday is 0
        int dayOfWeek=gc.get(GregorianCalendar.DAY_OF_WEEK) -1;

        // Prints "1", the date, the weekday and the hour without a leading zero, joined by colons.
        System.out.println("1"+dateTime+":"+dayOfWeek+":"+time);
    }
}
