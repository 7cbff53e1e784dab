// Stand-in for the REST SDK's default reply parser: the reply is its body as text, valid when not empty.
package app.component.impl;

import app.rest.Validatable;
import app.rest.parser.Controller;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class DefaultController implements Controller {

    @Override
    public Validatable parse(InputStream stream) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int n;
        while ((n = stream.read(buffer)) > 0) {
            out.write(buffer, 0, n);
        }
        final String body = out.toString("UTF-8");
        return new Validatable() {
            @Override
            public boolean isValid() {
                return body.length() > 0;
            }
        };
    }
}
