package com.peltabex.mediation.caching;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Set;

/**
 * A snapshot of cached assets by id. The filters return new lists holding the same assets.
 */
public class AssetList {
    @NonNull
    private final LinkedHashMap<String, Asset> mAssets = new LinkedHashMap<>();

    AssetList(@NonNull Collection<Asset> assets) {
        for (Asset asset : assets) {
            mAssets.put(asset.id, asset);
        }
    }

    /**
     * Only the assets whose id is in the given set.
     */
    @NonNull
    public AssetList filter(@NonNull Set<String> ids) {
        List<Asset> kept = new ArrayList<>();
        for (Asset asset : mAssets.values()) {
            if (ids.contains(asset.id)) {
                kept.add(asset);
            }
        }
        return new AssetList(kept);
    }

    /**
     * Only the assets whose TTL ran out before the given time.
     */
    @NonNull
    public AssetList onlyExpired(long currentTime) {
        List<Asset> kept = new ArrayList<>();
        for (Asset asset : mAssets.values()) {
            if (asset.expiry < currentTime) {
                kept.add(asset);
            }
        }
        return new AssetList(kept);
    }

    /**
     * Only the assets that have been displayed.
     */
    @NonNull
    public AssetList onlyConsumed() {
        List<Asset> kept = new ArrayList<>();
        for (Asset asset : mAssets.values()) {
            if (asset.isConsumed()) {
                kept.add(asset);
            }
        }
        return new AssetList(kept);
    }

    /**
     * The assets in deletion order: the one expiring first comes first.
     */
    @NonNull
    public List<Asset> sort() {
        List<Asset> sorted = new ArrayList<>(mAssets.values());
        Collections.sort(sorted, new Comparator<Asset>() {
            @Override
            public int compare(Asset a, Asset b) {
                return Long.compare(a.expiry, b.expiry);
            }
        });
        return sorted;
    }

    @NonNull
    public Collection<Asset> values() {
        return mAssets.values();
    }

    @Nullable
    public Asset get(@NonNull String id) {
        return mAssets.get(id);
    }
}
