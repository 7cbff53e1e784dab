// Stand-in for the REST SDK's reply parser.
package app.rest.parser;

import app.rest.Validatable;

import java.io.IOException;
import java.io.InputStream;

public interface Controller {

    Validatable parse(InputStream stream) throws ParseException2, IOException;
}
