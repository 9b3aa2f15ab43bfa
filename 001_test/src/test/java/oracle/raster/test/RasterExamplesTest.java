/*
 * Runs the examples end to end. Each test writes synthetic GeoTIFF inputs into the examples' fixed
 * input folder and runs an example's main with stdout captured. It then checks the printed success
 * or failure lines and compares every cell of the resulting mosaic with values computed here. The
 * tests share files on disk, so the hill-shade test runs the elevation example itself rather than
 * relying on test order.
 */
package oracle.raster.test;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.image.DataBuffer;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.util.Arrays;
import java.util.function.Consumer;

import javax.imageio.ImageIO;

import oracle.spatial.hadoop.rasterapi.core.jobs.GeoTiff;

import org.junit.jupiter.api.Test;

/** Runs the examples from their main methods on rasters written at their fixed input paths. */
class RasterExamplesTest {

    /**
     * These paths must match the ones hard-coded in the examples.
     */
    private static final String INPUT = "/opt/oracle/oracle-spatial-graph/spatial/raster/Raster-HOL/data/raster/";
    private static final String OUTPUT = "/opt/shareddir/spatial/";

    /**
     * Restoring System.out in finally keeps output uncaptured even when main throws. The method
     * returns everything main printed.
     */
    private static String run(Consumer<String[]> main) {
        PrintStream out = System.out;
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        System.setOut(new PrintStream(printed, true));
        try {
            main.accept(new String[0]);
        } finally {
            System.setOut(out);
        }
        return printed.toString();
    }

    /** Column, row, width and height of each island in the mosaic; the second spans two tiles. */
    private static final int[][] ISLANDS = {{10, 20, 40, 30}, {600, 100, 300, 20}, {1590, 980, 10, 6}};
    /**
     * Names are paired with ISLANDS by index.
     */
    private static final String[] NAMES = {"hawaii", "kahoolawe", "maui"};

    /**
     * Each island becomes a 3-band Byte GeoTIFF in EPSG 26904. Its origin is shifted by its column
     * and row times the pixel size, so it lands on its own cells of the mosaic. Values stay below
     * 250, never the 255 fill: maui (k = 2), band 1, cell 0 gives (0 + 50 + 140) % 250 = 190.
     */
    private static void writeIslands() throws Exception {
        new File(INPUT).mkdirs();
        double pixel = 280.388143;
        for (int k = 0; k < 3; k++) {
            int[] p = ISLANDS[k];
            float[][] bands = new float[3][p[2] * p[3]];
            for (int b = 0; b < 3; b++) {
                for (int i = 0; i < bands[b].length; i++) {
                    bands[b][i] = (i + 50 * b + 70 * k) % 250;
                }
            }
            // Kahoolawe's origin, for example, is 556958.98561 + 600 * 280.388143 = 725191.87141
            // east and 2350324.082505 - 100 * 280.388143 = 2322285.268205 north.
            new GeoTiff(p[2], p[3], bands, new double[] {556958.98561 + p[0] * pixel, pixel, 0,
                2350324.082505 - p[1] * pixel, 0, -pixel}, null).write(new File(INPUT + NAMES[k] + ".tif"), 1, 26904);
        }
    }

    @Test
    void rasterExampleMosaicsTheIslands() throws Exception {
        writeIslands();
        String printed = run(RasterExample::main);
        assertTrue(printed.contains("Successfully executed loader job"), printed);
        assertTrue(printed.contains("Successfully executed processor job"), printed);

        GeoTiff mosaic = GeoTiff.read(new File(OUTPUT + "APIMosaicFS.tif"));
        // Maui ends at column 1590 + 10 = 1600 and row 980 + 6 = 986, which are exactly the
        // expected mosaic edges.
        assertEquals(1600, mosaic.width);
        assertEquals(986, mosaic.height);
        assertEquals(3, mosaic.bands.length);
        assertEquals(556958.98561, mosaic.geoTransform[0], 1e-6);
        assertEquals(2350324.082505, mosaic.geoTransform[3], 1e-6);
        float[][] expected = new float[3][1600 * 986];
        for (int b = 0; b < 3; b++) {
            // Cells that no island covers are expected to hold 255.
            Arrays.fill(expected[b], 255);
            for (int k = 0; k < 3; k++) {
                int[] p = ISLANDS[k];
                for (int i = 0; i < p[2] * p[3]; i++) {
                    // Cell i of an island lies at row p[1] + i / p[2] and column p[0] + i % p[2].
                    // Hawaii's cell 45 is row 21, column 15, index 21 * 1600 + 15 = 33615.
                    expected[b][(p[1] + i / p[2]) * 1600 + p[0] + i % p[2]] = (i + 50 * b + 70 * k) % 250;
                }
            }
            assertArrayEquals(expected[b], mosaic.bands[b], "band " + b);
        }
    }

    @Test
    void rasterExampleFailsWithoutAnIsland() throws Exception {
        writeIslands();
        // With one island missing, the loader step is expected to report failure.
        new File(INPUT + "maui.tif").delete();
        assertTrue(run(RasterExample::main).contains("Failed to execute loader job"));
    }

    /** A 600 x 300 DEM at column 100, row 200 of the elevation mosaic, 3 x 2 tiles, rising eastward. */
    private static void writeDem(double risePerUnit) throws Exception {
        // The DEM rises risePerUnit per map unit eastward, so its slope has tangent risePerUnit.
        // At 0.5 each column adds 24.21.
        new File(INPUT).mkdirs();
        double pixel = 48.416923;
        float[][] dem = new float[1][600 * 300];
        for (int i = 0; i < dem[0].length; i++) {
            dem[0][i] = (float) (1000 + risePerUnit * pixel * (i % 600));
        }
        // The origin is offset by 100 columns and 200 rows: 520284.694956 + 4841.6923 =
        // 525126.387256 and 4305151.843027 - 9683.3846 = 4295468.458427.
        new GeoTiff(600, 300, dem, new double[] {520284.694956 + 100 * pixel, pixel, 0,
            4305151.843027 - 200 * pixel, 0, -pixel}, null).write(new File(INPUT + "NapaDEM.tif"), 6, 32610);
    }

    /** The DEM's cells off its outer edge hold inner, cells outside it the "#00" fill. */
    private static void assertDemMosaic(String name, double inner) throws Exception {
        File file = new File(OUTPUT + name + ".tif");
        // This confirms the Float32 pixel type reached the written file.
        assertEquals(DataBuffer.TYPE_FLOAT, ImageIO.read(file).getRaster().getDataBuffer().getDataType());
        GeoTiff mosaic = GeoTiff.read(file);
        assertEquals(1400, mosaic.width);
        assertEquals(870, mosaic.height);
        for (int row = 0; row < 870; row++) {
            for (int col = 0; col < 1400; col++) {
                float value = mosaic.bands[0][row * 1400 + col];
                // The DEM's outermost ring (columns 100 and 699, rows 200 and 499) depends on edge
                // handling, so neither branch checks it.
                if (col > 100 && col < 699 && row > 200 && row < 499) {
                    assertEquals(inner, value, 0.01, "column " + col + ", row " + row);
                } else if (col < 100 || col >= 700 || row < 200 || row >= 500) {
                    assertEquals(0, value, "column " + col + ", row " + row);
                }
            }
        }
    }

    @Test
    void elevationExampleMosaicsTheSlope() throws Exception {
        writeDem(0.5);
        String printed = run(RasterElevationExample::main);
        assertTrue(printed.contains("Successfully executed loader job"), printed);
        assertTrue(printed.contains("Successfully executed processor job"), printed);
        // atan(0.5) is about 26.565 degrees.
        assertDemMosaic("APIMosaicSlope", Math.toDegrees(Math.atan(0.5)));
    }

    @Test
    void hillShadeExampleShadesTheLoadedDem() throws Exception {
        // Removing the loaded DEM first proves the hill-shade job fails without it.
        new File("exercise2/opt/oracle/oracle-spatial-graph/spatial/raster/Raster-HOL/data/raster/NapaDEM.tif.ohif").delete();
        assertTrue(run(RasterHillShadeExample::main).contains("Failed to execute processor job"));
        // A rise of 1 gives a 45 degree plane. Rerunning the elevation example loads this DEM
        // where the hill-shade example reads it, so the expected shade works out to 217.66.
        writeDem(1);
        run(RasterElevationExample::main);
        String printed = run(RasterHillShadeExample::main);
        assertTrue(printed.contains("Successfully executed processor job"), printed);
        // A plane facing west, toward the light at azimuth 315 and altitude 45.
        assertDemMosaic("APIMosaicHillShade", 255 * (0.5 + 0.5 * Math.cos(Math.PI / 4)));
    }
}
