/*
 * Builds requests that decode bitmaps, with each setter returning this same typed builder so calls
 * can be chained. The constructor passes the other builder to the base class and copies the bitmap
 * store and decode format from that builder's image loader. Each base-typed override, such as
 * decoder, load or override, forwards to a matching typed method here. That typed method calls the
 * super implementation and returns this.
 */
package unnamed;

import android.graphics.Bitmap;

/**
 * A request builder for requests that decode {@link Bitmap}s.
 *
 * @param <ModelType> The type of model representing the resource.
 * @param <TranscodeType> The type of resource that will be transcoded from the
 *          loaded resource.
 */
public class GlideBitmapRequestBuilder<ModelType, TranscodeType> extends BaseRequestBuilder<ModelType, ImageVideoSource, Bitmap, TranscodeType> {
    /**
     * Taken from other.imageLoader once, in the constructor, and never reassigned.
     */
    public final BitmapStore bitmapPool;
    /**
     * Despite its name, this holds the decode format that the constructor reads from the other
     * builder's image loader.
     */
    public DecodeFormat cacheStrategy;

    public GlideBitmapRequestBuilder(ImageLoadProvider<ModelType, ImageVideoSource, Bitmap, TranscodeType> loadProvider,
                       Class<TranscodeType> transcodeClass, BaseRequestBuilder<ModelType, ?, ?, ?> other) {
        // The base constructor receives the other builder, so settings held by the base class
        // start from that builder.
        super(loadProvider, transcodeClass, other);
        BitmapSampler one = BitmapSampler.DEFAULT;
        bitmapPool = other.imageLoader.getBitmapStore();
        cacheStrategy = other.imageLoader.getDecodeFormat();
        new BitmapStreamDecoder(bitmapPool, cacheStrategy);
        new BitmapDescriptorDecoder(bitmapPool, cacheStrategy);
    }

    /**
     * This calls super.transforms directly and not the override below. That override calls back
     * into this method, so calling the overridden name here would recurse without end.
     */
    public GlideBitmapRequestBuilder<ModelType, TranscodeType> setTransformations(
            Transformation<Bitmap>... transformations) {
        super.transforms(transformations);
        return this;
    }

    @Override
    public BaseRequestBuilder<ModelType, ImageVideoSource, Bitmap, TranscodeType> decoder(DataDecoder decoder) {
        // Forwards to setDecoder, which calls super.decoder. The typed methods must keep calling
        // the super versions, or each pair would call itself in a loop.
        return setDecoder(decoder);
    }

    @Override
    public BaseRequestBuilder<ModelType, ImageVideoSource, Bitmap, TranscodeType> sourceEncoder(DataEncoder sourceEncoder) {
        return setSourceEncoder(sourceEncoder);
    }

    @Override
    public BaseRequestBuilder<ModelType, ImageVideoSource, Bitmap, TranscodeType> load(Object model) {
        // The cast to ModelType is unchecked and erased at runtime, so a model of the wrong type
        // is not rejected here.
        return loadModel((ModelType) model);
    }

    @Override
    public BaseRequestBuilder<ModelType, ImageVideoSource, Bitmap, TranscodeType> override(int width, int height) {
        // For example, override(200, 100) reaches super.override(200, 100) through setSize and
        // returns this builder.
        return setSize(width, height);
    }

    @Override
    public BaseRequestBuilder<ModelType, ImageVideoSource, Bitmap, TranscodeType> diskCacheStrategy(
            CachePolicy strategy) {
        return setDiskCacheStrategy(strategy);
    }

    @Override
    public BaseRequestBuilder<ModelType, ImageVideoSource, Bitmap, TranscodeType> cacheable(boolean cacheable) {
        return setCacheable(cacheable);
    }

    @Override
    public BaseRequestBuilder<ModelType, ImageVideoSource, Bitmap, TranscodeType> transform(
            SourceProcessor animationObject) {
        return setTransformation(animationObject);
    }

    @Override
    public BaseRequestBuilder<ModelType, ImageVideoSource, Bitmap, TranscodeType> transforms(
            Transformation[] transformations) {
        return setTransformations(transformations);
    }

    /**
     * The base clone result is cast back to this subclass so callers keep the typed builder and
     * its bitmap-specific methods.
     */
    @SuppressWarnings("unchecked")
    @Override
    public GlideBitmapRequestBuilder<ModelType, TranscodeType> clone() {
        return (GlideBitmapRequestBuilder<ModelType, TranscodeType>) super.clone();
    }

    public GlideBitmapRequestBuilder<ModelType, TranscodeType> setDecoder(
            DataDecoder<ImageVideoSource, Bitmap> bitmapDecoder) {
        super.decoder(bitmapDecoder);
        return this;
    }

    public GlideBitmapRequestBuilder<ModelType, TranscodeType> setSourceEncoder(
            DataEncoder sourceEncoder) {
        super.sourceEncoder(sourceEncoder);
        return this;
    }

    public GlideBitmapRequestBuilder<ModelType, TranscodeType> loadModel(ModelType model) {
        super.load(model);
        return this;
    }

    public GlideBitmapRequestBuilder<ModelType, TranscodeType> setSize(int width, int height) {
        super.override(width, height);
        return this;
    }

    public GlideBitmapRequestBuilder<ModelType, TranscodeType> setDiskCacheStrategy(
            CachePolicy disk) {
        super.diskCacheStrategy(disk);
        return this;
    }

    public GlideBitmapRequestBuilder<ModelType, TranscodeType> setCacheable(boolean cacheable) {
        super.cacheable(cacheable);
        return this;
    }

    public GlideBitmapRequestBuilder<ModelType, TranscodeType> setTransformation(
            SourceProcessor<ImageVideoSource> animationObject) {
        super.transform(animationObject);
        return this;
    }
}
