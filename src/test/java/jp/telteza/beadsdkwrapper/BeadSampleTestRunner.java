/*
 * A Robolectric runner that takes its build-system properties from test_config.properties, next to
 * this class, in place of the default ones. A read error is rethrown unchecked, so every test
 * using the runner fails before it starts.
 */
package jp.telteza.beadsdkwrapper;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

import org.junit.runners.model.InitializationError;
import org.robolectric.RobolectricTestRunner;

/** Runs a test on the Bead sample app's own manifest and resources apk (see pom.xml). */
public class BeadSampleTestRunner extends RobolectricTestRunner {
    public BeadSampleTestRunner(Class<?> testClass) throws InitializationError {
        super(testClass);
    }

    @Override
    protected Properties getBuildSystemApiProperties() {
        Properties properties = new Properties();
        try (InputStream in = BeadSampleTestRunner.class.getResourceAsStream("test_config.properties")) {
            properties.load(in);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        return properties;
    }
}
