/*
 * Reads every part of a constructed octet string from its parser and joins their bytes, in order,
 * into one octet string value.
 */
package mobilepay.lib;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

/** A constructed BER OCTET STRING: its parts are read when asked for and joined. */
public final class OctetStringParser extends LazyElement {
    private final StorageUtils parser;

    public OctetStringParser(StorageUtils parser) {
        this.parser = parser;
    }

    @Override
    public Asn1Primitive toAsn1Primitive() throws IOException {
        ElementList parts = parser.readVector();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (int i = 0; i < parts.elements.size(); i++) {
            Asn1Primitive part = parts.get(i).toPrimitive();
            // A part whose primitive is not ByteData fails the whole read with a ServiceException,
            // and the bytes gathered so far are dropped.
            if (!(part instanceof ByteData)) throw new ServiceException("octet string part expected");
            out.write(((ByteData) part).octets);
        }
        return new ByteDataWrapper(out.toByteArray());
    }
}
