package app.logging;

/**
 * Function object that forwards tag, message and arguments to Logger.info. It is used by
 * LogKt.infoWithTag.
 */
final class InfoTaggedLogFn extends d.c.b.g_2 implements d.c.a.c_2 {
    public static final InfoTaggedLogFn INSTANCE = new InfoTaggedLogFn();

    InfoTaggedLogFn() {
        // 3 is the arity passed to the base class, and it matches the three-argument a().
        super(3);
    }

    @Override
    public Object a(Object tag, Object message, Object messageArgs) {
        invoke((String) tag, (String) message, (Object[]) messageArgs);
        return d.c_2.a;
    }

    public final void invoke(String tag, String message, Object[] messageArgs) {
        Logger.info(tag, message, messageArgs);
    }

    public final d.e.e_2 e() {
        return d.c.b.i.a(Logger.class);
    }

    public final String d() {
        return "i";
    }

    public final String f() {
        return "i(Ljava/lang/String;Ljava/lang/String;[Ljava/lang/Object;)V";
    }
}
