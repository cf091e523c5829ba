/*
 * Holds a video player and its overlays in one RelativeLayout: a centred play icon, an end card
 * image laid over the video's bounds, and a pair of sound icons in the video's bottom-right
 * corner. bind stores the resources and listener and creates the VideoView, and it must run before
 * the end card or sound icons are added, since their layout rules refer to the video view's id.
 * The end card and the video swap visibility, the two sound icons show one at a time, and window
 * visibility and detach events are passed to the EndcardListener, which the VideoView also
 * receives as its listener.
 */
package jp.lorlevik.fluctsdk.internal;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.annotation.Nullable;
import androidx.annotation.VisibleForTesting;

import jp.lorlevik.fluctsdk.R;
import jp.lorlevik.fluctsdk.shared.VideoView;

public class VideoEndcardLayout extends RelativeLayout {
    @Nullable
    public ImageView endcardImageView;
    @Nullable
    public ImageView videoPlayImageView;
    @Nullable
    public ImageView soundOnImageView;
    @Nullable
    public ImageView soundOffImageView;
    public VideoView.VideoResources resources;
    public VideoView videoView;
    @Nullable
    public EndcardListener listener;
    @Nullable
    public SoundStateListener soundStateChangeListener;

    public VideoEndcardLayout(Context context) {
        super(context);
    }

    /**
     * True once addEndcardImage has been given a non-null bitmap; a null bitmap leaves no end
     * card.
     */
    public boolean hasEndcardImage() {
        return endcardImageView != null;
    }

    @SuppressLint("ClickableViewAccessibility")
    public void addVideoPlayImage(Bitmap bitmap) {
        this.videoPlayImageView = new ImageView(getContext());
        videoPlayImageView.setVisibility(View.VISIBLE);
        videoPlayImageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        videoPlayImageView.setImageBitmap(bitmap);
        videoPlayImageView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                videoView.play();
                setEndcardVisibility(View.INVISIBLE);
                videoPlayImageView.setVisibility(View.INVISIBLE);
            }
        });
        int videoPlayImageSize = (int) TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP, 42, getResources().getDisplayMetrics());
        LayoutParams imageViewParams = new LayoutParams(videoPlayImageSize, videoPlayImageSize);
        imageViewParams.addRule(CENTER_HORIZONTAL);
        imageViewParams.addRule(CENTER_VERTICAL);

        videoPlayImageView.setLayoutParams(imageViewParams);

        addView(videoPlayImageView);
    }

    /**
     * play, resetVideo and pause do nothing until bind has created the video view.
     */
    public void play() {
        if (videoView != null) {
            videoView.play();
        }
    }

    public void resetVideo() {
        if (videoView != null) {
            videoView.resetPosition();
        }
    }

    /**
     * False when no end card exists, not only when one exists but is hidden.
     */
    public boolean getEndcardVisible() {
        return endcardImageView != null && endcardImageView.getVisibility() == View.VISIBLE;
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (listener != null) {
            listener.onDetachedFromWindow();
        }
    }

    @Override
    public void onWindowVisibilityChanged(int visibility) {
        // The listener hears of the change before the superclass handles it.
        if (listener != null) {
            listener.onWindowVisibilityChanged2(visibility);
        }
        super.onWindowVisibilityChanged(visibility);
    }

    /**
     * Does nothing unless both the video view and the end card exist. VISIBLE hides the video,
     * shows the end card and calls onEndcardShown; any other value, GONE included, shows the video
     * and hides the end card with no callback.
     */
    public void setEndcardVisibility(int visibility) {
        if (videoView == null || endcardImageView == null) {
            return;
        }

        if (visibility == View.VISIBLE) {
            videoView.setVisibility(View.INVISIBLE);
            endcardImageView.setVisibility(View.VISIBLE);
            if (listener != null) listener.onEndcardShown();
        } else {
            videoView.setVisibility(View.VISIBLE);
            endcardImageView.setVisibility(View.INVISIBLE);
        }
    }

    public void setPlayIconVisibility(int visibility) {
        if (videoPlayImageView != null) {
            videoPlayImageView.setVisibility(visibility);
        }
    }

    /**
     * ON shows the sound-on icon and hides the sound-off one, OFF the reverse; nothing changes
     * unless both icons exist.
     */
    public void setSoundControlVisibility(SoundControlState vcs) {
        if (soundOffImageView != null && soundOnImageView != null) {
            soundOffImageView.setVisibility(vcs == SoundControlState.ON ? View.INVISIBLE : View.VISIBLE);
            soundOnImageView.setVisibility(vcs == SoundControlState.ON ? View.VISIBLE : View.INVISIBLE);
        }
    }

    public void setSoundOffIconVisibility(int visibility) {
        soundOffImageView.setVisibility(visibility);
    }

    public void setSoundOnIconVisibility(int visibility) {
        soundOnImageView.setVisibility(visibility);
    }

    @SuppressLint("ClickableViewAccessibility")
    public void bind(VideoView.VideoResources resources, EndcardListener listener) {
        this.resources = resources;
        this.listener = listener;

        createVideoView();
    }

    /**
     * The id is set before the view is added so the overlays can align to it; init runs last, once
     * the view is in the layout with its resources and listener set.
     */
    public final void createVideoView() {
        videoView = new VideoView(getContext());
        videoView.setResource(resources);
        videoView.setListener(listener);
        videoView.setId(R.id.fluctsdk_video_view);

        LayoutParams videoViewParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        videoViewParams.addRule(CENTER_IN_PARENT);
        addView(videoView, videoViewParams);

        videoView.init();
    }

    /**
     * 12 dp in pixels, used as padding inside each sound icon so the image sits smaller than its
     * 50 dp touch area.
     */
    private int getSoundIconPaddingDips() {
        return (int) TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP, 12, getResources().getDisplayMetrics()
        );
    }

    /**
     * A 50 dp square aligned to the bottom and right edges of the video view, shared by both sound
     * icons so they sit in the same spot and one covers the other.
     */
    public final LayoutParams createSoundIconParams() {
        int imageSizePx = (int) TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP, 50, getResources().getDisplayMetrics()
        );

        LayoutParams imageViewParams = new LayoutParams(imageSizePx, imageSizePx);
        imageViewParams.addRule(ALIGN_BOTTOM, videoView.getId());
        imageViewParams.addRule(ALIGN_RIGHT, videoView.getId());
        return imageViewParams;
    }

    @SuppressLint("ClickableViewAccessibility")
    public void addSoundOnIcon(Bitmap bitmap) {
        soundOnImageView = new ImageView(getContext());
        soundOnImageView.setVisibility(View.INVISIBLE);
        soundOnImageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        soundOnImageView.setImageBitmap(bitmap);

        int iconPadding = getSoundIconPaddingDips();
        soundOnImageView.setPadding(iconPadding, iconPadding, iconPadding, iconPadding);

        soundOnImageView.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                setSoundControlVisibility(SoundControlState.OFF);
                videoView.setSoundState(VideoView.SoundState.OFF);

                if (soundStateChangeListener == null) {
                    return true;
                }

                if (event.getAction() == MotionEvent.ACTION_UP) {
                    soundStateChangeListener.onSoundStateChanged(SoundControlState.OFF);
                }
                return true;
            }
        });

        soundOnImageView.setLayoutParams(createSoundIconParams());

        addView(soundOnImageView);
    }

    @SuppressLint("ClickableViewAccessibility")
    public void addEndcardImage(@Nullable Bitmap bitmap) {
        // A null bitmap adds nothing and leaves endcardImageView null, so hasEndcardImage stays
        // false.
        if (bitmap == null) {
            return;
        }
        // Aligning all four edges to the video view makes the end card cover exactly the video's
        // area.
        LayoutParams imageViewParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        imageViewParams.addRule(ALIGN_BOTTOM, videoView.getId());
        imageViewParams.addRule(ALIGN_RIGHT, videoView.getId());
        imageViewParams.addRule(ALIGN_TOP, videoView.getId());
        imageViewParams.addRule(ALIGN_LEFT, videoView.getId());

        this.endcardImageView = new ImageView(getContext());
        endcardImageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        endcardImageView.setAdjustViewBounds(true);
        endcardImageView.setImageBitmap(bitmap);

        addView(endcardImageView, imageViewParams);

        // Hidden right after being added; setEndcardVisibility is what shows it.
        endcardImageView.setVisibility(View.INVISIBLE);
    }

    @SuppressLint("ClickableViewAccessibility")
    public void addSoundOffIcon(Bitmap bitmap) {
        this.soundOffImageView = new ImageView(getContext());
        soundOffImageView.setVisibility(View.VISIBLE);
        soundOffImageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        soundOffImageView.setImageBitmap(bitmap);

        int iconPadding = getSoundIconPaddingDips();
        soundOffImageView.setPadding(iconPadding, iconPadding, iconPadding, iconPadding);

        soundOffImageView.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                setSoundControlVisibility(SoundControlState.ON);
                videoView.setSoundState(VideoView.SoundState.ON_FULL);

                if (soundStateChangeListener == null) {
                    return true;
                }

                if (event.getAction() == MotionEvent.ACTION_UP) {
                    soundStateChangeListener.onSoundStateChanged(SoundControlState.ON);
                }
                return true;
            }
        });

        soundOffImageView.setLayoutParams(createSoundIconParams());
        addView(soundOffImageView);
    }

    public void pause() {
        if (videoView != null) {
            videoView.pause();
        }
    }

    @Nullable
    public ImageView getEndcardImageView() {
        return endcardImageView;
    }

    @Nullable
    public ImageView getVideoPlayImageView() {
        return videoPlayImageView;
    }

    public VideoView getVideoView() {
        return videoView;
    }

    @VisibleForTesting
    public void setSoundOffImageView(@Nullable ImageView soundOffImageView) {
        this.soundOffImageView = soundOffImageView;
    }

    @VisibleForTesting
    public void setSoundOnImageView(@Nullable ImageView soundOnImageView) {
        this.soundOnImageView = soundOnImageView;
    }

    public void setSoundStateChangeListener(@Nullable SoundStateListener soundStateChangeListener) {
        this.soundStateChangeListener = soundStateChangeListener;
    }

    public interface SoundStateListener {
        void onSoundStateChanged(SoundControlState state);
    }

    /**
     * Adds window, detach and end card callbacks to the VideoView listener; the same object is
     * handed to the VideoView in createVideoView.
     */
    public interface EndcardListener extends VideoView.Listener {
        void onWindowVisibilityChanged2(int visibility);

        void onDetachedFromWindow();

        void onEndcardShown();
    }

    public enum SoundControlState {
        ON, OFF
    }
}
