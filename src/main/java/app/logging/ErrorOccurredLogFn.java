/*
 * Kotlin function object used by LogKt.logErrorOccurred; invoke forwards the tag, the fixed "Error
 * occurred" message and the arguments to the varargs Logger.error, which takes no Throwable. The
 * remaining methods describe that target for Kotlin reflection.
 */
package app.logging;

final class ErrorOccurredLogFn extends kotlin.jvm.internal.FunctionReference implements kotlin.jvm.functions.Function3 {
    public static final ErrorOccurredLogFn INSTANCE = new ErrorOccurredLogFn();

    ErrorOccurredLogFn() {
        // 3 is the arity passed to the base class, and it matches the three-argument invoke().
        super(3);
    }

    @Override
    public Object invoke(Object tag, Object message, Object messageArgs) {
        // Each argument is cast before forwarding, so a wrong type throws ClassCastException; the
        // result is kotlin.Unit.INSTANCE.
        invoke((String) tag, (String) message, (Object[]) messageArgs);
        return kotlin.Unit.INSTANCE;
    }

    public final void invoke(String tag, String message, Object[] messageArgs) {
        Logger.error(tag, message, messageArgs);
    }

    public final kotlin.reflect.KDeclarationContainer getOwner() {
        return kotlin.jvm.internal.Reflection.getOrCreateKotlinClass(Logger.class);
    }

    public final String getName() {
        return "e";
    }

    public final String getSignature() {
        return "e(Ljava/lang/String;Ljava/lang/String;[Ljava/lang/Object;)V";
    }
}
