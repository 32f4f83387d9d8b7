/*
 * Gives every test class that extends it one shared Backend, started before the class's first test
 * and stopped after its last.
 */
package com.ixriza.sdk;

import backend.Backend;

import org.junit.AfterClass;
import org.junit.BeforeClass;

/** A test class whose app talks to the backend stand-in: it answers from before the app starts. */
public abstract class BackendTest {
    protected static Backend backend;

    @BeforeClass
    public static void startBackend() throws Exception {
        backend = Backend.start();
    }

    @AfterClass
    public static void stopBackend() {
        backend.stop();
    }
}
