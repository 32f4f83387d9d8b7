/*
 * One shared single-thread executor, created when the class loads, so identifier tasks run in the
 * order they were submitted and never overlap.
 */
package com.ixriza.sdk.identifier;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The single background thread the identifiers are generated on, one task after another.
 */
final class IdentifierThread
{
    private static final ExecutorService EXECUTOR = Executors.newSingleThreadExecutor();

    static ExecutorService getExecutor()
    {
        return EXECUTOR;
    }
}
