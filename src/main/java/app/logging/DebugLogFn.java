package app.logging;

/**
 * Function object that forwards three arguments to Logger.debug. d() and f() report the name and
 * JVM signature of the target method.
 */
final class DebugLogFn extends d.c.b.g_2 implements d.c.a.c_2 {
    public static final DebugLogFn INSTANCE = new DebugLogFn();

    DebugLogFn() {
        // 3 is the arity, and it must match the three-argument a().
        super(3);
    }

    @Override
    public Object a(Object tag, Object message, Object messageArgs) {
        invoke((String) tag, (String) message, (Object[]) messageArgs);
        // Returns the shared value d.c_2.a instead of a result.
        return d.c_2.a;
    }

    public final void invoke(String tag, String message, Object[] messageArgs) {
        Logger.debug(tag, message, messageArgs);
    }

    public final d.e.e_2 e() {
        return d.c.b.i.a(Logger.class);
    }

    public final String d() {
        return "d";
    }

    public final String f() {
        return "d(Ljava/lang/String;Ljava/lang/String;[Ljava/lang/Object;)V";
    }
}
