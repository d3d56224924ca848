package network;

import java.net.CookieHandler;
import java.net.CookieManager;

/**
 * Process-wide HTTP set-up; safe to run again.
 */
public class NetworkSetup {

    /**
     * Installs a default cookie manager when none is set.
     */
    public static void prepare() {
        if (CookieHandler.getDefault() == null) {
            CookieHandler.setDefault(new CookieManager());
        }
    }
}
