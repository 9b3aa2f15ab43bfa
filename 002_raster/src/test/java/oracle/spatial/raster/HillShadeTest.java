package oracle.spatial.raster;

import static org.junit.jupiter.api.Assertions.assertEquals;

import oracle.spatial.hadoop.imageprocessor.datatype.ImageBandWritable;

import org.junit.jupiter.api.Test;

class HillShadeTest {

    /** A square Float32 tile of a north-up raster of unit cells: z = 100 + east * column + south * row. */
    private static ImageBandWritable tile(int size, int overlap, byte flag, double east, double south, Double noData) {
        float[] z = new float[size * size];
        for (int i = 0; i < z.length; i++) {
            z[i] = (float) (100 + east * (i % size) + south * (i / size));
        }
        return new ImageBandWritable(new float[][] {z}, 6, 10, 20, size, size, overlap,
                                     new byte[] {flag, flag, flag, flag}, new double[] {1000, 1, 0, 2000, 0, -1},
                                     noData, new ImageBandWritable.MosaicInfo("1", 1, -1));
    }

    private static void assertTile(ImageBandWritable tile, int offX, int offY, int width, int height, double x, double y) {
        assertEquals(offX, tile.getOffX().get());
        assertEquals(offY, tile.getOffY().get());
        assertEquals(width, tile.getDstWidthSize().get());
        assertEquals(height, tile.getDstHeightSize().get());
        assertEquals(width * height, tile.getBand(0).length);
        assertEquals(width * height * 4, tile.getBytesNumber());
        assertEquals(x, tile.getGeoTransform()[0].get());
        assertEquals(y, tile.getGeoTransform()[3].get());
    }

    @Test
    void trimsTheOverlapAndMovesTheTile() throws Exception {
        assertTile(new HillShade().process(tile(12, 2, Byte.MAX_VALUE, 1, 0, null), null), 12, 22, 8, 8, 1002, 1998);
        // Without overlap on any side, only the first column is dropped.
        assertTile(new HillShade().process(tile(12, 2, (byte) 0, 1, 0, null), null), 11, 20, 11, 12, 1001, 2000);
    }

    @Test
    void noDataNeighbourGivesTheFlatShade() throws Exception {
        ImageBandWritable tile = tile(7, 1, Byte.MAX_VALUE, 1, 0, -9999.0);
        tile.getBand(0)[8] = -9999;
        float[] shade = new HillShade().process(tile, null).getBand(0);
        // Output cell (1, 1) is input cell (2, 2), beside the no-data cell (1, 1); (3, 3) is not.
        assertEquals(180.31, shade[6], 0.01);
        assertEquals(217.66, shade[18], 0.01);
        // Without a no-data value 0 stands for it, so a cell beside the grid's edge, beyond which 0 is read, is flat.
        assertEquals(180.31, new HillShade().process(tile(7, 1, (byte) 0, 1, 0, null), null).getBand(0)[0], 0.01);
    }

    private static float centre(double east, double south) throws Exception {
        return new HillShade().process(tile(7, 1, Byte.MAX_VALUE, east, south, null), null).getBand(0)[12];
    }

    @Test
    void lightComesFromAzimuth315() throws Exception {
        assertEquals(217.66, centre(1, 0), 0.01);
        assertEquals(217.66, centre(0, 1), 0.01);
        assertEquals(251.33, centre(1, 1), 0.01);
        assertEquals(37.34, centre(-1, 0), 0.01);
    }
}
