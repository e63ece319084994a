/*
 * Finds an image's orientation or format by asking header parsers in list order and returning the
 * first answer that is not the unknown value. For streams it ensures mark support, marks the start
 * and rewinds after every parser, so each parser and the caller read from the same position. The
 * buffer variant hands the same buffer to each parser in turn, with no mark or reset.
 */
package com.bumptech.glide.load;

import android.support.annotation.Nullable;

import com.bumptech.glide.load.engine.bitmap_recycle.ArrayPool;
import com.bumptech.glide.load.resource.bitmap.RecyclableBufferedInputStream;

import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.util.Iterator;
import java.util.List;

public final class ImageHeaderParserUtils {
    /**
     * Returns -1 for a null stream, an empty parser list, or when every parser answers -1.
     */
    public static int getOrientation(List<ImageHeaderParser> parsers, @Nullable InputStream is, ArrayPool byteArrayPool) throws IOException {
        if (is == null) {
            return -1;
        } else {
            // A buffered wrapper that draws its arrays from the pool adds the mark support that
            // the rewind after each parser needs.
            if (!is.markSupported()) {
                is = new RecyclableBufferedInputStream(is, byteArrayPool);
            }

            // Per the InputStream contract, reset is only assured if at most 5242880 bytes are
            // read past this mark.
            is.mark(5242880);
            for (ImageHeaderParser parser : parsers) {
                try {
                    int type = parser.getOrientation(is, byteArrayPool);
                    if (type != -1) {
                        return type;
                    }
                } finally {
                    // Rewind so the next parser (or the caller) reads from the marked position.
                    is.reset();
                }
            }

            return -1;
        }
    }

    public static ImageHeaderParser.ImageType getType(List<ImageHeaderParser> parsers, @Nullable InputStream is, ArrayPool byteArrayPool) throws IOException {
        if (is == null) {
            return ImageHeaderParser.ImageType.UNKNOWN;
        } else {
            if (!is.markSupported()) {
                is = new RecyclableBufferedInputStream(is, byteArrayPool);
            }

            is.mark(5242880);
            for (ImageHeaderParser parser : parsers) {
                try {
                    ImageHeaderParser.ImageType type = parser.getType(is);
                    // For example, if the first parser answers UNKNOWN and the second a known
                    // type, the stream is rewound after both and the second answer is returned.
                    if (type != ImageHeaderParser.ImageType.UNKNOWN) {
                        return type;
                    }
                } finally {
                    // Rewind so the next parser (or the caller) reads from the marked position.
                    is.reset();
                }
            }

            return ImageHeaderParser.ImageType.UNKNOWN;
        }
    }

    public static ImageHeaderParser.ImageType getTypeFromBuffer(List<ImageHeaderParser> parsers, @Nullable ByteBuffer buffer) throws IOException {
        if (buffer == null) {
            return ImageHeaderParser.ImageType.UNKNOWN;
        } else {
            Iterator<ImageHeaderParser> iterator = parsers.iterator();

            ImageHeaderParser.ImageType type;
            do {
                if (!iterator.hasNext()) {
                    return ImageHeaderParser.ImageType.UNKNOWN;
                }

                ImageHeaderParser parser = iterator.next();
                type = parser.getType(buffer);
            } while(type == ImageHeaderParser.ImageType.UNKNOWN);

            return type;
        }
    }
}
