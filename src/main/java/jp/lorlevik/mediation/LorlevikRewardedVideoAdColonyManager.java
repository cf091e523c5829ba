/*
 * Routes AdColony's process-wide callbacks to per-zone adapters. One interstitial listener goes
 * with every requestInterstitial call, and one reward listener is installed through
 * setRewardListener. Each callback looks up the event's zone ID in mListeners and forwards it,
 * dropping events for unregistered zones. reconfigureIfNeeded calls AdColony.configure only when
 * the zone list or targeting differ from the previous call. Callers run reconfigureIfNeeded,
 * addListener and load in that order.
 */
package jp.lorlevik.mediation;

import android.app.Activity;

import com.adcolony.sdk.AdColony;
import com.adcolony.sdk.AdColonyAdOptions;
import com.adcolony.sdk.AdColonyAppOptions;
import com.adcolony.sdk.AdColonyInterstitial;
import com.adcolony.sdk.AdColonyInterstitialListener;
import com.adcolony.sdk.AdColonyReward;
import com.adcolony.sdk.AdColonyRewardListener;
import com.adcolony.sdk.AdColonyZone;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import jp.lorlevik.fluctsdk.e_2;
import jp.lorlevik.fluctsdk.g;
import jp.lorlevik.fluctsdk.n;

/* package */ class LorlevikRewardedVideoAdColonyManager {
    private static final String TAG = "LorlevikRewardedVideoAdColonyManager";

    /**
     * Created eagerly with the class. newInstance() can also build separate instances, but
     * getInstance() always returns this one.
     */
    private static final LorlevikRewardedVideoAdColonyManager sInstance = newInstance();

    // SDK関係
    private static final String KEY_ADCOLONY_APPOPTIONS_APP_ID = "app_id";

    /**
     * Null until the first reconfigureIfNeeded, so the first call always configures.
     */
    private String[] mLastConfiguredAllZoneIds = null;
    private e_2 mLastConfiguredTargeting = null;

    /* package */ final Map<String, IListener> mListeners = new HashMap<>();

    // ゾーンごとに登録されるリスナ
    /* package */ interface IListener {
        void onExpiring();
        void onOpened();
        void onRequestFilled(AdColonyInterstitial ad);
        void onRequestNotFilled();
        void onClicked();
        void onClosed();
        void onReward();
    }

    private interface IListenerTask {
        void exec(IListener l);
    }

    /**
     * Returns whether a listener was registered for the zone; every caller ignores the result.
     */
    private boolean execWithListenerIfExists(String zoneId, IListenerTask lt) {
        if (mListeners.containsKey(zoneId)) {
            IListener l = mListeners.get(zoneId);
            lt.exec(l);
            return true;
        } else {
            return false;
        }
    }

    final AdColonyInterstitialListener mGlobalInterstitialListener = new AdColonyInterstitialListener() {
        @Override
        public void onRequestFilled(final AdColonyInterstitial ad) {
            // The filled ad is passed on so the adapter can keep it for show().
            execWithListenerIfExists(ad.getZoneID(), new IListenerTask() {
                @Override
                public void exec(IListener l) {
                    l.onRequestFilled(ad);
                }
            });
        }

        @Override
        public void onRequestNotFilled(AdColonyZone zone) {
            super.onRequestNotFilled(zone);

            execWithListenerIfExists(zone.getZoneID(), new IListenerTask() {
                @Override
                public void exec(IListener l) {
                    l.onRequestNotFilled();
                }
            });
        }

        @Override
        public void onExpiring(AdColonyInterstitial ad) {
            super.onExpiring(ad);

            execWithListenerIfExists(ad.getZoneID(), new IListenerTask() {
                @Override
                public void exec(IListener l) {
                    l.onExpiring();
                }
            });
        }

        @Override
        public void onOpened(AdColonyInterstitial ad) {
            super.onOpened(ad);

            execWithListenerIfExists(ad.getZoneID(), new IListenerTask() {
                @Override
                public void exec(IListener l) {
                    l.onOpened();
                }
            });
        }

        @Override
        public void onClicked(AdColonyInterstitial ad) {
            super.onClicked(ad);

            execWithListenerIfExists(ad.getZoneID(), new IListenerTask() {
                @Override
                public void exec(IListener l) {
                    l.onClicked();
                }
            });
        }

        @Override
        public void onClosed(AdColonyInterstitial ad) {
            super.onClosed(ad);

            execWithListenerIfExists(ad.getZoneID(), new IListenerTask() {
                @Override
                public void exec(IListener l) {
                    l.onClosed();
                }
            });
        }
    };

    final AdColonyRewardListener mGlobalRewardListener = new AdColonyRewardListener() {
        @Override
        public void onReward(AdColonyReward reward) {
            // Unsuccessful rewards are dropped and reach no adapter.
            if (reward.success()) {
                execWithListenerIfExists(reward.getZoneID(), new IListenerTask() {
                    @Override
                    public void exec(IListener l) {
                        l.onReward();
                    }
                });
            }
        }
    };

    private LorlevikRewardedVideoAdColonyManager() {
        // singleton
    }

    /* package */ static LorlevikRewardedVideoAdColonyManager getInstance() {
        return sInstance;
    }

    /* package */ static LorlevikRewardedVideoAdColonyManager newInstance() {
        return new LorlevikRewardedVideoAdColonyManager();
    }

    /* package */ AdColonyAppOptions createEmptyAppOptions() {
        return new AdColonyAppOptions();
    }

    /* package */ AdColonyAppOptions createConfiguredAppOptions(boolean shouldDisplayTestAd,
                                                                e_2 targeting) {
        // Test mode is always set explicitly; the user ID and GDPR flags are set only when
        // targeting is non-null.
        AdColonyAppOptions opts = createEmptyAppOptions()
                .setTestModeEnabled(shouldDisplayTestAd);

        if (targeting != null) {
            opts = opts.setUserID(targeting.e());

            if (targeting.h()) {
                opts = opts.setGDPRRequired(true).setGDPRConsentString("0");
            }
        }

        return opts;
    }

    /* package */ Object getCurrentConfiguredAppId() {
        return AdColony.getAppOptions().getOption(KEY_ADCOLONY_APPOPTIONS_APP_ID);
    }

    /* package */ boolean configureAdColony(
            Activity activity,
            AdColonyAppOptions adColonyAppOptions,
            String appId, String[] allZoneIds) {
        return AdColony.configure(activity, adColonyAppOptions, appId, allZoneIds);
    }

    /* package */ void reconfigureIfNeeded(String appId, String[] allZoneIds, Activity activity,
                                           Boolean shouldDisplayDebugLog,
                                           Boolean shouldDisplayTestAd,
                                           e_2 targeting) {
        // Arrays.equals compares element by element in order, so the same IDs in a different order
        // count as a change and cause a reconfigure.
        boolean isSameZoneIds = mLastConfiguredAllZoneIds != null
                && Arrays.equals(
                        allZoneIds,
                        mLastConfiguredAllZoneIds
                );
        boolean isSameTargeting = n.a(mLastConfiguredTargeting, targeting);

        if (isSameZoneIds && isSameTargeting) {
            if (shouldDisplayDebugLog) {
                g.a(TAG, "AllZoneIds and Targeting are same. Do nothing.");
            }
            return;
        }

        AdColonyAppOptions opts = createConfiguredAppOptions(shouldDisplayTestAd, targeting);
        // A configure failure is not returned to the caller. A warning is sent to g.f only when
        // the SDK holds a different app ID, for example after another configuration in the same
        // process.
        if (!configureAdColony(
                activity, opts,
                appId, allZoneIds)) {
            Object currentAppId = getCurrentConfiguredAppId();
            if (!appId.equals(currentAppId)) {
                g.f(TAG, "`AdColony::configure` was failed. " +
                        "Different app_id detected: " + currentAppId);
            }
        }

        // Recorded even when configure failed, so repeating the same arguments will not retry
        // configure.
        mLastConfiguredAllZoneIds = allZoneIds;
        mLastConfiguredTargeting = targeting;
    }

    /* package */ boolean addListener(String zoneId, IListener l) {
        // The zone is registered before the reward listener check, so it stays registered even if
        // setRewardListener fails.
        mListeners.put(zoneId, l);

        // 報酬イベントを拾うためにGlobalRewardListenerを登録させておく
        AdColonyRewardListener prevAdColonyRewardListener = AdColony.getRewardListener();
        // Reference comparison: any other listener already installed, including another app's, is
        // replaced by the global one.
        if (prevAdColonyRewardListener != mGlobalRewardListener) {
            if (prevAdColonyRewardListener != null) {
                g.f(TAG, "Different `AdColony::getRewardListener` was detected. " +
                        "Will be overwritten.");
            }

            return AdColony.setRewardListener(mGlobalRewardListener);
        } else {
            return true;
        }
    }

    /* package */ boolean load(String zoneId, AdColonyAdOptions adOptions) {
        // Returns only whether the request was accepted; the fill or no-fill arrives later through
        // mGlobalInterstitialListener.
        return AdColony.requestInterstitial(
                zoneId,
                mGlobalInterstitialListener,
                adOptions
        );
    }
}
