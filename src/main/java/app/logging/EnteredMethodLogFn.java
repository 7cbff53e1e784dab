package app.logging;

/**
 * Function object that forwards tag, message and arguments to Logger.debug. It is used by
 * LogKt.enteredMethod.
 */
final class EnteredMethodLogFn extends d.c.b.g_2 implements d.c.a.c_2 {
    public static final EnteredMethodLogFn INSTANCE = new EnteredMethodLogFn();

    EnteredMethodLogFn() {
        // 3 is the arity passed to the base class, and it matches the three-argument a().
        super(3);
    }

    @Override
    public Object a(Object tag, Object message, Object messageArgs) {
        invoke((String) tag, (String) message, (Object[]) messageArgs);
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
