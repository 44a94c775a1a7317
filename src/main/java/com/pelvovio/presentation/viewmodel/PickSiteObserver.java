/*
 * Observer for site picking; it adds nothing to the nearby-search callbacks.
 */
package com.pelvovio.presentation.viewmodel;

import com.torletor.presentation.viewmodel.NearbyObserver;

public interface PickSiteObserver extends NearbyObserver {
	
}
