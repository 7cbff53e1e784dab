/*
 * Keeps a fixed table of 51 entries, the US states plus the District of Columbia, each with its
 * two-letter code, its name in capitals and a few city names; the table is built once, when the
 * class loads. Callers get the whole table through all() or one entry by its code through find().
 * No entries can be made elsewhere, because the constructor is private.
 */
package mobilepay.lib;

/**
 * A US state of a card holder's address: its postal code, its name in capitals, and cities that
 * the city field offers for it.
 */
public final class StateEntry {
    /**
     * Upper-case two-letter postal code; find compares it ignoring case.
     */
    public final String code;
    /**
     * Name in capital letters, e.g. "NEW YORK".
     */
    public final String name;
    /**
     * City names in the order listed, at least one for each state; Charleston and Portland each
     * appear under two states, so a city alone does not tell its state.
     */
    public final String[] cities;

    private StateEntry(String code, String name, String... cities) {
        this.code = code;
        this.name = name;
        this.cities = cities;
    }

    /**
     * Entries are sorted by state name, not by code, which puts DC between DE and FL and puts IA
     * after IN; all() returns them in this order.
     */
    private static final StateEntry[] STATES = {
        new StateEntry("AL", "ALABAMA", "Birmingham", "Montgomery"),
        new StateEntry("AK", "ALASKA", "Anchorage", "Juneau"),
        new StateEntry("AZ", "ARIZONA", "Phoenix", "Tucson"),
        new StateEntry("AR", "ARKANSAS", "Little Rock"),
        new StateEntry("CA", "CALIFORNIA", "Los Angeles", "Sacramento", "San Diego", "San Francisco", "San Jose"),
        new StateEntry("CO", "COLORADO", "Denver"),
        new StateEntry("CT", "CONNECTICUT", "Bridgeport", "Hartford"),
        new StateEntry("DE", "DELAWARE", "Dover", "Wilmington"),
        new StateEntry("DC", "DISTRICT OF COLUMBIA", "Washington"),
        new StateEntry("FL", "FLORIDA", "Jacksonville", "Miami", "Tallahassee"),
        new StateEntry("GA", "GEORGIA", "Atlanta"),
        new StateEntry("HI", "HAWAII", "Honolulu"),
        new StateEntry("ID", "IDAHO", "Boise"),
        new StateEntry("IL", "ILLINOIS", "Chicago", "Springfield"),
        new StateEntry("IN", "INDIANA", "Indianapolis"),
        new StateEntry("IA", "IOWA", "Des Moines"),
        new StateEntry("KS", "KANSAS", "Topeka", "Wichita"),
        new StateEntry("KY", "KENTUCKY", "Frankfort", "Louisville"),
        new StateEntry("LA", "LOUISIANA", "Baton Rouge", "New Orleans"),
        new StateEntry("ME", "MAINE", "Augusta", "Portland"),
        new StateEntry("MD", "MARYLAND", "Annapolis", "Baltimore"),
        new StateEntry("MA", "MASSACHUSETTS", "Boston"),
        new StateEntry("MI", "MICHIGAN", "Detroit", "Lansing"),
        new StateEntry("MN", "MINNESOTA", "Minneapolis", "Saint Paul"),
        new StateEntry("MS", "MISSISSIPPI", "Jackson"),
        new StateEntry("MO", "MISSOURI", "Jefferson City", "Kansas City", "St. Louis"),
        new StateEntry("MT", "MONTANA", "Billings", "Helena"),
        new StateEntry("NE", "NEBRASKA", "Lincoln", "Omaha"),
        new StateEntry("NV", "NEVADA", "Carson City", "Las Vegas"),
        new StateEntry("NH", "NEW HAMPSHIRE", "Concord", "Manchester"),
        new StateEntry("NJ", "NEW JERSEY", "Newark", "Trenton"),
        new StateEntry("NM", "NEW MEXICO", "Albuquerque", "Santa Fe"),
        new StateEntry("NY", "NEW YORK", "Albany", "Buffalo", "New York"),
        new StateEntry("NC", "NORTH CAROLINA", "Charlotte", "Raleigh"),
        new StateEntry("ND", "NORTH DAKOTA", "Bismarck", "Fargo"),
        new StateEntry("OH", "OHIO", "Cleveland", "Columbus"),
        new StateEntry("OK", "OKLAHOMA", "Oklahoma City", "Tulsa"),
        new StateEntry("OR", "OREGON", "Portland", "Salem"),
        new StateEntry("PA", "PENNSYLVANIA", "Harrisburg", "Philadelphia", "Pittsburgh"),
        new StateEntry("RI", "RHODE ISLAND", "Providence"),
        new StateEntry("SC", "SOUTH CAROLINA", "Charleston", "Columbia"),
        new StateEntry("SD", "SOUTH DAKOTA", "Pierre", "Sioux Falls"),
        new StateEntry("TN", "TENNESSEE", "Memphis", "Nashville"),
        new StateEntry("TX", "TEXAS", "Austin", "Dallas", "Houston", "San Antonio"),
        new StateEntry("UT", "UTAH", "Salt Lake City"),
        new StateEntry("VT", "VERMONT", "Burlington", "Montpelier"),
        new StateEntry("VA", "VIRGINIA", "Richmond", "Virginia Beach"),
        new StateEntry("WA", "WASHINGTON", "Olympia", "Seattle"),
        new StateEntry("WV", "WEST VIRGINIA", "Charleston"),
        new StateEntry("WI", "WISCONSIN", "Madison", "Milwaukee"),
        new StateEntry("WY", "WYOMING", "Cheyenne"),
    };

    /**
     * Returns the table itself rather than a copy, so an element replaced in the returned array is
     * also replaced for later calls of all() and find().
     */
    public static StateEntry[] all() {
        return STATES;
    }

    /** The state of that code, or null. */
    public static StateEntry find(String code) {
        // A linear scan over the 51 entries in which the first match wins; the codes are distinct,
        // so at most one entry can match. find("ny") gives the NEW YORK entry, while "XX" or a
        // null code matches nothing (equalsIgnoreCase is false for null) and gives null.
        for (StateEntry state : STATES) {
            if (state.code.equalsIgnoreCase(code)) return state;
        }
        return null;
    }
}
