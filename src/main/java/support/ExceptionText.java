/*
 * Static helpers only; appendMessage leaves the message in the caller's builder as well as
 * returning the builder's whole text.
 */
package support;

public final class ExceptionText {

    /**
     * Appends the exception's message ("null" when it has none) to what the builder holds.
     */
    public static String appendMessage(Exception e, StringBuilder builder) {
        builder.append(e.getMessage());
        return builder.toString();
    }

    private ExceptionText() { }
}
