/*
 * Wraps a native ad response whose asset is a single image, exposing its link and tracking URLs
 * and building the ad content from the image URL. Loading sends ASSET_READY and then hands the
 * content to the listener at once, with no image download in this class. Release also drops the
 * image's entry from the shared bitmap cache, and every event created here is tagged with the
 * IMAGE asset type.
 */
package jp.lorlevik.fluctsdk.internal;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.LruCache;

import androidx.annotation.VisibleForTesting;

import java.util.Collections;
import java.util.List;

import event.AdEvent;
import event.AdEventListener;
import jp.lorlevik.fluctsdk.LorlevikNativeAdContent;
import jp.lorlevik.fluctsdk.shared.network.AdEventTracker;

public class NativeImageAd extends BaseNativeAd {
    public final NativeAdResponse response;
    public final LruCache<String, Bitmap> imageCache;
    public final Context context;
    public final AdEventTracker eventTracker;

    public NativeImageAd(Context context, NativeAdResponse response, LruCache<String, Bitmap> imageCache, AdEventListener adEventListener) {
        // Uses a fresh AdEventTracker; the second constructor lets a tracker be passed in instead.
        this(context, response, new AdEventTracker(), imageCache, adEventListener);
    }

    @Override
    public void load(BaseNativeAd.LoadListener listener) {
        // Keeps the listener in loadListener, then finishes synchronously: the event goes out
        // before onLoaded is called.
        this.loadListener = listener;
        LorlevikNativeAdContent content = newContentBuilder()
                .setMainImageURL(response.getAsset().getImageUrl())
                .build();

        sendEvent(createEvent(AdEvent.AdEventType.ASSET_READY));

        listener.onLoaded(content);
    }

    @Override
    public void release() {
        super.release();
        // The cache key is the image URL, the same value load puts into the content as the main
        // image URL.
        imageCache.remove(response.getAsset().getImageUrl());
    }

    @Override
    public String getLinkUrl() {
        return response.getAsset().getLinkUrl();
    }

    @Override
    public List<String> getAdditionalUrls() {
        // An image ad has no additional URLs, so this is always an empty list.
        return Collections.emptyList();
    }

    @Override
    public List<String> getTrackingUrls() {
        return response.getTracking().getUrls();
    }

    @Override
    public AdResponse getResponse() {
        return response;
    }

    @VisibleForTesting
    public NativeImageAd(Context context, NativeAdResponse response, AdEventTracker eventTracker, LruCache<String, Bitmap> imageCache, AdEventListener adEventListener) {
        this.context = context;
        this.response = response;
        this.eventTracker = eventTracker;
        // The tracker gets its finish listener here, before any event can be tracked through it.
        this.eventTracker.setOnFinishListener(new BaseNativeAd.TrackerFinishListener());
        this.imageCache = imageCache;
        this.adEventListener = adEventListener;
    }

    @Override
    public AdEvent createEvent(AdEvent.AdEventType eventType) {
        return new AdEvent(eventType)
                .setAssetType(AdEvent.AdAssetType.IMAGE);
    }

    @Override
    public Context getContext() {
        return context;
    }

    @Override
    public AdEventTracker getEventTracker() {
        return eventTracker;
    }

    @Override
    public LruCache<String, Bitmap> getImageCache() {
        return imageCache;
    }
}
