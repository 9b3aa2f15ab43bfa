/*
 * Builds a processor job that runs the processing class named in the mosaic over a single-raster
 * catalog, writes one Float32 band as a GeoTIFF mosaic, and prints whether the job succeeded.
 * Setup follows a fixed order: configuration, then job, then mosaic settings and catalog, which
 * are compacted onto the job just before execute.
 */
package oracle.raster.test;

import oracle.spatial.hadoop.rasterapi.core.HadoopConfiguration;
import oracle.spatial.hadoop.rasterapi.core.beans.MosaicConfiguration;
import oracle.spatial.hadoop.rasterapi.core.beans.Raster;
import oracle.spatial.hadoop.rasterapi.core.beans.RasterCatalog;
import oracle.spatial.hadoop.rasterapi.core.jobs.RasterProcessorJob;

public class RasterHillShadeExample {

    public static void main(String[] args) {
        // The processor reads the DEM that RasterElevationExample loaded into "exercise2", so this
        // example runs after that one.
        HadoopConfiguration hadoopConf = new HadoopConfiguration();
        hadoopConf.setGdalDataPath("/opt/oracle/oracle-spatial-graph/spatial/raster/gdal/data");
        hadoopConf.setMapreduceJobJar("hadoop-imageprocessor.jar");

        RasterProcessorJob processor = hadoopConf.createRasterProcessorJob();
        processor.setGdalPath("/opt/oracle/oracle-spatial-graph/spatial/raster/gdal/lib");

        MosaicConfiguration mosaic = new MosaicConfiguration();
        mosaic.setBands(1);
        mosaic.setDirectory("/opt/shareddir/spatial");
        mosaic.setFileName("APIMosaicHillShade");
        mosaic.setFileSystem("FS");
        mosaic.setFormat("GTIFF");
        // The grid is 1400 x 870 cells of 48.416923 units, so it spans 67783.69 east and 42122.72
        // south of the upper-left corner, to about (588068.39, 4263029.12).
        mosaic.setSrid("32610");
        mosaic.setWidth(1400);
        mosaic.setHeight(870);
        // Pixel type 6 is GDAL's Float32, the same type the catalog entry declares, and the test
        // checks that the output file holds float samples.
        mosaic.setPixelType("6");
        // The test expects cells that the DEM does not cover to read exactly 0.
        mosaic.setNoData("#00");
        mosaic.setOrderAlgorithm("2");
        mosaic.setOrder("1");
        mosaic.setPixelXWidth(48.416923);
        // The negative Y width makes rows run southward from the upper-left Y.
        mosaic.setPixelYWidth(-48.416923);
        mosaic.setUpperLeftX(520284.694956);
        mosaic.setUpperLeftY(4305151.843027);
        mosaic.setProcessingClasses("oracle.spatial.raster.HillShade");

        RasterCatalog catalog = new RasterCatalog();

        Raster raster = new Raster();
        raster.setBands(1);
        raster.setBandsOrder("1");
        raster.setDataType(6);
        // This path must match where the elevation example's loader wrote the DEM. The test
        // deletes this file first and expects the failure message.
        raster.setRasterLocation("exercise2/opt/oracle/oracle-spatial-graph/spatial/raster/Raster-HOL/data/raster/NapaDEM.tif.ohif");
        catalog.addRasterToCatalog(raster);

        // The mosaic and catalog are compacted only after all their settings and entries are in
        // place.
        processor.setMosaicConfigurationObject(mosaic.getCompactMosaic());
        processor.setCatalogObject(catalog.getCompactCatalog());
        try {
            // Failure shows up either as false or as an exception, and both are only printed. main
            // returns normally in every case, so callers can tell the outcome only from stdout.
            boolean processorSuccess = processor.execute();
            if (processorSuccess) {
                System.out.println("Successfully executed processor job");
            } else {
                System.out.println("Failed to execute processor job");
            }
        } catch (Exception e) {
            System.out.println("Problem when trying to execute raster processor " + e.getMessage());
        }
    }
}
