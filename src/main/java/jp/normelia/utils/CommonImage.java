/*
 * Makes a downscaled, upright JPEG copy of an image behind a content URI. saveAsJpeg runs the
 * steps in order: loadSampledBitmap decodes at a power-of-two reduction, applyScale adds the
 * remaining shrink to a Matrix, and applyExifOrientation adds rotation or mirroring from the Exif
 * tag. A single createBitmap then applies the whole matrix before the bitmap is compressed.
 * sizeMode, fixed at construction, sets the size rule for both sampling and scaling: 2 limits the
 * width, and any other value limits the shorter side.
 */
package jp.normelia.utils;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Build;
import android.provider.DocumentsContract;
import android.provider.MediaStore;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class CommonImage
{
    private final Context context;
    private final int sizeMode;
    // 2: fit to width / otherwise: fit the shorter side

    public CommonImage(Context context, int sizeMode) {
        this.context = context;
        this.sizeMode = sizeMode;
    }

    // create bitmap
    private Bitmap loadSampledBitmap(Uri uri) throws Exception {
        Bitmap bitmap = null;
        BitmapFactory.Options opt;

        // first loading
        opt = new BitmapFactory.Options();
        opt.inJustDecodeBounds = true;
        InputStream isf = context.getContentResolver().openInputStream(uri);
        if( isf == null ) { throw new Exception("can't getContentResolver"); }
        BitmapFactory.decodeStream(isf,null,opt);
        isf.close();
        // resizing bitmap
        int oh = opt.outHeight;
        int ow = opt.outWidth;
        int sample = 1;
        int mx;
        switch( sizeMode ) {
            case 2:
                mx = CommonParams.getImageMaxWidth();
                // A width below the limit gives 0, and the image is then decoded at full size.
                sample = (int)Math.floor(ow/mx);
                break;
            default:
                mx = CommonParams.getImageMaxSize();
                int sw = ow / mx;
                int sh = oh  / mx;
                sample = (int)Math.floor(Math.min(sw, sh));
        }
        opt = new BitmapFactory.Options();
        // Keeps the largest power of two not above sample, so no side that is checked falls below
        // the limit. Sample 3 gives 2, sample 5 gives 4, and a sample below 2 leaves the default
        // of 1. A 4000x3000 image with sample 3 therefore decodes at 2000x1500.
        for(int rate=2;rate<=sample;rate*=2) {
            opt.inSampleSize = rate;
        }
        // create bitmap
        isf = context.getContentResolver().openInputStream(uri);
        if( isf == null ) { throw new Exception("can't getContentResolver"); }
        bitmap = BitmapFactory.decodeStream(isf,null,opt);
        isf.close();

        return bitmap;
    }

    // apply scaling
    private Matrix applyScale(Matrix mtx, Bitmap bitmap) {
        // resize factor
        int mx;
        float scale = 1;
        switch( sizeMode ) {
            case 2:
                mx = CommonParams.getImageMaxWidth();
                scale = mx / (float)bitmap.getWidth();
                break;
            default:
                mx = CommonParams.getImageMaxSize();
                float rw = mx / (float)bitmap.getWidth();
                float rh = mx / (float)bitmap.getHeight();
                scale = Math.max(rw, rh);
        }
        if( scale < 1 ) {
            mtx.postScale(scale,scale);
        }
        return mtx;
    }

    // apply Exif orientation
    private Matrix applyExifOrientation(Matrix mtx, Uri uri) throws IOException {
        // get orientation information
        int orientation = 0;
        try {
            String filePath = resolveFilePath(uri);
            if(!filePath.equals("")) {
                ExifInterface exif = new ExifInterface(filePath);
                orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION,
                        ExifInterface.ORIENTATION_UNDEFINED);
            }
        } catch (Exception e) {
            // no file path or Exif to be had for this uri: the image is kept as it is
        }
        switch (orientation) {
            case ExifInterface.ORIENTATION_ROTATE_90:
                mtx.postRotate(90);
                break;
            case ExifInterface.ORIENTATION_ROTATE_180:
                mtx.postRotate(180);
                break;
            case ExifInterface.ORIENTATION_ROTATE_270:
                mtx.postRotate(-90);
                break;
            case ExifInterface.ORIENTATION_FLIP_HORIZONTAL:
                mtx.postScale(-1, 1);
                break;
            case ExifInterface.ORIENTATION_FLIP_VERTICAL:
                mtx.postScale(1, -1);
                break;
            case ExifInterface.ORIENTATION_TRANSPOSE:
                mtx.postRotate(90);
                mtx.postScale(-1, 1);
                break;
            case ExifInterface.ORIENTATION_TRANSVERSE:
                mtx.postRotate(-90);
                mtx.postScale(-1, 1);
                break;
            default:
                break;
        }
        return mtx;
    }

    // resolve the file path of a content uri
    private String resolveFilePath(Uri contentUri) {
        String re = "";
        if( contentUri != null ) {
            String[] prj = {MediaStore.Images.Media.DATA};
            Cursor c = context.getContentResolver().query(
                    contentUri, prj, null, null, null);
            assert c != null;
            if (c.moveToFirst()) re = c.getString(0);
            c.close();
            if( re == null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT ) {
                final String wholeID = DocumentsContract.getDocumentId(contentUri);
                // Split at colon, use second item in the array
                String id = wholeID.split(":")[1];
                String[] column = {MediaStore.Images.Media.DATA};
                // where id is equal to
                String sel = MediaStore.Images.Media._ID + "=?";
                Cursor c2 = context.getContentResolver().
                        query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                                column, sel, new String[]{id}, null);
                assert c2 != null;
                if (c2.moveToFirst()) {
                    re = c2.getString(0);
                }
                c2.close();
            }
        }
        return re;
    }

    /**
     * Returns true only when decoding, transforming and writing all finish; any exception,
     * including a null bitmap from decoding, gives false.
     */
    public boolean saveAsJpeg(Uri contentUri, String outPath) {
        boolean result = false;
        try {
            // load bitmap
            Bitmap bitmap = loadSampledBitmap(contentUri);
            // create scale param
            Matrix mtx = applyScale(new Matrix(), bitmap);
            // adjust orientation
            mtx = applyExifOrientation(mtx, contentUri);
            // Output size comes from the matrix, so width and height swap for 90-degree turns; the
            // filter flag smooths the downscale.
            bitmap = Bitmap.createBitmap(bitmap,0,0,bitmap.getWidth(),bitmap.getHeight(),mtx,true);
            // save to file
            File f = new File(outPath);
            FileOutputStream fos = new FileOutputStream(f);
            try {
                // Quality is 95 out of 100; the finally block closes the stream even when compress
                // or flush throws.
                bitmap.compress(Bitmap.CompressFormat.JPEG, 95, fos);
                fos.flush();
            } finally {
                fos.close();
            }
            result = true;
        } catch(Exception e) {
            // nothing is doing.
        }
        return result;
    }
}
