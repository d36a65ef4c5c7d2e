/*
 * A single callback asking its implementer to load a list's next page.
 */
package com.galdano.sdk.interfaces;

public interface ListLoaderListener {
    void loadNextPage();
}
