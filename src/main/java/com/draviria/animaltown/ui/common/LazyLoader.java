/*
 * Contract for objects that defer part of their setup until lazyInitialize is called.
 */
package com.draviria.animaltown.ui.common;

public interface LazyLoader {
    
    void lazyInitialize();
}
