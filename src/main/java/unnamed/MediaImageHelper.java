/*
 * Supplies a media image by taking the first image in the cast metadata, with the nested picker
 * sending every image request to the static helper and wrapping the outer helper as its callbacks
 * object.
 */
package unnamed;

import com.google.android.gms.cast.MediaMetadata;
import com.google.android.gms.common.images.WebImage;

public final class MediaImageHelper {
    private final ImagePicker provider = new ImageProviderImpl();

    /**
     * A {@link ImagePicker} which picks the first available image.
     *
     * @see MediaImageHelper
     */
    final class ImageProviderImpl extends ImagePicker.ImagePickerStub {
        @Override
        public final int getVersion() {
            return 9256208;
        }

        @Override
        public final ObjectWrapper getImagePickerCallbacks() {
            return ObjectWrapper.wrap(MediaImageHelper.this);
        }

        @Override
        public final WebImage getImage(MediaMetadata metadata, int type) {
            // The type argument is ignored, so every request yields the same first image.
            return getFirstImage(metadata);
        }
    }

    /**
     * Gets the first image from media metadata.
     */
    public static WebImage getFirstImage(MediaMetadata metadata) {
        // Returns null for null metadata or metadata without images; otherwise element 0 of
        // metadata.b.
        return metadata != null && metadata.hasImages() ? metadata.b.get(0) : null;
    }
}
