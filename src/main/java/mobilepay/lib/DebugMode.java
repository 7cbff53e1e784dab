package mobilepay.lib;

/** Gate of the request logging; HttpRequester reads Config.debugMode before optional logging. */
public final class DebugMode {
}
