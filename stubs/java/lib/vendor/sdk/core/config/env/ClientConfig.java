// Stand-in for the BlueVia client library's configuration: the environment a PaymentClient talks to.
package lib.vendor.sdk.core.config.env;

public class ClientConfig {

    public enum Environment2 {
        SANDBOX, LIVE
    }
}
