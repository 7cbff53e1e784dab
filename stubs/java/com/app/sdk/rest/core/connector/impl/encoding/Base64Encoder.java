// Stand-in for the REST SDK's Base64 encoder.
package com.app.sdk.rest.core.connector.impl.encoding;

import java.util.Base64;

public class Base64Encoder {

    public static byte[] encode(byte[] data) {
        return Base64.getEncoder().encode(data);
    }
}
