/*
 * Kotlin function object used by LogKt.infoWithTag; invoke passes the caller-decorated tag,
 * message and arguments on to the Logger.info overload that has no Throwable. The owner, name and
 * signature methods describe that target.
 */
package app.logging;

final class InfoTaggedLogFn extends kotlin.jvm.internal.FunctionReference implements kotlin.jvm.functions.Function3 {
    public static final InfoTaggedLogFn INSTANCE = new InfoTaggedLogFn();

    InfoTaggedLogFn() {
        // 3 is the arity passed to the base class, and it matches the three-argument invoke().
        super(3);
    }

    @Override
    public Object invoke(Object tag, Object message, Object messageArgs) {
        invoke((String) tag, (String) message, (Object[]) messageArgs);
        return kotlin.Unit.INSTANCE;
    }

    public final void invoke(String tag, String message, Object[] messageArgs) {
        Logger.info(tag, message, messageArgs);
    }

    public final kotlin.reflect.KDeclarationContainer getOwner() {
        return kotlin.jvm.internal.Reflection.getOrCreateKotlinClass(Logger.class);
    }

    /**
     * getName and getSignature must agree: "i", taking String, String and Object[] and returning
     * void.
     */
    public final String getName() {
        return "i";
    }

    public final String getSignature() {
        return "i(Ljava/lang/String;Ljava/lang/String;[Ljava/lang/Object;)V";
    }
}
