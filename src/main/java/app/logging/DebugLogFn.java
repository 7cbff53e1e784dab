package app.logging;

/**
 * Function object that forwards three arguments to Logger.debug. getName() and getSignature() report the name and
 * JVM signature of the target method.
 */
final class DebugLogFn extends kotlin.jvm.internal.FunctionReference implements kotlin.jvm.functions.Function3 {
    public static final DebugLogFn INSTANCE = new DebugLogFn();

    DebugLogFn() {
        // 3 is the arity, and it must match the three-argument invoke().
        super(3);
    }

    @Override
    public Object invoke(Object tag, Object message, Object messageArgs) {
        invoke((String) tag, (String) message, (Object[]) messageArgs);
        // Returns the shared value kotlin.Unit.INSTANCE instead of a result.
        return kotlin.Unit.INSTANCE;
    }

    public final void invoke(String tag, String message, Object[] messageArgs) {
        Logger.debug(tag, message, messageArgs);
    }

    public final kotlin.reflect.KDeclarationContainer getOwner() {
        return kotlin.jvm.internal.Reflection.getOrCreateKotlinClass(Logger.class);
    }

    public final String getName() {
        return "d";
    }

    public final String getSignature() {
        return "d(Ljava/lang/String;Ljava/lang/String;[Ljava/lang/Object;)V";
    }
}
