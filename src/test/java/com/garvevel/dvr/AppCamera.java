/*
 * Gives each test that declares it as a @Rule a camera server on the app's ports. The Statement
 * starts the server, installs MediaStoreHost on that test's Application, runs the test and stops
 * the server in finally, so the ports are free again for the next test.
 */
package com.garvevel.dvr;

import com.garvevel.cckit.CCKit;

import camera.CameraStandIn;

import java.net.URI;
import java.nio.file.Paths;

import org.junit.rules.TestRule;
import org.junit.runner.Description;
import org.junit.runners.model.Statement;
import org.robolectric.RuntimeEnvironment;

/**
 * The camera stand-in at the app's camera address (CCKit.HOST and CCKit.HEARTBEAT_PORT) with the
 * sample cards. As a test's @Rule it runs for each test, and the gallery takes the app's saves as
 * Android 11 and later do (MediaStoreHost).
 */
public class AppCamera extends CameraStandIn implements TestRule {

    public AppCamera() {
        // The first port is parsed from the URI in CCKit.HOST; the heartbeat port comes from
        // CCKit.HEARTBEAT_PORT.
        super(Paths.get("stubs/camera/samples"), URI.create(CCKit.HOST).getPort(), CCKit.HEARTBEAT_PORT);
    }

    @Override
    public Statement apply(final Statement test, Description description) {
        return new Statement() {
            @Override
            public void evaluate() throws Throwable {
                start();
                MediaStoreHost.install(RuntimeEnvironment.getApplication());
                try {
                    test.evaluate();
                } finally {
                    stop();
                }
            }
        };
    }
}
