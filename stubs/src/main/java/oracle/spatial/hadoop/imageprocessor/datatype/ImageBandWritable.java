package oracle.spatial.hadoop.imageprocessor.datatype;

import java.util.Arrays;

import org.apache.hadoop.io.ByteWritable;
import org.apache.hadoop.io.DoubleWritable;
import org.apache.hadoop.io.IntWritable;
import org.apache.hadoop.io.Text;
import org.gdal.gdal.gdal;

/**
 * Stand-in for the raster API's tile: the bands of one tile of a loaded raster, as row-major float
 * rows, with its place in the raster, size, overlap, geotransform, no-data value and mosaic.
 */
public class ImageBandWritable {

    /** The mosaic's band order and signed pixel widths. */
    public static class MosaicInfo {

        private final Text bandsToAdd;
        private final DoubleWritable pixelXWidth;
        private final DoubleWritable pixelYWidth;

        public MosaicInfo(String bandsToAdd, double pixelXWidth, double pixelYWidth) {
            this.bandsToAdd = new Text(bandsToAdd);
            this.pixelXWidth = new DoubleWritable(pixelXWidth);
            this.pixelYWidth = new DoubleWritable(pixelYWidth);
        }

        public Text getBandsToAdd() {
            return bandsToAdd;
        }

        public DoubleWritable getPixelXWidth() {
            return pixelXWidth;
        }

        public DoubleWritable getPixelYWidth() {
            return pixelYWidth;
        }
    }

    private final float[][] bands;
    private final IntWritable dType;
    private IntWritable offX;
    private IntWritable offY;
    private IntWritable dstWidthSize;
    private IntWritable dstHeightSize;
    private final IntWritable overlap;
    private final ByteWritable upOv;
    private final ByteWritable downOv;
    private final ByteWritable leftOv;
    private final ByteWritable rightOv;
    private DoubleWritable[] geoTransform;
    private final DoubleWritable noData;
    private final MosaicInfo mosaicInfo;
    private int bytesNumber;

    /**
     * sideOverlaps holds the up, down, left and right flags: Byte.MAX_VALUE where that side holds
     * the full overlap, else 0. noData is null where the raster has none.
     */
    public ImageBandWritable(float[][] bands, int dType, int offX, int offY, int width, int height,
                             int overlap, byte[] sideOverlaps, double[] geoTransform, Double noData,
                             MosaicInfo mosaicInfo) {
        this.bands = bands;
        this.dType = new IntWritable(dType);
        this.offX = new IntWritable(offX);
        this.offY = new IntWritable(offY);
        this.dstWidthSize = new IntWritable(width);
        this.dstHeightSize = new IntWritable(height);
        this.overlap = new IntWritable(overlap);
        this.upOv = new ByteWritable(sideOverlaps[0]);
        this.downOv = new ByteWritable(sideOverlaps[1]);
        this.leftOv = new ByteWritable(sideOverlaps[2]);
        this.rightOv = new ByteWritable(sideOverlaps[3]);
        this.geoTransform = Arrays.stream(geoTransform).mapToObj(DoubleWritable::new).toArray(DoubleWritable[]::new);
        this.noData = noData == null ? null : new DoubleWritable(noData);
        this.mosaicInfo = mosaicInfo;
        this.bytesNumber = width * height * (gdal.GetDataTypeSize(dType) / 8);
    }

    /** Band storage counts from 0. */
    public float[] getBand(int band) {
        return bands[band];
    }

    public void replaceBand(float[] data, int band) {
        bands[band] = data;
    }

    /** The raster's one no-data value, for any band number from 1; null where it has none. */
    public DoubleWritable getNoDataArray(int band) {
        return noData;
    }

    /** The stand-in reads bands by index, so there is no band counter to reset. */
    public void resetBandCounter() {
    }

    public MosaicInfo getMosaicInfo() {
        return mosaicInfo;
    }

    public IntWritable getDType() {
        return dType;
    }

    public IntWritable getOffX() {
        return offX;
    }

    public void setOffX(IntWritable offX) {
        this.offX = offX;
    }

    public IntWritable getOffY() {
        return offY;
    }

    public void setOffY(IntWritable offY) {
        this.offY = offY;
    }

    public IntWritable getDstWidthSize() {
        return dstWidthSize;
    }

    public void setDstWidthSize(IntWritable dstWidthSize) {
        this.dstWidthSize = dstWidthSize;
    }

    public IntWritable getDstHeightSize() {
        return dstHeightSize;
    }

    public void setDstHeightSize(IntWritable dstHeightSize) {
        this.dstHeightSize = dstHeightSize;
    }

    public IntWritable getOverlap() {
        return overlap;
    }

    public ByteWritable getUpOv() {
        return upOv;
    }

    public ByteWritable getDownOv() {
        return downOv;
    }

    public ByteWritable getLeftOv() {
        return leftOv;
    }

    public ByteWritable getRightOv() {
        return rightOv;
    }

    public DoubleWritable[] getGeoTransform() {
        return geoTransform;
    }

    public void setGeoTransform(DoubleWritable[] geoTransform) {
        this.geoTransform = geoTransform;
    }

    public int getBytesNumber() {
        return bytesNumber;
    }

    public void setBytesNumber(int bytesNumber) {
        this.bytesNumber = bytesNumber;
    }
}
