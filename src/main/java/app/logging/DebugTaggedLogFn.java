/*
 * Kotlin function object that LogKt.debugWithTag hands to logWithCaller; invoke passes the
 * caller-decorated tag, message and arguments on to Logger.debug. The owner, name and signature
 * methods describe that target for Kotlin reflection.
 */
package app.logging;

final class DebugTaggedLogFn extends kotlin.jvm.internal.FunctionReference implements kotlin.jvm.functions.Function3 {
    public static final DebugTaggedLogFn INSTANCE = new DebugTaggedLogFn();

    DebugTaggedLogFn() {
        // 3 is the arity passed to the base class, and it matches the three-argument invoke().
        super(3);
    }

    @Override
    public Object invoke(Object tag, Object message, Object messageArgs) {
        // Casts each untyped argument, so a wrong type throws ClassCastException, and returns
        // kotlin.Unit.INSTANCE.
        invoke((String) tag, (String) message, (Object[]) messageArgs);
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
