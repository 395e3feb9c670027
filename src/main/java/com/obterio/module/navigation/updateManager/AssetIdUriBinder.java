/*
 * Maps asset ids to download URL, final local URI and expected size for UpdateManager, which calls
 * finalizeUpdate after success.
 */
package com.obterio.module.navigation.updateManager;

import android.net.Uri;

import java.io.File;

public interface AssetIdUriBinder {
    public Uri convertAssetIdToUrl(String assetId);
    public File getUpdateCacheFolder();
    public Uri convertAssetIdToLocalUri(String assetId);
    public long convertAssetIdToSize(String assetId);
	public void finalizeUpdate();
}
