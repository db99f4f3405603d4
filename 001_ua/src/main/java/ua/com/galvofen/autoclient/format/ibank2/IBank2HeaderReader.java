/*
 * Checks the start of an iBank 2 file: the first line must begin with Content-Type=doc/, and the
 * rest of that line is kept as the document type. The line-break style found on that line (LF,
 * CRLF or lone CR) must be repeated at once as an empty second line, otherwise ReportException is
 * thrown. After a successful readHeader the given reader sits just past that empty line, and the
 * call returns this for chaining.
 */
package ua.com.galvofen.autoclient.format.ibank2;

import java.io.IOException;
import java.io.PushbackReader;
import java.io.Reader;

import ua.com.galvofen.autoclient.app.ReportException;

public class IBank2HeaderReader {

    private String documentType;

    private OperatingSystem lineSeparator;


    public IBank2HeaderReader readHeader(Reader in) throws IOException, ReportException {
        PushbackReader headerReader = new PushbackReader(in);

        String firstLine = readFirstLine(headerReader);
        if (!firstLine.startsWith("Content-Type=doc/")) {
            throw new ReportException("Файл у форматі iBank 2 має починатись із тексту \"Content-Type=doc/\"");
        }

        // 17 is the length of the prefix, so Content-Type=doc/abc gives the type abc.
        documentType = firstLine.substring(17);

        // Must match the separator readFirstLine detected; for example, a CRLF first line followed
        // by a bare LF fails here.
        int nextChar = headerReader.read();
        switch (lineSeparator) {
            case UNIX:
                if (nextChar == '\n') {
                    return this;
                }
                break;

            case MACINTOSH:
                if (nextChar == '\r') {
                    return this;
                }
                break;

            case WINDOWS:
                if ((nextChar == '\r') && (headerReader.read() == '\n')) {
                    return this;
                }
                break;

            default:
                break;
        }

        throw new ReportException("Другий рядок файлу у форматі iBank 2 має бути порожнім");
    }

    public String getDocumentType() {
        return documentType;
    }


    private String readFirstLine(PushbackReader reader) throws IOException, ReportException {
        StringBuilder result = new StringBuilder();
        // LF is assumed until a CR is seen.
        lineSeparator = OperatingSystem.UNIX;

        int i;
        while ((i = reader.read()) != -1) {
            switch (i) {
                case '\n':
                    return result.toString();

                case '\r': {
                    i = reader.read();
                    // A CR as the last character means no second line exists.
                    if (i == -1) {
                        throw new ReportException("Файл у форматі iBank 2 має містити щонайменше 2 рядки");
                    }

                    if (i == '\n') {
                        lineSeparator = OperatingSystem.WINDOWS;
                    } else {
                        // The character after a lone CR starts the next line, so it is pushed
                        // back.
                        reader.unread(i);
                        lineSeparator = OperatingSystem.MACINTOSH;
                    }

                    return result.toString();
                }

                default:
                    result.append((char) i);
            }
        }

        // End of input arrived without any line break.
        throw new ReportException("Файл у форматі iBank 2 має містити щонайменше 2 рядки");
    }

}
