package oracle.spatial.hadoop.rasterapi.core.jobs;

import java.io.File;
import java.io.FileInputStream;
import java.io.ObjectInputStream;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Properties;

import oracle.spatial.hadoop.imageprocessor.datatype.ImageBandWritable;
import oracle.spatial.hadoop.imageprocessor.process.ImageProcessorInterface;

import org.apache.hadoop.io.DoubleWritable;

/**
 * Stand-in for the raster API's processor job. It runs in the calling JVM: each catalog raster is
 * cut into tiles that go through the processing classes, with no MapReduce context, and are
 * mosaicked by geolocation into a GeoTIFF. The GDAL path, file system (local files only), format
 * (GeoTIFF only), order algorithm and order are kept but not acted on: a later catalog raster
 * overwrites an earlier one.
 */
public class RasterProcessorJob {

    private static final int TILE_SIZE = 256;

    private String gdalPath;
    private String mosaicConfiguration;
    private String catalog;

    public void setGdalPath(String gdalPath) {
        this.gdalPath = gdalPath;
    }

    public void setMosaicConfigurationObject(String mosaicConfiguration) {
        this.mosaicConfiguration = mosaicConfiguration;
    }

    public void setCatalogObject(String catalog) {
        this.catalog = catalog;
    }

    /** Returns false when a catalog raster has not been loaded. */
    public boolean execute() throws Exception {
        Properties mosaic = new Properties();
        mosaic.load(new StringReader(mosaicConfiguration));
        int width = Integer.parseInt(mosaic.getProperty("width"));
        int height = Integer.parseInt(mosaic.getProperty("height"));
        int bands = Integer.parseInt(mosaic.getProperty("bands"));
        double upperLeftX = Double.parseDouble(mosaic.getProperty("upperLeftX"));
        double upperLeftY = Double.parseDouble(mosaic.getProperty("upperLeftY"));
        double pixelXWidth = Double.parseDouble(mosaic.getProperty("pixelXWidth"));
        double pixelYWidth = Double.parseDouble(mosaic.getProperty("pixelYWidth"));
        List<ImageProcessorInterface> processors = new ArrayList<>();
        for (String name : mosaic.getProperty("processingClasses", "").split(",")) {
            if (!name.isBlank()) {
                processors.add((ImageProcessorInterface) Class.forName(name.trim()).getDeclaredConstructor().newInstance());
            }
        }
        // The no-data colour has one pair of hex digits a band: "#FFFFFF" is 255 in each of 3 bands.
        float[][] grid = new float[bands][width * height];
        for (int b = 0; b < bands; b++) {
            Arrays.fill(grid[b], Integer.parseInt(mosaic.getProperty("noData").substring(1 + 2 * b, 3 + 2 * b), 16));
        }

        for (String entry : catalog.split("\n")) {
            // location;band order;data type
            String[] raster = entry.split(";");
            File ohif = new File(raster[0]);
            if (!ohif.isFile()) {
                return false;
            }
            GeoTiff source;
            int overlap;
            try (ObjectInputStream in = new ObjectInputStream(new FileInputStream(ohif))) {
                source = (GeoTiff) in.readObject();
                overlap = in.readInt();
            }
            String[] bandsOrder = raster[1].split(",");
            ImageBandWritable.MosaicInfo mosaicInfo = new ImageBandWritable.MosaicInfo(raster[1], pixelXWidth, pixelYWidth);
            for (int y = 0; y < source.height; y += TILE_SIZE) {
                for (int x = 0; x < source.width; x += TILE_SIZE) {
                    // Each tile is widened by up to the overlap on every side where the raster goes on.
                    int left = Math.min(overlap, x);
                    int up = Math.min(overlap, y);
                    int right = Math.min(overlap, Math.max(0, source.width - x - TILE_SIZE));
                    int down = Math.min(overlap, Math.max(0, source.height - y - TILE_SIZE));
                    int offX = x - left;
                    int offY = y - up;
                    int tileWidth = Math.min(TILE_SIZE, source.width - x) + left + right;
                    int tileHeight = Math.min(TILE_SIZE, source.height - y) + up + down;
                    float[][] tileBands = new float[bandsOrder.length][tileWidth * tileHeight];
                    for (int b = 0; b < bandsOrder.length; b++) {
                        float[] band = source.bands[Integer.parseInt(bandsOrder[b].trim()) - 1];
                        for (int row = 0; row < tileHeight; row++) {
                            System.arraycopy(band, (offY + row) * source.width + offX, tileBands[b], row * tileWidth, tileWidth);
                        }
                    }
                    double[] g = source.geoTransform;
                    ImageBandWritable tile = new ImageBandWritable(
                        tileBands, Integer.parseInt(raster[2]), offX, offY, tileWidth, tileHeight, overlap,
                        new byte[] {fullOverlap(up, overlap), fullOverlap(down, overlap), fullOverlap(left, overlap), fullOverlap(right, overlap)},
                        new double[] {g[0] + offX * g[1] + offY * g[2], g[1], g[2], g[3] + offX * g[4] + offY * g[5], g[4], g[5]},
                        source.noData, mosaicInfo);
                    for (ImageProcessorInterface processor : processors) {
                        tile = processor.process(tile, null);
                    }
                    // Each mosaic cell whose centre falls in the returned tile takes that tile pixel.
                    DoubleWritable[] t = tile.getGeoTransform();
                    int w = tile.getDstWidthSize().get();
                    int h = tile.getDstHeightSize().get();
                    for (int j = 0; j < height; j++) {
                        for (int i = 0; i < width; i++) {
                            int c = (int) Math.floor((upperLeftX + (i + 0.5) * pixelXWidth - t[0].get()) / t[1].get());
                            int r = (int) Math.floor((upperLeftY + (j + 0.5) * pixelYWidth - t[3].get()) / t[5].get());
                            if (c >= 0 && c < w && r >= 0 && r < h) {
                                for (int b = 0; b < bands; b++) {
                                    grid[b][j * width + i] = tile.getBand(b)[r * w + c];
                                }
                            }
                        }
                    }
                }
            }
        }
        File directory = new File(mosaic.getProperty("directory"));
        directory.mkdirs();
        new GeoTiff(width, height, grid, new double[] {upperLeftX, pixelXWidth, 0, upperLeftY, 0, pixelYWidth}, null)
            .write(new File(directory, mosaic.getProperty("fileName") + ".tif"),
                   Integer.parseInt(mosaic.getProperty("pixelType")), Integer.parseInt(mosaic.getProperty("srid")));
        return true;
    }

    private static byte fullOverlap(int side, int overlap) {
        return side == overlap ? Byte.MAX_VALUE : 0;
    }
}
