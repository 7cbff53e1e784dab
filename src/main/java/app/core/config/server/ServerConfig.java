package app.core.config.server;

import billing.plans.LmsContext;

/**
 * The server of the app's REST services: the LMS address of the settings.
 */
public class ServerConfig {

    private static final ServerConfig INSTANCE = new ServerConfig();

    public static ServerConfig getInstance() {
        return INSTANCE;
    }

    /**
     * Reads LmsContext on every call; throws NullPointerException until LmsContext.setSession has
     * run.
     */
    public String getBaseUrl() {
        return LmsContext.getSession().getValue();
    }
}
