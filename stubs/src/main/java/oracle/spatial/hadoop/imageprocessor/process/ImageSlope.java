package oracle.spatial.hadoop.imageprocessor.process;

import oracle.spatial.hadoop.imageprocessor.datatype.ImageBandWritable;

import org.apache.hadoop.io.DoubleWritable;
import org.apache.hadoop.io.IntWritable;
import org.apache.hadoop.mapreduce.Mapper;
import org.gdal.gdal.gdal;

/**
 * Stand-in for the framework's slope class: each band of a tile becomes the slope of each cell in
 * degrees, from Horn's 3 x 3 weights, and the overlap is trimmed on each flagged side.
 */
public class ImageSlope implements ImageProcessorInterface {

    @Override
    public ImageBandWritable process(ImageBandWritable image, Mapper.Context context) {
        int width = image.getDstWidthSize().get();
        int height = image.getDstHeightSize().get();
        int overlap = image.getOverlap().get();
        int up = image.getUpOv().get() == Byte.MAX_VALUE ? overlap : 0;
        int down = image.getDownOv().get() == Byte.MAX_VALUE ? overlap : 0;
        int left = image.getLeftOv().get() == Byte.MAX_VALUE ? overlap : 0;
        int right = image.getRightOv().get() == Byte.MAX_VALUE ? overlap : 0;
        int newWidth = width - left - right;
        int newHeight = height - up - down;
        // The pixel widths are lengths here: their signs don't change a slope.
        double xLength = 8 * Math.abs(image.getMosaicInfo().getPixelXWidth().get());
        double yLength = 8 * Math.abs(image.getMosaicInfo().getPixelYWidth().get());
        int bands = image.getMosaicInfo().getBandsToAdd().toString().split(",").length;
        for (int b = 0; b < bands; b++) {
            float[] z = image.getBand(b);
            float[] slope = new float[newWidth * newHeight];
            for (int y = 0; y < newHeight; y++) {
                for (int x = 0; x < newWidth; x++) {
                    // A neighbour beyond the tile, which only happens at the raster's edge, is the
                    // nearest cell inside.
                    int c = x + left;
                    int r = (y + up) * width;
                    int w = Math.max(c - 1, 0);
                    int e = Math.min(c + 1, width - 1);
                    int n = Math.max(y + up - 1, 0) * width;
                    int s = Math.min(y + up + 1, height - 1) * width;
                    double dx = (z[n + e] + 2 * z[r + e] + z[s + e] - z[n + w] - 2 * z[r + w] - z[s + w]) / xLength;
                    double dy = (z[s + w] + 2 * z[s + c] + z[s + e] - z[n + w] - 2 * z[n + c] - z[n + e]) / yLength;
                    slope[y * newWidth + x] = (float) Math.toDegrees(Math.atan(Math.hypot(dx, dy)));
                }
            }
            image.replaceBand(slope, b);
        }
        image.setOffX(new IntWritable(image.getOffX().get() + left));
        image.setOffY(new IntWritable(image.getOffY().get() + up));
        image.setDstWidthSize(new IntWritable(newWidth));
        image.setDstHeightSize(new IntWritable(newHeight));
        image.setBytesNumber(newWidth * newHeight * (gdal.GetDataTypeSize(image.getDType().get()) / 8));
        DoubleWritable[] g = image.getGeoTransform();
        image.setGeoTransform(new DoubleWritable[] {
            new DoubleWritable(g[0].get() + left * g[1].get() + up * g[2].get()), g[1], g[2],
            new DoubleWritable(g[3].get() + left * g[4].get() + up * g[5].get()), g[4], g[5]});
        return image;
    }
}
