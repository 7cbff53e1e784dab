/*
 * Exposes a package-private constructor that passes a byte array to ByteData.
 */
package mobilepay.lib;

public final class ByteDataWrapper extends ByteData {
  ByteDataWrapper(byte[] bytes) {
    super(bytes);
  }
}
