package app.logging;

/**
 * Function object that forwards tag, message and arguments to Logger.error. It is used by
 * LogKt.errorWithTag.
 */
final class ErrorTaggedLogFn extends d.c.b.g_2 implements d.c.a.c_2 {
    public static final ErrorTaggedLogFn INSTANCE = new ErrorTaggedLogFn();

    ErrorTaggedLogFn() {
        // 3 is the arity passed to the base class, and it matches the three-argument a().
        super(3);
    }

    @Override
    public Object a(Object tag, Object message, Object messageArgs) {
        invoke((String) tag, (String) message, (Object[]) messageArgs);
        return d.c_2.a;
    }

    public final void invoke(String tag, String message, Object[] messageArgs) {
        Logger.error(tag, message, messageArgs);
    }

    public final d.e.e_2 e() {
        return d.c.b.i.a(Logger.class);
    }

    public final String d() {
        return "e";
    }

    public final String f() {
        return "e(Ljava/lang/String;Ljava/lang/String;[Ljava/lang/Object;)V";
    }
}
