package com.brirodor.videocompressor.listner;

/**
 * Progress of PDFUtils.compressPDF. Both methods are called on the main thread. mResultPdf is the
 * written file; isSaved is false when the compression failed.
 */
public interface OnPDFCompressedInterface {
    void pdfCompressionStarted();

    void pdfCompressionEnded(String mResultPdf, Boolean isSaved);
}
