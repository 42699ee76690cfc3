package com.norvano.calnovel.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.support.media.ExifInterface;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Bitmap utility class
 */
public class BitmapUtils {
    /**
     * Re-encodes the bitmap as JPEG, downsamples it to fit maxDim and compresses it
     * towards maxSize bytes.
     */
    public static byte[] compressRotatedBytes(Bitmap bitmap, int maxDim, int maxSize) {
        Bitmap rotatedBitmap;

        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        // The JPEG is wrapped in a ByteArrayInputStream because decodeRotatedBitmap rewinds its
        // stream with reset().
        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, bos);
        byte[] originBytes = bos.toByteArray();
        ByteArrayInputStream byteStream = new ByteArrayInputStream(originBytes);
        rotatedBitmap = decodeRotatedBitmap(byteStream, maxDim);

        // Null when decoding failed or ran out of memory. The caller keeps ownership of the bitmap
        // passed in.
        return rotatedBitmap != null ? compressToMaxSize(rotatedBitmap, maxSize) : null;
    }

    /**
     * Decodes an input stream into a Bitmap, downsampled to fit within targetSize and
     * rotated according to its Exif orientation.
     *
     * @param inputStream the image data; the stream must support reset()
     * @param targetSize  the maximum size of the resultant Bitmap in any dimension
     * @return the resultant Bitmap, or null if reading failed or memory ran out
     */
    public static Bitmap decodeRotatedBitmap(final InputStream inputStream, int targetSize) {
        int rotateImage = readExifRotation(inputStream);
        // readExifRotation yields only 0, 90, 180 or 270, so the value stays in 0..359.
        rotateImage = rotateImage % 360;

        try {
            // The Exif read above consumed part of the stream; calculateSampleSize resets it
            // before reading the bounds.
            final int bitmapSize = calculateSampleSize(inputStream, targetSize);

            // Decode into Bitmap
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = false;
            options.inSampleSize = bitmapSize;
            options.inPurgeable = true;
            options.inInputShareable = true;
            options.inPreferredConfig = Bitmap.Config.ARGB_8888;
            options.inTempStorage = new byte[16 * 1024];

            // Rewinds again, because the bounds-only pass read the stream.
            inputStream.reset();
            Bitmap bitmap = BitmapFactory.decodeStream(inputStream, null, options);

            if (rotateImage != 0) {
                final int height = bitmap.getHeight();
                final int width = bitmap.getWidth();

                //图片旋转
                Matrix matrix = new Matrix();
                matrix.postRotate(rotateImage);
                // For 90 and 270 the result has width and height swapped.
                Bitmap rotatedBitmap = Bitmap.createBitmap(bitmap, 0, 0, width, height, matrix, false);

                if (!bitmap.isRecycled()) {
                    bitmap.recycle();
                    bitmap = null;
                }
                return rotatedBitmap;
            } else {
                return bitmap;
            }
        } catch (IOException e) {
            Logger.errorWithThrowable("Error reading image: " + e.getMessage(), e);
            return null;
        } catch (OutOfMemoryError e) {
            Logger.errorWithThrowable("OOM reading image: " + e.getMessage(), e);
            return null;
        }
    }

    /**
     * The stream is consumed and must be reset before reuse. Flipped or transposed orientations
     * and images without Exif data give 0.
     */
    public static int readExifRotation(InputStream inputStream) {
        if (inputStream == null) {
            return 0;
        }
        final ExifInterface exif;
        try {
            exif = new ExifInterface(inputStream);
        } catch (IOException e) {
            Logger.errorWithThrowable("Error getting Exif data", e);
            return 0;
        }
        final int rotation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_UNDEFINED);
        switch (rotation) {
            case ExifInterface.ORIENTATION_ROTATE_90:
                return 90;
            case ExifInterface.ORIENTATION_ROTATE_180:
                return 180;
            case ExifInterface.ORIENTATION_ROTATE_270:
                return 270;
            default:
                return 0;
        }
    }

    /**
     * Retrieves the smallest power-of-two sample size that scales the bitmap to the
     * requested maximum target size.
     *
     * @param inputStream The image's input stream
     * @param maxTarget   The maximum size of the final image in any dimension
     * @return the sample size to create the bitmap at
     * @throws IOException if there is a problem accessing the input stream
     */
    public static int calculateSampleSize(final InputStream inputStream, int maxTarget) throws IOException {
        BitmapFactory.Options options = new BitmapFactory.Options();
        int sampleSize = 1;
        options.inJustDecodeBounds = true;

        // Read only the image bounds
        inputStream.reset();
        BitmapFactory.decodeStream(inputStream, null, options);

        // Double the sample size until both dimensions fit within maxTarget
        while (options.outHeight / sampleSize > maxTarget || options.outWidth / sampleSize > maxTarget) {
            // Integer division. Example: 3000x2000 with maxTarget 800 gives 3000, 1500, then 750
            // and 500 at 4, so 4 is returned.
            sampleSize <<= 1;
        }
        return sampleSize;
    }

    private static byte[] compressToMaxSize(Bitmap originalBitmap, int maxSize) {
        int compressQuality = 100;// 压缩质量
        int streamLength = maxSize;
        int compressCount = 0;
        // 循环判断压缩后图片是否超过限制大小
        ByteArrayOutputStream baos = null;
        try {
            baos = new ByteArrayOutputStream();
            originalBitmap.compress(Bitmap.CompressFormat.JPEG, compressQuality, baos);
            // At most 11 retries after the first encode. The int quality truncates: 100, 80, 64,
            // 51, 40, 32, 25, 20, 16, 12, 9, 7. The last result is returned even if it is still
            // over maxSize.
            while (baos.toByteArray().length > streamLength && compressCount <= 10) {
                // Clears the stream so each pass measures only the latest encoding.
                baos.reset();// 重置baos即清空baos
                compressQuality *= 0.8;// 每次降低压缩质量
                Logger.error("options " + compressQuality);
                compressCount++;
                originalBitmap.compress(Bitmap.CompressFormat.JPEG, compressQuality, baos);
            }
            if (!originalBitmap.isRecycled()) {
                originalBitmap.recycle();
                originalBitmap = null;
            }
            return baos.toByteArray();
        } catch (OutOfMemoryError error) {
            Logger.errorWithThrowable("OOM " + error.getMessage(), error);
            return null;
        } finally {
            if (null != baos) {
                try {
                    baos.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
