package oracle.spatial.hadoop.rasterapi.core.jobs;

import java.awt.color.ColorSpace;
import java.awt.image.BufferedImage;
import java.awt.image.DataBuffer;
import java.awt.image.Raster;
import java.io.File;
import java.io.IOException;
import java.io.Serializable;

import javax.imageio.IIOImage;
import javax.imageio.ImageIO;
import javax.imageio.ImageReader;
import javax.imageio.ImageTypeSpecifier;
import javax.imageio.ImageWriter;
import javax.imageio.plugins.tiff.GeoTIFFTagSet;
import javax.imageio.plugins.tiff.TIFFDirectory;
import javax.imageio.plugins.tiff.TIFFField;
import javax.imageio.plugins.tiff.TIFFImageReadParam;
import javax.imageio.plugins.tiff.TIFFTag;
import javax.imageio.stream.FileImageInputStream;
import javax.imageio.stream.FileImageOutputStream;
import javax.imageio.stream.ImageInputStream;
import javax.imageio.stream.ImageOutputStream;

/**
 * Part of the stand-in raster jobs: a GeoTIFF raster in memory, its bands as row-major float rows
 * with its geotransform and GDAL no-data value, read and written with the JDK's TIFF plug-in.
 */
public class GeoTiff implements Serializable {

    private static final int GDAL_NODATA = 42113;

    public final int width;
    public final int height;
    public final float[][] bands;
    public final double[] geoTransform;
    public final Double noData;

    public GeoTiff(int width, int height, float[][] bands, double[] geoTransform, Double noData) {
        this.width = width;
        this.height = height;
        this.bands = bands;
        this.geoTransform = geoTransform;
        this.noData = noData;
    }

    public static GeoTiff read(File file) throws IOException {
        ImageReader reader = ImageIO.getImageReadersByFormatName("tiff").next();
        try (ImageInputStream in = new FileImageInputStream(file)) {
            reader.setInput(in);
            TIFFImageReadParam param = new TIFFImageReadParam();
            param.setReadUnknownTags(true);
            IIOImage image = reader.readAll(0, param);
            TIFFDirectory directory = TIFFDirectory.createFromMetadata(image.getMetadata());
            double[] scale = directory.getTIFFField(GeoTIFFTagSet.TAG_MODEL_PIXEL_SCALE).getAsDoubles();
            double[] tie = directory.getTIFFField(GeoTIFFTagSet.TAG_MODEL_TIE_POINT).getAsDoubles();
            TIFFField noData = directory.getTIFFField(GDAL_NODATA);
            Raster pixels = image.getRenderedImage().getData();
            float[][] bands = new float[pixels.getNumBands()][];
            for (int b = 0; b < bands.length; b++) {
                bands[b] = pixels.getSamples(0, 0, pixels.getWidth(), pixels.getHeight(), b, (float[]) null);
            }
            // The geotransform comes only from the pixel scale and the first tie point, with zero
            // rotation terms; a file georeferenced by a model transformation tag alone, which GDAL
            // reads, has no pixel scale field here, so reading it throws.
            return new GeoTiff(pixels.getWidth(), pixels.getHeight(), bands,
                               new double[] {tie[3] - tie[0] * scale[0], scale[0], 0, tie[4] + tie[1] * scale[1], 0, -scale[1]},
                               noData == null ? null : Double.valueOf(noData.getAsString(0).trim()));
        } finally {
            reader.dispose();
        }
    }

    /** Writes the bands (1 or 3) as GDAL data type 1 (Byte) or else Float32, under an EPSG projected CRS. */
    public void write(File file, int dataType, int srid) throws IOException {
        ImageTypeSpecifier type = ImageTypeSpecifier.createInterleaved(
            ColorSpace.getInstance(bands.length == 1 ? ColorSpace.CS_GRAY : ColorSpace.CS_sRGB),
            bands.length == 1 ? new int[] {0} : new int[] {0, 1, 2},
            dataType == 1 ? DataBuffer.TYPE_BYTE : DataBuffer.TYPE_FLOAT, false, false);
        BufferedImage image = type.createBufferedImage(width, height);
        for (int b = 0; b < bands.length; b++) {
            image.getRaster().setSamples(0, 0, width, height, b, bands[b]);
        }
        ImageWriter writer = ImageIO.getImageWritersByFormatName("tiff").next();
        // Unlike a GeoTIFF written by GDAL, this file gets no GDAL no-data tag, so the noData
        // field is dropped when the raster is written.
        TIFFDirectory directory = TIFFDirectory.createFromMetadata(writer.getDefaultImageMetadata(type, writer.getDefaultWriteParam()));
        directory.addTIFFField(geoField(GeoTIFFTagSet.TAG_MODEL_PIXEL_SCALE, TIFFTag.TIFF_DOUBLE,
                                        new double[] {geoTransform[1], -geoTransform[5], 0}));
        directory.addTIFFField(geoField(GeoTIFFTagSet.TAG_MODEL_TIE_POINT, TIFFTag.TIFF_DOUBLE,
                                        new double[] {0, 0, 0, geoTransform[0], geoTransform[3], 0}));
        // Version 1.1.0 with 3 keys: a projected model, pixels as areas, the EPSG projected CRS.
        directory.addTIFFField(geoField(GeoTIFFTagSet.TAG_GEO_KEY_DIRECTORY, TIFFTag.TIFF_SHORT,
                                        new char[] {1, 1, 0, 3, 1024, 0, 1, 1, 1025, 0, 1, 1, 3072, 0, 1, (char) srid}));
        file.delete();
        try (ImageOutputStream out = new FileImageOutputStream(file)) {
            writer.setOutput(out);
            writer.write(new IIOImage(image, null, directory.getAsMetadata()));
        } finally {
            writer.dispose();
        }
    }

    private static TIFFField geoField(int tag, int type, Object values) {
        return new TIFFField(GeoTIFFTagSet.getInstance().getTag(tag), type, java.lang.reflect.Array.getLength(values), values);
    }
}
