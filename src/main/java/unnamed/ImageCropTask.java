package unnamed;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.AsyncTask;

/**
 * Saves a cropped bitmap in a background thread and returns the result to the calling activity.
 */
public class ImageCropTask extends AsyncTask<Bitmap, String, String> {
  /**
   * Callback invoked once the cropped image has been saved.
   */
  public interface CropCallback {
    /**
     * On cropped call back
     *
     * @param croppedImagePath cropped image local path
     * @param realPath         source image path
     * @param prevImagePath    twitter page url
     * @param x                top left x coordinate from where image is crop
     * @param y                top left y coordinate from where image is crop
     * @param height           crop image height
     * @param width            crop image width
     */
    void onCropped(String croppedImagePath, String realPath, String prevImagePath,
                   float x, float y, float height, float width);
  }

  public ProgressDialog progressDialog;
  public Activity activity;
  public String imagePath;
  public CropCallback callback;
  public String twitterUrl;
  public float xCoord, yCoord, widthCoord, heightCoord;

  public ImageCropTask(Activity activity, String imagePath, String twitterUrl, CropCallback callback,
                       float x, float y, float h, float w) {
    this.activity = activity;
    this.imagePath = imagePath;
    this.callback = callback;
    this.twitterUrl = twitterUrl;

    this.xCoord = x;
    this.yCoord = y;
    this.heightCoord = h;
    this.widthCoord = w;

    // The dialog is built here with the given activity. It cannot be cancelled, so the user cannot
    // dismiss it while the save runs.
    this.progressDialog = new ProgressDialog(activity);
    this.progressDialog.setMessage(ImageSearchSettings.texts.croppingMessage);
    this.progressDialog.setCancelable(false);
  }

  @Override
  public void onPreExecute() {
    super.onPreExecute();
    // A failure to show the dialog is printed and ignored, so the save still runs.
    try {
      if (progressDialog != null) {
        progressDialog.show();
      }
    }
    catch (Exception e) {
      e.printStackTrace();
    }
  }

  @Override
  public String doInBackground(Bitmap... params) {
    // Only the first bitmap is saved, so execute must pass at least one.
    Bitmap bm = params[0];
    String locImagePath = BitmapFileWriter.saveToFile(bm);

    return locImagePath;
  }

  @Override
  public void onPostExecute(String result) {
    super.onPostExecute(result);

    Intent data = new Intent();

    try {
      if (callback != null) {
        // The callback runs before the result is set, with height before width, the same order the
        // constructor takes h and w in.
        callback.onCropped(result, imagePath, twitterUrl, xCoord, yCoord, heightCoord, widthCoord);
      }

      // ContactInfoFragment.onActivityResult reads this key.
      data.putExtra("croppedImage", result);

      // Source is a remote URL: pass it back as well.
      if (imagePath.matches("^(https?|ftp)://.*$")) {
        data.putExtra("croppedRealPath", imagePath);
      }

      data.putExtra("xCoord", xCoord);
      data.putExtra("yCoord", yCoord);
      // The key starts with an upper-case H, unlike the others; readers must use the exact
      // spelling.
      data.putExtra("HCoord", heightCoord);
      data.putExtra("wCoord", widthCoord);
      data.putExtra("twitterUrlPage", twitterUrl);

      activity.setResult(Activity.RESULT_OK, data);
      // Any exception in this block is printed and swallowed; from that point on, no further
      // result is set and the activity is not finished.
      activity.finish();

      progressDialog.dismiss();
    }
    catch (Exception e) {
      e.printStackTrace();
    }
  }
}
