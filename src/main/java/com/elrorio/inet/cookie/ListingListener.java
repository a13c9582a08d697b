/*
 * Callback contract for listing operations, with separate hooks for listing, progress and failure
 * events.
 */
package com.elrorio.inet.cookie;

import java.util.EventListener;

public interface ListingListener extends EventListener {

    void onListing(ListingEvent event);

    void onProgress(ProgressEvent event);

    void onFailure(FailureEvent event);
}
