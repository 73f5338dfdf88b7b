package com.brirodor.videocompressor.utils;

import android.graphics.Bitmap;

import java.util.Arrays;

/**
 * Trims fully transparent (all-zero ARGB) rows and columns from a bitmap's edges and returns the
 * cropped copy.
 */
public class CropTransparent {


    public CropTransparent() {

    }


    public Bitmap crop(Bitmap bitmap) {

        int startXPosition = 0;
        int startYPosition = 0;
        int endXPosition = bitmap.getWidth() - 1;
        int endYPosition = bitmap.getHeight() - 1;


        int[] nullRow = new int[bitmap.getWidth()];
        int[] row = new int[bitmap.getWidth()];

        Arrays.fill(nullRow, 0);


        // Check pixels on Y
        for (int y = 0; y <= endYPosition; y++) {
            bitmap.getPixels(row, 0, bitmap.getWidth(), 0, y, bitmap.getWidth(), 1);

            if (!Arrays.equals(nullRow, row)) {
                startYPosition = y;
                break;
            }
        }

        // Scans upward from the bottom down to the first non-empty row, so a single visible row is
        // both start and end. With nothing visible, the ends stay at the last row and column.
        for (int y = endYPosition; y >= startYPosition; y--) {
            bitmap.getPixels(row, 0, bitmap.getWidth(), 0, y, bitmap.getWidth(), 1);

            if (!Arrays.equals(nullRow, row)) {
                endYPosition = y;
                break;
            }
        }

        // Column scans cover the rows from the first to the last visible row.
        int startYPositionWithoutOffset = startYPosition;
        int endYPositionWithoutOffset = endYPosition;


        // RESIZE BY Y
        int height = endYPositionWithoutOffset - startYPosition + 1;
        int[] nullColumn = new int[height];
        row = new int[height];
        Arrays.fill(nullColumn, 0);

        // Check pixels on X
        for (int x = 0; x <= endXPosition; x++) {
            // Reads one pixel per row down column x into row, with stride 1 so values land
            // consecutively.
            bitmap.getPixels(row, 0, 1, x, startYPositionWithoutOffset, 1, row.length);

            if (!Arrays.equals(nullColumn, row)) {
                startXPosition = x;
                break;
            }
        }

        Arrays.fill(nullColumn, 0);

        // Same rule as the bottom scan.
        for (int x = endXPosition; x >= startXPosition; x--) {
            bitmap.getPixels(row, 0, 1, x, startYPositionWithoutOffset, 1,
                    row.length);

            if (!Arrays.equals(nullColumn, row)) {
                endXPosition = x;
                break;
            }
        }

        int startXPositionWithoutOffset = startXPosition;
        int endXPositionWithoutOffset = endXPosition;


        // The end positions are the last visible row and column, so both count, e.g. rows 2..7
        // give height 6.
        bitmap = Bitmap.createBitmap(bitmap,
                startXPositionWithoutOffset,
                startYPosition,
                endXPositionWithoutOffset - startXPositionWithoutOffset + 1,
                endYPositionWithoutOffset - startYPosition + 1);

        return bitmap;
    }
}
