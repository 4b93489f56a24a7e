// Shim under iText 5's name, handing on to OpenPDF's reader, which does the work.
package com.itextpdf.text.pdf;

import java.io.IOException;

public class PdfReader extends com.lowagie.text.pdf.PdfReader {

    public PdfReader(String path) throws IOException {
        super(path);
    }
}
