/*
 * Wraps the caller's OperationListener in a StickerView.OperationListener, so StickerView drives
 * it through its own callbacks. The wrapper fixes the order of the two calls made on each update.
 */
package com.selnoria.heartphotoframe;

import android.content.Context;

/**
 * DpActivity's sticker: a StickerView whose delete handle reports onRemove, and whose every
 * handled touch reports onSelect and then onMoveToTop.
 */
public class StickerView2 extends StickerView {

    public interface OperationListener {
        void onRemove();
        void onSelect(StickerView2 sticker);
        void onMoveToTop(StickerView2 sticker);
    }

    public StickerView2(Context context) {
        super(context);
    }

    /**
     * listener is captured by the wrapper and called on every event, so it must not be null.
     */
    public void setOperationListener(final OperationListener listener) {
        setOperationListener(new StickerView.OperationListener() {
            @Override
            public void onDeleteClick() {
                listener.onRemove();
            }

            // The colour handle is off for these stickers.
            @Override
            public void onColorClick() {
            }

            @Override
            public void onImageUpdated(StickerView view) {
                // A sticker its delete handle just removed is no longer on the photo.
                if (getParent() == null) return;
                // Both callbacks receive this sticker rather than the view argument, so listeners
                // always get a StickerView2.
                listener.onSelect(StickerView2.this);
                listener.onMoveToTop(StickerView2.this);
            }
        });
    }
}
