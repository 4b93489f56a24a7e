// Shim under iText 5's name, handing on to OpenPDF's text extractor, which does the work.
package com.itextpdf.text.pdf.parser;

import com.itextpdf.text.pdf.PdfReader;

import java.io.IOException;

public class PdfTextExtractor {

    public static String getTextFromPage(PdfReader reader, int page) throws IOException {
        return new com.lowagie.text.pdf.parser.PdfTextExtractor(reader).getTextFromPage(page);
    }
}
