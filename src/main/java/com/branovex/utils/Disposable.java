/*
 * Only the contract is declared here; what each call takes up or gives back is left to the
 * implementing class.
 */
package com.branovex.utils;

/**
 * An object that holds registrations while it is in use: {@link #keep()} takes them up when an
 * owner starts using it, {@link #dispose()} gives them back when the owner lets it go.
 */
public interface Disposable {

    void keep();

    void dispose();
}
