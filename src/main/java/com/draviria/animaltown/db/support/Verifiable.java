/*
 * Declares whether an implementing object reports itself as verified.
 */
package com.draviria.animaltown.db.support;

public interface Verifiable {
    public boolean isVerified();
}
