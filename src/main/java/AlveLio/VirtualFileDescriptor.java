/*
 * Holds the fields of one virtual file as given and exposes them through getters. formatDateTime
 * turns the text date and time into any DateTimeFormatter pattern.
 */
package AlveLio;

import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;

/**
 * Description of one virtual file: name, date (yyyyMMdd or yyMMdd), time (HHmmss, optionally with
 * four digits of ten-thousandths), reserved user data, destination, originator and data.
 */
class VirtualFileDescriptor {

    private final String name;
    private final String date;
    private final String time;
    private final String reserved;
    private final String destination;
    private final String originator;
    private final byte[] data;

    public VirtualFileDescriptor(String name, String date, String time, String reserved, String destination,
	    String originator, byte[] data) {
	this.name = name;
	this.date = date;
	this.time = time;
	this.reserved = reserved;
	this.destination = destination;
	this.originator = originator;
	this.data = data;
    }

    public String getName() {
	return name;
    }

    public String getDate() {
	return date;
    }

    public String getTime() {
	return time;
    }

    public String getReserved() {
	return reserved;
    }

    public String getDestination() {
	return destination;
    }

    public String getOriginator() {
	return originator;
    }

    public byte[] getData() {
	return data;
    }

    /** Formats the date and time fields with a DateTimeFormatter pattern. */
    public static String formatDateTime(String date, String time, String format) {
	String d = date.trim();
	String t = time.trim();
	// A six-digit date is read as yyMMdd in the 2000s, so 240131 gives 2024. Any other length
	// takes the year from the first four digits, so 20240131 also gives 2024. Null input fails at
	// trim, and a date shorter than four characters throws StringIndexOutOfBoundsException.
	int year = d.length() == 6 ? 2000 + Integer.parseInt(d.substring(0, 2)) : Integer.parseInt(d.substring(0, 4));
	d = d.substring(d.length() - 4);
	// Digits after HHmmss are ten-thousandths of a second: 1530451234 gives 1234 × 100000 =
	// 123400000 nanoseconds, and 1530450000 gives none.
	int nanos = t.length() > 6 ? Integer.parseInt(t.substring(6)) * 100000 : 0;
	LocalDateTime dt = LocalDateTime.of(year, Integer.parseInt(d.substring(0, 2)), Integer.parseInt(d.substring(2)),
		Integer.parseInt(t.substring(0, 2)), Integer.parseInt(t.substring(2, 4)), Integer.parseInt(t.substring(4, 6)),
		nanos);
	return dt.format(DateTimeFormatter.ofPattern(format));
    }
}
