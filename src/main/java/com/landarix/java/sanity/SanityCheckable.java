package com.landarix.java.sanity;

/**
 * An object with a rule of its own, run by the SanityChecker after its fields have been checked.
 */
public interface SanityCheckable {
    void sanityCheck() throws SanityException;
}
