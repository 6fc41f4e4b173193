/*
 * Builds a bitmap request builder whose load provider is assembled from a stream loader and a
 * file-descriptor loader. The constructor takes the image loader from loaderProvider, builds the
 * provider with Bitmap as the transcoded type and no transcoder, and hands it to the superclass
 * together with loaderProvider.
 */
package unnamed;

import android.graphics.Bitmap;
import android.os.ParcelFileDescriptor;

import java.io.InputStream;

public class StreamFileBitmapProvider<ModelType> extends GlideBitmapRequestBuilder<ModelType, Bitmap> {

    public StreamFileBitmapProvider(BaseRequestBuilder<ModelType, ?, ?, ?> loaderProvider, ModelLoader<ModelType, InputStream> streamLoader, ModelLoader<ModelType, ParcelFileDescriptor> descriptorLoader, ImageRequestManager.Options context) {
        super(buildModelLoader(loaderProvider.glide, streamLoader, descriptorLoader, Bitmap.class, null),
                Bitmap.class, loaderProvider);
        ImageLoader glide = loaderProvider.glide;
    }

    /**
     * Returns null when both model loaders are null. Otherwise a missing transcoder is built for
     * Bitmap to transcodedClass, a decoder for ImageVideoSource to Bitmap is taken from the
     * loader, and the two model loaders are combined into one ImageVideoLoader.
     */
    public static <A, R> StaticLoadProvider<A, ImageVideoSource, Bitmap, R> buildModelLoader(ImageLoader glide, ModelLoader<A, InputStream> streamModelLoader,
                                                                ModelLoader<A, ParcelFileDescriptor> fileDescriptorModelLoader,
                                                                Class<R> transcodedClass,
                                                                ResultTranscoder<Bitmap, R> transcoder) {
        if (streamModelLoader == null && fileDescriptorModelLoader == null) {
            return null;
        }

        if (transcoder == null) {
            transcoder = glide.buildTranscoder(Bitmap.class, transcodedClass);
        }
        DecodeProvider<ImageVideoSource, Bitmap> imageVideoEncoder
                = glide.buildDataProvider(ImageVideoSource.class, Bitmap.class);
        ImageVideoLoader<A> loadProvider = new ImageVideoLoader<A>(streamModelLoader, fileDescriptorModelLoader);

        return new StaticLoadProvider<A, ImageVideoSource, Bitmap, R>(loadProvider, transcoder, imageVideoEncoder);
    }
}
