package mobilepay.lib;

/** The payment screen's name for ResourceUtils. */
public final class ResourceHelper extends ResourceUtils {
}
