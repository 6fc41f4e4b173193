package unnamed;

/**
 * One request to decode an image into a bitmap, handed to a BitmapDecoder. Nothing in the app
 * builds one yet, so it carries no fields.
 */
public class DecodeRequest {
}
