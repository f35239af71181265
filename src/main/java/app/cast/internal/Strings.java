/*
 * String helpers: emptyToNull turns both null and empty into null, and lenientFormat builds
 * messages from %s templates without failing on bad arguments.
 */
package app.cast.internal;

import java.util.logging.Level;
import java.util.logging.Logger;

public abstract class Strings {

    /**
     * Returns the argument unchanged unless it is null or empty, so emptyToNull("a") is "a".
     */
    public static String emptyToNull(String string) {
        if (string != null && !string.isEmpty()) {
            return string;
        }
        return null;
    }

    // Substitutes the arguments into the template; arguments left over are appended in brackets.
    public static String lenientFormat(String template, Object... args) {
        int argIndex = 0;
        // Converts each argument to text in place, overwriting the caller's args array; a null
        // argument becomes "null".
        for (int index = 0; index < args.length; index++) {
            Object arg = args[index];
            String str;
            if (arg == null) {
                str = "null";
            } else {
                try {
                    str = arg.toString();
                } catch (Exception e) {
                    String hexString = Integer.toHexString(System.identityHashCode(arg));
                    StringBuilder stringBuilder = new StringBuilder();
                    stringBuilder.append(arg.getClass().getName());
                    stringBuilder.append("@");
                    stringBuilder.append(hexString);
                    String objectDescription = stringBuilder.toString();
                    Logger.getLogger("com.google.common.base.Strings").logp(Level.WARNING, "com.google.common.base.Strings", "lenientToString", "Exception during lenientFormat for ".concat(objectDescription), e);
                    StringBuilder resultBuilder = new StringBuilder();
                    resultBuilder.append("<");
                    resultBuilder.append(objectDescription);
                    resultBuilder.append(" threw ");
                    resultBuilder.append(e.getClass().getName());
                    resultBuilder.append(">");
                    str = resultBuilder.toString();
                }
            }
            args[index] = str;
        }
        // Capacity allows 16 characters per argument; the builder grows if that is too few.
        StringBuilder builder = new StringBuilder(template.length() + (args.length * 16));
        int placeholderStart;
        int templateStart = 0;
        // Stops when the arguments run out or no %s is left, so ("%s and %s", 1) gives "1 and %s".
        while (argIndex < args.length) {
            placeholderStart = template.indexOf("%s", templateStart);
            if (placeholderStart == -1) {
                break;
            }
            builder.append(template, templateStart, placeholderStart);
            builder.append(args[argIndex]);
            templateStart = placeholderStart + 2;
            argIndex++;
        }
        builder.append(template, templateStart, template.length());
        // Leftover arguments are joined with commas, so ("x=%s", 1, 2, 3) gives "x=1 [2, 3]".
        if (argIndex < args.length) {
            builder.append(" [");
            builder.append(args[argIndex]);
            for (int index = argIndex + 1; index < args.length; index++) {
                builder.append(", ");
                builder.append(args[index]);
            }
            builder.append(']');
        }
        return builder.toString();
    }
}
