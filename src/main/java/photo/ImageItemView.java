/*
 * Stores the path given at construction or through setPath in a public field that callers read
 * back. It forwards StickerView's three callbacks to an ImageItemListener through an anonymous
 * adapter.
 */
package photo;

import android.content.Context;

import com.selnoria.heartphotoframe.StickerView;

/**
 * GreetingsActivity's photo item: a StickerView that keeps the path of its picture. The delete
 * handle reports onDeleteClick, the colour handle (turned on) serves as the edit handle and
 * reports onEditClick, and every handled touch on an item still on the card reports onEdit and
 * then onTop.
 */
public class ImageItemView extends StickerView {

    public interface ImageItemListener {
        void onDeleteClick();
        void onEditClick();
        void onTop(ImageItemView view);
        void onEdit(ImageItemView view);
    }

    /**
     * The constructor and setPath change only this string; nothing here reloads the picture from
     * it.
     */
    public String filePath;

    public ImageItemView(Context context, String filePath) {
        super(context);
        this.filePath = filePath;
        setColorVal(true);
    }

    public void setPath(String filePath) {
        this.filePath = filePath;
    }

    /**
     * listener is captured by the adapter and called on every event, so it must not be null.
     */
    public void setOperationListener(final ImageItemListener listener) {
        setOperationListener(new StickerView.OperationListener() {
            @Override
            public void onDeleteClick() {
                listener.onDeleteClick();
            }

            @Override
            public void onColorClick() {
                listener.onEditClick();
            }

            @Override
            public void onImageUpdated(StickerView view) {
                // An item its delete handle just removed is no longer on the card.
                if (getParent() == null) return;
                // Both calls receive this item rather than the view argument, with onEdit always
                // before onTop.
                listener.onEdit(ImageItemView.this);
                listener.onTop(ImageItemView.this);
            }
        });
    }
}
