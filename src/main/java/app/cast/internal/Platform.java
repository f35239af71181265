package app.cast.internal;

import java.util.logging.Logger;

public abstract class Platform {
    public static final Logger logger = Logger.getLogger(Platform.class.getName());
}
