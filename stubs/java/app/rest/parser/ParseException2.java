// Stand-in for the REST SDK's exception for a reply that cannot be parsed.
package app.rest.parser;

public class ParseException2 extends Exception {
}
