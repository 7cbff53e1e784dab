package mobilepay.lib;

/** Gate of the library's debug output; its code reads Config.flags before optional logging. */
public final class Flags {
}
