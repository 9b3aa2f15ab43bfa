/*
 * Trims overlap borders from a raster tile and replaces each band with hillshade values, as an
 * image processor step inside a Hadoop mapper. process reads the tile size and the four side
 * flags, picks the pixel window to keep and advances the tile offsets to match. hillshadeTile then
 * runs HillShadeUtil over that window once per band. Afterwards it writes the trimmed size, byte
 * count and a geo transform shifted to the new origin back onto the same ImageBandWritable.
 */
package oracle.spatial.raster;

import oracle.spatial.hadoop.imageprocessor.datatype.ImageBandWritable;
import oracle.spatial.hadoop.imageprocessor.process.ImageProcessorInterface;

import org.apache.hadoop.io.DoubleWritable;
import org.apache.hadoop.io.IntWritable;
import org.apache.hadoop.mapreduce.Mapper;
import org.gdal.gdal.gdal;

public class HillShade implements ImageProcessorInterface {

  public HillShade() {
    super();
  }

  @Override
  public ImageBandWritable process(ImageBandWritable imageBandWritable, Mapper.Context context) throws Exception {

    // The band count is the number of comma-separated entries in the bands-to-add list, so "1,2,3"
    // gives 3.
    int bands =
      imageBandWritable.getMosaicInfo().getBandsToAdd().toString().split(",").length;
    int width = imageBandWritable.getDstWidthSize().get();
    int height = imageBandWritable.getDstHeightSize().get();
    int overlap = imageBandWritable.getOverlap().get();
    byte upOv = imageBandWritable.getUpOv().get();
    byte downOv = imageBandWritable.getDownOv().get();
    byte leftOv = imageBandWritable.getLeftOv().get();
    byte rightOv = imageBandWritable.getRightOv().get();
    int startX = 0, startY = 0;
    int endX = width, endY = height;

    // A side flag equal to Byte.MAX_VALUE marks a side that carries overlap; that many pixels are
    // dropped there, and the offset moves forward by the same amount so the kept window stays
    // aligned.
    if (leftOv == Byte.MAX_VALUE) {
      startX = overlap;
      imageBandWritable.setOffX(new IntWritable((imageBandWritable.getOffX().get() + overlap)));
    } else {
      // Without left overlap, column 0 is still skipped and offX advances by one.
      startX=1;
      imageBandWritable.setOffX(new IntWritable((imageBandWritable.getOffX().get()+1)));
    }

    if (rightOv == Byte.MAX_VALUE) {
      endX = width - overlap;
    }
    if (upOv == Byte.MAX_VALUE) {
      startY = overlap;
      imageBandWritable.setOffY(new IntWritable((imageBandWritable.getOffY().get() + overlap)));

    }
    if (downOv == Byte.MAX_VALUE) {
      endY = height - overlap;
    }

    // The offsets are already updated at this point; the window bounds are half-open, [startX,
    // endX) and [startY, endY).
    hillshadeTile(imageBandWritable, startX, startY, endX, endY, width, height, bands);

    return imageBandWritable;
  }

  private void hillshadeTile(ImageBandWritable image, int startX, int startY, int endX, int endY,
                             int width, int height, int bands) {

    HillShadeUtil util = new HillShadeUtil();

    // lastValue is the pixel count of the full, untrimmed tile, and it bounds the neighbour
    // indices in HillShadeUtil.
    int lastValue = width * height;
    double pixelXWidth = image.getMosaicInfo().getPixelXWidth().get();
    double pixelYWidth = image.getMosaicInfo().getPixelYWidth().get();
    // With width 256 and an overlap of 8 on both sides, newWidth = 248 - 8 = 240.
    int newWidth = endX - startX;
    int newHeight = endY - startY;
    image.resetBandCounter();

    for (int band = 1; band <= bands; band++) {

      DoubleWritable noData = image.getNoDataArray(band);
      util.hillshade(lastValue, pixelXWidth, pixelYWidth, noData, image, newWidth, newHeight, band,
                     startX, startY, endX, endY, width, height);
    }
    image.setDstWidthSize(new IntWritable(newWidth));
    image.setDstHeightSize(new IntWritable(newHeight));
    int pixels = newWidth * newHeight;
    // GetDataTypeSize reports bits, so dividing by Byte.SIZE gives bytes; a 32-bit type over 240 x
    // 240 pixels gives 57600 x 4 = 230400.
    int bytesNumber = pixels * (gdal.GetDataTypeSize(image.getDType().get()) / Byte.SIZE);
    image.setBytesNumber(bytesNumber);
    // Shift the geo transform origin to the trimmed tile
    DoubleWritable[] originalGeoTransform = image.getGeoTransform();
    DoubleWritable[] adfGeoTransform = new DoubleWritable[6];
    // The x origin moves by startX pixel widths, e.g. 1000 + 30 x 8 = 1240; the y origin moves by
    // startY times element 5, the signed pixel height.
    adfGeoTransform[0] = new DoubleWritable(originalGeoTransform[0].get() +
                                            (originalGeoTransform[1].get() * startX));
    adfGeoTransform[1] = new DoubleWritable(originalGeoTransform[1].get());
    adfGeoTransform[2] = new DoubleWritable(originalGeoTransform[2].get());
    adfGeoTransform[3] = new DoubleWritable(originalGeoTransform[3].get() +
                                            (originalGeoTransform[5].get() * startY));
    adfGeoTransform[4] = new DoubleWritable(originalGeoTransform[4].get());
    adfGeoTransform[5] = new DoubleWritable(originalGeoTransform[5].get());
    image.setGeoTransform(adfGeoTransform);
  }
}
