/*
 * Reads an optional config.properties resource beside this class once, in a static initializer,
 * and fixes the base URL and log level that the mediation loader uses for its request address and
 * for extra logging. A missing or unreadable resource, an absent key or a bad number each fall
 * back to the defaults.
 */
package jp.maru.mrd.wall.mediation;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

abstract class Config {
    protected static final String BASE_URL_;

    protected static final String BASE_URL_DEFAULT = "https://wall-settings.example/";
    protected static final String LOG_TAG_ = "jp.maru.mrd.wall.mediation";
    public static final String VERSION = "1.0.0";

    protected static final int LOG_LEVEL_DEFAULT = 0;
    protected static final int LOG_LEVEL_;
    
    static {
        Properties prop = new Properties();
        InputStream in = null;

        try {
            in = Config.class.getResourceAsStream("config.properties");
            // If the resource is absent the stream is null and load throws, which the empty catch
            // absorbs; prop then stays empty and both keys fall back below.
            prop.load(in);
        } catch (Exception ex) {
        } finally {
            if (null != in) {
                try {
                    in.close();
                } catch (IOException ex) {
                    
                }
            }
        }

        String debugBaseUrl = prop.getProperty("BASE_URL");
        BASE_URL_ = (null == debugBaseUrl ? BASE_URL_DEFAULT : debugBaseUrl);

        String debugLogLevel = prop.getProperty("LOG_LEVEL");

        if (null == debugLogLevel) {
            LOG_LEVEL_ = LOG_LEVEL_DEFAULT;
        } else {
            int logLevel = LOG_LEVEL_DEFAULT;

            try {
                logLevel = Integer.parseInt(debugLogLevel);
            } catch (NumberFormatException e) {
                logLevel = LOG_LEVEL_DEFAULT;
            }

            // A negative level is treated like an unparsable one: "-1" gives 0 while "2" gives 2,
            // and any level above 0 enables debug logs and stack traces in the loader.
            LOG_LEVEL_ = (logLevel < 0 ? LOG_LEVEL_DEFAULT : logLevel);
        }
        
    }
}
