/*
 * Adapts AdColony rewarded video to the mediation custom-event base class. The constructor reads
 * the app ID, the target zone ID and a comma-joined list of all zone IDs from serverExtra. load()
 * then asks the shared manager to reconfigure the SDK if needed, registers mInterstitialListener
 * for this zone and requests an ad. The manager later forwards SDK callbacks to that listener,
 * which updates mAdnetworkStatus, keeps the filled ad in mAd and notifies mListener. show() plays
 * the ad only after a fill has moved the status to LOADED, so load must come first.
 */
package jp.lorlevik.mediation;

import android.app.Activity;

import com.adcolony.sdk.AdColony;
import com.adcolony.sdk.AdColonyAdOptions;
import com.adcolony.sdk.AdColonyInterstitial;
import com.adcolony.sdk.AdColonyUserMetadata;

import java.util.Map;

import jp.lorlevik.fluctsdk.LorlevikRewardedVideoCustomEvent;
import jp.lorlevik.fluctsdk.e_2;
import jp.lorlevik.fluctsdk.f_2;
import jp.lorlevik.fluctsdk.g;

/** 動画（インセンティブ報酬型）枠用のAdColony mediationアダプターです。
 *
 * 主な処理の流れは下記の通りです :
 * 1) @load() で必要に応じて @AdColony#configure を実行（Managerが前回の設定と比較して判断）
 * 2) 同上 @AdColony#setRewardListener で全体のRewardListenerを登録
 * 3) 同上 @AdColony#requestInterstitial で動画をロードし、結果は @mAdnetworkStatus に保持する
 * 4) @show() で @AdColonyInterstitial#show() を実行（@mAdnetworkStatus によって処理を制御）
 * 5) 再生・クリック・終了・リワードの各イベントはManager経由でゾーンごとのリスナに通知される
 */
public class LorlevikRewardedVideoAdColony extends LorlevikRewardedVideoCustomEvent {
    /**
     * Value returned by getName().
     */
    private static final String NAME = "AdColony";
    private static final String TAG = "LorlevikRewardedVideoAdColony";

    /**
     * Key in serverExtra for every zone ID of the app, joined by the delimiter below; the
     * constructor splits it into mAllZoneIds for AdColony.configure.
     */
    private static final String KEY_ALL_ZONE_IDS_PROCESSED = "all_zone_ids_processed";
    private static final String DELIMITER_ALL_ZONE_IDS_PROCESSED = ",";

    /**
     * Passed to the manager on each load; if configure fails, the manager compares it with the app
     * ID the SDK already holds.
     */
    private final String mAppId;
    // 実際のロード対象ZoneId
    private final String mZoneId;

    // 同一アプリ内zoneIdリスト（ロード対象を含む）
    // AdColony#configure時に引数として必要なもの
    private final String[] mAllZoneIds;

    /**
     * Supplies fresh AdColony option objects. The public constructor passes one that calls the
     * no-argument constructors; the package-private constructor accepts any implementation.
     */
    private final ICreator mCreator;
    /**
     * Used only to warn when load() is called while a load is running or already done.
     */
    private final ILogger mLogger;

    /**
     * Set only in onRequestFilled; show() requires it to be non-null as well as the LOADED status.
     */
    public AdColonyInterstitial mAd = null;

    /**
     * Delegates to the package-private constructor, supplying a default logger and a creator that
     * builds empty AdColony options and metadata.
     */
    public LorlevikRewardedVideoAdColony(
            Map<String, String> serverExtra,
            Activity activity,
            Boolean shouldDisplayDebugLog,
            Boolean shouldDisplayTestAd,
            b_2 listener,
            e_2 targeting) {
        this(
                serverExtra,
                activity,
                shouldDisplayDebugLog,
                shouldDisplayTestAd,
                listener,
                targeting,
                new ILogger() {
                    @Override
                    public void warn(String message) {
                        g.f(TAG, message);
                    }
                },
                new ICreator() {
                    @Override
                    public AdColonyAdOptions createEmptyAdOptions() {
                        return new AdColonyAdOptions();
                    }

                    @Override
                    public AdColonyUserMetadata createEmptyUserMetadata() {
                        return new AdColonyUserMetadata();
                    }
                }
        );
    }

    /**
     * MALE gives "male" and FEMALE gives "female". Null or any other value gives null, and the
     * caller then leaves the gender unset.
     */
    private static String getAdColonyGenderFromLorlevikGender(e_2.a_2 lorlevikGender) {
        String adColonyGender = null;
        if (lorlevikGender != null) {
            switch (lorlevikGender) {
                case MALE:
                    adColonyGender = "male";
                    break;
                case FEMALE:
                    adColonyGender = "female";
                    break;
            }
        }

        return adColonyGender;
    }

    /**
     * All adapter instances share this one manager, so the SDK configuration and the
     * zone-to-listener map are process-wide.
     */
    private LorlevikRewardedVideoAdColonyManager mgr() {
        return LorlevikRewardedVideoAdColonyManager.getInstance();
    }

    /* package */ AdColonyAdOptions createConfiguredAdOptions(e_2 targeting) {
        // Starts from empty options and metadata, fills the metadata from targeting, and then
        // disables both the confirmation and the results dialogs.
        AdColonyAdOptions opts = mCreator.createEmptyAdOptions();
        AdColonyUserMetadata metadata = mCreator.createEmptyUserMetadata();

        // With null targeting the metadata stays empty.
        if (targeting != null) {
            // When a_2.b(targeting.c()) is true, only the age is handled (with a fixed fallback if
            // targeting.a() is null) and the gender is never set. Otherwise the age is set only if
            // present, and the gender only if it maps.
            if (jp.lorlevik.fluctsdk.a_2.b(targeting.c())) {
                if (targeting.a() != null) {
                    metadata = metadata.setUserAge(targeting.a());
                } else {
                    metadata.setUserAge(jp.lorlevik.fluctsdk.a_2.a.e);
                }
            } else {
                if (targeting.a() != null) {
                    metadata = metadata.setUserAge(targeting.a());
                }
                final String adColonyGender = getAdColonyGenderFromLorlevikGender(targeting.d());
                if (adColonyGender != null) {
                    metadata = metadata.setUserGender(adColonyGender);
                }
            }
        }

        return opts
                .enableConfirmationDialog(false)
                .enableResultsDialog(false)
                .setUserMetadata(metadata);
    }

    /* package */ LorlevikRewardedVideoAdColony(
            Map<String, String> serverExtra,
            Activity activity,
            Boolean shouldDisplayDebugLog,
            Boolean shouldDisplayTestAd,
            b_2 listener,
            e_2 targeting,
            ILogger logger,
            ICreator creator
    ) {
        // Later code reads mListener, mTargeting, mDebugMode and mTestMode, none of which this
        // class declares.
        super(serverExtra, shouldDisplayDebugLog, shouldDisplayTestAd, listener, targeting);

        mLogger = logger;
        mCreator = creator;

        // 初期状態は未ロード
        mAdnetworkStatus = a_2.NOT_LOADED;

        mAppId = serverExtra.get("app_id");
        mZoneId = serverExtra.get("zone_id");
        // For example, "z1,z2" becomes {"z1", "z2"}.
        mAllZoneIds = serverExtra.get(KEY_ALL_ZONE_IDS_PROCESSED)
                       .split(DELIMITER_ALL_ZONE_IDS_PROCESSED);
    }

    /**************************************************************************************************************/
    /** ゾーンごとのリスナインスタンス
     *
     * Managerが受け取ったAdColonyのイベントを、このアダプターのゾーンIDに対応するものとして受け取る
     *
     **************************************************************************************************************/
    final LorlevikRewardedVideoAdColonyManager.IListener mInterstitialListener = new LorlevikRewardedVideoAdColonyManager.IListener() {
        @Override
        public void onExpiring() {
            // After an expiry the status is NOT_DISPLAYABLE, so every later load() on this
            // instance reports failure instead of requesting again.
            mAdnetworkStatus = a_2.NOT_DISPLAYABLE;
            mListener.b(LorlevikRewardedVideoAdColony.this, f_2.EXPIRED,
                    AdColonyErrorExt.EXPIRING.adnetworkError);
        }

        @Override
        public void onOpened() {
            // Opening fires two separate notifications in this order.
            mListener.b(LorlevikRewardedVideoAdColony.this);

            mListener.d(LorlevikRewardedVideoAdColony.this);
        }

        @Override
        public void onRequestFilled(AdColonyInterstitial ad) {
            // mAd and the LOADED status are both set before mListener is notified, so a show()
            // triggered from that callback passes its check.
            mAd = ad;
            mAdnetworkStatus = a_2.LOADED;
            mListener.a(LorlevikRewardedVideoAdColony.this);
        }

        @Override
        public void onRequestNotFilled() {
            // A no-fill is also terminal for this instance: load() will not retry.
            mAdnetworkStatus = a_2.NOT_DISPLAYABLE;
            mListener.a(LorlevikRewardedVideoAdColony.this, f_2.NO_ADS,
                    AdColonyErrorExt.NOT_FILLED.adnetworkError);
        }

        @Override
        public void onClicked() {
            mListener.f(LorlevikRewardedVideoAdColony.this);
        }

        @Override
        public void onClosed() {
            mListener.c(LorlevikRewardedVideoAdColony.this);
        }

        @Override
        public void onReward() {
            mListener.e(LorlevikRewardedVideoAdColony.this);
        }
    };
    /**************************************************************************************************************/

    @Override
    public String getName() {
        return NAME;
    }

    @Override
    public String getSdkVersion() {
        // Read from the SDK at call time.
        return AdColony.getSDKVersion();
    }

    @Override
    public void load(Map<String, String> serverExtra, Activity activity) {
        // NOT_DISPLAYABLE is terminal. Any later load reports LOAD_FAILED with CONFIGURE_FAILED,
        // whatever the original cause was (no fill, expiry, a failed show or a failed request).
        if (loadStatus() == a_2.NOT_DISPLAYABLE) {
            mListener.a(this, f_2.LOAD_FAILED,
                    AdColonyErrorExt.CONFIGURE_FAILED.adnetworkError);
            return;
        }

        // 未ロードの場合のみロードする
        if (loadStatus() == a_2.NOT_LOADED) {
            // The status becomes LOADING before any SDK call, so a repeated load() takes the
            // warning branch below until a callback changes the status.
            mAdnetworkStatus = a_2.LOADING;

            // 必要に応じてAdColonyを再設定
            mgr().reconfigureIfNeeded(mAppId, mAllZoneIds, activity,
                    mDebugMode, mTestMode, mTargeting);

            // 登録済みリスナ一覧に置いてリスナ登録
            if (!mgr().addListener(mZoneId, mInterstitialListener)) {
                mAdnetworkStatus = a_2.NOT_DISPLAYABLE;
                mListener.a(this, f_2.WRONG_CONFIGURATION,
                        AdColonyErrorExt.REWARD_LISTENER_SET_FAILED.adnetworkError);
                return;
            }

            // 個別AdOptionsセット
            AdColonyAdOptions adOptions = createConfiguredAdOptions(mTargeting);

            // 広告をリクエストする
            if (!mgr().load(mZoneId, adOptions)) {
                mAdnetworkStatus = a_2.NOT_DISPLAYABLE;
                mListener.a(this, f_2.WRONG_CONFIGURATION,
                        AdColonyErrorExt.REQUEST_INTERSTITIAL_FAILED.adnetworkError);
            }
        } else {
            // Reached for LOADING or LOADED; nothing is sent to mListener.
            mLogger.warn("`LorlevikRewardedVideoAdColony#load` was already fired. Do nothing.");
        }
    }

    @Override
    public a_2 loadStatus() {
        return mAdnetworkStatus;
    }

    @Override
    public void show(Activity activity) {
        if (loadStatus() == a_2.LOADED && mAd != null) {
            // A refused show makes the instance terminal, as a no-fill does.
            if (!mAd.show()) {
                mAdnetworkStatus = a_2.NOT_DISPLAYABLE;
                mListener.b(this, f_2.VIDEO_PLAY_FAILED,
                        AdColonyErrorExt.CANT_SHOW.adnetworkError);
            }
        } else {
            // Reached before a fill, and also after a terminal status. The status is left as it
            // was.
            mListener.b(this, f_2.VIDEO_PLAY_FAILED,
                    AdColonyErrorExt.PRELOAD_NOT_COMPLETED.adnetworkError);
        }
    }

    /**
     * Each constant carries the error string passed to mListener alongside the f_2 reason.
     * NOT_FILLED and EXPIRING stand for SDK events; the rest mark failures detected here.
     */
    enum AdColonyErrorExt {
        NOT_FILLED("NOT_FILLED"),
        EXPIRING("-2"),

        // mediation独自のエラー（adnetworkから返ってきたものではなく、独自に用意したもの）
        CONFIGURE_FAILED("CONFIGURE_FAILED"),
        REWARD_LISTENER_SET_FAILED("REWARD_LISTENER_SET_FAILED"),
        REQUEST_INTERSTITIAL_FAILED("REQUEST_INTERSTITIAL_FAILED"),
        PRELOAD_NOT_COMPLETED("PRELOAD_NOT_COMPLETED"),
        CANT_SHOW("CANT_SHOW");

        public final String adnetworkError;

        AdColonyErrorExt(String adnetworkError) {
            this.adnetworkError = adnetworkError;
        }
    }
    /**************************************************************************************************************/

    /* package */ interface ICreator {
        AdColonyAdOptions createEmptyAdOptions();
        AdColonyUserMetadata createEmptyUserMetadata();
    }

    /* package */ interface ILogger {
        void warn(String message);
    }
}
