package com.sharlib.file_net_handler.bl.FileTransfer.ImageUpload;

/**
 * Stand-in for the share library's ImageUploadData (not served by any registry here): the image to
 * upload, the size to upload it at, its source path and where it was cropped.
 */
public class ImageUploadData {
    public final String imagePath;
    public final int width;
    public final int height;
    public final String realPath;
    public final int cropX;
    public final int cropY;
    public final int rotation;

    public ImageUploadData(String imagePath, int width, int height, String realPath, int cropX, int cropY,
                           int rotation) {
        this.imagePath = imagePath;
        this.width = width;
        this.height = height;
        this.realPath = realPath;
        this.cropX = cropX;
        this.cropY = cropY;
        this.rotation = rotation;
    }
}
