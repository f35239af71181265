package app.cast.internal;

import java.util.logging.Level;
import java.util.logging.Logger;

public abstract class Strings {

    public static String emptyToNull(String string) {
        Logger logger = Platform.logger;
        if (string != null && !string.isEmpty()) {
            return string;
        }
        return null;
    }

    // Substitutes the arguments into the template; arguments left over are appended in brackets.
    public static String lenientFormat(String template, Object... args) {
        int i = 0;
        for (int i2 = 0; i2 < args.length; i2++) {
            Object arg = args[i2];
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
            args[i2] = str;
        }
        StringBuilder builder = new StringBuilder(template.length() + (args.length * 16));
        int i2;
        int i3 = 0;
        while (i < args.length) {
            i2 = template.indexOf("%s", i3);
            if (i2 == -1) {
                break;
            }
            builder.append(template, i3, i2);
            builder.append(args[i]);
            i3 = i2 + 2;
            i++;
        }
        builder.append(template, i3, template.length());
        if (i < args.length) {
            builder.append(" [");
            builder.append(args[i]);
            for (i2 = i + 1; i2 < args.length; i2++) {
                builder.append(", ");
                builder.append(args[i2]);
            }
            builder.append(']');
        }
        return builder.toString();
    }
}
