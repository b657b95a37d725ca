/*
 * Stand-in for CompressHelper (com.nanchen.compresshelper), which no registry serves: decodes the image, scales it
 * down to fit the maximum width and height keeping its aspect, and writes it in the given format into the
 * destination folder under the given file name (the format's extension added when the name has none).
 */
package com.nanchen.compresshelper;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class CompressHelper {

    private final Builder builder;

    private CompressHelper(Builder builder) {
        this.builder = builder;
    }

    public File compressToFile(File file) {
        Bitmap bitmap = BitmapFactory.decodeFile(file.getAbsolutePath());
        float scale = Math.min(1f, Math.min(builder.maxWidth / bitmap.getWidth(), builder.maxHeight / bitmap.getHeight()));
        Bitmap scaled = Bitmap.createScaledBitmap(bitmap, Math.max(1, Math.round(bitmap.getWidth() * scale)),
                Math.max(1, Math.round(bitmap.getHeight() * scale)), true);
        new File(builder.destinationDirectoryPath).mkdirs();
        String name = builder.fileName.contains(".") ? builder.fileName : builder.fileName + "." + builder.compressFormat.name().toLowerCase();
        File result = new File(builder.destinationDirectoryPath, name);
        try (FileOutputStream out = new FileOutputStream(result)) {
            scaled.compress(builder.compressFormat, 80, out);
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
        return result;
    }

    public static class Builder {
        private float maxWidth = 720;
        private float maxHeight = 960;
        private String fileName;
        private Bitmap.CompressFormat compressFormat = Bitmap.CompressFormat.JPEG;
        private String destinationDirectoryPath;

        public Builder(Context context) {
        }

        public Builder setMaxWidth(float maxWidth) {
            this.maxWidth = maxWidth;
            return this;
        }

        public Builder setMaxHeight(float maxHeight) {
            this.maxHeight = maxHeight;
            return this;
        }

        public Builder setFileName(String fileName) {
            this.fileName = fileName;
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

        public CompressHelper build() {
            return new CompressHelper(this);
        }
    }
}
