/*
 * A checked exception that carries only a message, for failures in the avatar module's own steps.
 */
package com.ixriza.sdk.portrait;

/**
 * A failure of the avatar module's own steps (e.g. a picture that cannot be read).
 */
public class AvatarException extends Exception {

    public AvatarException(String message) {
        super(message);
    }
}
