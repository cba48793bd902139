package com.peltabex.mediation.ads;

import android.app.Activity;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.SparseArray;

import com.peltabex.mediation.ads.adapters.NetworkWrapper;
import com.peltabex.mediation.data.AdAdapterConfig;
import com.peltabex.mediation.data.AdZone;
import com.peltabex.mediation.log.FuseLog;

import java.util.HashMap;

/**
 * The program's network adapters, one per enabled adapter config, each made from the config's
 * class name, initialised and asked to load as it is created.
 */
public class AdAdapterCollection {
    private static final String TAG = AdAdapterCollection.class.getSimpleName();

    @NonNull
    private final SparseArray<NetworkWrapper> mAdapters = new SparseArray<>();

    /**
     * @param adBodyListener told whenever an adapter's content is shown, e.g. an MRaidParameterManager
     */
    public AdAdapterCollection(@NonNull Activity activity, @NonNull AdAdapterConfig[] configs,
                               @Nullable AdAdapter.AdBodyListener adBodyListener) {
        for (AdAdapterConfig config : configs) {
            if (!config.isEnabled) {
                continue;
            }
            NetworkWrapper adapter;
            try {
                // className names a class of the adapters package.
                adapter = Class.forName(NetworkWrapper.class.getPackage().getName() + "." + config.className)
                        .asSubclass(NetworkWrapper.class).getDeclaredConstructor().newInstance();
            } catch (ReflectiveOperationException | ClassCastException e) {
                FuseLog.w(TAG, "No adapter for " + config.className, e);
                continue;
            }
            adapter.configure(config, adBodyListener);
            HashMap<String, String> params = config.getNetworkParams();
            adapter.init(activity, params);
            adapter.loadAd(activity, params);
            mAdapters.put(config.getId(), adapter);
        }
    }

    /**
     * @return the first adapter of the zone's waterfall that has content available, or null
     */
    @Nullable
    public AdAdapter getTopAvailableAdapterForZone(@NonNull AdZone adZone) {
        for (int id : adZone.waterfall.adapterConfigIds) {
            NetworkWrapper adapter = mAdapters.get(id);
            if (adapter != null && adapter.isContentAvailable()) {
                return adapter;
            }
        }
        return null;
    }
}
