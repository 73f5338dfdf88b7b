/*
 * Shrinks an image file to fit the Builder's maximum width and height and writes it again, in the
 * chosen format and quality, into a destination directory.
 */
package id.zelory.compressor;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Stand-in for Compressor 1.x (Compressor.Builder), written from the app's calls. It decodes the
 * image, scales it down to fit within the maximum width and height keeping its aspect ratio, and
 * writes it in the destination directory under the source file name with Bitmap.compress.
 */
public class Compressor {

    private final int maxWidth;
    private final int maxHeight;
    private final int quality;
    private final Bitmap.CompressFormat compressFormat;
    private final String destinationDirectoryPath;

    private Compressor(Builder builder) {
        maxWidth = builder.maxWidth;
        maxHeight = builder.maxHeight;
        quality = builder.quality;
        compressFormat = builder.compressFormat;
        destinationDirectoryPath = builder.destinationDirectoryPath;
    }

    /**
     * Returns the compressed file, destination directory + the source's name.
     */
    public File compressToFile(File imageFile) throws IOException {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(imageFile.getAbsolutePath(), options);
        // Decode at the largest power-of-two reduction that still covers the target size.
        float scale = Math.min(1f, Math.min((float) maxWidth / options.outWidth, (float) maxHeight / options.outHeight));
        int width = Math.max(1, Math.round(options.outWidth * scale));
        int height = Math.max(1, Math.round(options.outHeight * scale));
        options.inSampleSize = 1;
        while (options.outWidth / (options.inSampleSize * 2) >= width && options.outHeight / (options.inSampleSize * 2) >= height) {
            options.inSampleSize *= 2;
        }
        options.inJustDecodeBounds = false;
        Bitmap decoded = BitmapFactory.decodeFile(imageFile.getAbsolutePath(), options);
        if (decoded == null) {
            throw new IOException("Cannot decode " + imageFile);
        }
        // Unlike Compressor, which reads the file's EXIF orientation and rotates the bitmap to
        // match, this stub keeps the pixels as stored, so a photo saved with a rotation tag comes
        // out unrotated.
        Bitmap scaled = Bitmap.createScaledBitmap(decoded, width, height, true);

        File directory = new File(destinationDirectoryPath);
        directory.mkdirs();
        File compressed = new File(directory, imageFile.getName());
        try (FileOutputStream out = new FileOutputStream(compressed)) {
            scaled.compress(compressFormat, quality, out);
        }
        return compressed;
    }

    public static class Builder {
        private int maxWidth = 612;
        private int maxHeight = 816;
        private int quality = 80;
        private Bitmap.CompressFormat compressFormat = Bitmap.CompressFormat.JPEG;
        private String destinationDirectoryPath;

        public Builder(Context context) {
            destinationDirectoryPath = context.getCacheDir().getPath() + File.separator + "images";
        }

        public Builder setMaxWidth(int maxWidth) {
            this.maxWidth = maxWidth;
            return this;
        }

        public Builder setMaxHeight(int maxHeight) {
            this.maxHeight = maxHeight;
            return this;
        }

        public Builder setQuality(int quality) {
            this.quality = quality;
            return this;
        }

        public Builder setCompressFormat(Bitmap.CompressFormat compressFormat) {
            this.compressFormat = compressFormat;
            return this;
        }

        public Builder setDestinationDirectoryPath(String destinationDirectoryPath) {
            this.destinationDirectoryPath = destinationDirectoryPath;
            return this;
        }

        public Compressor build() {
            return new Compressor(this);
        }
    }
}
