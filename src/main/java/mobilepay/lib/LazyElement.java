package mobilepay.lib;

import java.io.IOException;

/** A constructed BER value whose content is read from its own parser when it is first asked for. */
abstract class LazyElement implements Asn1Encodable, Asn1Convertible {
    @Override
    public final Asn1Primitive toPrimitive() {
        // toPrimitive declares no IOException, so a read error becomes unchecked here with its
        // cause kept.
        try {
            return toAsn1Primitive();
        } catch (IOException e) {
            throw new IllegalStateException(e.getMessage(), e);
        }
    }
}
