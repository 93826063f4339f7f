/*
 * Holds a stock quote as strings and turns its price date into a display form with Joda-Time.
 */
package com.valranor.android.core.objects;

import org.joda.time.DateTime;
import org.joda.time.LocalDate;
import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;

public class StockObj {
    public String code;
    public String currency;
    public String price;
    public String price_date;

    /**
     * Parses price_date with pattern yyyy-MM-dd and reprints the date part as a short month name
     * in the default locale, a period, the day without padding, a comma and the four-digit year;
     * input in another form makes the parse throw.
     */
    public String getDatePrice(){
        DateTimeFormatter formatter = DateTimeFormat.forPattern("yyyy-MM-dd");
        DateTime myDateTime = formatter.parseDateTime(price_date);
        DateTimeFormatter printFormat = DateTimeFormat.forPattern("MMM. d, yyyy");
        LocalDate myeDate = new LocalDate(myDateTime);
        return printFormat.print(myeDate);
    }
}
