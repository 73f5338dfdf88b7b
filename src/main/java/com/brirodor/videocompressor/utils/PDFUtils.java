package com.brirodor.videocompressor.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.util.Log;

import com.brirodor.videocompressor.listner.OnPDFCompressedInterface;
import com.itextpdf.text.pdf.PRIndirectReference;
import com.itextpdf.text.pdf.PRStream;
import com.itextpdf.text.pdf.PdfName;
import com.itextpdf.text.pdf.PdfNumber;
import com.itextpdf.text.pdf.PdfObject;
import com.itextpdf.text.pdf.PdfReader;
import com.itextpdf.text.pdf.PdfStamper;
import com.itextpdf.text.pdf.parser.PdfImageObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.util.HashSet;
import java.util.Set;

/**
 * Compresses a PDF by saving each of its images again as a JPEG of the given quality, then writing
 * the document with full compression.
 */
public class PDFUtils {
    private static final String TAG = "PDFUtils";
    private final Handler mainHandler;

    public PDFUtils(Context context) {
        mainHandler = new Handler(context.getMainLooper());
    }

    /**
     * Runs on a background thread. Both callbacks come on the main thread: started first, then
     * ended with the output path and true, or with null and false when the input could not be
     * compressed (a partial output is deleted then).
     *
     * @param quality JPEG quality, 1 to 100
     */
    public void compressPDF(String inputPath, String outputPath, int quality, OnPDFCompressedInterface onPDFCompressedInterface) {
        mainHandler.post(onPDFCompressedInterface::pdfCompressionStarted);
        new Thread(() -> {
            boolean isSaved;
            try {
                compress(inputPath, outputPath, quality);
                isSaved = true;
            } catch (Exception e) {
                Log.e(TAG, "Cannot compress " + inputPath, e);
                new File(outputPath).delete();
                isSaved = false;
            }
            final boolean saved = isSaved;
            mainHandler.post(() -> onPDFCompressedInterface.pdfCompressionEnded(saved ? outputPath : null, saved));
        }).start();
    }

    private void compress(String inputPath, String outputPath, int quality) throws Exception {
        PdfReader reader = new PdfReader(inputPath);
        try {
            int n = reader.getXrefSize();
            // Soft masks are images too, but must stay greyscale, so they are left as they are.
            Set<Integer> masks = new HashSet<>();
            for (int i = 0; i < n; i++) {
                PRStream stream = getImageStream(reader, i);
                if (stream != null && stream.get(PdfName.SMASK) instanceof PRIndirectReference) {
                    masks.add(((PRIndirectReference) stream.get(PdfName.SMASK)).getNumber());
                }
            }
            for (int i = 0; i < n; i++) {
                PRStream stream = getImageStream(reader, i);
                // Stencil masks and images with a mask or colour key are left alone: a JPEG
                // cannot carry them.
                if (stream == null || masks.contains(i) || stream.get(PdfName.MASK) != null
                        || stream.getAsBoolean(PdfName.IMAGEMASK) != null
                        && stream.getAsBoolean(PdfName.IMAGEMASK).booleanValue()) {
                    continue;
                }
                Bitmap bitmap;
                try {
                    byte[] imageBytes = new PdfImageObject(stream).getImageAsBytes();
                    bitmap = BitmapFactory.decodeByteArray(imageBytes, 0, imageBytes.length);
                } catch (Exception e) {
                    // A filter iText cannot undo.
                    continue;
                }
                if (bitmap == null) {
                    // A format Android cannot decode, such as JBIG2 or JPEG 2000.
                    continue;
                }
                ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
                bitmap.compress(Bitmap.CompressFormat.JPEG, quality, jpeg);
                int width = bitmap.getWidth();
                int height = bitmap.getHeight();
                bitmap.recycle();
                if (jpeg.size() >= stream.getLength()) {
                    // The image is kept when the JPEG would not be smaller.
                    continue;
                }
                PdfObject smask = stream.get(PdfName.SMASK);
                stream.clear();
                stream.setData(jpeg.toByteArray(), false, PRStream.NO_COMPRESSION);
                stream.put(PdfName.TYPE, PdfName.XOBJECT);
                stream.put(PdfName.SUBTYPE, PdfName.IMAGE);
                stream.put(PdfName.FILTER, PdfName.DCTDECODE);
                stream.put(PdfName.WIDTH, new PdfNumber(width));
                stream.put(PdfName.HEIGHT, new PdfNumber(height));
                stream.put(PdfName.BITSPERCOMPONENT, new PdfNumber(8));
                stream.put(PdfName.COLORSPACE, PdfName.DEVICERGB);
                if (smask != null) {
                    stream.put(PdfName.SMASK, smask);
                }
            }
            reader.removeUnusedObjects();
            FileOutputStream outputStream = new FileOutputStream(outputPath);
            try {
                PdfStamper stamper = new PdfStamper(reader, outputStream);
                stamper.setFullCompression();
                stamper.close();
            } finally {
                outputStream.close();
            }
        } finally {
            reader.close();
        }
    }

    // The stream of object i when it is an image, else null.
    private PRStream getImageStream(PdfReader reader, int i) {
        PdfObject object = reader.getPdfObject(i);
        if (object == null || !object.isStream()) {
            return null;
        }
        PRStream stream = (PRStream) object;
        return PdfName.IMAGE.equals(stream.get(PdfName.SUBTYPE)) ? stream : null;
    }
}
