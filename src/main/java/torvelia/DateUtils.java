/*
 * Date-string helpers. convertToZone rewrites a UTC timestamp ending in Z as local time in a given
 * zone. It uses isDateOnly, which relies on detectDatePattern, to leave date-only values
 * untouched.
 */
package torvelia;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

public class DateUtils {
    public static final TimeZone UTC = TimeZone.getTimeZone("UTC");
    public static int MINUTES_PER_DAY = 24 * 60;
    public static String convertToZone(String dateString,TimeZone timeZone) throws Exception{
        // The input comes back unchanged when it is null or empty, date-only, has no target zone,
        // or lacks a trailing Z.
        if(dateString==null||dateString.equals("")||isDateOnly(dateString)) return dateString;
        if(timeZone==null) return dateString;
        if(!dateString.endsWith("Z")) return dateString;
        //append with Z , should change to specific timezone
        SimpleDateFormat fromFormat= new SimpleDateFormat("yyyyMMdd'T'HHmmss'Z'");
        fromFormat.setTimeZone(UTC);
        Date date = fromFormat.parse(dateString);
        SimpleDateFormat toFormat= new SimpleDateFormat("yyyyMMdd'T'HHmmss");
        toFormat.setTimeZone(timeZone);
        // Example: for a UTC+8 zone, a value ending T010000Z becomes the same date ending T090000,
        // with the Z dropped.
        return toFormat.format(date);
    }

    /**
     * Tries each pattern in order with lenient parsing and returns the first that parses and whose
     * expected length equals the input length. The length check rejects inputs that parse only by
     * a prefix, and the two arrays must stay paired by index. Example: an eight-digit value fails
     * the first four patterns and matches yyyyMMdd.
     */
    public static String detectDatePattern(String dateString){
        if(dateString == null||dateString.equals("")) return null;
        SimpleDateFormat sdf =  new SimpleDateFormat();
        String[] supportedPatterns={"yyyyMMdd'T'HHmmss'Z'","yyyyMMdd'T'HHmmss","yyyy-MM-dd'T'HH:mm:ss'Z'","yyyy-MM-dd",
                "yyyyMMdd","dd/MM/yyyy HH:mm:ss","dd/MM/yyyy","yyyy-MM-dd HH:mm:ss"};
        int[] expectedLength = {16,15,20,10,8,19,10,19};
        for(int i=0;i<supportedPatterns.length;i++){
            try{
                sdf.applyPattern(supportedPatterns[i]);
                sdf.setLenient(true);
                sdf.parse(dateString);
                if(dateString.length()==expectedLength[i]){
                    return supportedPatterns[i];
                }
            }catch(ParseException e){
            }
        }
        return null;
    }

    public static boolean isDateOnly(String dateString) {
        String pattern =detectDatePattern(dateString);
        if(pattern==null) return false;
        // Only the two date-only patterns count; a null pattern gives false.
        return pattern.equals("yyyyMMdd")||pattern.equals("yyyy-MM-dd");
    }
}
