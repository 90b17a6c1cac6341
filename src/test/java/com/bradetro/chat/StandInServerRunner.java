// Test support for the stand-in server (stubs/server/stubserver/StandInServer, which replaces the app's backend
// and is not part of the app).
package com.bradetro.chat;

import org.junit.runners.model.FrameworkMethod;
import org.junit.runners.model.InitializationError;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.internal.bytecode.InstrumentationConfiguration;

import stubserver.StandInServer;

/**
 * Robolectric runner for every test that talks to the stand-in server or calls its hooks. It starts the server and
 * keeps the server's classes out of Robolectric's sandbox class loader, so the server (with netty) runs once per JVM
 * on real time, and the test's hook calls reach the same data the running server uses.
 */
public class StandInServerRunner extends RobolectricTestRunner {
    public StandInServerRunner(Class<?> testClass) throws InitializationError {
        super(testClass);
        // The constructor runs once for each test class that uses this runner, before any of its
        // tests, so the server is already up when setUp resets it.
        StandInServer.start();
    }

    @Override
    protected InstrumentationConfiguration createClassLoaderConfig(FrameworkMethod method) {
        // Classes, not only the package: Robolectric reuses a sandbox whose config differs only in packages.
        InstrumentationConfiguration.Builder config = new InstrumentationConfiguration.Builder(super.createClassLoaderConfig(method))
            .doNotAcquirePackage("stubserver.").doNotAcquireClass(StandInServer.class);
        // Nested classes are separate Class objects, so each must be excluded too; otherwise the
        // sandbox would load its own copy with separate static data.
        for (Class<?> c : StandInServer.class.getDeclaredClasses()) config.doNotAcquireClass(c);
        return config.build();
    }
}
