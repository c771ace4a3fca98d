package co.uk.calvetec.canyon.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

/**
 * StringUtilities for checking strings and simple conversions for dates.
 */
public class StringUtils
{
    private static Map <String, SimpleDateFormat> dateformatters = new HashMap<String, SimpleDateFormat>();
        
    /**
     * Parse a String date using a formatter.
     * @param date String date to be parsed.
     * @param format format used for the date.
     * @return parsed Date or null if a null date.
     * @throws ParseException
     */
    public static synchronized Date parseDate(String date, String format) throws ParseException
    {
        if (isEmpty(date)) return null;
            
        SimpleDateFormat formatter = dateformatters.get(format);
        if (formatter == null){
            formatter = new SimpleDateFormat(format);
            dateformatters.put(format, formatter);            
        }
        return formatter.parse(date);
    }
    
    /**
     * Format a Date object using a formatter.
     * @param date Date to be formatted.
     * @param format format used for the date.
     * @return formatted String or "" if a null date.
     * @throws ParseException
     */
    public static synchronized String parseDate(Date date, String format) throws ParseException
    {
        if (null == date) return "";        
            
        SimpleDateFormat formatter = dateformatters.get(format);
        if (formatter == null){
            formatter = new SimpleDateFormat(format);
            dateformatters.put(format, formatter);            
        }
        return formatter.format(date);
    }
    
    /**
     * Checks for empty or null String values. Will return true if the string actually equals "null".
     * @param str to be checked for empty values.
     * @return true if String is null, equals "null", is blank or contains all whitespace.      
     */
    public static final boolean isEmpty(String str)
    {
        boolean result = false;
        if (str == null)
        {
            result = true;
        }
        else if (str.trim().length() == 0)
        {
            result = true;
        }
        else if ("null".equals(str))
        {
            result = true;
        }
        return result;
    }    
    
    /**
     * The inverse of isEmpty.
     * @param str to be checked.
     * @return true if <code>isEmpty</code> returns false.
     */
    public static final boolean isNotEmpty(String str)
    {
        return !isEmpty(str);
    }
    
}
