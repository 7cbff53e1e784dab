/*
 * Kotlin function object used by LogKt.warningWithTag; invoke passes the caller-decorated tag,
 * message and arguments to the Logger.warning overload that has no Throwable. The owner, name and
 * signature methods describe that target for Kotlin reflection.
 */
package app.logging;

final class WarningTaggedLogFn extends kotlin.jvm.internal.FunctionReference implements kotlin.jvm.functions.Function3 {
    public static final WarningTaggedLogFn INSTANCE = new WarningTaggedLogFn();

    WarningTaggedLogFn() {
        // 3 is the arity passed to the base class, and it matches the three-argument invoke().
        super(3);
    }

    @Override
    public Object invoke(Object tag, Object message, Object messageArgs) {
        invoke((String) tag, (String) message, (Object[]) messageArgs);
        return kotlin.Unit.INSTANCE;
    }

    public final void invoke(String tag, String message, Object[] messageArgs) {
        Logger.warning(tag, message, messageArgs);
    }

    public final kotlin.reflect.KDeclarationContainer getOwner() {
        return kotlin.jvm.internal.Reflection.getOrCreateKotlinClass(Logger.class);
    }

    /**
     * getName and getSignature must name the same method: "w", taking String, String and Object[]
     * and returning void.
     */
    public final String getName() {
        return "w";
    }

    public final String getSignature() {
        return "w(Ljava/lang/String;Ljava/lang/String;[Ljava/lang/Object;)V";
    }
}
